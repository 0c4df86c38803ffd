package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeCorrectionJob;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGrid;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeInversionJob;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeSegyWriter;
import com.BrasaLin.Refraction.ReceiverStaticLoader;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAnalyzer;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeNamePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSettingsPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSettingsPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeWizardPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoicePage;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Refraction.RefractionDialog;


import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * adds menu items to the target menu bar.
 */
public class MainMenuBuilder implements ActionListener {

    protected JMenu menu;
    protected JMenuItem panelItem;
    protected JMenuItem dialogItem;
    protected JMenuItem picksItem;
    protected JMenuItem tracesItem;
    protected JMenu subMenu;
    protected JMenuItem runItem;
    protected JMenuItem inversionItem;
    protected JMenuItem correctionItem;
    protected JMenuItem gridItem;
    protected JMenuItem segyItem;
    protected JMenuItem parametersItem;
    protected JMenuItem refractionItem;
    protected JMenuItem staticsItem;
    protected JMenuItem wizardItem;
    protected JMenuItem projectItem;
    protected JMenuItem toggleItem;
    protected JMenuItem optionsItem;
    protected JMenuItem dataItem;
    protected JMenuItem configItem;
    protected JMenuItem infoItem;
    protected JMenuItem settingsItem;
    protected JCheckBoxMenuItem lockCheckBox;
    protected DisplayMenu optionsMenu;
    protected DelayTimeDialog4 plotWindow;

    private static final String[] labels;

