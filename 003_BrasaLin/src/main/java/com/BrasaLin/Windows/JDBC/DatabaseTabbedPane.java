/*
 * Builds a tabbed view for either one database table or a whole connection, with data, schema and
 * statistics panels created from the same connection, title and ImportMode. For table names
 * matching one of two table entries, and in Geometry mode, an extra tab lists parse conflicts
 * taken from the project session as a JTree. Tab titles and label formats come from the strings
 * table. The static initializer fills that table and also sets the class-wide initialized flag
 * that buildConflictTree and SqlListButton read. Every constructor and method routes exceptions to
 * ExceptionMonitor, so a failure leaves a partly built pane instead of propagating.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class DatabaseTabbedPane extends JTabbedPane
{
    protected DatabaseConnection connection;
    /**
     * Table name shown by the panels; a single space for connection-level and empty panes.
     */
    public String title;

    protected DataPanel dataPanel;
    protected SchemaPanel schemaPanel;
    protected ShotReceiverPanel statsPanel;
    /**
     * Set only by the table constructor, when the name matches one of two table entries, ignoring
     * case.
     */
    protected boolean showGeometry = false;
    protected ImportMode mode;

    /**
     * Fourteen decoded entries: tab titles (1, 8, 2, 5, 10, 12, 9), format strings (7, 4, 13), the
     * no-conflict message (11), and table names to compare (0, 3, 6).
     */
    private static final String[] strings;

    // Decodes the encoded tab titles and texts in two blocks, each part prefixed by its length
    static
    {
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // Sets the shared flag to true during class initialization, so isInitialized reports true
        // unless setInitialized is called again later.
        setInitialized(true);
        String data = "";
        int length = data.length();
        char partLength = '\b';
        int key = 39;
        boolean lastBlock = false;
        int pos = -1;
        while (true)
        {
            pos++;
            // Stops when the next part would overrun the current block, which also ends the loop
            // at once for a block too short to hold a part.
            if (pos + partLength > data.length()) break;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that repeats
                // every seven positions.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // Reads the next part length while data remains; once the first block is used up, it
            // switches to the second block with key 24 and first length 17, and after that block
            // it stops.
            if (pos < length)
            {
                partLength = data.charAt(pos);
            }
            else if (lastBlock)
            {
                break;
            }
            else
            {
                data = "";
                length = data.length();
                partLength = '\u0011';
                pos = -1;
                key = 24;
                lastBlock = true;
            }
        }
        strings = decoded;
    }

    /**
     * Connection-level pane with a blank title; the tabs are always added in the order data,
     * schema, statistics, which refreshDataPanel relies on.
     */
    public DatabaseTabbedPane(DatabaseConnection connection, ImportMode mode)
    {
        try
        {
            this.connection = connection;
            this.title = " ";
            this.dataPanel = new DataPanel(connection, this.title, mode);
            schemaPanel = new SchemaPanel(connection, this.title, mode);
            statsPanel = new ShotReceiverPanel(connection, this.title, mode);

            addTab(strings[1], dataPanel);
            addTab(strings[8], schemaPanel);
            addTab(strings[2], statsPanel);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Factory for a placeholder pane with no connection; any exception is recorded and null is
     * returned.
     */
    public static DatabaseTabbedPane createEmpty(ImportMode mode)
    {
        DatabaseTabbedPane res = null;
        try
        {
            res = new DatabaseTabbedPane();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return res;
    }

    protected DatabaseTabbedPane()
    {
        try
        {
            this.connection = null;
            this.title = " ";
            this.showGeometry = false;
            this.dataPanel = null;
            schemaPanel = null;
            statsPanel = null;

            // Placeholder tabs are added with null components, keeping the same three-tab layout.
            addTab(strings[5], dataPanel);
            addTab(strings[10], schemaPanel);
            addTab(strings[12], statsPanel);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Rebuilds the data panel from the stored connection and title and swaps it into tab 0. Every
     * constructor here puts the data tab first, so index 0 is the data tab.
     */
    public void refreshDataPanel(ImportMode mode)
    {
        try
        {
            this.dataPanel = new DataPanel(connection, title, mode);
            setComponentAt(0, dataPanel);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public DatabaseTabbedPane(DatabaseConnection connection, String tableName, ImportMode mode)
    {
        try
        {
            this.connection = connection;
            this.title = tableName;
            // A null tableName throws here; the exception is caught, leaving a pane with no tabs.
            showGeometry = tableName.equalsIgnoreCase(strings[6]) || tableName.equalsIgnoreCase(strings[0]);
            this.dataPanel = new DataPanel(connection, title, mode);
            schemaPanel = new SchemaPanel(connection, title, mode);
            statsPanel = new ShotReceiverPanel(connection, title, mode);

            addTab(strings[1], dataPanel);
            if (showGeometry)
            {
                // The conflict tab is inserted between data and schema, so the data tab stays at
                // index 0.
                if (ImportMode.Geometry == mode)
                {
                    JComponent tree = buildConflictTree(tableName);
                    addTab(strings[9], tree);
                }
            }
            addTab(strings[8], schemaPanel);
            addTab(strings[2], statsPanel);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns a vertical layout holding a count label and a scrolled tree of conflicts. A name
     * matching entry 3 selects the primary conflicts; any other name selects the secondary ones.
     */
    protected JComponent buildConflictTree(String name)
    {
        boolean b = isInitialized();
        try
        {
            LinearLayoutWidget lw = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical,
                    3,
                    null);
            HashMap_Integers<TableParserConflict> ha = null;
            if (name.equalsIgnoreCase(strings[3]))
            {
                ha = com.BrasaLin.ProjectSession.get().getPrimaryConflicts();
            }
            else
            {
                ha = com.BrasaLin.ProjectSession.get().getSecondaryConflicts();
            }
            // A null map throws here and falls through to the catch, which returns a blank label.
            int l = ha.size();

            // With no conflicts, a message label is shown; the count label is added here only
            // while the initialized flag is false.
            if (l < 1)
            {
                JLabel z = new JLabel(strings[11]);
                lw.addComponent(z, 0);
                if(!b) lw.addComponent(new JLabel(String.format(strings[13], l)), 0);
            } else
            {
                lw.addComponent(new JLabel(String.format(strings[13], l)), 0);
            }
            JTree tree = new JTree();
            lw.addComponent(new JScrollPane(tree), 10);
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
            DefaultTreeModel model = new DefaultTreeModel(root);
            // With no conflicts, the tree gets a model with only an empty root, and the method
            // returns early.
            if (l < 1)
            {
                tree.setModel(model);
                return lw;
            }

            ArrayList<TableParserConflict> vals = ha.getValues();
            // The root is hidden so each conflict appears as a top-level node.
            tree.setRootVisible(false);
            for (TableParserConflict prc : vals)
            {
                // Each conflict node is labelled with its ID, Line, Point and Index, formatted
                // with entry 7.
                String title = String.format(strings[7], prc.ID, prc.Line, prc.Point, prc.Index);
                DefaultMutableTreeNode main = new DefaultMutableTreeNode(title);
                root.add(main);
                ArrayList<TableParserConflict.ConflictColumn> cols = prc.Columns;
                if (b)
                {
                    for (TableParserConflict.ConflictColumn col : cols)
                    {
                        // InitialValue is cast to float before formatting with entry 4.
                        String col_str = String.format(strings[4], col.Name, (float) col.InitialValue);
                        DefaultMutableTreeNode c = new DefaultMutableTreeNode(col_str);
                        main.add(c);
                        if(!b) break;
                    }
                    if(!b) break;

                }
                else
                {
                    return lw;
                }
            }
            // The model is attached only after all nodes have been added.
            tree.setModel(model);
            return lw;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // A blank label is returned so the caller still has a component to place in the tab.
            return new JLabel();
        }
    }

    private static boolean initialized;

    public static void setInitialized(boolean initialized)
    {
        DatabaseTabbedPane.initialized = initialized;
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Plain negation of isInitialized.
     */
    public static boolean isUninitialized()
    {
        boolean res = true;
        if(isInitialized()) res = false;
        return res;
    }

}
