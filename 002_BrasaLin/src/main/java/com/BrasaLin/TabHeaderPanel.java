package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.FlowLayout;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Simple panel to house the components we'll want for tab headers.
 */
public class TabHeaderPanel extends JPanel 
    {
    //--Methods---------------------------------------------------------------------------------------------------------------
    public TabHeaderPanel(JTabbedPane inTabbedPane)
        {
        // Call super with FlowLayout so that title and close button are side by side 
        super( new FlowLayout(FlowLayout.LEFT, 0, 0) );

        try
            {
            if (inTabbedPane == null) 
                {
                throw new NullPointerException( nullMessage );
                }

            this.tabbedPane = new WeakReference<JTabbedPane>(inTabbedPane);

            setOpaque(false);

            // ----------------
            // Create the label and add 5px spacing on right
            JLabel label = new TabTitleLabel(this, inTabbedPane);
            add(label);
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            add( new TabCloseButton(this) );

            // ----------------
            // Spacing on top of the tab title    
            setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0) );
            }
        catch( Exception ex)
            {
            ExceptionMonitor.add( ex );
            }
        }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * A single instance of the close listener to be used by all instances of the panel.
     */
    static MouseListener getCloseListener()
        {
        return closeListener;
        }

    //--Weak Reference==========================================================================================================
    // Weak reference, so the tabbed pane can still be garbage collected
    protected WeakReference<JTabbedPane> tabbedPane;

    // -- Static Class Data member //----------------------------------------------------------------------------------------
    private static final MouseListener closeListener;
    private static final String nullMessage;

    // Decodes the message string, then creates the shared listener
    static
        {
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
            {
            int key;
            switch (pos % 5)
                {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 66;
                    break;
                }
            chars[pos] = (char) (chars[pos] ^ key);
            }
        nullMessage = new String(chars).intern();
        closeListener = new TabMouseListener();
        }
    }
