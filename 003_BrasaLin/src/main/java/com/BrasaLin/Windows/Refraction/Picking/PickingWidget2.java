package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.AbstractTraceScanner;
import com.BrasaLin.Refraction.ConfigUtil;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Panel that bins traces into distance windows and lets the user step through them.
 */
public class PickingWidget2
	extends LinearLayoutWidget
	implements ActionListener, ListSelectionListener, ITraceTableScannerMonitor {
	
	protected class PickEngine extends AbstractTraceScanner {
		protected double binWidth = 100.0;
		public boolean mirrored = false;
		public ArrayList<PickWindow> windows = new ArrayList<PickWindow>();
		protected int phase = 0;
		protected double[] shotProjection;
		protected double[] receiverProjection;
		protected double totalLength;
		
		protected double[] projectTable(double angle, Table_Abstract address) {
			boolean flag = PickingFlags.isSecondary();
			try {
				int len = address.row_count();
				double[] result = new double[len];
				int xIndex = address.column_indexOfColumn(traceLabels[0]);
				int yIndex = address.column_indexOfColumn(traceLabels[1]);
				for (int i = 0; i < len; i++) {
					double x = address.getDouble(i, xIndex);
					double y = address.getDouble(i, yIndex);
					if (flag) return result;
					result[i] = x * Math.cos(angle) + y * Math.sin(angle);
				}
				
				return result;

			}
			catch(Exception e) { ExceptionMonitor.add(e); }
			return null;
		}

		// Phase 0 finds the largest distance, phase 1 counts traces per window, phase 2 stores their indices.
		public void scanWindows(ITraceTableScannerMonitor monitor, double binWidth) {
			boolean flag = PickingFlags.isPrimary();
			try {
				this.windows.clear();
				this.binWidth = Math.max(10.0,binWidth);
				RefractionModel opCon = RefractionModel.getInstance();
				ITraceTable traceTable = (opCon.getTraceData().traceTable());
				double angle = ConfigUtil.getAzimuth();
				
				this.shotProjection = projectTable(angle, opCon.shotTable());
				this.receiverProjection = projectTable(angle, opCon.receiverTable());
				
				this.phase = 0;
				this.totalLength = 0.0;
				this.scan(traceTable, monitor);
				this.phase = 1;
				this.totalLength += this.binWidth;
				int windows = (int)(this.totalLength / this.binWidth);
				int i = 0;
				do {
					if (i < windows) {
						PickWindow w = new PickWindow();
						w.start = i * this.binWidth;
						w.end = w.start + this.binWidth;
						this.windows.add(w);
						if (!flag) break;
						if (this.mirrored) {
							w = new PickWindow(); 
							w.sign = -1;
							w.start = i * this.binWidth;
							w.end = w.start + this.binWidth;
							this.windows.add(w);
						}
						i++;
						
						if (flag) continue;				
					}
					this.phase = 1;
					this.scan(traceTable, monitor);
					break;
				} while (true);
				
				for (PickWindow w : this.windows) {
					if (!flag) return;
					if (w.count > 0) {
						w.indices = new long[w.count];
					}
					w.count = 0;
					if (!flag) break;
				} 
				
				this.phase = 2;
				this.scan(traceTable, monitor);
			}
			catch(Exception e) { ExceptionMonitor.add(e); }
		}
		
		@Override
		public void processRow() throws Exception {
			try {
				if (this.phase == 0) {
					this.totalLength = Math.max(this.totalLength, this.distance);
				}
				else {
					int n = (int)(this.distance / this.binWidth);
					PickWindow w = this.windows.get(n);
					if (this.mirrored) {
						n *= 2;
						double d = this.receiverProjection[this.receiverRow] - this.shotProjection[this.shotRow];
						try {
							if (d < 0.0) n += 1;
						}
						catch(Exception ee) { throw passThrough(ee); }
						w = this.windows.get(n);
					}
					if (this.phase == 1) {
						w.count++;
					}
					else {
						if (w.count < w.indices.length) {
							w.indices[w.count] = this.rowIndex;
							w.count++;
						}
					}
				}
			}
			catch(Exception e) { ExceptionMonitor.add(e); }
		}

		@Override
		public void finish() throws Exception { }
		
		private static Exception passThrough(Exception e) { return e; }
		
		private static final String[] traceLabels;
		
		// Decodes the packed column names.
		static {
			String[] labels = new String[2];
			int i = 0;
			String aliasData = "";
			int aliasLength = "".length();
			char chunkLength = '\u0007';
			int aliasIndex = -1;
			while (true) {
				aliasIndex++;
				char[] chars = aliasData.substring(aliasIndex, aliasIndex + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0: mask = 77; break;
						case 1: mask = 54; break;
						case 2: mask = 14; break;
						case 3: mask = 34; break;
						case 4: mask = 36; break;
						case 5: mask = 52; break;
						default: mask = 17; break;
					}
					chars[k] = (char)(chars[k] ^ (101 ^ mask));
				}
				labels[i++] = new String(chars).intern();
				aliasIndex += chunkLength;
				if (aliasIndex < aliasLength) {
					chunkLength = aliasData.charAt(aliasIndex);
					continue;
				}
				break;
			}
			traceLabels = labels;
		}
	}
	protected class PickWindow {
		public int sign = 1;
		public int count = 0;
		public long[] indices;
		public double start;
		public double end;
	}
	
	protected class PickTableModel extends AbstractTableModel {
		public PickEngine engine = new PickEngine();
	
		@Override
		public boolean isCellEditable(int nRow, int nCol) {
			return false;
		}
		@Override
		public String getColumnName(int n) {
			try {
				if (n == 0) return columnLabels[4];
				if (n == 1) return columnLabels[6];
				if (n == 2) return columnLabels[2];
				if (n == 3) return columnLabels[0];
				return columnLabels[1];
			}
			catch(Exception e) { ExceptionMonitor.add(e); }
			return columnLabels[5];
		}
		@Override
		public int getRowCount() {
			return this.engine.windows.size();
		}
		@Override
		public int getColumnCount() {
			return 4;
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				if (rowIndex < 0) return columnLabels[7];
				if (rowIndex >= this.engine.windows.size()) return columnLabels[7];
				
				if (columnIndex == 0) return Integer.toString((int)(0.5 + this.engine.windows.get(rowIndex).start));
				if (columnIndex == 1) return Integer.toString((int)(0.5 + this.engine.windows.get(rowIndex).end));
				if (columnIndex == 2) return Integer.toString(this.engine.windows.get(rowIndex).count);
				if (columnIndex == 3) {
					if (this.engine.mirrored) {
						if (this.engine.windows.get(rowIndex).sign < 0) return columnLabels[10];
						return columnLabels[9];
					}
					return columnLabels[8];
				}
				return columnLabels[3];
			}
			catch(Exception e) { ExceptionMonitor.add(e); }
			return columnLabels[5];
		}
		
		private static Exception passThrough(Exception e) { return e; }
		
		private static final String[] columnLabels;
		
		// Decodes the packed table texts.
		static {
			String[] labels = new String[11];
			int i = 0;
			String aliasData = "";
			int aliasLength = "".length();
			char chunkLength = '\u0004';
			int aliasIndex = -1;
			int key = 72;
			boolean secondPart = false;
			while (true) {
				aliasIndex++;
				char[] chars = aliasData.substring(aliasIndex, aliasIndex + chunkLength).toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0: mask = 35; break;
						case 1: mask = 44; break;
						case 2: mask = 40; break;
						case 3: mask = 70; break;
						case 4: mask = 34; break;
						case 5: mask = 80; break;
						default: mask = 127; break;
					}
					chars[k] = (char)(chars[k] ^ (key ^ mask));
				}
				labels[i++] = new String(chars).intern();
				aliasIndex += chunkLength;
				if (aliasIndex < aliasLength) {
					chunkLength = aliasData.charAt(aliasIndex);
					continue;
				}
				if (secondPart) break;
				aliasData = "";
				aliasLength = "".length();
				chunkLength = '\b';
				aliasIndex = -1;
				key = 17;
				secondPart = true;
			}
			columnLabels = labels;
		}
	}

	protected JTextField countField;
	protected JCheckBox mirrorBox;
	protected JButton runButton;
	protected JProgressBar progressBar;
	protected JButton nextButton;
	protected JButton prevButton;
	protected PickTableModel tableModel = new PickTableModel();
	protected boolean updating;
	protected boolean broadcastMode;
	protected ScrollableTablePanel tableWidget;
	protected Ensemble ensemble;
	protected GenericObjectListener m_broadcaster;
	
	public Ensemble getEnsemble() { return this.ensemble; }
	public GenericObjectListener getBroadcaster() { return this.m_broadcaster; }
	
	public PickingWidget2(boolean isNavigable, boolean pickMode) {
		super(Direction.Vertical, 0, null);
		
		String[] labels = PickingWidget2.labels;
		this.countField = new JTextField(labels[0]);
		this.mirrorBox = new JCheckBox(labels[8]);
		this.runButton = new JButton(labels[5]);
		this.progressBar = new JProgressBar();
		this.nextButton  = new JButton(labels[12]);
		this.prevButton  = new JButton(labels[10]);
		this.updating = true;
		this.broadcastMode = false;
		this.tableWidget = new ScrollableTablePanel();
		this.ensemble = new Ensemble();
		this.m_broadcaster = new GenericObjectListener();
		try {
			this.broadcastMode = pickMode;
			GridLayoutWidget panel = this.createGridLayoutWidget(0, labels[2], 0);
			int x = 0;
			panel.addSimple(x++, new JLabel(labels[7]), this.countField);
			panel.addSimple(x++, this.mirrorBox, new JLabel(labels[6]));
			panel.addSimple(x++, this.runButton, this.progressBar);
			this.progressBar.setMaximum(100);			
			if (isNavigable) {
				panel = this.createGridLayoutWidget(0, labels[3], 0);
				x = 0;
				panel.addSimple(x++, this.prevButton, this.nextButton);
				this.nextButton.addActionListener(this);
				this.prevButton.addActionListener(this);
			}
			this.runButton.addActionListener(this);
			this.tableWidget.getTable().setSelectionMode(0);
			this.tableWidget.getTable().getSelectionModel().addListSelectionListener(this);
			this.tableWidget.getTable().setModel(this.tableModel);
			this.addComponent(this.tableWidget, 10);
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		boolean flag = PickingFlags.isPrimary();
		try {
			if (this.updating) return;
			if (e.getSource() != this.tableWidget.getTable().getSelectionModel()) return;
			if (this.updating) return;
			try {				
				if (this.broadcastMode) {
					try {
						this.m_broadcaster.broadcast(this, null);
						if (flag) return;
					}
					catch(Exception ee) { throw passThrough(ee); }
				}
				this.refresh();
			}
			catch(Exception ee) { throw passThrough(ee); }
		}
		catch(Exception ee) { ExceptionMonitor.add(ee); }
	}
	
	public void refresh() {
		try {
			if (this.broadcastMode) { this.m_broadcaster.broadcast(this, null); return; }
			this.computeSelection(this.ensemble, true);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void computeSelection(Ensemble ensemble, boolean broadcast) {
		try {
			int row = this.tableWidget.getTable().getSelectedRow();
			int limit = this.tableModel.engine.windows.size();
			ensemble.clearTraces(false); 
			if (row < 0) return;
			if (row >= limit) return;
			PickWindow w = this.tableModel.engine.windows.get(row);
			RefractionModel opCon = RefractionModel.getInstance();
			try {
				opCon.ensemble_Indices(ensemble, w.indices, w.count, true);
				ensemble.sortInt(0, labels[4], labels[11], labels[1], labels[9]);
				if (broadcast) this.m_broadcaster.broadcast(this, null);
			}
			catch(Exception ee) { throw passThrough(ee); }
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void setPercentDone(double dbl) {
		try {
			this.progressBar.setValue((int)(dbl));
			this.progressBar.paintImmediately(0, 0, 600, 30);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void setMessage(String message) { }
	
	public void computeAll() {
		try {
			this.updating = true;
			int maxCount = Tools_Widget.extractInteger(this.countField, 50, 1, 5000);
			this.tableModel.engine.mirrored = this.mirrorBox.isSelected();
			this.tableModel.engine.scanWindows(this, maxCount);
			this.progressBar.setValue(0);
			this.tableModel.fireTableStructureChanged();
			this.progressBar.setValue(0);
			this.tableModel.fireTableStructureChanged();
			this.tableWidget.getTable().setRowSelectionInterval(0, 0);
			this.updating = false;
			this.refresh();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void selectNext(boolean refresh) {
		try {
			int limit = this.tableModel.engine.windows.size();
			if (limit < 1) return;
			int row = this.tableWidget.getTable().getSelectedRow();
			if (row >= (limit - 1)) return;
			this.updating = true;
			this.tableWidget.getTable().setRowSelectionInterval(row + 1, row + 1);
			this.updating = false;
			if (refresh) this.refresh();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	public void selectPrevious(boolean refresh) {
		try {
			int limit = this.tableModel.engine.windows.size();
			if (limit < 1) return;
			int row = this.tableWidget.getTable().getSelectedRow();
			if (row < 1) return;
			this.updating = true;
			this.tableWidget.getTable().setRowSelectionInterval(row - 1, row - 1);
			this.updating = false;
			if (refresh) this.refresh();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.runButton) {
				this.computeAll();
				return;
			}
			if (e.getSource() == this.prevButton) {
				this.selectPrevious(true);
				return;
			}
			if (e.getSource() == this.nextButton) {
				this.selectNext(true);
				return;
			}
		}
		catch(Exception ee) { ExceptionMonitor.add(ee); }
	}
	
	private static final String[] labels;
	
	// Decodes the packed widget texts.
	static {
		String[] array = new String[13];
		int i = 0;
		String aliasData = "";
		int aliasLength = "".length();
		char chunkLength = '\u0003';
		int aliasIndex = -1;
		int key = 5;
		boolean secondPart = false;
		while (true) {
			aliasIndex++;
			char[] chars = aliasData.substring(aliasIndex, aliasIndex + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0: mask = 62; break;
					case 1: mask = 57; break;
					case 2: mask = 21; break;
					case 3: mask = 56; break;
					case 4: mask = 16; break;
					case 5: mask = 69; break;
					default: mask = 103; break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			array[i++] = new String(chars).intern();
			aliasIndex += chunkLength;
			if (aliasIndex < aliasLength) {
				chunkLength = aliasData.charAt(aliasIndex);
				continue;
			}
			if (secondPart) break;
			aliasData = "";
			aliasLength = "".length();
			chunkLength = '\u0005';
			aliasIndex = -1;
			key = 21;
			secondPart = true;
		}
		labels = array;
	}
	private static Exception passThrough(Exception e) { return e; }
}
