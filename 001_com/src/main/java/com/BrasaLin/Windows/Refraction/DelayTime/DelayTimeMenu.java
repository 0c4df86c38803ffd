/*
 * Builds a delay-time menu on a given Swing menu bar and routes each item's click to a dialog, a
 * panel opened through the component manager, a refraction-model action or a four-page wizard. The
 * labels come from a static table that is decoded once, when the class loads. The constructor
 * builds every item through helpers that register this object as the listener, so actionPerformed
 * tells items apart by comparing the event source with the stored fields. Exceptions in building
 * or dispatching go to ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.StaticsExport;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeExporter;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAnalyzer;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ColumnSelectWidget;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNameWidget;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeWizardPage;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * One instance both holds the menu items and receives all of their action events.
 */
public class DelayTimeMenu implements ActionListener {
   /**
    * mainMenu is added to the menu bar, and subMenu is nested inside mainMenu and holds only
    * delayItem.
    */
   protected JMenu mainMenu, subMenu;
   protected JMenuItem logItem,
                       picksItem, tracesItem, traceItem,
                       exportItem, resetItem, delayItem,
                       settingsItem,
                       monitorItem, statsItem, helpItem,
                       configItem;
   protected JMenuItem panelItem, refractionPanelItem, dialogItem, optionsItem, valuesItem, applyItem,
                       exporterItem, staticsItem, wizardItem;
   /**
    * The label of this check box is switched between two menu texts whenever the shared
    * delayTimeEnabled flag is toggled.
    */
   protected JCheckBoxMenuItem enabledCheckBox;
   //Sub menus.
   protected DisplayMenu displayMenu;
   //Windows.
   protected DelayTimeDialog4 traceView;
   //Menu texts, decoded from two encoded blocks.
   private static final String[] menuTexts;

   static {
      // The table has 29 slots, and each is filled with an empty string first, so any slot the
      // decoder never reaches reads as "" and not null.
      String[] texts = new String[29];
      java.util.Arrays.fill(texts, "");
      int count = 0;
      String data = "";
      int dataLength = ""
            .length();
      // The value of this char is used as the length of the first segment, and later lengths are
      // read from the data itself.
      char partLength = '*';
      // Starting at -1 lets the pre-increment at the top of the loop land on the first segment's
      // text. On later passes the same increment steps past the length character that was just
      // read.
      int offset = -1;
      int key = 49;
      boolean lastBlock = false;
      while (true) {
         offset++;
         // A segment that would run past the end of the data decodes to an empty string, and no
         // exception is raised.
         char[] chars = (offset + partLength <= data.length() ? data.substring(offset, offset + partLength) : "").toCharArray();
         for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask repeats every seven characters, counted from the start of each segment, not
            // from the start of the block.
            switch (index % 7) {
               case 0:
                  mask = 76;
                  break;
               case 1:
                  mask = 78;
                  break;
               case 2:
                  mask = 79;
                  break;
               case 3:
                  mask = 110;
                  break;
               case 4:
                  mask = 89;
                  break;
               case 5:
                  mask = 108;
                  break;
               default:
                  mask = 92;
                  break;
            }
            // Each character is XORed with key ^ mask, so decoding the same data with the same key
            // and mask again restores the encoded form.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         // Segments from both blocks fill the table in order, so the position of a segment in the
         // data is its index in menuTexts.
         texts[count++] = new String(chars).intern();
         // After a segment, offset points at the next length character, and decoding continues
         // while that position is inside the block.
         if ((offset += partLength) < dataLength) {
            partLength = data.charAt(offset);
            continue;
         }
         // The loop ends only after the second block runs out, so exactly two blocks are read.
         if (lastBlock)
            break;
         //Switch to the second block.
         data = "";
         dataLength = ""
               .length();
         // The second block has its own first-segment length and key. offset is reset to -1 for
         // the same pre-increment reason as above.
         partLength = '\u0015';
         offset = -1;
         key = 45;
         lastBlock = true;
      }
      menuTexts = texts;
   }

