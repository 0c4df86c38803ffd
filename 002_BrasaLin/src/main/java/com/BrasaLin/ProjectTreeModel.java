/*
 * Presents an EditFlags root to Swing as a TreeModel. Every EditFlags node reports, as child 0,
 * the single TableValueReader built from the root in the constructor, and its own children follow
 * one index higher. An EditableValue's children are the items of its nodes, in the order of its
 * keys. ItemNode, ValueLabel and TableValueReader nodes are leaves. getChild, getChildCount and
 * getIndexOfChild share this index scheme, so a view's lookups agree with each other. Each method
 * reads the static EditFlags.flag; when it is set, getChild returns null and the other methods
 * answer only from the node's type.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ProjectTreeModel implements TreeModel {
    ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
    EditFlags root;
    TableValueReader rootChild;
    /**
     * If building rootChild throws, the error is recorded and rootChild stays null, so child 0 of
     * any EditFlags node is then null.
     */
    public ProjectTreeModel(EditFlags root) {
        try {
            this.root = root;
            rootChild = new TableValueReader(this.root);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public EditFlags getRootNode() {
        return root;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        boolean thor = EditFlags.flag;
        if (!thor) {
            // Index 3 under an EditFlags parent maps to that parent's own child 2. Under an
            // EditableValue the index selects a key from getKeys(), so an index past the keys
            // throws ArrayIndexOutOfBoundsException. Any other parent yields null.
            if (parent instanceof EditFlags) {
                if (index==0) { return rootChild; }
                else {  return ((EditFlags)parent).getChild(index-1); }
            }
            else if (!thor) {
                if (parent instanceof EditableValue) {
                    EditableValue p = (EditableValue) parent;
                    return p.getNode(p.getKeys()[index]).getItem();
                }
                else if (!thor) {
                    if (parent instanceof ItemNode) {
                        return null;
                    }
                }
                else return null;
            }
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        boolean thor = EditFlags.flag;
        boolean test = parent instanceof EditFlags;
        if (!thor) {
            if (test) {
                // The +1 counts rootChild, so an EditFlags with 4 children reports 5.
                return ((EditFlags) parent).getChildCount()+1;
            }
            test = parent instanceof EditableValue;
        }
        if (!thor) {
            if (test) {
                return ((EditableValue) parent).getKeys().length;
            }
            test = parent instanceof ItemNode;
        }
        if (!thor) {
            if (test) {
                return 0;
            }
            test = parent instanceof ValueLabel;
        }
        if (!thor) {
            if (test) {
                return 0;
            }
        }
        // In the normal mode, a type not matched above reaches here with test false and so gets 0.
        return test ? 1 : 0;
    }

    @Override
    public boolean isLeaf(Object node) {
        boolean thor = EditFlags.flag;
        boolean test = node instanceof TableValueReader;
        if (!thor) {
            if (test) {
                return true;
            }
            test = node instanceof EditFlags;
        }
        if (!thor) {
            if (test) {
                return ((EditFlags) node).getChildCount() == 0;
            }
            test = node instanceof EditableValue;
        }
        // An EditableValue is never a leaf, even when it has no keys.
        if (!thor) {
            if (test) {
                return false;
            }
            test = node instanceof ItemNode;
        }
        if (!thor) {
            if (test) {
                return true;
            }
            test = node instanceof ValueLabel;
        }
        // Any node of a type not matched above is also reported as a leaf.
        if (!thor) {
            if (test) {
                return true;
            }
            else return true;
        }
        return test;
    }

    /**
     * Edits made through the view are discarded, so the model never changes from here.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {

    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        boolean thor = EditFlags.flag;
        int i;
        if (!thor) {

            // rootChild is checked before the parent's type, so it reports index 0, matching
            // getChild for EditFlags parents.
            if (child instanceof TableValueReader) {
                return 0;
            }
            else if (!thor) {
                if (parent instanceof EditFlags) {
                    EditFlags p = (EditFlags) parent;
                    int m = p.getChildCount();
                    // Children are matched by identity, not equals, and found positions are
                    // shifted by one to leave slot 0 for rootChild.
                    for (i = 0; i < m; i++) {
                        if (child == p.getChild(i)) {
                            // index 0 belongs to rootChild
                            return i + 1;
                        }
                    }
                    if (!thor) {
                        return -1;
                    }
                    else return -1;
                }
                else if (!thor) {
                    if (parent instanceof EditableValue) {
                        EditableValue p = (EditableValue) parent;
                        NodeKey[] keys = p.getKeys();
                        i = 0;
                        // A child matches either the node stored under a key or that node's item,
                        // so passing either one gives the same key position.
                        for (NodeKey k : keys) {
                            if (p.getNode(k) == child) {
                                return i;
                            }
                            if (p.getNode(k).getItem() == child) {
                                return i;
                            }
                            i++;
                        }
                        if (!thor) {
                            return -1;
                        }
                        else return -1;
                    }
                    else if (!thor) {
                        // Leaves and unknown parents report -1, the TreeModel answer for a child
                        // that is not found.
                        if (parent instanceof ItemNode) {
                            return -1;
                        }
                        else if (!thor) {
                            return -1;
                        }
                        else return -1;
                    }
                    else return -1;
                }
                else return -1;
            }
            else return -1;
        }
        else return child instanceof TableValueReader ? 1 : 0;
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        // ArrayList.add does not check for duplicates, so a listener added twice is held twice.
        listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        // ArrayList.remove drops only the first matching entry.
        listeners.remove(l);
    }
}
