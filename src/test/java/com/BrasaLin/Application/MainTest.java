/*
 * Starts the program's environment once, then opens the main window on the Swing event thread and
 * checks its registration and menu count. It also refuses a licence checkout against an empty
 * licence file, and shows and closes a panel named by its class.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.nio.file.Files;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainTest
{
   static
   {
      // An init failure is recorded by ExceptionMonitor rather than failing class loading, so the
      // tests still run.
      try { Environment.init(new String[0]); }
      catch (Exception e) { ExceptionMonitor.add(e); }
   }

   @Test
   void mainWindowBehindTheLicenceCheckHasItsMenus() throws Exception
   {
      // A one-slot array lets the lambda hand the frame out of the event thread.
      MainFrame[] frame = new MainFrame[1];
      SwingUtilities.invokeAndWait(() -> frame[0] = Main.openMainWindow());
      assertSame(frame[0], SharedApplicationData.singleton().appFrame());
      assertSame(frame[0], SharedApplicationData.singleton().getComponentManager());
      JMenuBar bar = frame[0].getJMenuBar();
      assertEquals(31, bar.getMenuCount());
      SwingUtilities.invokeAndWait(() -> frame[0].dispose());
   }

   @Test
   void licenceCheckoutIsRefused() throws Exception
   {
      LicenseManager manager = LicenseManager.getInstance();
      manager.feature = "feature";
      manager.version = "1";
      // A fresh, empty temporary file holds no licence, so checkout must fail and leave an error
      // message.
      manager.setLicenseFile(Files.createTempFile("license", ".dat").toString());
      assertFalse(manager.checkoutLicense());
      assertFalse(manager.getCheckedOut());
      assertFalse(manager.getErrorMessage().isEmpty());
   }

   @Test
   void componentManagerShowsAPanelByClassName() throws Exception
   {
      // Assertions inside invokeAndWait still fail the test, because an error thrown there comes
      // back wrapped in an InvocationTargetException.
      SwingUtilities.invokeAndWait(() -> {
         MainFrame frame = Main.openMainWindow();
         frame.showComponent(javax.swing.JPanel.class.getName(), "t", "tip", true);
         assertEquals(1, frame.leftTabs.getTabCount());
         frame.closeAllComponents();
         assertEquals(0, frame.leftTabs.getTabCount());
         frame.dispose();
      });
   }
}