   /**
    * Items appear in the order they are added here. If any step throws, the remaining fields stay
    * null, and those fields then never match an event source in actionPerformed.
    */
   public DelayTimeMenu(JMenuBar MenuBar) {
      //Create all menus.
      mainMenu = new JMenu(menuTexts[15]);
      subMenu = new JMenu(menuTexts[23]);
      traceView = null;
      //Try to initialize.
      try {
         MenuBar.add(mainMenu);
         // Each menuTexts index must match the slot the decoder filled for this label.
         picksItem = createMenuItem(mainMenu, menuTexts[9]);
         tracesItem = createMenuItem(mainMenu,  menuTexts[17]);
         mainMenu.addSeparator();
         traceItem = createMenuItem(mainMenu, menuTexts[20]);
         mainMenu.addSeparator();
         exportItem = createMenuItem(mainMenu, menuTexts[13]);
         resetItem = createMenuItem(mainMenu, menuTexts[10]);
         mainMenu.addSeparator();
         mainMenu.add(subMenu);
           delayItem = createMenuItem(subMenu, menuTexts[0]);
         mainMenu.addSeparator();
         logItem = createMenuItem(mainMenu, menuTexts[19]);
         settingsItem = createMenuItem(mainMenu,  menuTexts[7]);
         mainMenu.addSeparator();
         enabledCheckBox = createCheckBoxItem(mainMenu, menuTexts[16]);
         displayMenu= new DisplayMenu(mainMenu);
         mainMenu.addSeparator();
         statsItem = createMenuItem(mainMenu, menuTexts[27]);
         configItem = createMenuItem(mainMenu, menuTexts[2]);
         monitorItem = createMenuItem(mainMenu, menuTexts[22]);
         helpItem = createMenuItem(mainMenu, menuTexts[1]);
         mainMenu.addSeparator();
         // These nine items are created with empty labels and are still dispatched like the others
         // in actionPerformed.
         panelItem = createMenuItem(mainMenu, "");
         refractionPanelItem = createMenuItem(mainMenu, "");
         dialogItem = createMenuItem(mainMenu, "");
         optionsItem = createMenuItem(mainMenu, "");
         valuesItem = createMenuItem(mainMenu, "");
         applyItem = createMenuItem(mainMenu, "");
         exporterItem = createMenuItem(mainMenu, "");
         staticsItem = createMenuItem(mainMenu, "");
         wizardItem = createMenuItem(mainMenu, "");
      } catch (Exception e) { ExceptionMonitor.add(e); }
   }

   /**
    * Adds the check box to the given menu and registers this object as its listener. It returns
    * null if creation fails.
    */
   protected JCheckBoxMenuItem createCheckBoxItem(JMenu Menu, String name) {
      JCheckBoxMenuItem Item;
      //Try to create.
      try {
         Item = new JCheckBoxMenuItem(name);
         Menu.add(Item);
         Item.addActionListener(this);
         return Item;
      } catch (Exception e) { ExceptionMonitor.add(e); return null; }
   }

