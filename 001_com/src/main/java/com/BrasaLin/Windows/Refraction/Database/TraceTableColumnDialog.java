package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Data.TraceTable.TraceFileWriter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class TraceTableColumnDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor {



	public static class ColumnSpec {
		private final static String[] __strings_TraceTableColumnSpec;

		// decodes the string table of this class
		static {
			String[] decoded = new String[2];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char chunkLength = '\u0004';
			int position = -1;
			outer: while (true) {
				position++;
				char[] chars = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "").toCharArray();
				int charCount = chars.length;
				int key = 50;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						decoded[count++] = new String(chars).intern();
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							break;
						}
						__strings_TraceTableColumnSpec = decoded;
						break outer;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 4;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 4;
						break;
					case 5:
						mask = 89;
						break;
					default:
						mask = 32;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}

		public String columnName;
		public String columnAlias;
		public int width;
		public DataType dataType;
		public boolean isActive;
		public boolean isKey;
		public boolean isHidden;
		public boolean isNumeric;
		public int precision;
		public DataType secondaryDataType;
		public boolean isSorted;
		public boolean isRequired;

		public ColumnSpec()  {
			columnName = __strings_TraceTableColumnSpec[0];
			columnAlias = __strings_TraceTableColumnSpec[1];
			width = 73;
			dataType = DataType.Int;
			isActive = false;
			isKey = false;
			isHidden = false;
			isNumeric = false;
			secondaryDataType = DataType.Int;
			isSorted = false;
			isRequired = false;
		}
	}

	protected class ColumnRow {
		private final static String[] __strings_ColumnRow;

		// decodes the string table of this class
		static {
			String[] decoded = new String[2];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char chunkLength = '\u0006';
			int position = -1;
			outer: while (true) {
				position++;
				char[] chars = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "").toCharArray();
				int charCount = chars.length;
				int key = 71;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						decoded[count++] = new String(chars).intern();
						if ((position += chunkLength) < encodedLength) {
							chunkLength = encoded.charAt(position);
							break;
						}
						__strings_ColumnRow = decoded;
						break outer;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 127;
						break;
					case 1:
						mask = 99;
						break;
					case 2:
						mask = 80;
						break;
					case 3:
						mask = 74;
						break;
					case 4:
						mask = 106;
						break;
					case 5:
						mask = 46;
						break;
					default:
						mask = 113;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}

		public JButton removeButton;
		public ComboStringListWrapper columnCombo;
		public ComboStringListWrapper aliasCombo;
		public JTextField sizeField;
		public ComboStringListWrapper typeCombo;

		protected ColumnRow() {
			removeButton = new JButton(__strings_ColumnRow[0]);
			columnCombo = new ComboStringListWrapper(__strings_ColumnRow[1]);
			aliasCombo = new ComboStringListWrapper();
			sizeField = new JTextField("");
			typeCombo = new ComboStringListWrapper();
		}

		public void setRowVisible(boolean makeVisible) {
			removeButton.setVisible(makeVisible);
			columnCombo.setVisible(makeVisible);
			aliasCombo.setVisible(makeVisible);
			sizeField.setVisible(makeVisible);
			typeCombo.setVisible(makeVisible);

		}
	}

	protected ArrayList<ColumnRow> rows;
	protected FileChooserWidget pathChooser;
	protected JButton exportButton;
	protected JButton browseSaveButton;
	protected JButton openButton;
	protected JTextField filePathField;
	protected JButton addRowButton;
	protected JButton closeButton;
	protected JButton runButton;
	protected ArrayList<String> valueOptions;
	protected ArrayList<String> typeOptions;
	protected ArrayList<String> traceColumns;

	public ArrayList<ColumnSpec> columnSpecs;
	protected RefractionModel refractionSession;

	// region Construction
	private final static String[] __strings_TraceTableColumnDialog;

	// decodes the string table of this class
	static {
		String[] decoded = new String[34];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = ' ';
		int position = -1;
		outer: while (true) {
			int key = 6;
			position++;
			String chunk = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "");
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentMode) {
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								break;
							}
							__strings_TraceTableColumnDialog = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\b';
							position = -1;
							break;
						}
						key = 96;
						position++;
						chunk = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "");
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 8;
						break;
					case 1:
						mask = 123;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 120;
						break;
					case 4:
						mask = 94;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 77;
						break;
					}
					chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
					index++;
				}
			}
		}
	}

	public TraceTableColumnDialog() {
		columnSpecs = new ArrayList<ColumnSpec>();
		rows = new ArrayList<ColumnRow>();
		filePathField = new JTextField("");
		addRowButton = new JButton(__strings_TraceTableColumnDialog[11]);
		closeButton = new JButton(__strings_TraceTableColumnDialog[8]);
		runButton = new JButton(__strings_TraceTableColumnDialog[22]);
		try {
			refractionSession = RefractionModel.getInstance();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget root = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			pathChooser = new FileChooserWidget(true, false, 0, __strings_TraceTableColumnDialog[27], this);
			root.addComponent(pathChooser, 0);
			LinearLayoutWidget pathSection = root.createHorizontal(0, __strings_TraceTableColumnDialog[21], 0);
			pathSection.addComponent(filePathField, 10);
			filePathField.setEditable(false);
			exportButton = pathSection.createButton(__strings_TraceTableColumnDialog[33], this, 0);
			// Browse button for filePathField
			browseSaveButton = pathSection.createButton(__strings_TraceTableColumnDialog[13], this, 0);
			openButton = pathSection.createButton(__strings_TraceTableColumnDialog[19], this, 0);
			String defaultValue_1 = SharedApplicationData.singleton().homeDirectory() + __strings_TraceTableColumnDialog[31];
			String filePath = SharedApplicationData.singleton().getParameterTree()
					.string_get(__strings_TraceTableColumnDialog[4], defaultValue_1);
			filePathField.setText(filePath);
			String tracetablePath = "";
			tracetablePath = SharedApplicationData.singleton().getParameterTree()
					.string_get(__strings_TraceTableColumnDialog[20], tracetablePath);
			pathChooser.setPath(tracetablePath);

			LinearLayoutWidget bottom1 = root.createHorizontal(3, null, 0);
			addRowButton = bottom1.createButton(__strings_TraceTableColumnDialog[18], this, 0);
			bottom1.addStretch(10);
			closeButton = bottom1.createButton(__strings_TraceTableColumnDialog[1], this, 0);
			runButton = bottom1.createButton(__strings_TraceTableColumnDialog[25], this, 0);
			GridLayoutWidget traceTablePanel = root.createGridLayoutWidget(0, "", 0);
			// top row
			int row = 0;
			ArrayList<String> typeOptions = new ArrayList<String>();
			typeOptions.add(DataType.Int.Description);
			typeOptions.add(DataType.Short.Description);
			typeOptions.add(DataType.Float.Description);
			ArrayList<String> valueOptions = new ArrayList<String>();
			valueOptions.add(__strings_TraceTableColumnDialog[5]);
			valueOptions.add(__strings_TraceTableColumnDialog[32]);
			valueOptions.add(__strings_TraceTableColumnDialog[2]);
			traceTablePanel.addComponent(new JLabel(" "), row, 0, 0.0, 0.0);
			traceTablePanel.addComponent(new JLabel(__strings_TraceTableColumnDialog[28]), row, 1, 0.0, 1.0);
			traceTablePanel.addComponent(new JLabel(__strings_TraceTableColumnDialog[26]), row, 2, 0.0, 3.0);
			traceTablePanel.addComponent(new JLabel(__strings_TraceTableColumnDialog[15]), row, 3, 0.0, 1.0);
			traceTablePanel.addComponent(new JLabel(__strings_TraceTableColumnDialog[6]), row, 4, 0.0, 1.0);
			row++;
			for (int i = 0; i < 25; i++) {
				ColumnRow r = new ColumnRow();

				rows.add(r);
				// place into the gui
				traceTablePanel.addComponent(r.removeButton, row, 0, 0.0, 0.0);
				traceTablePanel.addComponent(r.columnCombo, row, 1, 0.0, 1.0);
				traceTablePanel.addComponent(r.aliasCombo, row, 2, 0.0, 3.0);
				traceTablePanel.addComponent(r.sizeField, row, 3, 0.0, 1.0);
				traceTablePanel.addComponent(r.typeCombo, row, 4, 0.0, 1.0);
				r.sizeField.addActionListener(this);
				r.removeButton.addActionListener(this);
				r.columnCombo.listener().addListener(this);
				r.aliasCombo.listener().addListener(this);
				r.typeCombo.listener().addListener(this);
				r.columnCombo.setStringArray(valueOptions);
				r.typeCombo.setStringArray(typeOptions);
				row++;
			}
			LinearLayoutWidget bottomRow = root.createVertical(3, null, 10);
			getContentPane().add(root, __strings_TraceTableColumnDialog[3]);
			Tools_FontChanger.changeSizeOfFont(root, -2, null, true);
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			pack();
			setSize(this.getWidth() + 300, 600);
			setTitle(__strings_TraceTableColumnDialog[0]);
			setLocationRelativeTo(null);
			loadColumnsFromFile();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void open() {
		try {
			refractionSession = RefractionModel.getInstance();
			if (!refractionSession.hasTable(__strings_TraceTableColumnDialog[12])) {
				JOptionPane.showMessageDialog(null, __strings_TraceTableColumnDialog[17], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			DatabaseConnection connection = openQuery();
			typeOptions = connection.getStringList(__strings_TraceTableColumnDialog[32]);
			valueOptions = openQuery().getStringList(__strings_TraceTableColumnDialog[5]);
			traceColumns = refractionSession.getTraceData().traceTable().columns();
			refreshAllCombos();
			writeRowsToUi();
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// endregion
	// region implementation functions

	@Override
	public void setPercentDone(double percentDone) {
		try {
			System.out.println(__strings_TraceTableColumnDialog[7] + percentDone);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setMessage(String message) {
	}

	public void updateRowVisibility() {
		try {
			int n = columnSpecs.size();
			for (int i = 0; i < rows.size(); i++) {
				ColumnRow row = rows.get(i);
				row.setRowVisible(i < n);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshAllCombos() {
		try {
			for (ColumnRow columnRow : rows) {
				fillSecondCombo(columnRow.columnCombo, columnRow.aliasCombo);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void fillSecondCombo(ComboStringListWrapper firstCombo, ComboStringListWrapper secondCombo) {
		try {
			String value = firstCombo.getSelectedString();
			if (value.equalsIgnoreCase(__strings_TraceTableColumnDialog[23]))
				secondCombo.setStringArray(valueOptions);
			else if (value.equalsIgnoreCase(__strings_TraceTableColumnDialog[29]))
				secondCombo.setStringArray(typeOptions);
			else
				secondCombo.setStringArray(traceColumns);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected DatabaseConnection openQuery() {
		try {
			RefractionModel session = RefractionModel.getInstance();
			DatabaseConnection databaseConnection = session.getDatabaseConnection();
			return databaseConnection;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	protected void readRowsFromUi() {
		try {
			for (int i = 0; i < columnSpecs.size(); i++) {
				ColumnRow row = rows.get(i);
				// what is shown
				ColumnSpec spec = columnSpecs.get(i);
				spec.columnName = row.columnCombo.getSelectedString();
				spec.columnAlias = row.aliasCombo.getSelectedString();
				try {
					spec.width = Integer.parseInt(row.sizeField.getText());
				} catch (Exception parseEx) {
					spec.width = -9999;
				}
				spec.dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void writeRowsToUi() {
		try {
			for (int i = 0; i < columnSpecs.size(); i++) {
				ColumnRow row = rows.get(i);
				row.columnCombo.setPreferredSelected(columnSpecs.get(i).columnName);
				fillSecondCombo(row.columnCombo, row.aliasCombo);
				row.aliasCombo.setPreferredSelected(columnSpecs.get(i).columnAlias);
				row.typeCombo.setPreferredSelected(columnSpecs.get(i).dataType.Description);
				row.sizeField.setText(Integer.toString(columnSpecs.get(i).width));
			}
			updateRowVisibility();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void saveColumnsToFile() {
		try {
			BufferedWriter writer = null;
			writer = new BufferedWriter(new FileWriter(filePathField.getText()));
			String s = String.format(__strings_TraceTableColumnDialog[16], columnSpecs.size(), 4);
			writer.write(s);
			writer.newLine();
			for (int i = 0; i < columnSpecs.size(); i++) {
				ColumnSpec spec = columnSpecs.get(i);
				s = String.format(__strings_TraceTableColumnDialog[10], spec.columnName, spec.columnAlias, spec.width,
						spec.dataType.Description);
				writer.write(s);
				writer.newLine();
			}
			writer.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void loadColumnsFromFile() {
		try {
			columnSpecs.clear();
			if (!Tools_FileSystem.exists_file(filePathField.getText())) {
				writeRowsToUi();
				saveColumnsToFile();
				return;
			}
			BufferedReader reader = new BufferedReader(new FileReader(filePathField.getText()));
			String s = reader.readLine();
			ArrayList<String> tokens = Tools_Strings.tokenizer_improved(s, ',');
			int n = Integer.parseInt(tokens.get(0));
			int version = Integer.parseInt(tokens.get(1));
			for (int i = 0; i < n; i++) {
				s = reader.readLine();
				tokens = Tools_Strings.tokenizer_improved(s, ',');
				ColumnSpec spec = new ColumnSpec();
				spec.columnName = tokens.get(0);
				spec.columnAlias = tokens.get(1);
				spec.width = Integer.parseInt(tokens.get(2));
				spec.dataType = DataType.typeFromDescription(tokens.get(3));
				columnSpecs.add(spec);
			}
			reader.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		try {
			writeRowsToUi();
			saveColumnsToFile();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	protected void runTraceTableScan() {
		try {
			String path = pathChooser.getPath();
			boolean isValidPath = Tools_FileSystem.exists_path(path);
			if (!isValidPath) {
				JOptionPane.showMessageDialog(null, __strings_TraceTableColumnDialog[30], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			SharedApplicationData.singleton().getParameterTree().string_put(__strings_TraceTableColumnDialog[9], path);
			SharedApplicationData.singleton().saveParameterTree();
			TraceFileWriter traceFileWriter = new TraceFileWriter(path, columnSpecs);
			traceFileWriter.scan(refractionSession.getTraceData().traceTable(), this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// endregion
	public void handleGenericObjectListener(Object hint, Object data) {
		{
			try {
				// widget that generated the callback
				for (int i = 0; i < rows.size(); i++) {
					ColumnRow r = rows.get(i);
					if (hint == r.columnCombo) {
						fillSecondCombo(r.columnCombo, r.aliasCombo);
						columnSpecs.get(i).columnName = r.columnCombo.getSelectedString();
						columnSpecs.get(i).columnAlias = r.aliasCombo.getSelectedString();
					}
					if (hint == r.aliasCombo) {
						columnSpecs.get(i).columnAlias = r.aliasCombo.getSelectedString();
					}
					if (hint == r.typeCombo) {
						columnSpecs.get(i).dataType = DataType.typeFromDescription(r.typeCombo.getSelectedString());
					}
				}
				saveColumnsToFile();
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		{
			try {
				if (e.getSource() == exportButton) {
					saveColumnsToFile();
					return;
				} else if (e.getSource() == browseSaveButton) {
					String path = Tools_Chooser.getSaveFileName(__strings_TraceTableColumnDialog[24]);
					if (path == null)
						return;
					filePathField.setText(path);
					saveColumnsToFile();
					SharedApplicationData.singleton().getParameterTree().string_put(__strings_TraceTableColumnDialog[14], path);
					SharedApplicationData.singleton().saveParameterTree();

				} else if (e.getSource() == openButton) {
					String path = Tools_Chooser.getFileName();
					if (path == null)
						return;
					filePathField.setText(path);
					loadColumnsFromFile();
					SharedApplicationData.singleton().getParameterTree().string_put(__strings_TraceTableColumnDialog[4], path);
					SharedApplicationData.singleton().saveParameterTree();
				}
				for (int i = 0; i < rows.size(); i++) {
					ColumnRow r = rows.get(i);
					if (e.getSource() == r.removeButton) {
						columnSpecs.remove(i);
						saveColumnsToFile();
						writeRowsToUi();
					}
				}
				for (int i = 0; i < rows.size(); i++) {
					ColumnRow r = rows.get(i);
					if (e.getSource() == r.sizeField) {
						columnSpecs.get(i).width = Integer.parseInt(r.sizeField.getText());
						saveColumnsToFile();

						return;
					}
				}
				if (e.getSource() == addRowButton) {
					columnSpecs.add(new ColumnSpec());
					saveColumnsToFile();
					writeRowsToUi();
				} else if (e.getSource() == runButton) {
					runTraceTableScan();
					dispose();
				} else if (e.getSource() == closeButton) {
					dispose();
				}

			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
	}

}
