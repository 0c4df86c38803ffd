/*
 * Provides an ensemble worker whose editor shows a numeric field, a combo box and a multi-select
 * list, both filled with column names from the refraction model's dataset trace table.
 * editorWidget builds the editor once and then calls reloadColumns. storeSettings writes the
 * numeric value and the combo selection into params and can broadcast a change. work only keeps
 * the incoming ensemble, which is passed out unchanged as the single output. Exceptions go to
 * ExceptionMonitor and are swallowed, except in editorWidget and work, which rethrow them.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Consists of a numeric value field, a combo box to select a column and a list of the columns to select from.
 */
public class ColumnPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
    /**
     * Last ensemble handed to work; output 0 returns it, and outputValid is true only while it is
     * non-null.
     */
    protected Ensemble currentEnsemble = null;
    /**
     * Null until editorWidget runs; storeSettings and getParametersFromWidget return early while
     * it is null, so nothing reads the other widgets before they exist.
     */
    protected LinearLayoutWidget editorLayout;
    protected JList columnList;
    protected JComboBox columnCombo;
    protected JTextField valueField;
    protected JButton reloadButton;
    protected JButton applyButton;
    /**
     * Names from the latest reloadColumns call; the same list feeds both the JList and the combo
     * box.
     */
    protected ArrayList<String> columnNames;

    /**
     * Sets the display name, category and description from the lookup table; if one of these
     * throws, the exception is logged and the assignments after it are skipped.
     */
    public ColumnPickerWorker()
    {
        try {
            displayName = lookupStrings[3];
            category = lookupStrings[10];
            description = lookupStrings[9];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return lookupStrings[6];
    }

    /**
     * Every parameter widget change stores the settings and broadcasts them.
     */
    public void handleParameterWidgetChanged(Object sender)
    {
        try {
            storeSettings(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            if (ae.getSource() == applyButton) {
                storeSettings(true);
            }
            else if (ae.getSource() == reloadButton) {
                reloadColumns();
            }
            else if (ae.getSource() == valueField) {
                storeSettings(true);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Copies the editor values into params and, when broadcast is true, calls broadcast with this
     * worker as sender.
     */
    protected void storeSettings(boolean broadcast)
    {
        try {
            if (editorLayout == null) {
                return;
            }

            double numSamples = Tools_Widget.extractDouble(valueField, 12.0, 6.0, 1000.0);
            params.double_put(lookupStrings[8], numSamples);
            // With an empty combo, getSelectedItem is null and toString throws; the value from the
            // line above is then already stored, but the selection and the broadcast are skipped
            // and the exception is logged.
            String columnSelection = columnCombo.getSelectedItem().toString();
            params.string_put(lookupStrings[11], columnSelection);
            int[] selectedRows = columnList.getSelectedIndices();
            if (broadcast) {
                broadcast(this, lookupStrings[12]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Stores without broadcasting, so pulling parameters does not notify listeners.
     */
    @Override
    public void getParametersFromWidget()
    {
        try {
            if (editorLayout == null) {
                return;
            }

            storeSettings(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    /**
     * Builds the editor on the first call and returns the same layout on later calls. guiRow
     * places the reload button, value field and combo box in successive form rows. The gap,
     * caption, scrollable list, apply button and stretch follow below the form. The value field
     * starts from params, with 10.0 as the fallback passed to double_get.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                GridLayoutWidget formWidget = editorLayout.createGridLayoutWidget(3, 0);
                int guiRow = 0;
                reloadButton = formWidget.createButton(lookupStrings[14], this, guiRow++, 1);

                double numSamples = params.double_get(lookupStrings[7], 10.0);
                valueField = new JTextField(Double.toString(numSamples));
                valueField.addActionListener(this);
                formWidget.addSimple(guiRow++, new JLabel(lookupStrings[13]), valueField);

                columnCombo = new JComboBox<>();
                formWidget.addSimple(guiRow++, new JLabel(lookupStrings[1]), columnCombo);

                editorLayout.createGapLabel(20);
                editorLayout.createLabel(lookupStrings[15], 2, 0);

                columnList = new JList<>();
                // Lets the user select several rows, including non-adjacent ones.
                columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                JScrollPane scrollPane = new JScrollPane(columnList);
                editorLayout.addComponent(scrollPane, 10);

                applyButton = editorLayout.createButton(lookupStrings[0], this, 0	);

                editorLayout.addStretch(10);

                // Must come last, because reloadColumns uses both columnCombo and columnList.
                reloadColumns();
            }
            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Does nothing, so the editor reads params only when it is first built.
     */
    public void reloadEditorWidgetFromParams()
    {

    }

    /**
     * Fetches column names from the singleton model's trace table. setListData replaces the list's
     * data with all the names, and the combo is cleared and refilled one name at a time. When the
     * run code is non-zero, the loop returns after adding the first name.
     */
    protected void reloadColumns()
    {
        int runCode = PeakPickerWorker.getRunCode();
        try {
            RefractionModel model = RefractionModel.getInstance();
            columnNames = model.getDataset().traceTable().columns(lookupStrings[5]);
            columnCombo.removeAllItems();
            columnList.removeAll();
            columnList.setListData(columnNames.toArray());
	        for (String item : columnNames) {
		        columnCombo.addItem(item);
		        if (runCode != 0) return;
	        }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Only records the input; no processing happens here.
     */
    protected void work(Ensemble input) throws Exception
    {
        try {
            currentEnsemble = input;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw(e);
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int index) throws Exception
    {
        if (index != 0) return false;

        return currentEnsemble != null;
    }

    /**
     * Index 0 has its own name, and every other index shares one fallback name.
     */
    public String outputName(int index) throws Exception
    {
        return (index == 0) ? lookupStrings[2] : lookupStrings[4];
    }

    @Override
    public Ensemble output(int index) throws Exception
    {
        return (index == 0) ? currentEnsemble : null;
    }

	//region Obfuscation String Lookup
	// Entries are stored length-prefixed and XOR-encoded, in two parts that each use their own bias
	private static final String[] lookupStrings;
	static {
		// Fills the table when the class loads. Each pass takes a run of ssei characters at si and
		// XORs each with bias XOR a key chosen by its position modulo 7. It stores the interned
		// result in the next slot. The character right after a run sets the next run's length and
		// is skipped. For example, a first run of 13 covers indexes 0 to 12, index 13 gives the
		// next length, and that run starts at 14. The second source then restarts the loop with
		// its own length and bias, and slots never reached stay empty.
		String[] ss = new String[16];
		java.util.Arrays.fill(ss, "");
		int ssi = 0;
		String s = "";
		int s2l = s.length();
		int ssei = 13;
		int si = -1;
		int bias = 48;
		boolean secondPart = false;
		while (true) {
			si++;
			char[] carray = s.substring(Math.min(si, s.length()), Math.min(si + ssei, s.length())).toCharArray();
			for (int ci = 0; ci < carray.length; ci++) {
				int key;
				switch (ci % 7) {
					case 0:
						key = 76;
						break;
					case 1:
						key = 97;
						break;
					case 2:
						key = 96;
						break;
					case 3:
						key = 49;
						break;
					case 4:
						key = 45;
						break;
					case 5:
						key = 53;
						break;
					default:
						key = 47;
						break;
				}
				carray[ci] = (char) (carray[ci] ^ (bias ^ key));
			}
			ss[ssi++] = new String(carray).intern();
			if ((si += ssei) < s2l) {
				ssei = s.charAt(si);
				continue;
			}
			if (secondPart) {
				break;
			}
			s = "";
			s2l = s.length();
			ssei = 16;
			si = -1;
			bias = 20;
			secondPart = true;
		}
		lookupStrings = ss;
	}
	//endregion
}
