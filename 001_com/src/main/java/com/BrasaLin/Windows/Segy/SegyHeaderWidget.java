package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class SegyHeaderWidget extends LinearLayoutWidget
implements GenericObjectListener.Listener, ActionListener, ItemListener, ChangeListener {

	public GenericObjectListener getListener() {
		return listener;
	}

	protected Segy segy;
	protected boolean updating = true;
	protected TableScrollPane binaryHeaderView = new TableScrollPane();
	protected TableScrollPane ensembleView = new TableScrollPane();
	
	
	protected JTextField traceField = new JTextField("");
	protected JSlider traceSlider = new JSlider();
	protected JComboBox <String> formatCombo = new JComboBox <> ();
	protected TraceHeaderTableModel headerModel = new TraceHeaderTableModel();
	protected GenericObjectListener listener = new GenericObjectListener();
	protected Ensemble ensemble = new Ensemble();
	
	public SegyHeaderWidget(Segy segyFile) {
		super(Direction.Vertical, 3, null);
		try {
			segy = segyFile;
			segy.getListenerController().addListener(this);
			
			//
			// combo box & trace box in top row
			//
			LinearLayoutWidget topRow = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			topRow.addComponent(formatCombo,0);
			formatCombo.addItem(labels[41]);
			formatCombo.addItem(labels[59]);
			formatCombo.addItem(labels[38]);
			formatCombo.addItem(labels[48]);
			formatCombo.setSelectedIndex(0);
			formatCombo.addItemListener(this);
			
			// Start with 32-bit ints.
			headerModel.setDataType(DataType.Int);
			
			traceField.setMinimumSize(new Dimension(100,13));
			traceField.addActionListener(this);
			topRow.addComponent(traceField,2);
			
			topRow.addComponent(traceSlider,10);
			traceSlider.addChangeListener(this);

			JTabbedPane tabs = new JTabbedPane();
			
			//
			// Info text
			//
			String header = buildInfoText();
			if(header.length() > 10) {
				JEditorPane editor = new JEditorPane();
				editor.setContentType(labels[58]);
				editor.setEditable(false);
				editor.setText(header);
				tabs.addTab(labels[5],new JScrollPane(editor));
			}
			
			//
			// Trace header table with selectable data format.
			//
			tabs.addTab(labels[65],binaryHeaderView);
			
			//
			// Trace samples.
			//
			tabs.addTab(labels[45],ensembleView);
			
			addComponent(tabs,10);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected String formatLabel(String dataType,String bytes,String description) {
		try {
			return labels[3]+dataType+labels[13]+bytes+labels[55]+description+labels[18];
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}

	
	protected String buildInfoText() {
		try {
			String header = labels[60];
			header += labels[33];
			header += labels[54];
			header += labels[37];
			header += labels[25];
			header += labels[50];
			header += labels[2];
			header += labels[47];
			header += labels[35];
			header += labels[23];
			header += labels[1];
			header += labels[39];
			header += labels[6];
			header += labels[21];
			header += labels[57];
			header += labels[15];
			header += labels[36];

			//
			// One entry per header field.
			//
			header += formatLabel(labels[53],labels[24],labels[42]);
			header += formatLabel(labels[46],labels[4],labels[19]);
			header += formatLabel(labels[32],labels[49],labels[7]);
			header += formatLabel(labels[32],labels[22],labels[7]);
			header += formatLabel(labels[32],labels[17],labels[7]);
			header += formatLabel(labels[32],labels[8],labels[0]);
			header += formatLabel(labels[32],labels[56],labels[40]);
			header += formatLabel(labels[32],labels[43],labels[12]);
			header += formatLabel(labels[32],labels[51],labels[66]);
			header += formatLabel(labels[62],labels[34],labels[7]);
			header += formatLabel(labels[31],labels[52],labels[7]);
			header += formatLabel(labels[31],labels[61],labels[7]);
			header += formatLabel(labels[31],labels[9],labels[7]);
			header += formatLabel(labels[31],labels[63],labels[29]);
			header += formatLabel(labels[31],labels[10],labels[27]);
			header += formatLabel(labels[31],labels[26],labels[14]);
			header += formatLabel(labels[31],labels[20],labels[16]);
			header += formatLabel(labels[31],labels[64],labels[30]);

			header += labels[44];
			header += labels[28];
			header += labels[11];
			return header;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}

	
	public byte[] getBinaryHeader() {return headerModel.getHeaderBytes();}
	public int getTraceIndex() {
		try {
			return Integer.parseInt(traceField.getText()) - 1;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}
	
	protected void refreshData() {
		try {
			binaryHeaderView.getTable().setModel(new DefaultTableModel());
			if(!segy.isFileOK())
				return;
			int firstTraceUI = Integer.parseInt(traceField.getText()) - 1;
			int bytesPerTrace = segy.bytesPerTrace();
			headerModel.loadTraces(segy.fileName(), firstTraceUI, segy.binaryHeader().byteOrder, bytesPerTrace);
			binaryHeaderView.getTable().setModel(headerModel);
			
			// Try ensemble
			try {
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, firstTraceUI, 10,true,true);
				ensembleView.getTable().setModel(new EnsembleTableModel(firstTraceUI,ensemble));
			}
			catch(Exception e) {
				; // Do nothing.
			}
			listener.broadcast(this, null);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		try {
			if(updating)
				return;
			updating = true;
			traceField.setText(Integer.toString(traceSlider.getValue()+1));
			refreshData();
			updating = false;
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try {
			if(updating)
				return;
			
			// change data type
			try{
				if(formatCombo.getSelectedIndex() == 0)
					headerModel.setDataType(DataType.Int);
			}catch(Exception e){throw e;}
			try{
				if(formatCombo.getSelectedIndex() == 1)
					headerModel.setDataType(DataType.Short);
			}catch(Exception e){throw e;}
			try{
				if(formatCombo.getSelectedIndex() == 2)
					headerModel.setDataType(DataType.Float);
			}catch(Exception e){throw e;}
			try{
				if(formatCombo.getSelectedIndex() == 3)
					headerModel.setDataType(DataType.FloatIBM);
			}catch(Exception e){throw e;}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			if(updating)
				return;
			updating = true;
			int UItrace = Integer.parseInt(traceField.getText()) - 1;
			UItrace = Math.max(UItrace, 0);
			traceSlider.setValue(UItrace);
			refreshData();
			updating = false;		
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object arg) {
		try {
			if(source != segy)
				return;
			updating = true;
			formatCombo.setEnabled(segy.isFileOK());
			traceSlider.setEnabled(segy.isFileOK());
			traceField.setEnabled(segy.isFileOK());
			if(! segy.isFileOK())
				return;
			int traceCount = (int)segy.traceCount();
			if(traceSlider.getValue() > traceCount - 8) {
				int value = traceCount - 8;
				value = Math.max(value, 0);
				traceSlider.setValue(value);
				// The text field counts traces from 1.
				traceField.setText(Integer.toString(value + 1));
			}
			traceSlider.setMaximum(traceCount - 8);
			refreshData();
			updating = false;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public class EnsembleTableModel extends AbstractTableModel {
		
		protected Ensemble ensemble;
		protected int startTrace;
		private static final String[] texts;

		// Decodes the string table.
		static {
			String[] decoded = new String[2];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String encoded = "";
			char chunkLength = '\u0005';
			int[] mask = {30, 32, 46, 81, 10, 6, 118};
			int pos = 0;
			while(true) {
				char[] chars = (pos + chunkLength <= encoded.length() ? encoded.substring(pos, pos + chunkLength) : "").toCharArray();
				for(int k = 0; k < chars.length; k++)
					chars[k] = (char)(chars[k] ^ (53 ^ mask[k % 7]));
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if(pos >= encoded.length())
					break;
				chunkLength = encoded.charAt(pos);
				pos++;
			}
			texts = decoded;
		}

		public EnsembleTableModel(int firstTraceUI,Ensemble source) {
			ensemble = source;
			startTrace = firstTraceUI;
		}
	
		@Override
		public String getColumnName(int i) {
			try {
				if(i < 1)
					return " ";
				return Integer.toString(i + startTrace);
			}
			catch(Exception e) {
				ExceptionMonitor.add(e);
				return texts[0];
			}
		}

		@Override
		public int getRowCount() {
			try {
				if(ensemble == null)
					return 0;
				if(ensemble.traceCount() < 1)
					return 0;
				return ensemble.trace(0).data().length();
				
			}
			catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public int getColumnCount() {
			try {
				if(ensemble == null)
					return 0;
				if(ensemble.traceCount() < 1)
					return 0;
				return 1 + ensemble.traceCount(); // leave space for row indices.
			}
			catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int colIndex) {
			try {
				if(ensemble == null)
					return texts[1];
				if(ensemble.traceCount() < 1)
					return texts[0];
				if(colIndex < 1)  // space to show row index.
					return Integer.toString(rowIndex);
				return ensemble.trace(colIndex - 1).data().getStringValue(rowIndex);
			}
			catch(Exception e) {
				ExceptionMonitor.add(e);
				return texts[0];
			}
		}
		
	}

	public class TraceHeaderTableModel extends AbstractTableModel {
		
		/** Column names, one per loaded trace. **/
		protected ArrayList <String> headerNames = new ArrayList <> ();
		protected ArrayList <ByteBuffer> traceBuffers = new ArrayList <> ();
		protected DataType dataType;
		protected int traceCount;
		protected byte[] binaryBuffer;
		protected byte[] binaryHeader;
		protected ArrayList <String> rangeLabels;
		protected ArrayList <String> positionLabels;
		private static final String[] headerTexts;

		// Decodes the string table, stored in two parts.
		static {
			String[] decoded = new String[8];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String encoded = "";
			char chunkLength = '\u0007';
			int key = 102;
			int[] mask = {113, 91, 17, 127, 27, 103, 81};
			boolean lastPart = false;
			int pos = 0;
			while(true) {
				char[] chars = (pos + chunkLength <= encoded.length() ? encoded.substring(pos, pos + chunkLength) : "").toCharArray();
				for(int k = 0; k < chars.length; k++)
					chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if(pos < encoded.length()) {
					chunkLength = encoded.charAt(pos);
					pos++;
					continue;
				}
				if(lastPart)
					break;
				lastPart = true;
				encoded = "";
				chunkLength = '\u000b';
				key = 81;
				pos = 0;
			}
			headerTexts = decoded;
		}
		
		public TraceHeaderTableModel() {
			dataType = DataType.Int;
			traceCount = 0;
			binaryBuffer = new byte[240];
			binaryHeader = new byte[240];
			rangeLabels = new ArrayList <> ();
			positionLabels = new ArrayList <> ();
			try {
				for(int i = 0; i < 10; i++) {
					headerNames.add(headerTexts[3]);
					traceBuffers.add(ByteBuffer.allocate(240));
				}
				for(int i = 1; i <= 240; i++) {
					rangeLabels.add(String.format(headerTexts[1], i,i+1));
					positionLabels.add(String.format(headerTexts[0], i,i+3));
				}
			}
			catch(Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public void resetColumns() {
			try {
				traceCount = 0;
				fireTableStructureChanged();
			}
			catch(Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public void setDataType(DataType dataType) {
			try {
				this.dataType = dataType;
				fireTableStructureChanged();
			}
			catch(Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		public void loadTraces(String segyFileName,int firstTraceUI,ByteOrder byteOrder,int bytesPerTrace) {
			// segyFileName: name of Segy file.
			// firstTraceUI: zero-based index of the first of up to 10 traces to load.
			//				 Column names count from 1.
			try {
				traceCount = 0;
				RandomAccessFile randomAccess = new RandomAccessFile(segyFileName,"");
				if(randomAccess.length() < 3600L) {
					randomAccess.close();
					return;
				}
				final long fileLength = randomAccess.length();

				for(int traceIndex = firstTraceUI; traceIndex < firstTraceUI + 10; traceIndex++) {
					final long position = 3600L + (long)traceIndex * bytesPerTrace;
					if(position < 3600L || position >= fileLength)
						continue;
					randomAccess.seek(position);
					if(randomAccess.read(binaryBuffer,0,240) != 240)
						continue;
					ByteBuffer myBuffer = traceBuffers.get(traceCount);
					myBuffer.rewind();
					myBuffer.put(binaryBuffer);
					myBuffer.order(byteOrder);
					headerNames.set(traceCount, Integer.toString(traceIndex + 1));
					if(traceCount == 0)
						System.arraycopy(binaryBuffer, 0, binaryHeader, 0, 240);
					traceCount++;
				}
				randomAccess.close();
				fireTableStructureChanged();
			}
			catch(Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public byte[] getHeaderBytes() {return binaryHeader;}

		@Override public String getColumnName(int i) {
			try {
				if(i == 0)
					return headerTexts[5];
				return headerNames.get(i-1);
			}
			catch(Exception e) {
				ExceptionMonitor.add(e);
				return headerTexts[7];
			}
		}
		@Override public int getRowCount() {return dataType == DataType.Short ? 239 : 237;}
		@Override public int getColumnCount() {return 1 + traceCount;}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try{
				if(columnIndex == 0) {
					if(dataType == DataType.Short)
						return rangeLabels.get(rowIndex);
					return positionLabels.get(rowIndex);
				}
					
				int traceIndex = columnIndex - 1;
				if(traceIndex < 0 || traceIndex >= traceCount)
					return headerTexts[6];
									
				ByteBuffer buff = traceBuffers.get(traceIndex);
				if(dataType == DataType.Short)
					return Integer.toString(buff.getShort(rowIndex));
				if(dataType == DataType.Int)
					return Integer.toString(buff.getInt(rowIndex));
				if(dataType == DataType.Float)
					return Float.toString(buff.getFloat(rowIndex));
				if(dataType == DataType.Long)
					return Long.toString(buff.getLong(rowIndex));
				if(dataType == DataType.FloatIBM) {
					float num = Tools_ByteArray.extractFloatUsingIBM(buff.array(), rowIndex);
					return Float.toString(num);
				}
	
				return headerTexts[2];
			}
			catch(Exception e) {
				ExceptionMonitor.add(e);
				return headerTexts[4];
			}
		}
	}

	private static final String[] labels;

	// Decodes the string table, stored in two parts.
	static {
		String[] decoded = new String[67];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		char chunkLength = '\u001c';
		int key = 122;
		int[] mask = {44, 31, 122, 103, 97, 114, 53};
		boolean lastPart = false;
		int pos = 0;
		while(true) {
			char[] chars = (pos + chunkLength <= encoded.length() ? encoded.substring(pos, pos + chunkLength) : "").toCharArray();
			for(int k = 0; k < chars.length; k++)
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < encoded.length()) {
				chunkLength = encoded.charAt(pos);
				pos++;
				continue;
			}
			if(lastPart)
				break;
			lastPart = true;
			encoded = "";
			chunkLength = '\u0011';
			key = 86;
			pos = 0;
		}
		labels = decoded;
	}
}
