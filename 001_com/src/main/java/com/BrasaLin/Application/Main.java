package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class Main
{
   public static void main(String[] args)
   {
      try { Environment.init(args); }
      catch (Exception e) { ExceptionMonitor.add(e); }
      SharedApplicationData.singleton(null);
      if (!LicenseManager.getInstance().checkLicense("", ChangeLog_Flatirons.singleton()))
         System.exit(1);
      SwingUtilities.invokeLater(Main::openMainWindow);
   }

   // Behind the licence check: the main window, its component manager and its menus.
   public static MainFrame openMainWindow()
   {
      MainFrame frame = new MainFrame();
      SharedApplicationData.singleton().setAppFrame(frame);
      SharedApplicationData.singleton().setComponentManager(frame);
      JMenuBar menuBar = new JMenuBar();
      new WindowMenu(menuBar);
      frame.setJMenuBar(menuBar);
      frame.setVisible(true);
      return frame;
   }
}
