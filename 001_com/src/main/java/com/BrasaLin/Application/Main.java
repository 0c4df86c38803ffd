/*
 * Sets up the environment and shared data, and exits with code 1 when the licence check fails. It
 * then either runs a job from the command-line arguments and returns, or builds the main window on
 * the Swing event thread. The frame serves as both application frame and component manager, and
 * every menu is built on one shared bar before the bar is set and the frame shown.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.ComponentMenu;
import com.BrasaLin.FileMenu;
import com.BrasaLin.MainMenuBar;
import com.BrasaLin.MainMenuBar2;
import com.BrasaLin.MainMenuHandler;
import com.BrasaLin.NgbMenu;
import com.BrasaLin.SettingsMenu;
import com.BrasaLin.ShotMenuHandler;
import com.BrasaLin.ToolMenu;
import com.BrasaLin.ToolsMenu;
import com.BrasaLin.VelocityMenu;
import com.BrasaLin.Job.JobManager;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.ConvertedWave.ConvertedWaveMenu;
import com.BrasaLin.Windows.Extra.RefractionMenu;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.MainMenuBuilder;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.ProjectMenu;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsMenu;
import com.BrasaLin.Windows.Refraction.Uphole.UpholeMenu;
import com.BrasaLin.Windows.Stack.ApplicationMenu;
import com.BrasaLin.Windows.Stack.StackMenu;
import com.BrasaLin.Windows.Menus.SegyMenu;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class Main
{
   public static void main(String[] args)
   {
      // A failed environment setup is only recorded; startup goes on.
      try { Environment.init(args); }
      catch (Exception e) { ExceptionMonitor.add(e); }
      // Created here because the MainFrame constructor reads the window layout from this
      // singleton.
      SharedApplicationData.singleton(null);
      if (!LicenseManager.getInstance().checkLicense("", ChangeLog_Flatirons.singleton()))
         System.exit(1);
      // With the job options present, the program runs without any window.
      if (JobManager.getInstance().hasRequiredOptions(args)) {
         JobManager.getInstance().runFromArguments(args);
         return;
      }
      // Swing components are created on the event dispatch thread, as Swing requires.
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
      new ApplicationMenu(menuBar);
      new RefractionMenu(menuBar);
      new SegyMenu(menuBar);
      new SyntheticMenu(menuBar);
      new PickingMenu(menuBar);
      new DelayTimeMenu(menuBar);
      new GliMenu(menuBar);
      new HybridGliMenu(menuBar);
      // Fully qualified names tell apart classes sharing a simple name: the two TomographyMenu
      // classes, the two MainMenu classes, and com.BrasaLin.WindowMenu next to the imported
      // WindowMenu.
      new com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu(menuBar);
      new com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu(menuBar);
      new ConvertedWaveMenu(menuBar);
      new com.BrasaLin.MainMenu(menuBar);
      new MainMenuBar(menuBar);
      new MainMenuBar2(menuBar);
      new FileMenu(menuBar);
      new ToolsMenu(menuBar);
      new ToolMenu(menuBar);
      new SettingsMenu(menuBar);
      new VelocityMenu(menuBar);
      new com.BrasaLin.WindowMenu(menuBar);
      new NgbMenu(menuBar);
      new ComponentMenu(menuBar);
      new MainMenuHandler(menuBar);
      new ShotMenuHandler(menuBar);
      new com.BrasaLin.Windows.Menus.MainMenu(menuBar);
      new StackMenu(menuBar);
      new MainMenuBuilder(menuBar);
      new ProjectMenu(menuBar);
      new VnsMenu(menuBar);
      new UpholeMenu(menuBar);
      // The bar is set before the frame is made visible, so the window first appears with its
      // menus.
      frame.setJMenuBar(menuBar);
      frame.setVisible(true);
      return frame;
   }
}
