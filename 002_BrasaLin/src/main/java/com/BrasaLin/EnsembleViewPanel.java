/*
 * Groups the display components of an ensemble view and keeps them in step. setEnsemble hands one
 * Ensemble to the cell, summary, point and line panels, repaintAll redraws the cells and the
 * summary, and setContentVisible shows or hides the group. The constructor creates most
 * components, including four cell panels, but headerPanel, statusPanel and legendPanel are left
 * null for other code to assign. Failures in construction, setEnsemble and repaintAll go to
 * ExceptionMonitor rather than being thrown.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Holds the panels shown in the ensemble view.
 */
public class EnsembleViewPanel
{
    /**
     * Decoded once when the class loads and used as the centred label's text.
     */
    private static final String label2 = decode("");
    
    public ChartView headerPanel;
    public GaugePanel footerPanel;
    public StatusPanel statusPanel;
    public PlotArea legendPanel;
    public SummaryPanel summaryPanel;
    public ArrayList<CellPanel> cellPanels;
    public int columnCount;
    public JLabel label;
    public CursorState cursorState;
    public int selectedColumn;
    public int selectedRow;
    public int hoverIndex;
    public PointPanel pointPanel;
    public LinePanel linePanel;
    public AreaPanel areaPanel;
    public ArrayList<Layer> itemList;
    public ToggleLayer itemState;
    protected Ensemble ensemble;
    
    /**
     * The viewer whose summaryCount decides whether the summary panel may be shown.
     */
    final EnsembleViewer owner;
    
    public EnsembleViewPanel(EnsembleViewer owner)
    {
        this.owner = owner;
        
        footerPanel =
            new GaugePanel();
        summaryPanel =
            new SummaryPanel();
        cellPanels = new ArrayList<CellPanel>();
        columnCount =
            1;
        label =
            new JLabel(
                EnsembleViewPanel.label2,
                JLabel.CENTER);
        cursorState =
            new CursorState();
        selectedRow =
            0;
        selectedColumn =
            0;
        hoverIndex =
            0;
        pointPanel =
            new PointPanel();
        linePanel =
            new LinePanel();
        areaPanel =
            new AreaPanel();
        itemList =
            new ArrayList<Layer>();
        itemState =
            new ToggleLayer();
        
        try
        {
            // Cells at indexes 1 and 3 get a red foreground and a pale (240, 255, 255) background;
            // cells 0 and 2 keep their defaults.
            for (int i = 0; i
                < 4; ++i)
            {
                CellPanel cell =
                    new CellPanel();
                
                cellPanels.add(cell);
                
                if (i % 2
                    == 1)
                {
                    cell.foregroundColor =
                        Color.RED;
                    
                    cell.backgroundColor =
                        new Color(
                            240,
                            255,
                            255);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor
                .add(e);
        }
    }
    
    public void setEnsemble(
        Ensemble ensemble)
    {
        try
        {
            
            this.ensemble =
                ensemble;
            
            // The same instance goes to every cell, so they all read one shared Ensemble. An
            // exception in any cell skips the remaining updates, including the summary, point and
            // line panels, and is logged.
            for (int i =0 ; i
                < cellPanels.size(); ++i)
            {
                cellPanels.get(
                    i)
                    .setEnsemble(
                        ensemble);
            }
            
            summaryPanel.setEnsemble(ensemble);
            
            pointPanel.setEnsemble(ensemble);
            linePanel.setEnsemble(ensemble);
        }
        catch (Exception e)
        {
            ExceptionMonitor
                .add(e);
        }
    }
    
    public Ensemble getEnsemble()
    {
        return this.ensemble;
    }
    
    public void repaintAll()
    {
        try
        {
            // Each cell is repainted and then invalidated, so a redraw is queued and the cell's
            // layout is marked for the next validation.
            for (int i =0 ; i
                < cellPanels.size(); ++i)
            {
                cellPanels.get(
                    i)
                    .repaint();
                
                cellPanels.get(
                    i)
                    .invalidate();
            }
            
            // repaint the summary panel
            summaryPanel.repaint();
            summaryPanel.invalidate();
        }
        catch (Exception e)
        {
            ExceptionMonitor
                .add(e);
        }
    }
    
    public void setContentVisible(
        boolean visible)
    {
        // This method has no try block. headerPanel and statusPanel are not created in the
        // constructor, so they must be assigned before this is called, or a NullPointerException
        // escapes.
        headerPanel.setVisible(
            visible);
        label.setVisible(
            visible);
        // Example: a summaryCount of 0 keeps the summary hidden even when visible is true.
        summaryPanel.setVisible(
            visible
                && owner.summaryCount
                    >= 1);
        
        statusPanel.setVisible(
            visible);
        footerPanel.setVisible(
            visible);
        
        // The inner loop sets every cell, showing cell i only when visible is true and i <
        // columnCount; for example, columnCount 2 shows cells 0 and 1 and hides 2 and 3. The outer
        // loop repeats that same pass once per cell, and reassigning cell does not change its
        // iteration.
        for (CellPanel cell : cellPanels)
        {
            for (int i =0 ; i
                < cellPanels.size(); ++i)
            {
                cell =
                    cellPanels.get(
                        i);
                cell.setVisible(
                    visible
                        && i
                            < columnCount);
            }
        }
    }
    
    // strings are stored XOR-encoded with a five-byte key
    private static String decode(String text)
    {
        // XORs each character with a key chosen by its position mod 5, so the key repeats every
        // five characters; applying it twice returns the input. The result is interned.
        char[] chars = text.toCharArray();
        
        for (int i = 0; i < chars.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        
        return new String(chars).intern();
    }
    
}