    // decodes the menu labels from the encoded chunk tables
    static {
        String[] decoded = new String[29];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int base = "".length();
        char chunkLength = '\u0015';
        int seed = -1;
        outer:
        while (true) {
            int delta = 58;
            seed++;
            if (seed + chunkLength > encoded.length()) { labels = decoded; break; }
            String chunk = encoded.substring(seed, seed + chunkLength);
            int attempt = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 8;
                            break;
                        case 1:
                            mask = 94;
                            break;
                        case 2:
                            mask = 52;
                            break;
                        case 3:
                            mask = 79;
                            break;
                        case 4:
                            mask = 82;
                            break;
                        case 5:
                            mask = 69;
                            break;
                        default:
                            mask = 127;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (delta ^ mask));
                }
                String value = new String(chars).intern();
                switch (attempt) {
                    case 0:
                        decoded[count++] = value;
                        if ((seed += chunkLength) < base) {
                            chunkLength = encoded.charAt(seed);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((seed += chunkLength) < base) {
                            chunkLength = encoded.charAt(seed);
                            continue outer;
                        }
                        encoded = "";
                        base = "".length();
                        chunkLength = '\u000e';
                        seed = -1;
                        break;
                }
                delta = 127;
                seed++;
                chunk = encoded.substring(seed, seed + chunkLength);
                attempt = 0;
            }
        }
    }

    public MainMenuBuilder(JMenuBar menuBar) {
        menu = new JMenu(labels[15]);
        subMenu = new JMenu(labels[28]);
        plotWindow = null;

        try {
            menuBar.add(menu);

            // add the menu items
            picksItem = createMenuItem(menu, labels[5]);
            tracesItem = createMenuItem(menu, labels[11]);
            menu.addSeparator();
            toggleItem = createMenuItem(menu, labels[9]);
            
            menu.addSeparator();
            panelItem = createMenuItem(menu, labels[6]);
            dialogItem = createMenuItem(menu, labels[13]);
            menu.addSeparator();
            menu.add(subMenu);
            runItem = createMenuItem(subMenu, labels[21]);
            inversionItem = createMenuItem(subMenu, labels[21]);
            correctionItem = createMenuItem(subMenu, "");
            gridItem = createMenuItem(subMenu, "");
            segyItem = createMenuItem(subMenu, "");
            parametersItem = createMenuItem(subMenu, "");
            menu.addSeparator();
            optionsItem = createMenuItem(menu, labels[4]);
            projectItem = createMenuItem(menu, labels[2]);
            menu.addSeparator();
            lockCheckBox = createCheckBoxItem(menu, labels[1]);
            optionsMenu = new DisplayMenu(menu);
            menu.addSeparator();
            dataItem = createMenuItem(menu, labels[0]);
            settingsItem = createMenuItem(menu, labels[16]);
            configItem = createMenuItem(menu, labels[17]);
            infoItem = createMenuItem(menu, labels[22]);
            refractionItem = createMenuItem(menu, "");
            staticsItem = createMenuItem(menu, "");
            wizardItem = createMenuItem(menu, "");

       } catch (Exception ex) {

            // report any exceptions
            ExceptionMonitor.add(ex);
       }
    }

    /**
     * helper routine that creates a checkbox menu item from the specified
     * menu, and returns the menu item just created.
     */
    protected JCheckBoxMenuItem createCheckBoxItem(JMenu menu, String text) {
        try {

            // create and add the checkbox
            JCheckBoxMenuItem mi = new JCheckBoxMenuItem(text);
            menu.add(mi);
            mi.addActionListener(this);

            // return the menu item created
            return(mi);

       } catch (Exception ex) {

            // report any exceptions
            ExceptionMonitor.add(ex);
            return(null);
       }
    }

    /**
     * helper routine that creates a menu item from the specified menu, and
     * returns the menu item just created.
     */
    protected JMenuItem createMenuItem(JMenu menu, String text) {
        try {

            // create and add the menu item
            JMenuItem mi = new JMenuItem(text);
            menu.add(mi);
            mi.addActionListener(this);

            // return the menu item created
            return(mi);

       } catch (Exception ex) {

            // report any exceptions
            ExceptionMonitor.add(ex);
            return(null);
       }
    }
    
    /**
     * called when any action is performed on the main menu.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {

            // get a reference to the component manager
            IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

            // see whether the toggle item was selected
            if(ae.getSource() == toggleItem){

                // create the plot window if necessary
                if(plotWindow == null) plotWindow = new DelayTimeDialog4(false);

                // show the plot window
                plotWindow.showDialog();

                // exit this routine
                return;
            }
            
            // see whether the settings item was selected
            if(ae.getSource() == settingsItem){

                // create and show the delay time model panel
                componentManager.showComponent(
                    DelayTimeModelPanel.class.getName(), 
                    labels[12],
                    labels[14],
                    true);
                    
                // exit this routine
                return;
            }

            // see whether the dialog item was selected
            if(ae.getSource() == dialogItem){

                // create and show a delay value dialog
                DelayValueDialog dialog = new DelayValueDialog();
                dialog.loadAndShow();
                
                // exit this routine
                return;
            }

            // see whether the panel item was selected
            if(ae.getSource() == panelItem){

                // create and show the delay type dialog
                DelayTypeDialog dialog = new DelayTypeDialog();
                dialog.loadAndShow();

                // exit this routine
                return;
            }
            
            // see whether the lock checkbox was set or cleared
            if(ae.getSource() == lockCheckBox){

                // negate the checkbox state
                boolean lockState = !SharedApplicationData.delayTimeEnabled;

                // update the shared application data
                SharedApplicationData.delayTimeEnabled = lockState;
                
                // sync the lock checkbox state
                lockCheckBox.setState(SharedApplicationData.delayTimeEnabled);
                if(SharedApplicationData.delayTimeEnabled) {
                    lockCheckBox.setText(labels[3]);
                    return;
                }

                lockCheckBox.setText(labels[10]);
                
                // exit this routine
                return;
            }
            
            // see whether the project item was selected
            if(ae.getSource() == projectItem){

                // create and show the delay mode choice panel
                componentManager.showComponent(
                    DelayModeChoice.class.getName(),
                    labels[27],
                    labels[25],
                    true);

                // exit this routine
                return;
            }

            if(ae.getSource() == inversionItem) {
                RefractionModel.getInstance().runAction(new DelayTimeInversionJob());
                return;
            }
            if(ae.getSource() == correctionItem) {
                RefractionModel.getInstance().runAction(new DelayTimeCorrectionJob());
                return;
            }
            if(ae.getSource() == gridItem) {
                RefractionModel.getInstance().runAction(new DelayTimeGrid());
                return;
            }
            if(ae.getSource() == segyItem) {
                RefractionModel.getInstance().runAction(new DelayTimeSegyWriter());
                return;
            }
            if(ae.getSource() == parametersItem) {
                new ProcessingParamsDialog(); // a modal dialog that shows itself and runs its job on OK
                return;
            }
            if(ae.getSource() == refractionItem) {
                new RefractionDialog(); // a modal dialog that shows itself
                return;
            }
            if(ae.getSource() == staticsItem) {
                ReceiverStaticLoader.loadStaticTables();
                return;
            }
            if(ae.getSource() == wizardItem) {
                DelayTimeModel2 settings = new DelayTimeModel2();
                ArrayList<WizardDialog.WizardPage> steps = new ArrayList<WizardDialog.WizardPage>();
                steps.add(new WizardDialog.WizardPage(new DelayTimeNamePanel(settings), "", ""));
                steps.add(new WizardDialog.WizardPage(new RefractorChoicePage(settings), "", ""));
                steps.add(new WizardDialog.WizardPage(new DelayTimeSettingsPage(settings), "", ""));
                steps.add(new WizardDialog.WizardPage(new DelayTimeSettingsPanel(settings), "", ""));
                steps.add(new WizardDialog.WizardPage(new DelayTimeWizardPanel(new DelayTimeSettings()), "", ""));
                new WizardDialog(steps, "", 600, 550).start();
                return;
            }

            // see whether the run item was selected
            if(ae.getSource() == runItem) {

                // run the delay time analyzer
                DelayTimeAnalyzer.getInstance().moveColumn(2, 1);
                
                // exit this routine
                return;
            }
            
            // see whether the options item was selected
            if(ae.getSource() == optionsItem){

                // create and show the delay time applier panel
                componentManager.showComponent(
                    DelayTimeApplier.class.getName(),
                    labels[23],
                    labels[18],
                    true);

                // exit this routine
                return;
            }
            
			// see whether the traces item was selected
			if(ae.getSource() == tracesItem){
				
                // create and show the refraction delay dialog
                new RefractionDelayDialog(DataKinds.DataKind.Traces, false);

                // exit this routine
                return;
            }
            
			// see whether the picks item was selected
			if(ae.getSource() == picksItem){
				
                // create and show the refraction delay dialog
                new RefractionDelayDialog(DataKinds.DataKind.Picks
, false);

                // exit this routine
                return;
            }
            
            // see whether the config item was selected
            if(ae.getSource() == configItem){

                // create and show the configuration panel
                componentManager.showComponent(
                    MonitorPanel.class.getName(),
                    labels[26],
                    labels[20],
                    true);

                // exit this routine
                return;
            }
            
            // see whether the data item was selected
            if(ae.getSource() == dataItem){

                // create and show the data panel
                componentManager.showComponent(
                    StatsPanel.class.getName(),

                    labels[24],
                    labels[19],
                    true);

                // exit this routine
                return;
            }
            
            // see whether the info item was selected
            if(ae.getSource() == infoItem){

                // create and show the help panel
                componentManager.showComponent(
                    HelpPanel.class.getName(),
                    labels[7],
                    labels[8],
                    true);

                // exit this routine
                return;
            }

       } catch (Exception ex) {

            // report any exceptions
            ExceptionMonitor.add(ex);
            return;
        }
    }
}
