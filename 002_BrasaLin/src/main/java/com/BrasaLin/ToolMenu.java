/*
 * Builds a tools menu on a given menu bar, with plain items, a submenu, an expert-mode checkbox
 * and a nested ResultsMenu, and dispatches their clicks. Each item is created through addMenuItem
 * or addCheckBoxItem, which register this object as the listener, so actionPerformed finds the
 * clicked item by comparing the event source with the stored fields. Clicks open panels through
 * the shared component manager, open data windows, run task objects, toggle the global expert
 * flag, or pass the click to SubMenuHandler. Nothing happens while AbstractTool.flowState is
 * nonzero, and exceptions go to ExceptionMonitor.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ToolMenu implements ActionListener {
    protected JMenu rootMenu = new JMenu(strings[0]);

    protected JMenuItem launchItem;

    protected JMenuItem startItem;
    protected JMenuItem tracesItem;
    protected JMenuItem traceDataItem;
    protected JMenuItem optionsItem;
    protected JMenuItem componentItem;
    protected JMenuItem traceDistanceItem;
    protected JMenuItem viewerItem;
    protected JMenuItem picksItem;
    protected JMenuItem reportItem;
    protected JMenuItem toolPanelItem;
    protected JCheckBoxMenuItem expertModeItem;
    protected ResultsMenu resultsMenu;
    /**
     * The dialog is created lazily on the first options click and then reused for later clicks.
     */
    protected HelperDialog helperDialog = null;

    /**
     * Create the menu items.
     *
     * @param out menu bar to add the menu to
     */
    public ToolMenu(JMenuBar out) {
        // If any step throws, the remaining items are not created and their fields stay null.
        try {
            out.add(rootMenu);

            tracesItem = addMenuItem(rootMenu, strings[3]);
            traceDataItem = addMenuItem(rootMenu, strings[14]);
            rootMenu.addSeparator();
            optionsItem = addMenuItem(rootMenu, strings[5]);
            rootMenu.addSeparator();
            launchItem = addMenuItem(rootMenu, strings[4]);
            startItem = addMenuItem(rootMenu, strings[13]);

            rootMenu.addSeparator();
            // subMenu is declared further down, but instance field initializers run before the
            // constructor body, so it is already built here.
            rootMenu.add(subMenu);
            subItem = addMenuItem(subMenu, strings[8]);

            rootMenu.addSeparator();
            traceDistanceItem = addMenuItem(rootMenu, strings[2]);

            componentItem = addMenuItem(rootMenu, strings[1]);

            rootMenu.addSeparator();
            // The checkbox starts with strings[9], the same text that actionPerformed restores
            // when expert mode is switched off.
            expertModeItem = addCheckBoxItem(rootMenu, strings[9]);
            // ResultsMenu receives rootMenu after the checkbox and before the next separator, so
            // anything it adds to rootMenu lands at that position.
            resultsMenu = new ResultsMenu(rootMenu);
            rootMenu.addSeparator();
            viewerItem = addMenuItem(rootMenu, strings[7]);
            toolPanelItem = addMenuItem(rootMenu, strings[10]);
            picksItem = addMenuItem(rootMenu, strings[12]);
            reportItem = addMenuItem(rootMenu, strings[11]);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JMenuItem addMenuItem(JMenu out, String name) {
        try {
            JMenuItem item = new JMenuItem(name);
            out.add(item);
            item.addActionListener(this);

            return item;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Works like addMenuItem but creates a checkbox item, whose checked state actionPerformed
     * keeps in step with the expert flag.
     */
    protected JCheckBoxMenuItem addCheckBoxItem(JMenu out, String name) {
        try {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(name);
            out.add(item);
            item.addActionListener(this);

            return item;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A nonzero flowState skips the whole dispatch, so every click is ignored while it holds.
        boolean condition = AbstractTool.flowState != 0;
        try {
            IComponentManager compMgr = SharedApplicationData.singleton().getComponentManager();

            // Inside this block condition is false, so each nested test reduces to comparing the
            // event source with one item.
            if(!condition) {
                if (event.getSource() == optionsItem) {
                    // The dialog is constructed with false only when no instance exists yet, and
                    // display is called on every options click.
                    if (!condition ? helperDialog == null : false) {
                        helperDialog = new HelperDialog(false);
                    }

                    helperDialog.display();
                }
                else {
                    if ((!condition && event.getSource() == toolPanelItem)) {
                        compMgr.showComponent(ToolPanel.class.getName(), strings[24], strings[24], true);
                    } else {
                        if ((!condition && event.getSource() == startItem)) {
                            // A new StartTask is created for each click and its run method is
                            // called directly in this handler.
                            new StartTask().run();
                        } else {
                            if (!condition ? event.getSource() == launchItem : false) {
                                new LaunchTask().run();
                            } else {
                                if (!condition ? event.getSource() == expertModeItem : false) {
                                    // Toggling the shared static flag affects all code that reads
                                    // SharedApplicationData.ExpertMode, and setState keeps the
                                    // checkbox mark matching it.
                                    SharedApplicationData.ExpertMode = !SharedApplicationData.ExpertMode;
                                    expertModeItem.setState(SharedApplicationData.ExpertMode);

                                    if (!condition) {
                                        if (SharedApplicationData.ExpertMode) {
                                            expertModeItem.setText(strings[15]);
                                            // When the mode is on, the return skips the line
                                            // below, so the label becomes strings[15]; when it is
                                            // off, the label goes back to strings[9].
                                            return;
                                        }

                                        expertModeItem.setText(strings[9]);
                                    }
                                } else {
                                    if ((!condition && event.getSource() == componentItem)) {
                                        compMgr.showComponent(QueryPanel.class.getName(), strings[25], strings[17], true);
                                    } else {
                                        if ((!condition && event.getSource() == subItem)) {
                                            // The submenu's only item hands the click to the
                                            // SubMenuHandler singleton with the arguments 2 and 1.
                                            SubMenuHandler.getInstance().handle(2, 1);
                                        } else {
                                            if ((!condition && event.getSource() == traceDistanceItem)) {
                                                compMgr.showComponent(TraceDistanceUpdater.class.getName(), strings[16], strings[18], true);
                                            } else {
                                                if ((!condition && event.getSource() == traceDataItem)) {
                                                    // traceDataItem opens a DataWindow for
                                                    // DataType.Traces, while tracesItem below opens one
                                                    // for DataType.Picks.
                                                    new DataWindow(DataType.Traces, false);
                                                } else {
                                                    if ((!condition && event.getSource() == tracesItem)) {
                                                        new DataWindow(DataType.Picks, false);
                                                    } else {
                                                        if ((!condition && event.getSource() == picksItem)) {
                                                            compMgr.showComponent(PicksPanel.class.getName(), strings[23], strings[19], true);
                                                        } else {
                                                            if ((!condition && event.getSource() == viewerItem)) {
                                                                compMgr.showComponent(ViewerPanel.class.getName(), strings[22], strings[21], true);
                                                            } else {
                                                                // This is the last branch, so a source that matches
                                                                // none of the items falls through without any
                                                                // action.
                                                                if (!condition ? event.getSource() == reportItem : false) {
                                                                    compMgr.showComponent(ReportPanel.class.getName(), strings[20], strings[11], true);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception ex) {
            // Exceptions from any branch, including panel display, task runs and window creation,
            // are logged here and the event is dropped.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The submenu label comes from the strings table, which class initialization fills before this
     * instance field initializer runs.
     */
    protected JMenu subMenu = new JMenu(strings[6]);
    protected JMenuItem subItem;

    // Decode the menu texts.
    static {
        // The table has 26 entries, matching indexes 0 to 25 used by the labels and the
        // showComponent arguments.
        final String[] decoded = new String[26];
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // As in SettingsMenu, the key is chosen by position modulo 5 and repeats every
                // five characters, but the key values here are different.
                switch (i % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 125;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * The static block above assigns this blank final once, during class initialization.
     */
    private static final String[] strings;
}
