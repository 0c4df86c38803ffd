package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeEditor;
import com.BrasaLin.Windows.Shared.EnvironmentTablePane;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;
import com.BrasaLin.Windows.Shared.SystemPropertiesTablePane;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * This class is a JTabbedPane subclass that contains multiple views of
 * information related to the application. This comprises the
 * tabs for exception monitor, java system properties, environment
 * variables, change log and simulation delay time.
 */
public class AboutTabs extends JTabbedPane implements ApplicationFrame
{
    /**
     * Returns the title.
     * @return title
     */
    @Override
    public String getTitle()
    {
        return labels[1];
    }

    /**
     * Returns the subtitle.
     * @return subtitle
     */
    @Override
    public String getSubtitle()
    {
        return labels[0];
    }

    /**
     * Returns the tooltip.
     * @return tooltip
     */
    @Override
    public String getTooltip()
    {
        return labels[3];
    }

    /**
     * Returns whether this frame is available; always true.
     * @return available
     */
    @Override
    public boolean isAvailable() { return true; }

    /**
     * Default constructor.
     */
    public AboutTabs()
    {
        super();

        try
        {
            this.addTab( labels[4], new ExceptionMonitorPanel() );

            this.addTab( labels[2], new SystemPropertiesTablePane() );

            this.addTab( labels[6], new EnvironmentTablePane() );
            
            ChangeLog_Flatirons changeLog = ChangeLog_Flatirons.singleton();
            DefaultListModel<String> model = changeLog.getListModel();
            JList<String> list = new JList<>();
            
            list.setModel( model );
            
            JScrollPane listScrollPane = new JScrollPane();
            listScrollPane.getViewport().setView( list );
            
            this.addTab( labels[7], listScrollPane );
            
            this.addTab( labels[5], new DelayTimeEditor() );
        }
        catch ( Exception error )
        {
            error.printStackTrace();
        }
    }

    private static final String[] labels;

    //  Decodes the label table from its encoded form
    static
    {
        String[] decodedLabels = new String[8];
        java.util.Arrays.fill(decodedLabels, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while ( true )
        {
            int xorKey = 111;
            position++;
            if (position + chunkLength > encoded.length()) { labels = decodedLabels; break; }
            String chunk = encoded.substring( position, position + chunkLength );
            int pass = -1;
            while ( true )
            {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int key = xorKey;
                int charIndex = 0;
                while ( true )
                {
                    if ( charCount <= charIndex )
                    {
                        String decoded = new String( chars ).intern();
                        switch ( currentPass )
                        {
                            case 0:
                                decodedLabels[count++] = decoded;
                                if ( ( position += chunkLength ) < encodedLength )
                                {
                                    chunkLength = encoded.charAt( position );
                                    break;
                                }
                                labels = decodedLabels;
                                break outer;
                            default:
                                decodedLabels[count++] = decoded;
                                if ( ( position += chunkLength ) < encodedLength )
                                {
                                    chunkLength = encoded.charAt( position );
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0015';
                                position = -1;
                                break;
                        }
                        xorKey = 85;
                        position++;
                        chunk = encoded.substring( position, position + chunkLength );
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch ( charIndex % 7 )
                    {
                        case 0:
                            mask = 98;
                            break;
                        case 1:
                            mask = 113;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 104;
                            break;
                        case 5:
                            mask = 41;
                            break;
                        default:
                            mask = 4;
                            break;
                    }
                    chars[charIndex] = (char) ( chars[charIndex] ^ ( key ^ mask ) );
                    charIndex++;
                }
            }
        }
    }
}