   /**
    * Works the same way as createCheckBoxItem but for a plain item, also returning null on
    * failure.
    */
   protected JMenuItem createMenuItem(JMenu Menu, String name) {
      JMenuItem Item;
      //Try to create.
      try {
         Item = new JMenuItem(name);
         Menu.add(Item);
         Item.addActionListener(this);
         return Item;
      } catch (Exception e) { ExceptionMonitor.add(e); return null; }
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      IComponentManager CM;
      //Try to get the action.
      try {
         //Get component manager.
         CM = SharedApplicationData.singleton().getComponentManager();
         //Check for trace view.
         if (e.getSource() == traceItem) {
            // The trace dialog is created on the first click and kept, so later clicks show the
            // same instance again.
            if (traceView == null)
               traceView = new DelayTimeDialog4(false);
            traceView.showDialog();
            return;
          }
         //Check for configure.
         if (e.getSource() == configItem) {
            // Panels are requested by class name together with two menu texts and a true flag, and
            // the same pattern is used for the log, monitor, stats and help items.
            CM.showComponent(DelayTimeWizardPanel.class.getName(),
                  menuTexts[3],
                        menuTexts[11],
                        true);
            return;
         }
         //Check for reset.
         if (e.getSource() == resetItem) {
            DelayParamDialog dialog = new DelayParamDialog();
            dialog.refreshAndShow();
            return;
         }
         //Check for export.
         if (e.getSource() == exportItem) {
            DelayModeDialog dialog = new DelayModeDialog();
            dialog.refreshAndShow();
            return;
         }
         //Check for check box.
         if (e.getSource() == enabledCheckBox) {
            // The shared static flag is the source of truth. Setting the state from it afterwards
            // keeps the check mark in step with the flag, whatever Swing did to the item's state
            // on click.
            SharedApplicationData.delayTimeEnabled = !(SharedApplicationData.delayTimeEnabled);
            enabledCheckBox.setState(SharedApplicationData.delayTimeEnabled);
            //Set text according to state.
            if (SharedApplicationData.delayTimeEnabled == true) {
               // The label shown depends on the new flag value: index 12 when enabled and index 25
               // when disabled.
               enabledCheckBox.setText(menuTexts[12]);
               return;
            }
            enabledCheckBox.setText(menuTexts[25]);
            return;
         }
         //Check for settings.
         if (e.getSource() == settingsItem) {
            new DelayTimeDialog3(); // a modal dialog that shows itself
            return;
         }
         //Check for delays.
         if (e.getSource() == delayItem) {
            DelayTimeAnalyzer.getInstance().moveColumn(2, 1);
            return;
         }
         //Check for log.
         if (e.getSource() == logItem) {
            CM.showComponent(StaticDelayAdjuster.class.getName(),
                  menuTexts[26],
                        menuTexts[28],
                        true);
            return;
         }
         //Check for traces.
         if (e.getSource() == tracesItem) {
            // The traces and picks items open the same dialog class and differ only in the data
            // kind they pass in.
            new DelayTimeDialog2(DataKinds.DataKind.Traces, false);
            return;
         }
         //Check for picks.
         if (e.getSource() == picksItem) {
            new DelayTimeDialog2(DataKinds.DataKind.Picks, false);
            return;
         }
         //Check for Monitor.
         if (e.getSource() == monitorItem) {
            CM.showComponent(MonitorPanel.class.getName(),
                  menuTexts[5],
                        menuTexts[14],
                        true);
            return;
         }
         //Check for stats.
         if (e.getSource() == statsItem) {
            CM.showComponent(StatsPanel.class.getName(),
                  menuTexts[6],
                        menuTexts[21],
                        true);
            return;
         }
         //Check for help item.
         if (e.getSource() == helpItem) {
            CM.showComponent(HelpPanel.class.getName(),
                  menuTexts[18],
                        menuTexts[24],
                        true);
            return;
         }
         if (e.getSource() == panelItem) {
            CM.showComponent(DelayTimePanel.class.getName(), "", "", true);
            return;
         }
         if (e.getSource() == refractionPanelItem) {
            CM.showComponent(RefractionDelayTimePanel.class.getName(), "", "", true);
            return;
         }
         if (e.getSource() == dialogItem) {
            new DelayTimeDialog(true, true, true).open();
            return;
         }
         if (e.getSource() == optionsItem) {
            new DelayTimeOptionsDialog().showWithCurrentSettings();
            return;
         }
         if (e.getSource() == valuesItem) {
            new DelayValuesDialog(); // a modal dialog that shows itself
            return;
         }
         if (e.getSource() == applyItem) {
            new ApplyDelayTimeDialog(); // a modal dialog that shows itself
            return;
         }
         if (e.getSource() == exporterItem) {
            // The exporter runs through the refraction model's runAction, not directly.
            RefractionModel.getInstance().runAction(new DelayTimeExporter());
            return;
         }
         if (e.getSource() == staticsItem) {
            // A null name from the chooser ends the branch without running any export.
            String name = Tools_Chooser.getSaveFileName("");
            if (name == null) return;
            StaticsExport action = new StaticsExport();
            action.fileName = name;
            RefractionModel.getInstance().runAction(action);
            return;
         }
         if (e.getSource() == wizardItem) {
            // The shared delay-time model gets the current refraction settings before the pages
            // are built. All four pages after the name page receive that same model instance, so
            // choices made on one page are visible to the later pages.
            DelayTimeModel model = RefractionModel.getInstance().getDelayTimeModel();
            model.refractionSettings = RefractionModel.getSettings();
            ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
            pages.add(new WizardDialog.WizardPage(new ModelNameWidget(), "", ""));
            pages.add(new WizardDialog.WizardPage(new DelayTimeChoicePage(model), "", ""));
            pages.add(new WizardDialog.WizardPage(new DelayTimeWizardPage(model), "", ""));
            pages.add(new WizardDialog.WizardPage(new ColumnSelectWidget(model), "", ""));
            // The wizard opens at 600 by 550 with the pages in the order they were added.
            new WizardDialog(pages, "", 600, 550).start();
            return;
         }
      } catch (Exception ex) { ExceptionMonitor.add(ex); }
   }
}
