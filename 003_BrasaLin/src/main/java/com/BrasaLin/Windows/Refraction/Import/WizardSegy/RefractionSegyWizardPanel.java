/*
 * Lets the user list a set of SEGY files, preview one of them, and scan their trace headers into
 * two in-memory tables, one for traces and one for ensembles. The constructor builds three tabs:
 * header settings, the result tables, and a file preview. The run button calls loadSegyFiles,
 * which checks every file and then calls readSegyTraces on each one. readSegyTraces reads traces
 * in blocks of 2000, fills their headers through the shared dictionary, and passes each block to
 * both TableParsers, stopping once their combined conflicts reach 100000. The tables, parser
 * summaries and a map are then shown, while isComplete reruns on every dictionary change to update
 * the status label.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Segy.SegyDataPanel;
import com.BrasaLin.Windows.Segy.SegyHeaderPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
Panel for the procedure: describe how to read a collection of SEGY files.
 */

public class RefractionSegyWizardPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener {

	/**
	 * Shared wizard settings: its dictionary holds the header layout used for decoding, and its
	 * stringValues list is the set of file names scanned and previewed here.
	 */
	protected SegyWizardSettings wizard;

	/**
	 * Handed to the wizard through getListener.
	 */
	protected GenericObjectListener listeners = new GenericObjectListener();

	/**
	 * Edits header settings for the segy field through the shared dictionary.
	 */
	protected SegyHeaderPanel segyFilePanel;
	/**
	A SEGY file passed to the settings panel.
	 */
	protected Segy segy = new Segy();

	protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER),
		fileNameLabel = new JLabel(" ");

	protected JButton runButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel messageLabel = new JLabel("", SwingConstants.CENTER);
	/**
	 * Both buttons share radioGroup, so only one can be on; with the limit radio on,
	 * traceLimitField sets maxTraces at the start of each run.
	 */
	protected JRadioButton allTracesRadio = new JRadioButton(strings[17]),
		limitTracesRadio = new JRadioButton(strings[21]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JTextField traceLimitField = new JTextField(strings[13]);
	protected JTable traceTableView = new JTable(),
		ensembleTableView = new JTable();
	/**
	 * Recreated on every run, so rows from an earlier scan never mix with a new one; traceParser
	 * fills this table and counts its conflicts.
	 */
	protected Table_Abstract traceTable;
	protected TableParser traceParser;
	protected Table_Abstract ensembleTable;
	protected TableParser ensembleParser;
	/**
	 * processedTraces grows across all files of a run, and totalTraces is the sum of traceCount
	 * over the files, used as the progress denominator.
	 */
	protected long processedTraces = 0, totalTraces = 0;
	protected JTable traceSummaryView = new JTable(),
		ensembleSummaryView = new JTable();
	protected PlotPanel mapPanel;

	protected SegyDataPanel segyPreviewPanel;
	protected JButton refreshButton;
	protected JComboBox<String> fileComboBox = new JComboBox<>();
	/**
	The maximum number of traces that will be processed.
	 */
	protected int maxTraces = 1000000000;

	public RefractionSegyWizardPanel(SegyWizardSettings set) {

		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try {
			wizard = set;
			// Marks the data as pre-stack, which isComplete later checks with isValidPreStack;
			// registering as a listener makes each dictionary change rerun isComplete.
			wizard.dictionary.postStack = false;
			wizard.dictionary.getListenerController().addListener(this);
			segyFilePanel = new SegyHeaderPanel(segy, wizard.dictionary, true);
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(strings[12], segyFilePanel);
			tabs.addTab(strings[16], createTablesTab());
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null), row = panel.createHorizontal(3, null, 0);
			refreshButton = row.createButton(strings[10], this, 0);
			row.addComponent(fileComboBox, 10);
			fileComboBox.addItemListener(this);
			// The preview starts with an empty Segy until the refresh button loads the file list.
			segyPreviewPanel = new SegyDataPanel(new Segy(), (wizard.dictionary));
			panel.addComponent(segyPreviewPanel, 10);
			tabs.addTab(strings[15], panel);
			addComponent(tabs, 10);
			row = createHorizontal(0, null, 0);
			row.addComponent(statusLabel, 10);
			Tools_FontChanger.changeSizeOfFont(statusLabel, 3);
			statusLabel.setForeground(Color.red);
			statusLabel.setText(strings[1]);
		} catch (Exception e) {
			// A failure while building is only logged, so the page may appear with some tabs
			// missing.
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createTablesTab() {

		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null), row = panel.createHorizontal(3, null, 0);
			radioGroup.add(allTracesRadio);
			radioGroup.add(limitTracesRadio);
			row.addComponent(allTracesRadio, 0);
			row.addComponent(limitTracesRadio, 0);
			row.addComponent(traceLimitField, 2);
			// Limited scanning is the default until the user picks all traces.
			limitTracesRadio.setSelected(true);
			runButton = row.createButton(strings[0], this, 0);
			row.addComponent(progressBar, 4);
			row.addComponent(messageLabel, 12);
			// The 0 to 1000 range matches the per-mille value computed in readSegyTraces.
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(strings[3], new JScrollPane(traceTableView));
			traceTableView.setGridColor(Color.black);
			traceTableView.setShowGrid(true);
			tabs.addTab(strings[5], new JScrollPane(ensembleTableView));
			ensembleTableView.setGridColor(Color.black);
			ensembleTableView.setShowGrid(true);
			tabs.addTab(strings[27], new JScrollPane(traceSummaryView));
			traceSummaryView.setGridColor(Color.black);
			traceSummaryView.setShowGrid(true);
			tabs.addTab(strings[31], new JScrollPane(ensembleSummaryView));
			ensembleSummaryView.setGridColor(Color.black);
			ensembleSummaryView.setShowGrid(true);
			mapPanel = new PlotPanel(false);
			mapPanel.setToolsVisible(true, true);
			tabs.addTab(strings[32], mapPanel);
			panel.addComponent(tabs, 10);
			return panel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected void refreshFileList() {

		try {
			fileComboBox.removeAllItems();
			// With no file names the combo stays empty and the preview is reset to an empty Segy.
			if (wizard.stringValues.size() < 1) {
				segyPreviewPanel.setSegy(new Segy());
				return;
			}
			for (String fileName : wizard.stringValues) {
				fileComboBox.addItem(fileName);
			}
			// The selection change reaches itemStateChanged, which loads that file into the
			// preview.
			fileComboBox.setSelectedIndex(0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadSegyFiles() {

		try {
			// Old results are cleared before the scan so the views never show tables from a
			// previous run.
			traceTableView.setModel(new DefaultTableModel());
			ensembleTableView.setModel(new DefaultTableModel());
			traceSummaryView.setModel(new DefaultTableModel());
			ensembleSummaryView.setModel(new DefaultTableModel());
			progressBar.setValue(0);
			traceTable = new Table_Memory();
			traceTable.setName(strings[26]);
			traceParser = new TableParser(traceTable);
			ensembleTable = new Table_Memory();
			ensembleTable.setName(strings[19]);
			ensembleParser = new TableParser(ensembleTable);
			/*
			Scan all the files to see how many traces there are and make sure they can be read.
			 */
			ArrayList<Segy> list = new ArrayList<>();
			totalTraces = 0;
			processedTraces = 0;
			messageLabel.setForeground(Color.red);
			// Every file is opened first; if any fails isFileOK the run stops with a message
			// before any header is read.
			for (String fileName : wizard.stringValues) {
				Segy file = new Segy();
				file.setFileName(fileName);
				if (!file.isFileOK()) {
					messageLabel.setText(fileName + strings[23]);
					return;
				}
				list.add(file);
				totalTraces += file.traceCount();
			}
			// maxTraces is reset on each run, and in readSegyTraces it caps the trace count of
			// each file separately, not the total.
			maxTraces = 1000000000;
			if (limitTracesRadio.isSelected()) {
				maxTraces = Tools_Widget.extractInteger(traceLimitField, 100000, 1000, 1000000000);
			}
			long conflictCount = 0;
			/*
			Read the headers from each file until too many conflicts have been found.
			 */
			for (Segy file : list) {
				// The conflict count is checked before each file, so once it reaches 100000 the
				// remaining files are skipped.
				conflictCount = ensembleParser.totalConflicts() + traceParser.totalConflicts();
				if (conflictCount < 100000) {
					readSegyTraces(file);
				}
			}
			progressBar.setValue(0);
			conflictCount = ensembleParser.totalConflicts() + traceParser.totalConflicts();
			// Zero conflicts gives a blue message with the trace row count, ensemble row count and
			// total trace count; any conflict gives a red message.
			if (conflictCount < 1) {
				messageLabel.setForeground(Color.blue);
				messageLabel.setText(String.format(strings[11], traceTable.row_count(), ensembleTable.row_count(), (int) totalTraces));
			} else {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[7]);
			}
			traceTableView.setModel(new TableModelAdapter(traceTable));
			ensembleTableView.setModel(new TableModelAdapter(ensembleTable));
			traceSummaryView.setModel(new TableModelAdapter(traceParser.createSimpleTable()));
			ensembleSummaryView.setModel(new TableModelAdapter(ensembleParser.createSimpleTable()));
			// The map is rebuilt last because its layers read the freshly filled tables.
			updateMapLayers();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void updateMapLayers() {

		try {
			// Clearing first keeps layers from earlier runs from piling up on the canvas.
			mapPanel.getCanvas().clear();
			mapPanel.setTitle(strings[2]);
			LinePlot layer = new LinePlot();
			layer.setTable(ensembleTable);
			layer.setXColumn(strings[24]);
			layer.showSymbols = true;
			layer.symbolSize = 3;
			layer.symbol = Java2D_PointSymbol.Plus;
			layer.setYColumn(strings[25]);
			layer.setLabel(strings[9]);
			// The ensemble layer uses plus symbols and the trace layer X symbols; both share the
			// same X column but take their Y from different columns.
			mapPanel.getCanvas().addPaintable(layer, -9999);
			layer = new LinePlot();
			layer.setTable(traceTable);
			layer.setXColumn(strings[24]);
			layer.showSymbols = true;
			layer.symbolSize = 3;
			layer.symbol = Java2D_PointSymbol.X;
			layer.setYColumn(strings[29]);
			layer.setLabel(strings[6]);
			mapPanel.getCanvas().addPaintable(layer, -9999);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// A separate try block lets the style and refresh still run if building a layer failed.
		try {
			mapPanel.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
			mapPanel.getCanvas().refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	Read a SEGY file and parse the headers
	@param file the SEGY file to read
	 */
	protected void readSegyTraces(Segy file) {

		try {
			Ensemble ensemble = new Ensemble();
			wizard.dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			// Traces are read 2000 at a time, and the buffer is sized for one full block.
			int traceIndex = 0, traceLimit = 2000;
			int bytes = file.bytesPerTrace() * traceLimit;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytes);
			// The buffer takes its byte order from the binary header so multi-byte header fields
			// decode correctly.
			buffer.order(file.binaryHeader().byteOrder);
			RandomAccessFile raf = new RandomAccessFile(file.fileName(), "");
			EnsembleTrace trace;
			long conflictCount = ensembleParser.totalConflicts() + traceParser.totalConflicts();
			// Example: a file of 4500 traces with maxTraces 3000 reads blocks starting at traces 0
			// and 2000, and the loop ends when traceIndex reaches 4000.
			int traceCount = Math.min((int) file.traceCount(), maxTraces);
			while (traceIndex < traceCount && conflictCount < 100000) {
				int lastTrace = traceIndex + traceLimit - 1;
				// The last block is clipped to the file end: with 4500 traces, a block starting at
				// 4000 ends at 4499, so traceCount2 is 500.
				lastTrace = Math.min(lastTrace, (int) file.traceCount() - 1);
				int traceCount2 = lastTrace - traceIndex + 1;
				// One Ensemble is reused, and each block is cleared and handed to the parsers as a
				// single ensemble.
				ensemble.clearTraces(false);
				if (traceCount2 >= 1) {
					// 3600 bytes: textual and binary file headers
					long position = 3600 + (long) traceIndex * file.bytesPerTrace();
					raf.seek(position);
					bytes = traceCount2 * file.bytesPerTrace();
					raf.read(buffer.array(), 0, bytes);
					for (int traceIndex2 = 0; traceIndex2 < traceCount2; traceIndex2++) {
						trace = ensemble.addTrace();
						int pos = traceIndex2 * file.bytesPerTrace();
						// Decodes the header of the block's trace at byte offset pos into the
						// ensemble trace, using the dictionary's layout.
						wizard.dictionary.fillTraceHeader(buffer, pos, trace.header());
					}
					Tools_Ensemble.setHeaderValue(ensemble, strings[14], strings[4], 0, 1, 0);
					Tools_Ensemble.setHeaderLong(ensemble, strings[28], strings[30], 0, 1, 1);
					// Both parsers see the same block; conflicts are recounted afterwards so the
					// loop can stop once they reach 100000.
					traceParser.handleEnsemble(ensemble);
					ensembleParser.handleEnsemble(ensemble);
					conflictCount = ensembleParser.totalConflicts() + traceParser.totalConflicts();
				}
				// Progress is per mille of all files: 3000 processed of 12000 total sets the bar
				// to 250.
				processedTraces += ensemble.traceCount();
				double w = 1000.0 * processedTraces / totalTraces;
				progressBar.setValue((int) w);
				// The scan runs inside the button's action handler on the event thread, so the bar
				// is repainted directly or it would not change until the scan ends.
				progressBar.paintImmediately(0, 0, 1000, 40);
				// traceIndex advances by a full block even after a short last block, which ends
				// the loop.
				traceIndex += traceLimit;
			}
			raf.close();
			System.gc();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

		try {
			Object src = e.getSource();
			// Only combo selections matter here.
			if (src != fileComboBox) {
				return;
			}
			// removeAllItems in refreshFileList can fire events while the combo is empty, so those
			// are ignored.
			if (fileComboBox.getItemCount() < 1) {
				return;
			}
			String fileName = (String) fileComboBox.getSelectedItem();
			Segy file = new Segy();
			file.setFileName(fileName);
			// A new Segy is built for each selection, so the preview always reflects the chosen
			// file name.
			segyPreviewPanel.setSegy(file);
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	//	=========================================================================================
	//		GenericObjectListener
	//	=========================================================================================
	/**
	This function is notified when the settings are changed.  The errors are shown.
	 */
	public void handleGenericObjectListener(Object src, Object payload) {

		try {
			// The result is ignored; the call matters because it updates the status labels.
			isComplete();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//	=========================================================================================
	//		WizardPage
	//	=========================================================================================
	@Override
	public void reset() {
	}

	@Override
	public GenericObjectListener getListener() {

		return listeners;
	}

	@Override
	public boolean isComplete() {

		try {
			statusLabel.setText("");
			// The file-name check runs first, so when both checks fail only its message is shown.
			if (!wizard.dictionary.isFileNameValid()) {
				fileNameLabel.setForeground(Color.red);
				fileNameLabel.setText(strings[22]);
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[8]);
				return false;
			}
			fileNameLabel.setText(" ");
			if (!wizard.dictionary.isValidPreStack()) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[18]);
				return false;
			}
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(strings[20]);
			// True only when the file name is valid and the pre-stack check passes, with a blue
			// message.
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public void saveValues() {
	}

	@Override
	public void refresh() {

		try {
			// Refreshing the page only reruns the checks in isComplete.
			isComplete();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			Object source = e.getSource();
			// Refresh reloads the file combo; run scans all files into the tables.
			if (source == refreshButton) {
				refreshFileList();
				return;
			}
			if (source == runButton) {
				loadSegyFiles();
				return;
			}
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[33];
		// Every slot starts as an empty string, so any index not filled below holds "" rather than
		// null.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		// The first chunk length is fixed here; after each chunk, the char that follows it gives
		// the length of the next one.
		char chunkLength = '\u001e';
		int pos = -1;
		outer: while (true) {
			int key = 19;
			pos++;
			String chunk = pos + chunkLength <= encoded.length() ? encoded.substring(pos, pos + chunkLength) : "";
			int state = -1;
			while (true) {
				int mode = state;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						// Once every char of a chunk is converted, the interned result is stored
						// in the next slot of decoded.
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < length) {
									chunkLength = encoded.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < length) {
									chunkLength = encoded.charAt(pos);
									continue outer;
								}
								// When the first source runs out, the same loop restarts on a
								// second source with key 83 and state 0, and the end of that pass
								// assigns strings.
								encoded = "";
								length = encoded.length();
								chunkLength = '\u0018';
								pos = -1;
								break;
						}
						key = 83;
						pos++;
						chunk = pos + chunkLength <= encoded.length() ? encoded.substring(pos, pos + chunkLength) : "";
						state = 0;
						break;
					}
					char c = chars[index];
					int mask;
					// The mask cycles through seven values by char position, and each char is
					// XORed with key ^ mask, so applying the same XOR again gives back the input.
					switch (index % 7) {
						case 0:
							mask = 53;
							break;
						case 1:
							mask = 75;
							break;
						case 2:
							mask = 35;
							break;
						case 3:
							mask = 85;
							break;
						case 4:
							mask = 63;
							break;
						case 5:
							mask = 118;
							break;
						default:
							mask = 78;
							break;
					}
					chars[index] = (char) (c ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
