package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceScanner;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class TraceHistogramPanel extends LinearLayoutWidget implements ActionListener, ItemListener, ListSelectionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
{
	public TraceHistogramPanel()
	{
		super(Direction.Vertical, 0, null);

		try {
			// Gui
			LinearLayoutWidget llwUpper = createHorizontal(0, labels[3], 0);
			{
				modeCombo.addItem(labels[11]);
				modeCombo.addItem(labels[6]);
				modeCombo.setSelectedIndex(0);
				modeCombo.addItemListener(this);
				llwUpper.addComponent(modeCombo, 0);

				llwUpper.addComponent(rangeLabel, 0);
				rangeLabel.setPreferredSize(new Dimension(120, 12));

				prevButton = llwUpper.createButton(labels[10], this, 0);
				nextButton = llwUpper.createButton(labels[4], this, 0);

				llwUpper.addStretch(10);
			}

			GridLayoutWidget glwLower = createGridLayoutWidget(0, labels[9], 0);
			{
				glwLower.addSimple(0, new JLabel(labels[13]), widthField);
				glwLower.addSimple(1, new JLabel(labels[2]), marginField);
				glwLower.addSimple(2, runButton, progressBar);
				glwLower.addSimple(3, new JLabel(""), autoCheck);

				runButton.addActionListener(this);
				autoCheck.setSelected(true);
				autoCheck.setToolTipText(labels[1]);
			}

			addComponent(new JScrollPane(table), 10);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);

			plot = new AzimuthElevationWidget();
			addComponent(plot, 0);
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		}	// try
		catch (Exception e) { 	ExceptionMonitor.add(e); }
	}	// TraceHistogramPanel()

	public GenericObjectListener getListeners() { return listeners; }
	public AzimuthElevationWidget getPlot() { return plot; }

	@Override public void setPercentDone(double percent) { }
	public void setMessage(String message) { }

	protected class HistogramScanner extends TraceScanner
	{
		public HistogramScanner(double binWidth, double overlapPercent) {
			try {
				primaryModel.binWidth = binWidth;
				primaryModel.overlapPercent = overlapPercent;
				primaryModel.nextBinStart = 0;
				primaryModel.bins.clear();

				secondaryModel.binWidth = binWidth;
				secondaryModel.overlapPercent = overlapPercent;
				secondaryModel.nextBinStart = 0;
				secondaryModel.bins.clear();
			}	// try
			catch (Exception e) { 	ExceptionMonitor.add(e); }
		}	// HistogramScanner(double binWidth, double overlapPercent)

		@Override public void finish() throws Exception { }
		@Override public void processRow() throws Exception
		{
			try {
				offset = Math.abs(offset);
				if (indexA == sectionValue) { primaryModel.addSample(offset, rowIndex); }
				if (indexB == sectionIdValue) { secondaryModel.addSample(offset, rowIndex); }
			}	// try
			catch (Exception e) {
				ExceptionMonitor.add(e);
				throw e;
			}
		}	// processRow()

		protected double lowerBound;
		protected double upperBound;
	}	// class HistogramScanner extends TraceScanner

	protected void runScan()
	{
		try {
			try {
				if (SharedApplicationData.singleton().appFrame() != null) {
					SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}	// if
			}	// try
			catch (Exception e) {
				e.printStackTrace();
			}
			// Get bin settings
			double binWidth = Tools_Widget.extractDouble(widthField, 100.0, 1.0, 5000.0);
			double overlapPercent = Tools_Widget.extractDouble(marginField, 25, 0, 80);
			// Scan for histogram data
			HistogramScanner scanner = new HistogramScanner(binWidth, overlapPercent);
			RefractionModel rm = RefractionModel.getInstance();
			ITraceTable table = rm.getTraceData().traceTable();
			scanner.scan(table, this);
			// Show table
			if (modeCombo.getSelectedIndex() == 0) {
				this.table.setModel(primaryModel);
			}	// if
			else {
				this.table.setModel(secondaryModel);
			}	// else
			primaryModel.fireTableDataChanged();
			secondaryModel.fireTableDataChanged();
		}	// try
		catch (Exception e) { 	ExceptionMonitor.add(e); }
		try {
			if (SharedApplicationData.singleton().appFrame() != null) {
				SharedApplicationData.singleton().appFrame().setCursor(Cursor.getDefaultCursor());
			}	// if
		}	// try
		catch (Exception e) {
			e.printStackTrace();
		}
	}	// runScan()

	protected class HistogramBin
	{
		public HistogramBin(double binStart, double binEnd) {
			start = binStart;
			end = binEnd;		
		}	// HistogramBin()

		public double start;
		public double end;
		public void addValue(long trace) 
		{
			try {
				values.putLong(count, trace);
				count++;
			}	// try
			catch (Exception e) { 	ExceptionMonitor.add(e); }
		}	// addValue()
		public int count = 0;

		public Column_Long values = new Column_Long();
	}	// class HistogramBin 

	protected class BinTableModel extends AbstractTableModel
	{
		public BinTableModel() { super(); }
		public ArrayList<HistogramBin> bins = new ArrayList<HistogramBin>();
		public double nextBinStart = 0;
		public double binWidth = 100;
		public double overlapPercent = 25;	
		public void addSample(double offset, long trace) 
		{
			try {
				// Create bins until we are large enough
				double binShift = binWidth*(1.0 - .01*overlapPercent);
				while (offset >= nextBinStart) {
					try {
						bins.add(new HistogramBin(nextBinStart, nextBinStart+binWidth));
						nextBinStart += binShift;
					}	// try
					catch (Exception e) {
						throw wrapException(e);
					}
				}	// while
				// Add value to correct bin(s)
				int firstBin = (int)(offset/binShift);
				for (int bin = firstBin-(int)(binWidth/binShift)-1; bin <= firstBin+1; bin++) {
					addToBin(bin, offset, trace);
				}	// for
			}	// try
			catch (Exception e) { 	ExceptionMonitor.add(e); }

		}	// addSample()

		protected void addToBin(int binNumber, double offset, long trace) 
		{
			try {
				if (binNumber<0) { return; }
				if (binNumber>=bins.size()) { return; }
				HistogramBin bin = bins.get(binNumber);
				if (!(offset>=bin.start)) { return; }
				if (!(offset<=bin.end)) { return; }
				bin.addValue(trace);
			}	// try
			catch (Exception e) { 	ExceptionMonitor.add(e); }
		}	// addToBin()

		// Table model methods
		private static final String[] columnNames;
		static {
			String[] decoded = new String[6];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char chunkLength = '\u0005';
			int pos = -1;
			outer: while (true) {
				int key = 13;
				pos++;
				String chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
				int stage = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int index = 0;
					while (true) {
						if (charCount <= index) {
							String text = new String(chars).intern();
							switch (stage) {
								case 0:
									decoded[count++] = text;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										break;
									}
									columnNames = decoded;
									break outer;
								default:
									decoded[count++] = text;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										continue outer;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\n';
									pos = -1;
									break;
							}
							key = 67;
							pos++;
							chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
							stage = 0;
							break;
						}
						char original = chars[index];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 39;
								break;
							case 1:
								mask = 7;
								break;
							case 2:
								mask = 84;
								break;
							case 3:
								mask = 127;
								break;
							case 4:
								mask = 84;
								break;
							case 5:
								mask = 81;
								break;
							default:
								mask = 62;
								break;
						}
						chars[index] = (char) (original ^ (key ^ mask));
						index++;
					}
				}
			}
		}

		@Override public int getRowCount() { return bins.size(); }
		@Override public int getColumnCount() { return 3; }
		@Override public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				if (rowIndex>=bins.size()) { return ""; }
				if (columnIndex==0) { return Integer.toString((int)bins.get(rowIndex).start); }
				if (columnIndex==1) { return Integer.toString((int)bins.get(rowIndex).end); }
				if (columnIndex==2) { return Integer.toString(bins.get(rowIndex).count);}
				return columnNames[2];
			}	// try
			catch (Exception e) { 	ExceptionMonitor.add(e); return columnNames[2]; }
		}	// getValueAt()

		@Override public String getColumnName(int column) { 
			try {
				if (column==0) { return columnNames[4]; }
				if (column==1) { return columnNames[5]; }
				if (column==2) { return columnNames[0]; }
				return columnNames[1];
			}	// try
			catch (Exception e) { 	ExceptionMonitor.add(e); return columnNames[3]; }
		}	// getColumnName()
	}	// class BinTableModel

	public void showSecondaryTrace(Ensemble ea, boolean broadcast) 
	{
		try {
			selectedRow = Math.max(selectedRow, 0);
			selectedRow = Math.min(selectedRow, secondaryModel.bins.size()-1);
			if (selectedRow<0) { return; }
			loadTraceIndices(ea, secondaryModel.bins.get(selectedRow));
		}	// try
		catch (Exception e) { 	ExceptionMonitor.add(e); }

	}	// showSecondaryTrace()

	public void showPrimaryTrace(Ensemble ea, boolean broadcast) 
	{
		try {
			selectedRow = Math.max(selectedRow, 0);
			selectedRow = Math.min(selectedRow, primaryModel.bins.size()-1);
			if (selectedRow<0) { return; }
			loadTraceIndices(ea, primaryModel.bins.get(selectedRow));
		}	// try
		catch (Exception e) { 	ExceptionMonitor.add(e); }

	}	// showPrimaryTrace()

	public void updateTraces(Ensemble ea, boolean broadcast) 
	{
		try {
			try {
				ea.clearTraces(false);
				if (modeCombo.getSelectedIndex() == 0) {
					showPrimaryTrace(ea, broadcast);
				}	// if
				else {
					showSecondaryTrace(ea, broadcast);
				}	// else
			}	// try
			catch (Exception e) {
				throw wrapException(e);
			}
			try {
				if (broadcast) { listeners.broadcast(this, null); }
			}	// try
			catch (Exception e) {
				throw wrapException(e);
			}
		}	// try
		catch (Exception e) { 	ExceptionMonitor.add(e); }
		try {
			updating = true;
			if (selectedRow>=0) { table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow); }
		}	// try
		catch (Exception e) { 	ExceptionMonitor.add(e); }

		updating = false;
	}	// updateTraces()

	public void setIndices(int minIndex, int maxIndex, boolean doRun)
	{
		try {
			indexA = minIndex;
			indexB = maxIndex;
			updating = true;
			primaryModel.bins.clear();
			secondaryModel.bins.clear();
			try {
				if (autoCheck.isSelected() || doRun) { runScan(); }
				if (modeCombo.getSelectedIndex() == 0) {
					rangeLabel.setText(Integer.toString(indexA));
					table.setModel(primaryModel);
				}	// if
				else {
					rangeLabel.setText(Integer.toString(indexB));
					table.setModel(secondaryModel);
				}	// else
			}	// try
			catch (Exception e) {
				throw wrapException(e);
			}
			updating =false;
			listeners.broadcast(this, null);
		}	// try
		catch (Exception e) { 	ExceptionMonitor.add(e); }
		updating = false;
	}	// setIndices()

	public void selectPrevious() 
	{
		try {
			if (modeCombo.getSelectedIndex() == 0) {
				if (primaryModel.bins.size() < 1) { return; }
				if (selectedRow < 1) { return; }
				selectedRow--;
				table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
				getListeners().broadcast(this, null);
				return;
			}	// if
			if (secondaryModel.bins.size() < 1) { return; }
			if (selectedRow < 1) { return; }
			selectedRow--;
			table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
			getListeners().broadcast(this, null);
		}	// try
		catch (Exception e) { 	ExceptionMonitor.add(e); }
	}	// selectPrevious()

	public void selectNext() 
	{
		try {
			if (modeCombo.getSelectedIndex() == 0) {
				if (primaryModel.bins.size() < 1) { return; }
				if (selectedRow >= (primaryModel.bins.size() - 1)) { return; }
				selectedRow++;
				table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
				getListeners().broadcast(this, null);
				return;
			}	// if
			if (secondaryModel.bins.size() < 1) { return; }
			if (selectedRow >= (secondaryModel.bins.size() - 1)) { return; }
			selectedRow++;
			table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
			getListeners().broadcast(this, null);
		}	// try
		catch (Exception e) { 	ExceptionMonitor.add(e); }
	}	// selectNext()

	@Override public void itemStateChanged(ItemEvent e)
	{
		try {
			try {
				if (e.getSource() != modeCombo) { return; }
				if (modeCombo.getSelectedIndex() == 0) {
					rangeLabel.setText(Integer.toString(indexA));
					table.setModel(primaryModel);
				}	// if
				else {
					rangeLabel.setText(Integer.toString(indexB));
					table.setModel(secondaryModel);
				}	// else
			}	// try
			catch (Exception e2) {
				throw wrapException(e2);
			}
			listeners.broadcast(this, null);
		}	// try
		catch (Exception e3) { 	ExceptionMonitor.add(e3); }
	}	// itemStateChanged()

	@Override public void actionPerformed(ActionEvent e) 
	{
		try {
			try {
				if (e.getSource() == runButton) { runScan(); }
			}	// try
			catch (Exception e2) {
				throw wrapException(e2);
			}
			try {
				if (e.getSource() == prevButton) {
					if (modeCombo.getSelectedIndex() == 0) {
						setIndices(indexA-1, indexB, true);
					}	// if
					else {
						setIndices(indexA, indexB-1, true);
					}	// else
					return;
				}	// if
			}	// try
			catch (Exception e3) {
				throw wrapException(e3);
			}
			try {
				if (e.getSource() != nextButton) { return; }
				if (modeCombo.getSelectedIndex() == 0) {
					setIndices(indexA+1, indexB, true);
				}	// if
				else {
					setIndices(indexA, indexB+1, true);
				}	// else
			}	// try
			catch (Exception e4) {
				throw wrapException(e4);
			}
			
		}	// try
		catch (Exception e5) { 	ExceptionMonitor.add(e5); }
	}	// actionPerformed()

	public void handleGenericObjectListener(Object source, Object arg)
	{
		try {
			if (source != null) { return; }
		}	// try
		catch (Exception e) { 	ExceptionMonitor.add(e); }

	}	// handleGenericObjectListener()

	@Override public void valueChanged(ListSelectionEvent e) 
	{
		try {
			if (e.getSource() != table.getSelectionModel()) { return; }
			if (!updating) {
				selectedRow = table.getSelectedRow();
				listeners.broadcast(this, null);
			}	// if
		}	// try
		catch (Exception e2) { 	ExceptionMonitor.add(e2); }
	}	// valueChanged()

	protected void loadTraceIndices(Ensemble ea, HistogramBin bin)
	{
		try {
			// Get the current trace values
			if (bin.count<1) { return; }
			try {
				if (traceValues.length<bin.count) {
					traceValues = new long[bin.count+100];
				}	// if
				for (int i=0; i<bin.count; i++) {
					traceValues[i] = bin.values.getInt(i);
				}	// for
			}	// try
			catch (Exception e) {
				throw wrapException(e);
			}
			try {
				if (SharedApplicationData.singleton().appFrame() != null) {
					SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}	// if
			}	// try
			catch (Exception e2) {
				e2.printStackTrace();
			}
			// Load the selected trace(s)
			RefractionModel rm = RefractionModel.getInstance();
			rm.ensemble_Indices(ea, traceValues, bin.count, true);
			try {
				if (SharedApplicationData.singleton().appFrame() != null) {
					SharedApplicationData.singleton().appFrame().setCursor(Cursor.getDefaultCursor());
				}	// if
			}	// try
			catch (Exception e3) {
				e3.printStackTrace();
			}
			return;
		}	// try
		catch (Exception e4) { 	ExceptionMonitor.add(e4); }

	}	// loadTraceIndices()

	private static Exception wrapException(Exception e) {
		return e;
	}	// wrapException()

	protected GenericObjectListener listeners = new GenericObjectListener();
	protected JComboBox<String> modeCombo = new JComboBox<String>();
	protected JLabel rangeLabel = new JLabel(labels[7], JLabel.CENTER);
	protected JButton prevButton = new JButton(labels[5]);
	protected JButton nextButton = new JButton(labels[14]);
	protected JTable table = new JTable();
	protected JTextField widthField = new JTextField(labels[8]);
	protected JTextField marginField = new JTextField(labels[12]);
	protected JButton runButton = new JButton(labels[0]);
	protected JProgressBar progressBar = new JProgressBar();
	protected JCheckBox autoCheck = new JCheckBox(labels[15]);
	protected AzimuthElevationWidget plot;
	protected int indexA = -9999;
	protected int indexB = -9999;
	protected int selectedRow = 0;
	protected BinTableModel primaryModel = new BinTableModel();
	protected BinTableModel secondaryModel = new BinTableModel();
	protected long[] traceValues = new long[200];
	protected boolean updating = false;

	private static final String[] labels;
	static {
		String[] decoded = new String[16];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000f';
		int pos = -1;
		outer: while (true) {
			int key = 7;
			pos++;
			String chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String text = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = text;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = text;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0004';
								pos = -1;
								break;
						}
						key = 110;
						pos++;
						chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
						stage = 0;
						break;
					}
					char original = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 51;
							break;
						case 1:
							mask = 84;
							break;
						case 2:
							mask = 121;
							break;
						case 3:
							mask = 75;
							break;
						case 4:
							mask = 17;
							break;
						case 5:
							mask = 18;
							break;
						default:
							mask = 119;
							break;
					}
					chars[index] = (char) (original ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
