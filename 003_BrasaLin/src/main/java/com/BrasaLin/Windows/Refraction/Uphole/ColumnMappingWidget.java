package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.Uphole.UpholeConfig;
import com.BrasaLin.Refraction.Uphole.UpholeTableFactory;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ColumnMappingWidget extends LinearLayoutWidget implements WizardPage, ActionListener,GenericObjectListener.Listener {

	protected UpholeConfig config;
	protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper zColumnCombo = new ComboStringListWrapper();
	protected JTable table = new JTable();
	protected TableModelAdapter tableModel;
	private static final String[] strings;


	public ColumnMappingWidget(final UpholeConfig c){
		super(Direction.Vertical, 3, null);
		try{
			this.config = c;

			GridLayoutWidget grid = createGridLayoutWidget(3, strings[5], 0);
			int i = 0;
			grid.addSimple(i++, new JLabel(strings[10]), xColumnCombo);
			grid.addSimple(i++, new JLabel(strings[7]), yColumnCombo);
			grid.addSimple(i++, new JLabel(strings[4]), zColumnCombo);

			//set data in combo widgets
			this.populateCombos();

			//set listeners
			xColumnCombo.addActionListener(this);
			yColumnCombo.addActionListener(this);
			zColumnCombo.addActionListener(this);

			LinearLayoutWidget layout = createVertical(3, strings[11], 0);
			this.table.setGridColor(Color.BLACK);
			this.table.setShowGrid(true);
			layout.addComponent(new JScrollPane(table), 0);

			this.buildTable();

		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	protected void populateCombos(){
		try{
			this.xColumnCombo.setStringArray(config.columnNames);
			this.yColumnCombo.setStringArray(config.columnNames);
			this.zColumnCombo.setStringArray(config.columnNames);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	protected void buildTable(){
		try{
			Table_Memory data = new Table_Memory();
			data.setName(strings[12]);
			int xIndex = data.column_append(strings[3], DataType.Double);
			int yIndex = data.column_append(strings[0], DataType.Double);
			int zIndex = data.column_append(strings[13], DataType.Double);

			if(this.config.filePath.length() < 1){return;}
			if(this.xColumnCombo.getSelectedString().length() < 1){return;}
			if(this.yColumnCombo.getSelectedString().length() < 1){return;}
			if(this.zColumnCombo.getSelectedString().length() < 1){return;}

			Table_Abstract sourceData = UpholeTableFactory.loadTable(this.config);
			int sourceDataXColNumber = sourceData.column_indexOfColumn(this.xColumnCombo.getSelectedString());
			int sourceDataYColNumber = sourceData.column_indexOfColumn(this.yColumnCombo.getSelectedString());
			int sourceDataZColNumber = sourceData.column_indexOfColumn(this.zColumnCombo.getSelectedString());
			// preview only the first rows
			int numRows = 5;


			for(int i = 0; i < numRows;){
				if(i >= sourceData.row_count()){break;}
				data.row_increment();

				if(sourceData.canConvertToDouble(i, sourceDataXColNumber)){
					double d = sourceData.getDouble(i, sourceDataXColNumber);
					data.putDouble(i, xIndex, d);
				}

				if(sourceData.canConvertToDouble(i, sourceDataYColNumber)){
					double d = sourceData.getDouble(i, sourceDataYColNumber);
					data.putDouble(i, yIndex, d);
				}

				if(sourceData.canConvertToDouble(i, sourceDataZColNumber)){
					double d = sourceData.getDouble(i, sourceDataZColNumber);
					data.putDouble(i, zIndex, d);
				}

				i++;
			}

			this.tableModel = new TableModelAdapter(data);
			this.table.setModel(tableModel);

			TableModelAdapter.HeaderRenderer renderer = tableModel.getHeaderRenderer();

			for(int j = 0; j < this.table.getColumnCount(); j++){
				table.getColumnModel().getColumn(j).setHeaderRenderer(renderer);
			}

			this.table.repaint();

		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	protected void applyColumnLabels(){
		try{
			for(String s : this.config.columnNames){
				if(s.equalsIgnoreCase(this.xColumnCombo.getSelectedString())){
					this.config.columnNames.set(this.config.columnNames.indexOf(s), strings[2]);
				}
				if(s.equalsIgnoreCase(this.yColumnCombo.getSelectedString())){
					this.config.columnNames.set(this.config.columnNames.indexOf(s), strings[1]);
				}
				if(s.equalsIgnoreCase(this.zColumnCombo.getSelectedString())){
					this.config.columnNames.set(this.config.columnNames.indexOf(s), strings[9]);
				}
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void handleGenericObjectListener(Object target, Object source) {
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try{
			if(ae.getSource() == xColumnCombo || ae.getSource() == yColumnCombo || ae.getSource() == zColumnCombo){
				this.buildTable();
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void refresh() {
		this.populateCombos();
		this.buildTable();
	}


	@Override
	public void saveValues() {
	}

	@Override
	public GenericObjectListener getListener() {return null;}

	@Override
	public boolean isComplete() {
		try{
			if(this.xColumnCombo.getSelectedString().equalsIgnoreCase(this.yColumnCombo.getSelectedString())){
				JOptionPane.showMessageDialog(null, strings[8], strings[6], JOptionPane.ERROR_MESSAGE);
				return false;
			}else if(this.xColumnCombo.getSelectedString().equalsIgnoreCase(this.zColumnCombo.getSelectedString())){
				JOptionPane.showMessageDialog(null, strings[8], strings[6], JOptionPane.ERROR_MESSAGE);
				return false;
			}else if(this.zColumnCombo.getSelectedString().equalsIgnoreCase(this.yColumnCombo.getSelectedString())){
				JOptionPane.showMessageDialog(null, strings[8], strings[6], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			return true;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// decodes the string table from two length-prefixed encoded blobs
	static{
		String[] decoded = new String[14];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char pieceLength = '\b';
		int pos = -1;
		boolean secondBlob = false;
		while(true){
			pos++;
			if(pos + pieceLength > blob.length()){break;}
			char[] chars = blob.substring(pos, pos + pieceLength).toCharArray();
			for(int idx = 0; idx < chars.length; idx++){
				int key;
				switch(idx % 7){
					case 0:
						key = 100;
						break;
					case 1:
						key = 51;
						break;
					case 2:
						key = 4;
						break;
					case 3:
						key = 88;
						break;
					case 4:
						key = 85;
						break;
					case 5:
						key = 23;
						break;
					default:
						key = 110;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (69 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += pieceLength) < blobLength){
				pieceLength = blob.charAt(pos);
				continue;
			}
			if(secondBlob){
				break;
			}
			blob = "";
			blobLength = "".length();
			pieceLength = '\u0002';
			pos = -1;
			secondBlob = true;
		}
		strings = decoded;
	}
}
