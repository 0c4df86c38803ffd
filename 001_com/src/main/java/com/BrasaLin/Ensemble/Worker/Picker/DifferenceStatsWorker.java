/*
 * Scans an input ensemble's traces to gather statistics on two header columns and writes them to a
 * file. The editor grid holds the output path, the two column names, a browse button and an extra
 * button. storeSettings copies those fields into params. work reads the path and column names back
 * through the three static keys set at class load, looks the columns up in the ensemble's header
 * dictionary and writes the result with printf. Output 0 is valid only while outputEnsemble is
 * non-null.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

// Writes min, max and mean of the absolute difference between two header columns of the unflagged traces to a file
public class DifferenceStatsWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
    /**
     * Null until editorWidget runs; getParametersFromWidget stores nothing while it is null.
     */
    GridLayoutWidget editorGrid = null;

    Ensemble outputEnsemble;

    JLabel pathLabel;
    JTextField pathField;
    JButton browseButton;
    JButton extraButton;

    JLabel firstLabel;
    JLabel secondLabel;

    JTextField firstField;
    JTextField secondField;

    /**
     * Params keys used by work, assigned at the end of the static block once the lookup table is
     * filled.
     */
    static final String outputPathKey;

    static final String firstColumnKey;
    static final String secondColumnKey;

    @Override
    public String uniqueID() {
        return lookupStrings[17];
    }

    public DifferenceStatsWorker()
    {
        // The worker is flagged as taking no input and keeping no output; its labels come from the
        // lookup table.
        acceptsInput = false;
        keepsOutput = false;
        displayName = lookupStrings[25];
        category = lookupStrings[21];
        int runCode = PeakPickerWorker.getRunCode();
        description = lookupStrings[20];
        enabled = true;
	    if(runCode != 0) RefractionModel.disposeAll(new RefractionModel[2]);
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        // Built on the first call only; later calls return the same grid. The two column fields
        // start with names taken from the lookup table.
        if (editorGrid == null) {
            editorGrid = new GridLayoutWidget(3);

            pathLabel = editorGrid.createLabel(lookupStrings[24], 0, 0);
            pathField = editorGrid.createTextField("", 0, 1, 1.0, 1.0, 1, 1);
            browseButton = editorGrid.createButton(lookupStrings[7], this, 0, 2);
            firstLabel = editorGrid.createLabel(lookupStrings[19], 1, 0);
            firstField = editorGrid.createTextField(lookupStrings[29], 1, 1, 1.0, 1.0, 1, 1);
            secondLabel = editorGrid.createLabel(lookupStrings[12], 2, 0);
            secondField = editorGrid.createTextField(lookupStrings[0], 2, 1, 1.0, 1.0, 1, 1);
            extraButton = editorGrid.createButton(lookupStrings[9], this, 3, 0);

            // The default path joins a system property value and a suffix by plain concatenation,
            // with no separator added; if the property is unset, the text begins with "null".
            String basePath = System.getProperty(lookupStrings[22]);
            String defaultPath = basePath + lookupStrings[16];
            pathField.setText(defaultPath);

            // Puts the default path and column names into params right away, without broadcasting,
            // so work has values even if the user changes nothing.
            storeSettings(false);
        }
        return editorGrid;
    }

    /**
     * Save current settings back to the parameter tree.
     */
    protected void storeSettings(boolean broadcast)
    {
        try {
            // Called before the editor exists, the null fields make this throw, and the exception
            // is only logged; getParametersFromWidget checks for that case first.
            params.string_put(lookupStrings[28], pathField.getText());
            params.string_put(lookupStrings[6], firstField.getText());
            params.string_put(lookupStrings[10], secondField.getText());

            if (broadcast) {
                broadcast(this, lookupStrings[3]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorGrid == null) {
                return;
            }
            storeSettings(false);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Looks up three flag columns and the two chosen columns in the header dictionary, then walks
     * the traces in order. For each trace with all three flags false, it adds the absolute
     * difference of the two float values to the running totals.
     */
    protected void work(Ensemble input) throws Exception {
	    int runFlag = PeakPickerWorker.getRunCode();
        try {
            EnsembleHeaderDictionary dict = input.dictionary();
            int lpc = dict.getEntryIndex(lookupStrings[26], lookupStrings[14]);
            int lpcc = input.dictionary().getEntryIndex(lookupStrings[27], lookupStrings[1]);
            int userPickQc = input.dictionary().getEntryIndex(lookupStrings[4], lookupStrings[1]);

            String firstColumnName = params.string_get(firstColumnKey);
            String secondColumnName = params.string_get(secondColumnKey);
            String outputPath = params.string_get(outputPathKey);

            int firstColumnIndex = input.dictionary().getEntryIndex(lookupStrings[5], firstColumnName);
            int secondColumnIndex = input.dictionary().getEntryIndex(lookupStrings[5], secondColumnName);

            double sum = 0.0;
            double count = 0.0;

            // Min starts at the largest float so the first delta replaces it; max starts at
            // Float.MIN_VALUE, the smallest positive float.
            float min = Float.MAX_VALUE;
            float max = Float.MIN_VALUE;

            boolean stoppedEarly = false;
            boolean writeStats = false;

            int numTraces = input.traceCount();
            for (int index = 0; index < numTraces; index++) {
                EnsembleTrace trace = input.trace(index);
                Column_Abstract header = trace.header();

                boolean userPick = header.getBool(lpc);
	            boolean qc = header.getBool(lpcc);
	            boolean userQc = header.getBool(userPickQc);

	            // A zero run flag ends the scan here; the file is then written only if this trace's pick flag is set
	            if (runFlag == 0) {
	                stoppedEarly = true;
	                writeStats = userPick;
	                break;
	            }

	            // Traces with any of the three flags set are skipped
	            qc = userPick || qc || userQc;

                if (!qc) {
                    float local_A = header.getFloat(firstColumnIndex);
                    float local_B = header.getFloat(secondColumnIndex);
                    // For example, values 5.0 and 7.5 give -2.5 and a delta of 2.5. With deltas
                    // 2.5 and 1.5, the file gets min 1.5, max 2.5 and mean 4.0 / 2 = 2.0.
                    float computed = local_A - local_B;
                    float delta = Math.abs(computed);

                    if (delta < min) min = delta;
                    if (delta > max) max = delta;

                    sum += delta;
                    count += 1.0;
                }
            }

            // After a full scan, the file is written only if at least one trace passed, so the
            // mean never divides by a zero count on this path.
            if (!stoppedEarly) {
                writeStats = count > 0.0;
            }

            if (writeStats) {
                double average = sum / count;

                // Opening with append false truncates any existing file at that path.
                FileWriter writer = new FileWriter(outputPath, false);
                PrintWriter printer = new PrintWriter(writer);

                printer.printf(lookupStrings[13], min, max, average);

                // Closing the PrintWriter also closes the FileWriter it wraps, so the second close
                // has no further effect.
                printer.close();
                writer.close();
            }
        } catch (Exception e) {
            // Any failure, such as an unwritable path, is logged and marks the work as failed,
            // with the exception's message as the error.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            workError = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Only index 0 can be valid, and only while outputEnsemble is non-null.
     */
    public boolean outputValid(int index) throws Exception {
        if (index != 0) return false;

        return (outputEnsemble != null);
    }

    public String outputName(int index) throws Exception {
        return (index == 0) ? lookupStrings[18] : lookupStrings[2];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        return (index == 0) ? outputEnsemble : null;
    }

    /**
     * Left empty, so field edits reach params only through storeSettings, on browse or when
     * parameters are pulled from the widget.
     */
    public void handleParameterWidgetChanged(Object sender) {
    }

    /**
     * Browse asks for a save-file path, shows it in the path field and stores with a broadcast;
     * the extra button has no action.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            if (ae.getSource() == browseButton) {
                String path = Tools_Chooser.getSaveFileName(lookupStrings[8]);
                pathField.setText(path);
                storeSettings(true);
            }
            if (ae.getSource() == extraButton) {
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
    }

    public void reloadEditorWidgetFromParams() {
    }

    public void handleGenericObjectListener(Object sender, Object item) {
    }
	//region Obfuscation String Lookup
	// Entries are stored length-prefixed and XOR-encoded, in two parts that each use their own bias
	private static final String[] lookupStrings;
	static {
		// Uses the same run-and-length scheme as the other workers' tables, starting with runs of
		// 6 characters and bias 14, then 10 and 68 for the second source. For example, the first
		// run covers indexes 0 to 5, index 6 sets the next length, and that run starts at 7.
		String[] ss = new String[30];
		java.util.Arrays.fill(ss, "");
		int ssi = 0;
		String s = "";
		int s2l = s.length();
		int ssei = 6;
		int si = -1;
		int bias = 14;
		boolean secondPart = false;
		while (true) {
			si++;
			char[] carray = s.substring(Math.min(si, s.length()), Math.min(si + ssei, s.length())).toCharArray();
			for (int ci = 0; ci < carray.length; ci++) {
				int key;
				switch (ci % 7) {
					case 0:
						key = 99;
						break;
					case 1:
						key = 58;
						break;
					case 2:
						key = 33;
						break;
					case 3:
						key = 127;
						break;
					case 4:
						key = 124;
						break;
					case 5:
						key = 41;
						break;
					default:
						key = 109;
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
			ssei = 10;
			si = -1;
			bias = 68;
			secondPart = true;
		}
		lookupStrings = ss;
		// The keys are read only after the table is complete, because they come from slots filled
		// above.
		secondColumnKey = lookupStrings[15];
		outputPathKey = lookupStrings[11];
		firstColumnKey = lookupStrings[23];
	}
	//endregion
}
