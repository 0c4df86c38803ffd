/*
 * Reads the window layout once at construction and builds the matching content: two tab groups in
 * a split pane, a desktop of internal frames, or one tab group. Every show method ends in host(),
 * which places the component by that layout. Components named by class are created by reflection,
 * and failures are recorded. close() refuses only the locked component, while the close-all
 * methods also skip the not-closable set.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

// The main window: hosts the panels that the menus open, as tabs, as two tab groups side by side, or as internal frames.
public class MainFrame extends JFrame implements IComponentManager
{
   protected int layout;
   protected JTabbedPane leftTabs = new JTabbedPane();
   protected JTabbedPane rightTabs = new JTabbedPane();
   protected JDesktopPane desktop = new JDesktopPane();
   protected JComponent lockedComponent;
   // the panels shown as not closable: close-all leaves them
   protected java.util.Set<Component> notClosable = new java.util.HashSet<Component>();

   public MainFrame()
   {
      layout = SharedApplicationData.singleton().windowLayout();
      if (layout == SharedApplicationData.layoutThird)
         add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, rightTabs));
      else if (layout == SharedApplicationData.layoutAlt)
         add(desktop);
      else
         add(leftTabs);
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      setSize(1200, 800);
   }

   /**
    * Fills the groups in turn: right only when left has more tabs, e.g. 2 left and 1 right goes
    * right, 2 and 2 goes left. In the other layouts it is always left.
    */
   protected JTabbedPane targetTabs()
   {
      if (layout == SharedApplicationData.layoutThird && leftTabs.getTabCount() > rightTabs.getTabCount())
         return rightTabs;
      return leftTabs;
   }

   protected JComponent createComponent(String className) throws Exception
   {
      // The class needs a no-argument constructor and must be a JComponent; otherwise the
      // exception reaches the caller's catch.
      return (JComponent) Class.forName(className).getDeclaredConstructor().newInstance();
   }

   protected void host(JComponent component, String title, String tooltip, boolean closable)
   {
      // In the internal-frame layout, closable becomes the frame's own close button and the
      // not-closable set is not used.
      if (layout == SharedApplicationData.layoutAlt) {
         JInternalFrame frame = new JInternalFrame(title, true, closable, true, true);
         frame.setToolTipText(tooltip);
         frame.add(component);
         frame.setSize(800, 600);
         desktop.add(frame);
         frame.setVisible(true);
         return;
      }
      if (!closable)
         notClosable.add(component);
      JTabbedPane tabs = targetTabs();
      tabs.addTab(title, null, component, tooltip);
      // A newly hosted tab becomes the selected one.
      tabs.setSelectedComponent(component);
   }

   @Override
   public void showComponent(String className, String title, String tooltip, boolean closable)
   {
      try { host(createComponent(className), title, tooltip, closable); }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }

   @Override
   public void showComponent(JComponent component, String title, String tooltip) { host(component, title, tooltip, true); }

   @Override
   public JComponent showAndLockComponent(String className, String title, String tooltip)
   {
      try {
         // Replaced only when creation succeeds; after that, the previous locked component is no
         // longer refused by close().
         lockedComponent = createComponent(className);
         host(lockedComponent, title, tooltip, false);
         return lockedComponent;
      }
      catch (Exception e) { ExceptionMonitor.add(e); return null; }
   }

   protected void close(JTabbedPane tabs, Component component)
   {
      // Null when no tab is selected. The not-closable set is not checked here, so a selected
      // not-closable tab other than the locked one is removed.
      if (component != null && component != lockedComponent) {
         tabs.remove(component);
         notClosable.remove(component);
      }
   }

   protected void closeAll(JTabbedPane tabs)
   {
      for (Component component : tabs.getComponents())
         if (!notClosable.contains(component))
            close(tabs, component);
   }

   /**
    * Acts on the left group only.
    */
   @Override public void closeSelectedComponent() { close(leftTabs, leftTabs.getSelectedComponent()); }
   @Override public void closeLeftSelectedComponent() { close(leftTabs, leftTabs.getSelectedComponent()); }
   @Override public void closeRightSelectedComponent() { close(rightTabs, rightTabs.getSelectedComponent()); }
   @Override public void closeAllLeftComponents() { closeAll(leftTabs); }
   @Override public void closeAllRightComponents() { closeAll(rightTabs); }

   @Override
   public void closeAllComponents()
   {
      closeAll(leftTabs);
      closeAll(rightTabs);
      // Internal frames without a close button stay.
      for (JInternalFrame frame : desktop.getAllFrames())
         if (frame.isClosable())
            frame.dispose();
   }
}
