/*
 * Builds a window menu on the given menu bar and handles every click on its items in one listener.
 * The constructor asks SharedApplicationData for the window layout and adds only the close and
 * layout items that layout uses. It then adds the panel-opening items, an autosave checkbox backed
 * by user Preferences, and three level items whose text and selection follow savedLevel.
 * actionPerformed compares the event source with each stored item, writes layout or level choices
 * to Preferences, then asks the shared IComponentManager to close or show components. All item
 * text comes from the labels table, which the static initializer fills before any instance exists.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.JDBC.GroupedTablePanel;
import com.BrasaLin.Windows.JDBC.JdbcMapPanel;
import com.BrasaLin.Windows.JDBC.QueryComparePane;
import com.BrasaLin.Windows.Refraction.GeometryOverviewPanel;
import com.BrasaLin.Windows.Refraction.GeometryPanel;
import com.BrasaLin.Windows.Refraction.RefractionPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class WindowMenu implements ActionListener
{
    protected JMenu         menu;
    /**
     * Item fields for a layout that was not chosen stay null; actionPerformed still compares the
     * event source against them, which never matches because an ActionEvent source cannot be null.
     */
    protected JMenuItem     tabbedLayoutItem;
    protected JMenuItem     splitLayoutItem;
    protected JMenuItem     closeAllItem;
    protected JMenuItem     closeSelectedItem;
    protected JMenuItem     openItem;
    protected JMenuItem     closeLeftItem;
    protected JMenuItem     closeAllLeftItem;
    protected JMenuItem     closeRightItem;
    protected JMenuItem     closeAllRightItem;
    protected JMenuItem     autoLayoutItem;
    protected JMenuItem     firstLayoutItem;
    protected JMenuItem     secondLayoutItem;
    /**
     * Not built by createMenuItem, since it is a checkbox that is added later with its own
     * listener setup.
     */
    protected JCheckBoxMenuItem autoSaveItem;
    protected JMenuItem     traceTableItem;
    protected JMenuItem     geometryItem;
    protected JMenuItem     geometryOverviewItem;
    protected JMenuItem     groupedTableItem;
    protected JMenuItem     mapItem;
    protected JMenuItem     queryCompareItem;

    public WindowMenu( JMenuBar parent )
    {
        super();
        MenuLayoutHelper.getFlags();

        menu = new JMenu( WindowMenu.labels[20] );
        // Created before the try block, so this field is non-null even when building the rest of
        // the menu fails part way.
        this.autoSaveItem = new JCheckBoxMenuItem( WindowMenu.labels[11] );
        
        try
        {
            // Read once and compared with the layout constants below; a value equal to none of
            // them adds only the items shared by every layout.
            int menuLayout = SharedApplicationData.singleton().windowLayout();
            
            //  Parent menu bar
            parent.add( menu );

            if ( menuLayout == SharedApplicationData.layoutDefault )
            {
                closeSelectedItem = createMenuItem( menu, WindowMenu.labels[12] );
                closeAllItem = createMenuItem( menu, WindowMenu.labels[8] );

                menu.addSeparator();
            }

            if ( menuLayout == SharedApplicationData.layoutThird )
            {
                closeLeftItem = createMenuItem( menu, WindowMenu.labels[9] );
                closeRightItem = createMenuItem( menu, WindowMenu.labels[25] );
                closeAllLeftItem = createMenuItem( menu, WindowMenu.labels[21] );
                closeAllRightItem = createMenuItem( menu, WindowMenu.labels[18] );
            }

            openItem = createMenuItem( menu, WindowMenu.labels[13] );
            // These six items are built with the same title argument, so actionPerformed tells
            // them apart only by object identity, never by text.
            traceTableItem = createMenuItem( menu, "" );
            geometryItem = createMenuItem( menu, "" );
            geometryOverviewItem = createMenuItem( menu, "" );
            groupedTableItem = createMenuItem( menu, "" );
            mapItem = createMenuItem( menu, "" );
            queryCompareItem = createMenuItem( menu, "" );
            
            menu.addSeparator();

            if ( menuLayout == SharedApplicationData.layoutDefault )
            {
                splitLayoutItem = createMenuItem( menu, WindowMenu.labels[19] );
            }
            
            if ( menuLayout == SharedApplicationData.layoutAlt )
            {
                tabbedLayoutItem = createMenuItem( menu, WindowMenu.labels[5] );
                splitLayoutItem = createMenuItem( menu, WindowMenu.labels[3] );
            }
            
            if ( menuLayout == SharedApplicationData.layoutThird )
            {
                tabbedLayoutItem = createMenuItem( menu, WindowMenu.labels[0] );
            }
            
            //  Add autosave preference checkbox
            try
            {
                Preferences prefs = Preferences.userRoot();
                // The stored flag defaults to true when the key is absent, so a user with no saved
                // value sees the box checked.
                boolean spec = prefs.getBoolean( WindowMenu.labels[2], true );
                boolean defaultSpecification = spec;
                menu.addSeparator();
                autoSaveItem.addActionListener( this );
                menu.add( autoSaveItem );
                autoSaveItem.setState( defaultSpecification );
            }
            catch ( Exception error )
            {
                error.printStackTrace();
            }
            
            menu.addSeparator();
            
            autoLayoutItem = createMenuItem( menu, WindowMenu.labels[6] );
            firstLayoutItem = createMenuItem( menu, WindowMenu.labels[10] );
            secondLayoutItem = createMenuItem( menu, WindowMenu.labels[26] );
            
            // At most one of the three level items gets its alternate text. For example,
            // savedLevel -1 renames firstLayoutItem to labels[15], and the lines below select it
            // and deselect the other two; a level outside 0 to -2 keeps all default texts and
            // selects none.
            if ( SharedApplicationData.singleton().savedLevel == 0 )
                autoLayoutItem.setText( WindowMenu.labels[14] );
            
            if ( SharedApplicationData.singleton().savedLevel == -1 )
                firstLayoutItem.setText( WindowMenu.labels[15] );
            
            if ( SharedApplicationData.singleton().savedLevel == -2 )
                secondLayoutItem.setText( WindowMenu.labels[23] );
            
            autoLayoutItem.setSelected( SharedApplicationData.singleton().savedLevel == 0 );
            firstLayoutItem.setSelected( SharedApplicationData.singleton().savedLevel == -1 );
            secondLayoutItem.setSelected( SharedApplicationData.singleton().savedLevel == -2 );
        }
        catch ( Exception error )
        {
            // Any failure stops building the remaining items and goes to ExceptionMonitor instead
            // of propagating, so the menu may be only partly filled.
            ExceptionMonitor.add( error );
        }
    }

    /**
     * Appends a new item to parent and registers this object as its listener. On failure it
     * reports the error and returns null, so a caller may store a null item that later never
     * matches an event source.
     */
    protected JMenuItem createMenuItem( JMenu parent, String title )
    {
        JMenuItem item = null;
        
        try
        {
            item = new JMenuItem( title );
            parent.add( item );
            item.addActionListener( this );
        }
        catch ( Exception error )
        {
            ExceptionMonitor.add( error );
            item = null;
        }
        
        return item;
    }

    @Override
    public void actionPerformed( ActionEvent event )
    {
        try
        {
            // The autosave toggle is handled first and returns before the layout writes below, so
            // clicking it never changes a layout or level key.
            if ( event.getSource() == autoSaveItem )
            {
                Preferences prefs = Preferences.userRoot();
                // Flips the stored flag, with an absent key counting as true, syncs it, and
                // mirrors the new value in the checkbox state.
                boolean spec = prefs.getBoolean( WindowMenu.labels[17], true );
                boolean defaultSpecification = spec;
                
                prefs.putBoolean( WindowMenu.labels[17], !defaultSpecification );
                prefs.sync();
                
                autoSaveItem.setState( !defaultSpecification );
                
                return;
            }
            
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            Preferences prefs = Preferences.userRoot();

            // Only the clicked item writes its key here, but the sync and flush below run for
            // every event except the autosave toggle.
            if ( event.getSource() == tabbedLayoutItem )
                prefs.putInt( WindowMenu.labels[7], SharedApplicationData.layoutDefault );

            if ( event.getSource() == splitLayoutItem )
                prefs.putInt( WindowMenu.labels[1], SharedApplicationData.layoutThird );

            if ( event.getSource() == autoLayoutItem )
                prefs.putInt( WindowMenu.labels[24], 0 );

            // Both level items write the same key, so the value from the latest click (-1 or -2)
            // wins; autoLayoutItem writes 0 under a separate key.
            if ( event.getSource() == firstLayoutItem )
                prefs.putInt( WindowMenu.labels[16], -1 );
            
            if ( event.getSource() == secondLayoutItem )
                prefs.putInt( WindowMenu.labels[16], -2 );
            
            prefs.sync();
            prefs.flush();
            
            // Close-selected and close-all return at once. The side-closing and panel items fall
            // through to the openItem check, which returns for them because their source differs.
            if ( event.getSource() == closeSelectedItem )
            {
                manager.closeSelectedComponent();
                
                return;
            }
            
            if ( event.getSource() == closeAllItem )
            {
                manager.closeAllComponents();
                
                return;
            }

            if ( event.getSource() == closeLeftItem )
                manager.closeLeftSelectedComponent();

            if ( event.getSource() == closeRightItem )
                manager.closeRightSelectedComponent();
            
            if ( event.getSource() == closeAllLeftItem )
                manager.closeAllLeftComponents();
            
            if ( event.getSource() == closeAllRightItem )
                manager.closeAllRightComponents();

            if ( event.getSource() == traceTableItem )
                manager.showComponent( RefractionPanel.class.getName(), "", "", true );

            if ( event.getSource() == geometryItem )
                manager.showComponent( GeometryPanel.class.getName(), "", "", true );

            if ( event.getSource() == geometryOverviewItem )
                manager.showComponent( GeometryOverviewPanel.class.getName(), "", "", true );

            // Unlike the calls that pass a class name, these two build a new panel on the shot
            // table of the current RefractionModel database at every click and pass the instance
            // itself.
            if ( event.getSource() == groupedTableItem )
                manager.showComponent( new GroupedTablePanel( RefractionModel.getInstance().getDatabase(), RefractionModel.ShotTableName, ImportMode.Geometry ), "", "" );

            if ( event.getSource() == mapItem )
                manager.showComponent( new JdbcMapPanel( RefractionModel.getInstance().getDatabase(), RefractionModel.ShotTableName, ImportMode.Geometry ), "", "" );

            if ( event.getSource() == queryCompareItem )
                manager.showComponent( QueryComparePane.class.getName(), "", "", true );
                        
            if ( event.getSource() != openItem )
                return;
            
            // Only openItem reaches this line; it shows AboutTabs by class name with two label
            // strings and false as the last argument, unlike the true passed for the other panels
            // shown by name.
            manager.showComponent( AboutTabs.class.getName(), WindowMenu.labels[4], WindowMenu.labels[22], false );
        }
        catch ( Exception error )
        {
            ExceptionMonitor.add( error );
        }
    }

    /**
     * Filled once by the static initializer; indexes 0 to 26 are read directly throughout the
     * class.
     */
    private static final String[] labels;

    //  Decodes the label table from its encoded form
    static
    {
        // The fill presets every slot, so any index the chunks never reach holds an empty string
        // instead of null.
        String[] decodedLabels = new String[27];
        java.util.Arrays.fill( decodedLabels, "" );
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Each chunk's length is held in a char. The first length comes from this initial value
        // (27), later ones from the char right after each chunk, which the position++ at the top
        // of the outer loop then steps over.
        char chunkLength = '\u001b';
        int position = -1;
        outer:
        while ( true )
        {
            int xorKey = 21;
            position++;
            // Stops as soon as the next chunk would run past the end of the current source,
            // publishing whatever slots were filled so far.
            if ( position + chunkLength > encodedLength ) { labels = decodedLabels; break; }
            String chunk = encoded.substring( position, position + chunkLength );
            // A pass of -1 marks the first source, whose chunks use key 21 and take the default
            // branch; a pass of 0 marks the second source, keyed with 124.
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
                    // After the last char the chunk is interned and stored in the next slot; count
                    // grows by one per chunk across both sources.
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
                            // When the first source runs out, the state is reset to the second
                            // source with an initial length of 18. The code below then fetches its
                            // first chunk and reruns the middle loop with pass 0.
                            default:
                                decodedLabels[count++] = decoded;
                                if ( ( position += chunkLength ) < encodedLength )
                                {
                                    chunkLength = encoded.charAt( position );
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0012';
                                position = -1;
                                break;
                        }
                        xorKey = 124;
                        position++;
                        chunk = encoded.substring( position, position + chunkLength );
                        pass = 0;
                        break;
                    }
                    int mask;
                    // Each char is XORed with the key combined with a mask chosen by index mod 7;
                    // for example, char 8 of a first-source chunk uses mask 12, so it is XORed
                    // with 21 ^ 12 = 25.
                    switch ( charIndex % 7 )
                    {
                        case 0:
                            mask = 24;
                            break;
                        case 1:
                            mask = 12;
                            break;
                        case 2:
                            mask = 20;
                            break;
                        case 3:
                            mask = 5;
                            break;
                        case 4:
                            mask = 71;
                            break;
                        case 5:
                            mask = 51;
                            break;
                        default:
                            mask = 74;
                            break;
                    }
                    chars[charIndex] = (char) ( chars[charIndex] ^ ( key ^ mask ) );
                    charIndex++;
                }
            }
        }
    }
}
