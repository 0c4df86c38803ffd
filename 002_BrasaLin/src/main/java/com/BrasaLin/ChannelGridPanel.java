/*
 * Builds one plot panel per channel and stacks the first few of them vertically inside a panel
 * with no layout manager. The lists channelSettings, channelPanels and channelStates run in
 * parallel, so index i in each belongs to channel i. Each panel's plot gets the channel's settings
 * layer and a toggle layer, which setEnabledAll flips for all channels together. Layout is redone
 * in the constructor, on every resize and whenever the column count changes.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class ChannelGridPanel
    extends JPanel
    implements ComponentListener
{
    /**
     * This is the number of panels shown, each one full width and stacked vertically;
     * layoutChannels clamps it before use.
     */
    public int columns = 1;
    
    public ArrayList<ChannelSettings> channelSettings =
        new ArrayList<ChannelSettings>();
    public ArrayList<ChannelPanel> channelPanels =
        new ArrayList<ChannelPanel>();
    public ArrayList<ToggleLayer> channelStates =
        new ArrayList<ToggleLayer>();

    public ChannelGridPanel(int channels)
    {
        try
        {
            // disable automatic panel layout
            setLayout(null);
            
            for (int i =0 ; i < channels ; ++i)
            {
                ChannelSettings settings = new ChannelSettings();
                settings.channel  = i;
                        ChannelPanel panel = new ChannelPanel(false);

        
                channelStates.add(new ToggleLayer());
                
                panel.getPlot().addLayer(settings, ChannelSettings.DEFAULT_LAYER);
                // The toggle layer is fetched back by index i, which works because exactly one
                // state is appended per pass before this call.
                panel.getPlot().addLayer(channelStates.get(i), -9999);
                
                // use a distinct color for each channel        
                Color color = Color.BLACK;
                // Channels 0 to 4 get red, blue, magenta, yellow and cyan; channel 5 and above
                // keep black.
                if (i == 0)
                {
                    color = Color.RED;
                }
                if (i == 1)
                {
                    color = Color.BLUE;
                }
                if (i == 2)
                {
                    color = Color.MAGENTA;
                }
                if (i == 3)
                {
                    color = Color.YELLOW;
                }
                if (i == 4)
                {
                    color = Color.CYAN;
                }
            
                settings.color  =color;
                panel.setColorScheme(ColorScheme.fromColor(color));
                
                // keep track of the channel panels, which
                // are placed by absolute positioning
                channelPanels.add(panel);
                channelSettings.add(settings);
                
                // add the channel panel to the swing gui
                add(panel);
            }
            
            
            // The listener is registered so later resizes recompute panel bounds. Until this panel
            // is sized, getSize is 0 by 0, so this first layout gives panels of zero size.
            addComponentListener(this);
            
            layoutChannels();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    public void setEnabledAll(boolean aValue)
    {
        try
        {
            for (int channel = 0 ; channel < channelStates.size() ; ++channel)
            {
                // The panel's plot is refreshed right after its flag changes, so the new state is
                // drawn.
                channelStates.get(channel).enabled = aValue;
                
                channelPanels.get(channel).getPlot().refresh();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    

   
    
    /* ************************************************* */
    /* ComponentListener Methods */
    /* ************************************************* */

    /**
     * This method needs to be implemented but
     * it is not used.
     */
    public void componentHidden(ComponentEvent e)
    {
        
    }

    /**
     * This method needs to be implemented but
     * it is not used.
     */
    public void componentMoved(ComponentEvent e)
    {
        
    }
    
    

    /**
     * This method responds to the resize event.
     */
    public void componentResized(ComponentEvent e)
    {
        try
        {
            layoutChannels();
         }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    
    /**
     * This method needs to be implemented but
     * it is not used.
     */
    public void componentShown(ComponentEvent e)
    {
        
    }
    
    
    

    public void layoutChannels()
    {
        try
        {
            int width = getSize().width;
            int height = getSize().height;

            int y = 0;
            
            // Clamped into the range 1 to channel count, and the clamped value is written back to
            // the field. With no channels the result is 0, so height / columns throws
            // ArithmeticException, which the catch passes to ExceptionMonitor.
            columns = Math.max(1, columns);
            columns = Math.min(columns, channelPanels.size());
            
            // Integer division: 601 pixels over 3 visible panels gives 200 each, at y 0, 200 and
            // 400, leaving the last pixel row uncovered.
            int singlePanelHeight = height / columns;
            
            for (int i =0 ; i < channelPanels.size() ; ++i)
            {
                ChannelPanel panel = channelPanels.get(i);
                
                // Panels at index columns and above are hidden and keep their old bounds; with 5
                // channels and columns 3, panels 3 and 4 are hidden.
                panel.setVisible(i < columns);
            }
            
            for (int i =0 ; i < columns ; ++i)
            {
                ChannelPanel panel = channelPanels.get(i);
                
                panel.setBounds(0, y, width, singlePanelHeight);
                
                y += singlePanelHeight;
            }

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    
    public void setColumnCount(int columnCount)
    {
        try
        {
            // Stored unclamped; layoutChannels clamps it, so after this call columns holds the
            // value actually used.
            this.columns = columnCount;
            
            layoutChannels();
         }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    
}
