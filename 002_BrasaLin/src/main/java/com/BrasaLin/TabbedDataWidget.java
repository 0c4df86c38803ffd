/*
 * Lays out a vertical widget holding a tab pane with a chart tab and a conflict table tab. Both
 * are built on one Settings model, chosen by the settings type in the application options. The
 * chart panel receives the Settings itself, while the table receives its DataManager.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ImportMode;

import javax.swing.JTabbedPane;

public class TabbedDataWidget extends LinearLayoutWidget
{
    
    protected Settings dataModel;
    protected JTabbedPane tabs = new JTabbedPane();
    protected ConflictTabbedPane infoTable;
	protected ChartPanel chartPanel;

    /**
     * Decoded once at class load. Entry 0 is passed to the conflict pane, entry 2 is the chart tab
     * title and entry 1 is the table tab title.
     */
    private static final String[] __localizationTable = new String[]
    {
        decode(""),
        decode(""),
        decode("")
    };
    
    
    public TabbedDataWidget()
    {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        
        try
        {
            // determine what kind of data model to use
            String settingsType = ApplicationOptions.getInstance().settingsType;
            dataModel = new Settings(settingsType);
            
            // The tab pane joins the layout before its tabs exist. The chart tab is added first,
            // so it sits at index 0 and the table at index 1.
            addComponent(tabs, 10);
            
            DataManager data = dataModel.getDataManager();
            infoTable = new ConflictTabbedPane(data, __localizationTable[0], ImportMode.Import );
            
            this.chartPanel = new ChartPanel(
            dataModel);
            
            
            tabs.addTab(__localizationTable[2], this.chartPanel);
            
            
            
            tabs.addTab(__localizationTable[1], infoTable);
        }
        catch (Exception e)
        {
            // An exception at any step skips the rest, so infoTable or chartPanel can stay null
            // and tabs may be missing.
            ExceptionMonitor.add(e);
        }
        
    }
    
    // strings are stored XOR-encoded with a five-byte key
    private static String decode(String text)
    {
        // Same five-position XOR scheme as the other widgets, with its own key values; the result
        // is interned.
        char[] chars = text.toCharArray();
        
        for (int i = 0; i < chars.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        
        return new String(chars).intern();
    }
    
}
