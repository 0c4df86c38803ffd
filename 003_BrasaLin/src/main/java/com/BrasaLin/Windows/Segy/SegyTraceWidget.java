package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;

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

public class SegyTraceWidget extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener, ItemListener, ChangeListener {

	public GenericObjectListener getBroadcaster() {
		return broadcaster;
	}

	protected Segy segy;

	protected boolean updating = true;
	protected ScrollableTablePanel headerTable = new ScrollableTablePanel();
	protected ScrollableTablePanel traceTable = new ScrollableTablePanel();
	
	protected JTextField traceNumberField = new JTextField("");
	protected JSlider traceSlider = new JSlider();
	protected JComboBox<String> formatCombo = new JComboBox<String>();
	protected BinaryHeaderTableModel headerModel = new BinaryHeaderTableModel();
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	
	protected Ensemble ensemble = new Ensemble();

	public SegyTraceWidget(Segy segy) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try {
			
			this.segy = segy;
			
			this.segy.getListenerController().addListener(this);
			
			LinearLayoutWidget topLayout = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			
			topLayout.addComponent(formatCombo, 0);
			formatCombo.addItem(   (strings[ 50]));
			formatCombo.addItem(   (strings[ 37]));
			formatCombo.addItem(	(strings[ 66]));
			formatCombo.addItem(   (strings[ 51]));
			formatCombo.setSelectedIndex(0);
			formatCombo.addItemListener(this);
			
			headerModel.setDataType(DataType.Int);
			
			traceNumberField.setMinimumSize(new Dimension(100, 13));
			traceNumberField.addActionListener(this);
			topLayout.addComponent(traceNumberField, 2);
			
			topLayout.addComponent(traceSlider, 10);
			traceSlider.addChangeListener(this);
			
			JTabbedPane tabPanel = new JTabbedPane();
			String helpText = getHelpText();
			if(helpText.length() > 10) {
				JEditorPane editor = new JEditorPane();
				editor.setContentType( (strings[ 44]));
				editor.setEditable(false);
				editor.setText(helpText);
				tabPanel.addTab( (strings[ 28]), new JScrollPane(editor));
			}
			tabPanel.addTab( (strings[ 55]), headerTable);
			tabPanel.addTab( (strings[ 59]), traceTable);
			addComponent(tabPanel, 10);
			
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected String formatEntry(String program, String offset, String type) {
		try {
			return 
			( strings[ 22])
			+ (program)
			+ ( strings[ 31])
			+ (offset)
			+ ( strings[ 39])
			+ (type)
			+ ( strings[ 18]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}
	
	protected String getHelpText() {
		try {
			String output = "";
			output += ( strings[ 11]);
			output += ( strings[ 21]);
			output += ( strings[ 25]);
			output += ( strings[ 54]);
			output += ( strings[ 13]);
			output += ( strings[ 6]);
			output += ( strings[ 57]);
			output += ( strings[ 60]);
			output += ( strings[ 40]);
			output += ( strings[ 41]);
			output += ( strings[ 9]);
			output += ( strings[ 23]);
			output += ( strings[ 49]);
			output += ( strings[ 24]);
			output += ( strings[ 38]);
			output += ( strings[ 26]);
			output += ( strings[ 35]);
			
			output += formatEntry( (strings[ 61]), ( strings[ 5]), ( strings[ 63]));
			output += formatEntry( (strings[ 7]), ( strings[ 27]), ( strings[ 15]));
			
			output += formatEntry( (strings[ 29]), ( strings[ 64]), ( strings[ 1]));
			output += formatEntry( (strings[ 29]), ( strings[ 53]), ( strings[ 1]));
			output += formatEntry( (strings[ 29]), ( strings[ 42]), ( strings[ 1]));
			output += formatEntry( (strings[ 29]), ( strings[ 8]), ( strings[ 32]));
			output += formatEntry( (strings[ 29]), ( strings[ 12]), ( strings[ 36]));
			output += formatEntry( (strings[ 29]), ( strings[ 14]), ( strings[ 43]));
			output += formatEntry( (strings[ 29]), ( strings[ 10]), ( strings[ 62]));
			
			output += formatEntry( (strings[ 46]), ( strings[ 30]), ( strings[ 1]));
			output += formatEntry( (strings[ 16]), ( strings[ 4]), ( strings[ 1]));
			output += formatEntry( (strings[ 16]), ( strings[ 2]), ( strings[ 1]));
			output += formatEntry( (strings[ 16]), ( strings[ 0]), ( strings[ 1]));
			output += formatEntry( (strings[ 16]), ( strings[ 47]), ( strings[ 17]));
			output += formatEntry( (strings[ 16]), ( strings[ 48]), ( strings[ 34]));
			output += formatEntry( (strings[ 16]), ( strings[ 65]), ( strings[ 20]));
			output += formatEntry( (strings[ 16]), ( strings[ 56]), ( strings[ 52]));
			output += formatEntry( (strings[ 16]), ( strings[ 45]), ( strings[ 3]));
			
			output += ( strings[ 19]);
			output += 		( strings[ 58]);
			
			output += 		( strings[ 33]);
			return output;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}
	
	public class BinaryHeaderTableModel extends AbstractTableModel {
		
		public void reset() {
			try {
				loadedCount = 0;
				fireTableStructureChanged();
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public void setDataType(DataType dataType) {
			try {
				this.dataType = dataType;
				fireTableStructureChanged();
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public void loadTraces(String fileName, int firstTrace, ByteOrder byteOrder, int bytesPerTrace) {
			try {
				
				loadedCount = 0;
				RandomAccessFile file = new RandomAccessFile(fileName, "");
				
				if(file.length() < 3600) {
					file.close();
					return;
				}
				
				long fileLength = file.length();
				
				for(int i=firstTrace; i<firstTrace+10; i++) {
					
					long position = 3600 + (i * (long)bytesPerTrace);
					if(position < 3600 || position >= fileLength) {
						continue;
					}
					
					file.seek(position);
					int readLength = file.read(readBuffer, 0, 240);
					if(readLength != 240) {
						continue;
					}
					
					ByteBuffer buffer = traceBuffers.get(loadedCount);
					buffer.rewind();
					buffer.put(readBuffer);
					buffer.order(byteOrder);
					headerNames.set(loadedCount, Integer.toString(i+1));
					
					if(loadedCount == 0) {
						System.arraycopy(readBuffer, 0, binaryHeader, 0, 240);
					}
					
					loadedCount++;
				}
				
				file.close();
				fireTableStructureChanged();
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public byte[] getBinaryHeader() {
			return binaryHeader;
		}
		
		protected ArrayList<String> headerNames;
		protected ArrayList<ByteBuffer> traceBuffers;
		protected DataType dataType;
		protected int loadedCount;
		protected byte[] readBuffer;
		protected byte[] binaryHeader;
		
		protected ArrayList<String> shortRowLabels;
		protected ArrayList<String> rowLabels;
		
		public BinaryHeaderTableModel() {
			
			headerNames = new ArrayList<String>();
			traceBuffers = new ArrayList<ByteBuffer>();
			
			dataType = DataType.Int;
			loadedCount = 0;
			readBuffer = new byte[240];
			binaryHeader = new byte[240];
			shortRowLabels = new ArrayList<String>();
			rowLabels = new ArrayList<String>();
			
			try {
				
				for(int i=0; i<10; i++) {
					headerNames.add( (headerStrings[ 7]));
					traceBuffers.add(ByteBuffer.allocate(240));
				}
				
				for(int i=1; i<=240; i++) {
					shortRowLabels.add(String.format( (headerStrings[ 3]), i, i+1));
					rowLabels.add(String.format( (headerStrings[ 2]), i, i+3));
				}
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		@Override
		public String getColumnName(int column) {
			try {
				if(column == 0) {
					return ( headerStrings[ 0]);
				}
				else {
					return headerNames.get(column-1);
				}
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
				return ( headerStrings[ 6]);
			}
		}
		
		@Override
		public int getRowCount() {
			if(dataType == DataType.Short) {
				return 240-1;
			}
			return 240-3;
		}
		
		@Override
		public int getColumnCount() {
			return 1 + loadedCount;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				if(columnIndex == 0) {
					if(dataType == DataType.Short) {
						return shortRowLabels.get(rowIndex);
					}
					else {
						return rowLabels.get(rowIndex);
					}
				}
				else {
					
					int trace = columnIndex - 1;
					if(trace < 0 || trace >= loadedCount) {
						return ( headerStrings[ 5]);
					}
					ByteBuffer buffer = traceBuffers.get(trace);
					
					if(dataType == DataType.Short) {
						int offset = rowIndex;
						return Integer.toString(buffer.getShort(offset));
					}
					else if(dataType == DataType.Int) {
						int offset = rowIndex;
						return Integer.toString(buffer.getInt(offset));
					}
					else if(dataType == DataType.Float) {
						int offset = rowIndex;
						return Float.toString(buffer.getFloat(offset));
					}
					else if(dataType == DataType.Long) {
						int offset = rowIndex;
						return Long.toString(buffer.getLong(offset));
					}
					else if(dataType == DataType.FloatIBM) {
						int offset = rowIndex;
						float value = Tools_ByteArray.extractFloatUsingIBM(buffer.array(), offset);
						return Float.toString(value);
					}
					
					else {
						return ( headerStrings[ 4]);
					}
				}
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
				return ( headerStrings[ 1]);
			}
		}
		
		private static final String[] headerStrings;
		
		// Decodes the string table in two passes with different keys
		static {
			String[] decoded = new String[8];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char partLength = '\u0005';
			int position = -1;
			nextPart: while (true) {
				int key = 91;
				position++;
				if (position + partLength > encoded.length()) { headerStrings = decoded; break; }
				String part = encoded.substring(position, position + partLength);
				int pass = -1;
				while (true) {
					char[] chars = part.toCharArray();
					int index = 0;
					while (true) {
						if (chars.length <= index) {
							String value = new String(chars).intern();
							switch (pass) {
								case 0:
									decoded[count++] = value;
									if ((position += partLength) < encodedLength) {
										partLength = encoded.charAt(position);
										break;
									}
									headerStrings = decoded;
									break nextPart;
								default:
									decoded[count++] = value;
									if ((position += partLength) < encodedLength) {
										partLength = encoded.charAt(position);
										continue nextPart;
									}
									encoded = "";
									encodedLength = "".length();
									partLength = '\u0005';
									position = -1;
									break;
							}
							key = 99;
							position++;
							part = encoded.substring(position, position + partLength);
							pass = 0;
							break;
						}
						int mask;
						switch (index % 7) {
							case 0:
								mask = 127;
								break;
							case 1:
								mask = 28;
								break;
							case 2:
								mask = 65;
								break;
							case 3:
								mask = 10;
								break;
							case 4:
								mask = 110;
								break;
							case 5:
								mask = 122;
								break;
							default:
								mask = 94;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
						index++;
					}
				}
			}
		}
	}
	
	public class EnsembleTableModel extends AbstractTableModel {
		
		public EnsembleTableModel(int firstTraceNumber, Ensemble ensemble) {
			
			this.ensemble = ensemble;
			this.firstTraceNumber = firstTraceNumber;
		}
		
		protected Ensemble ensemble;
		protected int firstTraceNumber;
		
		@Override
		public String getColumnName(int column) {
			try {
				if(column < 1) {
					return " ";
				}
				else {
					return Integer.toString(column + firstTraceNumber);
				}
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
				return ( ensembleStrings[ 1]);
			}
		}
		
		@Override
		public int getRowCount() {
			try {
				if(ensemble == null) {
					return 0;
				}
				if(ensemble.traceCount() < 1) {
					return 0;
				}
				return ensemble.trace(0).data().length();
			}
			catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public int getColumnCount() {
			try {
				if(ensemble == null) {
					return 0;
				}
				if(ensemble.traceCount() < 1) {
					return 0;
				}
				return 1 + ensemble.traceCount();
			}
			catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				if(ensemble == null) {
					return ( ensembleStrings[ 0]);
				}
				if(ensemble.traceCount() < 1) {
					return ( ensembleStrings[ 0]);
				}
				if(columnIndex >= 1) {
					return ensemble.trace(columnIndex-1).data().getStringValue(rowIndex);
				}
				else {
					return Integer.toString(rowIndex);
				}
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
				return ( ensembleStrings[ 0]);
			}
		}
		
		private static final String[] ensembleStrings;
		
		// Decodes the string table
		static {
			String[] decoded = new String[2];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char partLength = '\u0005';
			int position = -1;
			nextPart: while (true) {
				position++;
				if (position + partLength > encoded.length()) { ensembleStrings = decoded; break; }
				char[] chars = encoded.substring(position, position + partLength).toCharArray();
				int key = 69;
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						decoded[count++] = new String(chars).intern();
						if ((position += partLength) < encodedLength) {
							partLength = encoded.charAt(position);
							break;
						}
						ensembleStrings = decoded;
						break nextPart;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 105;
							break;
						case 1:
							mask = 28;
							break;
						case 2:
							mask = 111;
							break;
						case 3:
							mask = 72;
							break;
						case 4:
							mask = 6;
							break;
						case 5:
							mask = 69;
							break;
						default:
							mask = 123;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public byte[] getHeaderBytes() {
		return headerModel.getBinaryHeader();
	}
	
	public int getTraceIndex() {
		try {
			return Integer.parseInt(traceNumberField.getText()) - 1;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	protected void refresh() {
		try {
			
			headerTable.getTable().setModel(new DefaultTableModel());
			
			if(!segy.isFileOK()) {
				return;
			}
			
			int traceIndex = Integer.parseInt(traceNumberField.getText()) - 1;
			
			int bytesPerTrace = segy.bytesPerTrace();
			headerModel.loadTraces(segy.fileName(), traceIndex, segy.binaryHeader().byteOrder, bytesPerTrace);
			headerTable.getTable().setModel(headerModel);
			
			try {
			ensemble.clearTraces(false);
			
			segy.populateEnsemble(
					ensemble,
					traceIndex,
					10,
					true, true);
			
			
			traceTable.getTable().setModel(new EnsembleTableModel(traceIndex, ensemble));
			
			}
			catch (Exception e) {
				
			}
			
			broadcaster.broadcast(this, null);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		try {
			if(updating) {
				return;
			}
			
			updating = true;
			traceNumberField.setText(Integer.toString(1 + traceSlider.getValue()));

			refresh();
			
			updating = false;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			
			if(updating) {
				return;
			}
			
			
			try {
				if(formatCombo.getSelectedIndex() == 0) {
					headerModel.setDataType(DataType.Int);
				}
			} catch (Exception e2) {
				throw asException(e2);
			}
			
			
			try {
				if(formatCombo.getSelectedIndex() == 1) {
					headerModel.setDataType(DataType.Short);
				}
			} catch (Exception e2) {
				throw asException(e2);
			}
			
			
			try {
				if(formatCombo.getSelectedIndex() == 2) {
					headerModel.setDataType(DataType.Float);
				}
			} catch (Exception e2) {
				throw asException(e2);
			}
			
			
			try {
				if(formatCombo.getSelectedIndex() == 3) {
					headerModel.setDataType(DataType.FloatIBM);
				}
			} catch (Exception e2) {
				throw asException(e2);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if(updating) {
				return;
			}
			
			updating = true;
			int traceIndex = Integer.parseInt(traceNumberField.getText()) - 1;
			traceIndex = Math.max(traceIndex, 0);
			traceSlider.setValue(traceIndex);
			
			refresh();
			
			updating = false;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object args) {
		try {
			if(sender != segy) {
				return;
			}
			
			updating = true;
			
			formatCombo.setEnabled(segy.isFileOK());
			traceSlider.setEnabled(segy.isFileOK());
			traceNumberField.setEnabled(segy.isFileOK());
			
			if(!segy.isFileOK()) {
				return;
			}
			
			int traceCount = (int)segy.traceCount();
			
			if(traceSlider.getValue() > traceCount - 8) {
				int value = traceCount - 8;
				value = Math.max(value, 0);
				traceSlider.setValue(value);
				traceNumberField.setText(Integer.toString(value));
			}
			
			traceSlider.setMaximum(traceCount - 8);
			
			refresh();
			
			updating = false;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	private static Exception asException(Exception e) {
		return e;
	}
	
	
	
	private static final String[] strings;
    
	// Decodes the string table in two passes with different keys
	static {
		String[] decoded = new String[67];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u000b';
		int position = -1;
		nextPart: while (true) {
			int key = 105;
			position++;
			if (position + partLength > encoded.length()) { strings = decoded; break; }
			String part = encoded.substring(position, position + partLength);
			int pass = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String value = new String(chars).intern();
						switch (pass) {
							case 0:
								decoded[count++] = value;
								if ((position += partLength) < encodedLength) {
									partLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break nextPart;
							default:
								decoded[count++] = value;
								if ((position += partLength) < encodedLength) {
									partLength = encoded.charAt(position);
									continue nextPart;
								}
								encoded = "";
								encodedLength = "".length();
								partLength = '\n';
								position = -1;
								break;
						}
						key = 101;
						position++;
						part = encoded.substring(position, position + partLength);
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 108;
							break;
						case 1:
							mask = 51;
							break;
						case 2:
							mask = 47;
							break;
						case 3:
							mask = 29;
							break;
						case 4:
							mask = 19;
							break;
						case 5:
							mask = 53;
							break;
						default:
							mask = 59;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
