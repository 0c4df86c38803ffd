/*
 * Table cell editor that colours one shared CheckBoxPanel for each cell edit and returns it as the
 * editor component. It copies the table's selection or normal colours onto the panel, or only the
 * background when EditFlags.flag is set. It then records the cell value as text.
 * getCellEditorValue hands back a new String copy of that text and clears the editing flag, which
 * stopCellEditing also clears.
 */
package com.BrasaLin;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class CheckBoxCellEditor extends DefaultCellEditor {
    /**
     * Created once in the constructor and reused for every cell edited, so its colours always
     * reflect the latest call to getTableCellEditorComponent.
     */
    protected CheckBoxPanel checkBoxPanel;
    private Object editValue;
    private boolean editing;
    private String text;

    public CheckBoxCellEditor(JCheckBox checkBox) {
        super(checkBox);
        this.checkBoxPanel = new CheckBoxPanel();
        // Made opaque so the background colour set for each edit is painted rather than letting
        // the table show through.
        this.checkBoxPanel.setOpaque(true);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        boolean b = EditFlags.flag;
        if (!b) {
            if (isSelected) {
                this.checkBoxPanel.setForeground(table.getSelectionForeground());
                this.checkBoxPanel.setBackground(table.getSelectionBackground());
                if (b) {
                    this.checkBoxPanel.setForeground(table.getForeground());
                    this.checkBoxPanel.setBackground(table.getBackground());
                }
            } else {
                this.checkBoxPanel.setForeground(table.getForeground());
                this.checkBoxPanel.setBackground(table.getBackground());
            }
        } else {
            this.checkBoxPanel.setBackground(table.getBackground());
        }
        String s;
        if (!b) {
            // A null cell value becomes an empty string, so getCellEditorValue returns "" for it
            // rather than failing.
            if (value == null) {
                s = "";
            } else {
                s = value.toString();
            }
        } else {
            s = value.toString();
        }
        this.text = s;
        this.editing = true;
        this.editValue = value;
        return this.checkBoxPanel;
    }

    @Override
    public Object getCellEditorValue() {
        if (this.editing) {
        }
        this.editing = false;
        return new String(this.text);
    }

    @Override
    public boolean stopCellEditing() {
        this.editing = false;
        return super.stopCellEditing();
    }

    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }
}
