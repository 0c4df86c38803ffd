package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.HorizonStack;
import com.BrasaLin.Volume.Project;
import com.BrasaLin.Windows.ConvertedWave.WaveSettingsDialog;
import com.BrasaLin.Windows.Refraction.RefractionTimeWidget;

import com.BrasaLin.Seismic.XtGeo.EnsembleCache;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewer;
import com.BrasaLin.Windows.LWRS.VelocityAnalysisPanel;
import com.BrasaLin.Windows.Synthetic.SyntheticPane;
import com.BrasaLin.Windows.Volume.VolumeInterpolationPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class StackMenu implements ActionListener {

    protected JMenu menu;
    protected JMenuItem pickerItem;
    protected JMenuItem settingsItem;
    protected JMenuItem extraItem;
    protected JMenuItem syntheticItem;
    protected JMenuItem lwrsItem;
    protected JMenuItem volumeItem;
    protected JMenuItem ensembleItem;
    protected JMenuItem exportItem;
    protected JMenuItem closeItem;
    protected JMenuItem horizonItem;
    protected JMenuItem timeItem;
    protected JMenuItem waveItem;
    
    private static final String[] strings;
    
    public StackMenu(JMenuBar menubar) {

        menu = new JMenu(strings[15]);
        
        try {
            menubar.add(menu);
            pickerItem = addItem(menu, strings[12]);        
            settingsItem = addItem(menu, strings[1]);
            menu.addSeparator();
            ensembleItem = addItem(menu, strings[0]);
            lwrsItem = addItem(menu, strings[16]);
            volumeItem = addItem(menu, strings[9]);
            syntheticItem = addItem(menu, strings[2]);
            exportItem = addItem(menu, strings[5]);
            horizonItem = addItem(menu, strings[10]);
            timeItem = addItem(menu, "");
            waveItem = addItem(menu, "");
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    protected JMenuItem addItem(JMenu menu, String s) {
        
        try {
            JMenuItem mi = new JMenuItem(s);
            menu.add(mi); 
            mi.addActionListener(this);
            return mi;
        }
        catch (Exception e) { ExceptionMonitor.add(e); return null; }
    }
        
    protected void throwTestError() throws Exception {
        
        try {
            Exception e = new Exception(strings[11]);
            throw e;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void exportToXtGeo() {

        boolean b = StackOptions.isEnabled();
        try {
            String fileName = Tools_Chooser.getFileName();
            int i;

            Table_Abstract t = RefractionModel.getInstance().shotTable();
            i = t.column_indexOfColumn(strings[20]);
            int shot = t.getInt(0, i);

            Ensemble ensemble = new Ensemble();
            RefractionModel.getInstance().ensemble_Shot(ensemble, shot, true);
            EnsembleTrace trace = ensemble.trace(0);
            int samples = trace.data().length();
            int max_shots = t.row_count();
            max_shots = Math.min(100, max_shots);
            EnsembleCache cache = new EnsembleCache(fileName, samples);
            cache.initTraceHeaders(strings[7], strings[13], max_shots);

            for (int row=0; row<max_shots; row++) {
                shot = t.getInt(row, i);
                RefractionModel.getInstance().ensemble_Shot(ensemble, shot, true);
                cache.writeEnsemble(ensemble, shot, -9999, -9999);
                System.out.println(String.format(strings[5], row, t.row_count()));
                if (!b) return;
            }

            cache.flushHeader();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void onClose() {
    }

    // loads the stack folder that the user chooses and writes its horizons at the shots and receivers
    protected void runHorizonStack() {
        String folder = Tools_Chooser.getDirectory(strings[10]);
        if (folder == null) return;
        HorizonStack stack = new HorizonStack();
        stack.load(folder + File.separator);
        RefractionModel.getInstance().runAction(stack);
    }

    /**
     * Invoked when an action occurs.
     *
     * @param action Describes the event source and the event type.
     */
    @Override
    public void actionPerformed(ActionEvent action) {
        
        try {
            IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();
            
            if (closeItem==action.getSource()) onClose();
            else if (exportItem==action.getSource()) exportToXtGeo();
            else if (horizonItem==action.getSource()) runHorizonStack();
            else if (action.getSource() == volumeItem) {
                if (Project.getInstance().getDatabase() == null) Project.getInstance().openProject(RefractionModel.getInstance().projectName());
                mgr.showComponent(VolumeInterpolationPanel.class.getName(), strings[9], strings[6], true);
            }
            else if (action.getSource() == lwrsItem) mgr.showComponent(VelocityAnalysisPanel.class.getName(), strings[16], strings[8], true);
            else if (action.getSource() == ensembleItem) mgr.showComponent(EnsembleViewer.class.getName(), strings[4], strings[3], true);
            else if (action.getSource() == settingsItem) mgr.showComponent(ConfigWindow.class.getName(), strings[14], strings[19], true);
            else if (action.getSource() == pickerItem) mgr.showComponent(StackPanel.class.getName(), strings[18], strings[17], true);
            else if (action.getSource() == syntheticItem) mgr.showComponent(SyntheticPane.class.getName(), strings[2], strings[10], true);
            else if (action.getSource() == timeItem) mgr.showComponent(RefractionTimeWidget.class.getName(), "", "", true);
            else if (action.getSource() == waveItem) new WaveSettingsDialog();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }    
    
    // Decodes the packed string table: length-prefixed chunks in two parts, each part with its own key.
    static {
        String[] decoded = new String[21];
        java.util.Arrays.fill(decoded, "");
        int i=0;
        String s = "";
        int l = s.length();
        char chunkLength = '\u0018';
        int pos = -1;
        int decryptionKey = 16;
        boolean lastPart = false;
        while (true) {
            pos++;
            if (pos + chunkLength > s.length()) break;
            String chunk = s.substring(pos, pos + chunkLength);
            decoded[i++] = new String(decr(chunk.toCharArray(), decryptionKey)).intern();
            if ((pos += chunkLength) < l) {
                chunkLength = s.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            s = "";
            l = s.length();
            chunkLength = '\u000e';
            pos = -1;
            decryptionKey = 62;
            lastPart = true;
        }
        strings = decoded;
    }

    private static char[] decr(char[] chars, int key) {
        
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0: mask = 38; break;
                case 1: mask = 27; break;
                case 2: mask = 9; break;
                case 3: mask = 5; break;
                case 4: mask = 120; break;
                case 5: mask = 43; break;
                default: mask = 88; break;
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return chars;
    } 
}
