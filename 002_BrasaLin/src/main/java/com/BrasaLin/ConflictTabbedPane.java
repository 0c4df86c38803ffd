/*
 * Builds a tabbed pane that shows one data manager's table, summary and detail panels and, in some
 * cases, a tree of parser conflicts. Which tabs appear depends on how the tab key compares with
 * entries of a static string table and on the static verbose flag. buildConflictTree reads the
 * primary or secondary conflicts from the ProjectSession and turns them into a two-level JTree.
 * refreshTablePanel relies on the table panel always being the first tab. Exceptions are passed to
 * ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin;
import com.BrasaLin.Refraction.ImportMode;

import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import com.BrasaLin.Refraction.RefractionModel;

public class ConflictTabbedPane extends JTabbedPane {
    /**
     * Panel shown in the first tab
     */
    protected TablePanel tablePanel;

    /**
     * Panel shown in the summary tab
     */
    protected SummaryPanel2 summaryPanel;

    /**
     * Data manager handed to every panel
     */
    protected DataManager context;

    /**
     * Panel shown in the detail tab
     */
    protected DetailPanel detailPanel;

    protected boolean geometryMode = false;
    protected ImportMode modelType;
    public String tabKey;

    public ConflictTabbedPane(DataManager context, String tabAlias, ImportMode curMode) {
        try {
            this.context = context;
            this.tabKey = tabAlias;
            // The key is compared without regard to case, so mixed-case aliases still select
            // geometry mode. The strings[5] match only counts while verbose is off.
            geometryMode = tabKey.equalsIgnoreCase(strings[3]) || (!verbose && tabKey.equalsIgnoreCase(strings[5]));
            tablePanel = new TablePanel(this.context, this.tabKey, curMode);
            summaryPanel = new SummaryPanel2(this.context, this.tabKey, curMode);
            detailPanel = new DetailPanel(this.context, this.tabKey, curMode);
            // The table panel is added first so that it sits at index 0, which is the index
            // refreshTablePanel replaces.
            addTab(strings[1], tablePanel);
            if (!verbose) {
                // Example: with verbose off, a geometry key and ImportMode.Geometry, the tabs are
                // table, conflicts, summary and detail. With verbose on, only table and detail are
                // added.
                if (geometryMode && ImportMode.Geometry == curMode) {
                    addTab(strings[4], buildConflictTree(tabAlias));
                }
                addTab(strings[0], summaryPanel);
            }
            addTab(strings[2], detailPanel);

        }
        catch (Exception ex) {
            // If a panel constructor throws, the pane keeps only the tabs added before the
            // failure.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Creates a pane with no data manager and a blank key. Its three tabs hold null components.
     */
    protected ConflictTabbedPane() {
        try {
            this.context = null;
            this.tabKey = " ";
            geometryMode = false;
            tablePanel = null;
            summaryPanel = null;
            detailPanel = null;
            addTab(strings[1], tablePanel);
            addTab(strings[0], summaryPanel);
            addTab(strings[2], detailPanel);

        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns null only if construction throws.
     */
    public static ConflictTabbedPane create(ImportMode curMode) {
        try {
            return new ConflictTabbedPane();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * Takes a blank key and ignores verbose, so it always adds table, summary and detail in that
     * order.
     */
    public ConflictTabbedPane(DataManager context, ImportMode curMode) {
        try {
            this.context = context;
            this.tabKey = " ";
            tablePanel = new TablePanel(this.context, this.tabKey, curMode);
            summaryPanel = new SummaryPanel2(this.context, this.tabKey, curMode);
            detailPanel = new DetailPanel(this.context, this.tabKey, curMode);
            addTab(strings[1], tablePanel);
            addTab(strings[0], summaryPanel);
            addTab(strings[2], detailPanel);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Builds a new TablePanel from the stored context and key, then swaps it into tab 0. The field
     * is repointed so later calls see the new panel.
     */
    public void refreshTablePanel(ImportMode curMode) {
        try {
            tablePanel = new TablePanel(this.context, this.tabKey, curMode);
            setComponentAt(0, tablePanel);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent buildConflictTree(String tabKey) {
        try {
            LinearLayoutWidget llw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            HashMap_Integers conflicts = null;
            // The same strings[3] comparison as geometryMode decides the source: a matching key
            // reads primary conflicts, any other key reads secondary ones.
            if (tabKey.equalsIgnoreCase(strings[3])) {
                conflicts = ProjectSession.get().getPrimaryConflicts();
            }
            else {
                conflicts = ProjectSession.get().getSecondaryConflicts();
            }
            // A null conflict map throws here and is caught below, so the method then returns an
            // empty label.
            int szLines = conflicts.size();
            // With 12 conflicts the header is strings[7] formatted with 12. An empty set with
            // verbose off uses the fixed strings[6] instead.
            if (!verbose && szLines < 1) {
                llw.addComponent(new JLabel(strings[6]), 0);
            }
            else {
                llw.addComponent(new JLabel(String.format(strings[7], szLines)), 0);
            }
            JTree tree = new JTree();
            llw.addComponent(new JScrollPane(tree), 10);
            ArrayList<TableParserConflict> all = null;
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
            DefaultTreeModel model = new DefaultTreeModel(root);
            // In verbose mode the layout is returned while the tree still has the model JTree
            // creates by default.
            if (verbose) {
                return llw;
            }
            // With no conflicts the tree gets a model that holds only the empty root, and that
            // root stays visible.
            if (szLines < 1) {
                tree.setModel(model);
                return llw;
            }
            all = conflicts.getValues();
            // Hiding the root makes each conflict appear as a top-level row.
            tree.setRootVisible(false);
            for (TableParserConflict conflict : all) {
                // Each conflict becomes one node labelled from its ID, Line, Point and Index. Each
                // of its columns becomes a child node showing the column name and its initial
                // value cast to float.
                String topLabel = String.format(strings[9], conflict.ID, conflict.Line, conflict.Point, conflict.Index);
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(topLabel);
                root.add(node);
                ArrayList<TableParserConflict.ConflictColumn> cols = conflict.Columns;
                if (verbose) {return llw;}
                for (TableParserConflict.ConflictColumn c : cols) {
                    String sub = String.format(strings[8], c.Name, (float)c.InitialValue);
                    node.add(new DefaultMutableTreeNode(sub));
                    if (verbose) {break;}
                }
            }
            // The model is attached only after every node has been added.
            tree.setModel(model);
            return llw;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        // This empty label is returned whenever building the tree throws.
        return new JLabel();
    }

    /**
     * When set, the first constructor leaves out the conflict and summary tabs
     */
    public static boolean verbose;
    /**
     * Filled once, in the static initializer below, before any constructor reads it.
     */
    private static final String[] strings;

    static {
        // Each character is XORed with a key picked by its position modulo 5, so the keys repeat
        // every five characters. Each result is interned.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 41;
                        break;
                    default:
                        key = 97;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

}
