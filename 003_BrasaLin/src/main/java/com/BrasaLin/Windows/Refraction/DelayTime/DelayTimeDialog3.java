package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DelayTimeDialog3 
	extends JDialog 
	implements 
		GenericObjectListener.Listener,
		ActionListener,
		ItemListener
		
{
	protected JButton cancelButton;	
	protected JButton runButton;
	protected ComboStringListWrapper folderCombo;
	protected ComboStringListWrapper subFolderCombo;
	protected ButtonGroup modeGroup;
	protected JRadioButton firstRadio;
	protected JRadioButton secondRadio;
	protected JRadioButton thirdRadio;
	protected JRadioButton fourthRadio;
	protected JTextField parameterField;
	protected JLabel statusLabel;
	protected JLabel messageLabel;
	protected boolean advancedMode;
	protected JCheckBox subOptionCheckBox;
	protected JCheckBox optionCheckBox;	
	
	public DelayTimeDialog3(boolean for_advanced)
	{				
		cancelButton = new JButton(strings[24]);
		runButton = new JButton(strings[43]);
		folderCombo = new ComboStringListWrapper();
		subFolderCombo = new ComboStringListWrapper();
		modeGroup = new ButtonGroup();
		firstRadio = new JRadioButton(strings[22]);
		secondRadio = new JRadioButton(strings[1]);
		thirdRadio = new JRadioButton(strings[13]);
		fourthRadio = new JRadioButton(strings[10]);
		parameterField = new JTextField(strings[8]);
		statusLabel = new JLabel("", SwingConstants.CENTER);
		messageLabel = new JLabel(strings[42], SwingConstants.CENTER);
		advancedMode = false;
		subOptionCheckBox = new JCheckBox(strings[47]);
		optionCheckBox = new JCheckBox(strings[15]);
		
		try
		{			
			advancedMode = for_advanced;
			
			if(advancedMode == true)
				setTitle(strings[41]);
			else
				setTitle(strings[28]);
			
			getContentPane().setLayout(new BorderLayout());
			
			// Create layout
			LinearLayoutWidget l1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);		
			GridLayoutWidget grid = l1.createGridLayoutWidget(0, strings[45], 0);
			
			int y2 = 0;
			grid.addSimple(y2++, new JLabel(strings[4]), folderCombo);
			grid.addSimple(y2++, new JLabel(strings[27]), subFolderCombo);
			grid.addSimple(y2++, new JLabel(strings[30]), statusLabel);
				
			folderCombo.listener().addListener(this);
			subFolderCombo.listener().addListener(this);
			
			LinearLayoutWidget vlayout = l1.createVertical(y2, strings[49], 0);		
			
			vlayout.addComponent(firstRadio, 0);
			vlayout.addComponent(secondRadio, 0);
			vlayout.addComponent(thirdRadio, 0);
			vlayout.addComponent(fourthRadio, 0);			
			
			vlayout.addHorzPair(new JLabel(strings[7]), 0, parameterField, 5);
					
			modeGroup.add(firstRadio);
			modeGroup.add(secondRadio);
			modeGroup.add(thirdRadio);
			modeGroup.add(fourthRadio);									
			
			firstRadio.addActionListener(this);
			secondRadio.addActionListener(this);
			thirdRadio.addActionListener(this);
			fourthRadio.addActionListener(this);
			
			secondRadio.setSelected(true);
			parameterField.setEnabled(!secondRadio.isSelected());			
			
			subOptionCheckBox.setEnabled(firstRadio.isSelected());
			
			l1.addComponent(subOptionCheckBox, 0);	
			l1.addComponent(messageLabel, 0);
			
			if(advancedMode == true)
			{
				optionCheckBox.setSelected(true);
				l1.addComponent(optionCheckBox, 0);
			}
			
			LinearLayoutWidget horiz = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			horiz.addStretch(10);			
			horiz.addComponent(runButton, 0);			
			horiz.addComponent(cancelButton, 0);		
			horiz.addStretch(10);				
			
			runButton.addActionListener(this);
			cancelButton.addActionListener(this);	
			
			Container cpane = getContentPane();			
			cpane.add(l1, strings[5]);	
			getContentPane().add(horiz, strings[48]);	
			setModalityType(JDialog.ModalityType.APPLICATION_MODAL);		
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
			pack();
			
			//Set size
			setSize(getSize().width+200, getSize().height);
			
			//Center on screen
			setLocationRelativeTo(null);												
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}			
	}

	// get database
	protected DatabaseConnection getDatabase()
	{
		try
		{
			return RefractionModel.instance().database();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
		
	@Override
	public void itemStateChanged(ItemEvent arg0) {
			
	}	
	
	@Override
	public void handleGenericObjectListener(Object for_source, Object for_contents) 
	{
		try
		{
			if(for_source == folderCombo)
				populateSubFolders();				
			else if(for_source == subFolderCombo)
				updateRunButton();				
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	
	
	protected void populateSubFolders()
	{
		try
		{
			String dir = SharedApplicationData.staticsProjectPath();
			
			String proj = folderCombo.getSelectedString();
			                          
			String project_path = dir+""+proj;                          
			String data_path = project_path+strings[26];
	    	
	    	ArrayList<String> subfolders = Tools_FileSystem.subdirectories(data_path,false);
	     	
	    	subFolderCombo.setStringArray(subfolders); 
	    	
	    	updateRunButton();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void populateFolders()
	{
		try
		{
			String selected_proj = RefractionModel.instance().projectName();				
			
			String dir = SharedApplicationData.staticsProjectPath();
			
			ArrayList<String> folders = new ArrayList<String>();
		
			ArrayList<String> subfolders = Tools_FileSystem.subdirectories(dir,false);
			
			for(String sf:subfolders)
			{
				boolean selected = sf.equalsIgnoreCase(selected_proj);
				
				String proj_loc = dir+""+sf;
				
				String database_file = proj_loc+strings[32];
				
				if(selected == false && Tools_FileSystem.exists_file(database_file))
					folders.add(sf);		
			}
			
			folderCombo.setStringArray(folders);
			
			populateSubFolders();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	
	
	public void showDialog()
	{
		try
		{								
			try
			{
				populateFolders();								
			}
			catch(Exception e)
			{
				
			}
						
			setVisible(true);
			
			requestFocus();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
	
	protected void updateRunButton()
	{
		try
		{
			boolean ok = true;					
			
			DatabaseConnection db_src = openDatabase();
			
			if(db_src == null)
			{
				ok = false;
				statusLabel.setText(strings[37]);
			}
			else
			{
				String dt_folder = getDelayTimePath();
				
				DelayTimeFile steps = new DelayTimeFile();
				
				String steps_file = dt_folder+strings[18];
				
				steps.load(steps_file);
				
				if(steps.getCount() < 1)
				{
					ok = false;
					statusLabel.setText(strings[16]);
				}
				else
					statusLabel.setText(Integer.toString(steps.getCount())+strings[25]);	
			}
			
			if(ok == true)
				statusLabel.setForeground(Color.blue);
			else
				statusLabel.setForeground(Color.red);
			
			runButton.setEnabled(ok);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected String getDelayTimePath()
	{
		try
		{		
			String sub_folder_path = getSubFolderPath();
			                          
			String dt_path = sub_folder_path+strings[23];
			
			return dt_path;			
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}		
	}
	
	protected String getProjectFolderPath()
	{
		try
		{
			String dir = SharedApplicationData.staticsProjectPath();
			
			String proj = folderCombo.getSelectedString();
			                          
			String folder_path = dir+""+proj;
			
			return folder_path;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}		
	}
	
	protected String getSubFolderPath()
	{
		try
		{
			String folder_path = getProjectFolderPath();
			                          
			String sub_folder_path = folder_path+strings[17];
			
			String sub = subFolderCombo.getSelectedString();
			
			String full = sub_folder_path+""+sub;
			
			return full;			
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}		
	}
	
	protected DatabaseConnection openDatabase()
	{
		try
		{
			String sub_folder = getSubFolderPath();
			
			String database_file = sub_folder+strings[12];
			                          
			String folder = JdbcExportHelper.readConfigString(getProjectFolderPath());
			
			DatabaseConnection db = JdbcExportHelper.createFileHandler(folder, false, database_file);
			
			return db;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected void applyDistanceWeights(Table_Abstract for_array_table, 
										Table_Abstract for_database_table, 
										String col_name)
	{
		try
		{				
			messageLabel.setForeground(Color.blue);
			String s = for_array_table.name()+strings[39]+col_name;
			messageLabel.setText(s);
			messageLabel.paintImmediately(0, 0, getSize().width, 33);
			
			if(!for_database_table.column_exists(col_name))
				return;			
						
			try
			{
				if(for_array_table.column_exists(col_name) == false)
				{
					getDatabase().addColumn(for_array_table.name(), col_name, DataType.Double);
					
					for_array_table.column_append(col_name, DataType.Double);					
				}
			}
			catch(Exception e)
			{
				throw e;
			}
			
			String x_label = strings[44];
			String y_label = strings[9];
			String flag_col = strings[31];
			
			int ptx = for_array_table.column_indexOfColumn(x_label);
			int pty = for_array_table.column_indexOfColumn(y_label);
			int ptcol = for_array_table.column_indexOfColumn(col_name);	
			
			int spx = for_database_table.column_indexOfColumn(x_label);
			int spy = for_database_table.column_indexOfColumn(y_label);
			int spcol = for_database_table.column_indexOfColumn(col_name);
			
			int spflag = for_database_table.column_indexOfColumn(flag_col);
			
			boolean basic_flag = secondRadio.isSelected();
			boolean square_flag = thirdRadio.isSelected();
			boolean quad_flag = fourthRadio.isSelected();
			
			double para = Tools_Widget.extractDouble(parameterField, 1000, 10, 100000);
			
			double para2 = para*para;
			double para4 = para2*para2;								
								
			for(int i=0; i<for_array_table.row_count(); i++)
			{
				double min_dist = Double.MAX_VALUE;
				double min_dist_val = 0;
				
				double sum = 0;
				double sum_dist_inv = 1e-60;
				
				double x1 = for_array_table.getDouble(i, ptx);
				double y1 = for_array_table.getDouble(i, pty);	
				
				for(int j=0; j<for_database_table.row_count(); j++)
				{					
					boolean flag = for_database_table.getBool(j, spflag);
					
					if(flag)
						continue;
					
					double x2 = for_database_table.getDouble(j, spx);				
					double y2 = for_database_table.getDouble(j, spy);
					
					double dx = x1 - x2;
					double dy = y1 - y2;

					double dist2 = dx*dx + dy*dy;					
					
					double val = for_database_table.getDouble(j, spcol);
					
					if(dist2 < min_dist)
					{
						min_dist = dist2;
						min_dist_val = val;
					}						

					double dist_inv = 1;
										
					if(square_flag == true)
						dist_inv = para2/(para2 + dist2);
					
					if(quad_flag == true)
						dist_inv = para4/(para4 + dist2*dist2);
					
					sum += dist_inv*val;
										
					sum_dist_inv += dist_inv;
				}
								
				double val = min_dist_val;
				
				if(square_flag == true)
					val = sum/sum_dist_inv;
				
				if(quad_flag == true)
					val = sum/sum_dist_inv;
				
				for_array_table.putDouble(i, ptcol, val);					
			}
			
			getDatabase().saveColumn(for_array_table, col_name);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
	
	protected void copyMatchedValues(Table_Abstract for_array_table, 
									 Table_Abstract for_database_table, 
									 String col_name)
	{
		try
		{				
			messageLabel.setForeground(Color.blue);
			String s = for_array_table.name()+strings[6]+col_name;
			messageLabel.setText(s);
			messageLabel.paintImmediately(0, 0, getSize().width, 33);
			
			if(!for_database_table.column_exists(col_name))
				return;
			
			try
			{
				if(for_array_table.column_exists(col_name) == false)
				{
					getDatabase().addColumn(for_array_table.name(), col_name, DataType.Double);
					
					for_array_table.column_append(col_name, DataType.Double);					
				}
			}
			catch(Exception e)
			{
				throw e;
			}
			
			String x_label = strings[11];
			String y_label = strings[36];
			String z_label = strings[35];
			
			int ptx = for_array_table.column_indexOfColumn(x_label);
			int pty = for_array_table.column_indexOfColumn(y_label);
			int ptz = for_array_table.column_indexOfColumn(z_label);
			int ptcol = for_array_table.column_indexOfColumn(col_name);
			
			int spx = for_database_table.column_indexOfColumn(strings[3]);
			int spy = for_database_table.column_indexOfColumn(strings[29]);
			int spz = for_database_table.column_indexOfColumn(strings[33]);
			int spcol = for_database_table.column_indexOfColumn(col_name);
			
			HashMap_Integers<Double> matrix = new HashMap_Integers<Double>();				
			
			//copy data into 3d matrix
			for(int i=0; i<for_database_table.row_count(); i++)
			{
				int x = for_database_table.getInt(i, spx);				
				int y = for_database_table.getInt(i, spy);
				int z = for_database_table.getInt(i, spz);
				
				double val = for_database_table.getDouble(i, spcol);
				
				try
				{
					matrix.put(val, x, y, z);
				}
				catch(Exception e)
				{
					throw e;
				}
			}
			
			//now lookup from matrix and assign to array table
			
			int unmatched = 0;
			
			for(int i=0; i<for_array_table.row_count(); i++)
			{
				int x = for_array_table.getInt(i, ptx);				
				int y = for_array_table.getInt(i, pty);
				int z = for_array_table.getInt(i, ptz);
				
				try
				{
					for_array_table.putDouble(i, ptcol, -999999);
					
					if(matrix.containsKey(x, y, z) == false)
					{
						unmatched++;
						continue;
					}
					
					double val = matrix.get(x, y, z);
					
					for_array_table.putDouble(i, ptcol, val);
				}
				catch(Exception e)
				{
					throw e;
				}	
			}
			
			try
			{
				if(unmatched > 0)
					System.out.println(strings[21]+Integer.toString(unmatched));
			}
			catch(Exception e)
			{
				throw e;
			}
			
			getDatabase().saveColumn(for_array_table, col_name);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
	
	protected void runProcessing()
	{
		try
		{			
			DatabaseConnection db_src = openDatabase();						
			
			String dt_folder = getDelayTimePath();
			
			DelayTimeFile steps = new DelayTimeFile();
			
			String steps_file = dt_folder+strings[14];
			
			steps.load(steps_file);			
			
			RefractionModel fc = RefractionModel.instance();
			
			fc.delaySettings().setSteps(steps);
			
			// get the current project shot array
			Table_Abstract shot_array = fc.shotTable();
		
			// receiver array
			Table_Abstract rec_array = fc.receiverTable();			
			
			String shot_name = strings[2];
			String shot_database_name = strings[38];
			
			Table_Abstract shot_database_array = db_src.readTable(shot_name, shot_database_name, 999999);
			
			String rec_name = strings[46];
			String rec_database_name = strings[34];		
			
			Table_Abstract rec_database_array = db_src.readTable(rec_name, rec_database_name, 999999);			
			
			int start_step = 0;			
			
			if(firstRadio.isSelected())
			{				
				if(subOptionCheckBox.isSelected())
				{
					copyMatchedValues(shot_array, shot_database_array, strings[19]);				
					copyMatchedValues(rec_array, rec_database_array, strings[20]);	
				}
				
				copyMatchedValues(shot_array, shot_database_array, Pecos.getColNameVel(0));				
				copyMatchedValues(rec_array, rec_database_array, Pecos.getColNameVel(0));
				
				for(int i=1; i<=steps.getCount(); i++)
				{
					copyMatchedValues(rec_array, rec_database_array, Pecos.getColNameVel(i));				
					copyMatchedValues(rec_array, rec_database_array, Pecos.getColNameDT(i));					
					copyMatchedValues(rec_array, rec_database_array, Pecos.getColNameElev(i));				
					copyMatchedValues(rec_array, rec_database_array, Pecos.getColNameDtAnisAz(i));				
					copyMatchedValues(rec_array, rec_database_array, Pecos.getColNameDtAnisMag(i));					
					copyMatchedValues(rec_array, rec_database_array, Pecos.getColNameError(i));
					copyMatchedValues(rec_array, rec_database_array, Pecos.getColNameCount(i));
					
					copyMatchedValues(shot_array, shot_database_array, Pecos.getColNameVel(i));								
					copyMatchedValues(shot_array, shot_database_array, Pecos.getColNameDT(i));							
					copyMatchedValues(shot_array, shot_database_array, Pecos.getColNameElev(i));											
					copyMatchedValues(shot_array, shot_database_array, Pecos.getColNameDtAnisAz(i));					
					copyMatchedValues(shot_array, shot_database_array, Pecos.getColNameDtAnisMag(i));						
					copyMatchedValues(shot_array, shot_database_array, Pecos.getColNameError(i));
					copyMatchedValues(shot_array, shot_database_array, Pecos.getColNameCount(i));
				}	
				
				start_step = 1 + steps.getCount();
			}			
			else
			{
				applyDistanceWeights(shot_array, shot_database_array, Pecos.getColNameVel(0));				
				applyDistanceWeights(rec_array, rec_database_array, Pecos.getColNameVel(0));
				
				for(int i=1; i<=steps.getCount(); i++)
				{
					applyDistanceWeights(rec_array, rec_database_array, Pecos.getColNameVel(i));				
					applyDistanceWeights(rec_array, rec_database_array, Pecos.getColNameDT(i));					
					applyDistanceWeights(rec_array, rec_database_array, Pecos.getColNameElev(i));				
					applyDistanceWeights(rec_array, rec_database_array, Pecos.getColNameDtAnisAz(i));				
					applyDistanceWeights(rec_array, rec_database_array, Pecos.getColNameDtAnisMag(i));					
					applyDistanceWeights(rec_array, rec_database_array, Pecos.getColNameError(i));	
					applyDistanceWeights(rec_array, rec_database_array, Pecos.getColNameCount(i));	
					
					applyDistanceWeights(shot_array, shot_database_array, Pecos.getColNameVel(i));								
					applyDistanceWeights(shot_array, shot_database_array, Pecos.getColNameDT(i));							
					applyDistanceWeights(shot_array, shot_database_array, Pecos.getColNameElev(i));											
					applyDistanceWeights(shot_array, shot_database_array, Pecos.getColNameDtAnisAz(i));					
					applyDistanceWeights(shot_array, shot_database_array, Pecos.getColNameDtAnisMag(i));						
					applyDistanceWeights(shot_array, shot_database_array, Pecos.getColNameError(i));
					applyDistanceWeights(shot_array, shot_database_array, Pecos.getColNameCount(i));					
				}	
				
				start_step = 1 + steps.getCount();				
			}										
			
			for(int i=start_step; i<=5; i++)
			{
				String tab = strings[40];
				
				fc.database().removeColumn(tab, Pecos.getColNameVel(i));				
				fc.database().removeColumn(tab, Pecos.getColNameDT(i));				
				fc.database().removeColumn(tab, Pecos.getColNameElev(i));									
				fc.database().removeColumn(tab, Pecos.getColNameDtAnisAz(i));
			    fc.database().removeColumn(tab, Pecos.getColNameDtAnisMag(i));					
				fc.database().removeColumn(tab, Pecos.getColNameError(i));
				
				fc.database().removeColumn(tab, Pecos.getColNameCount(i));								
				
				tab = strings[0];
				
				fc.database().removeColumn(tab, Pecos.getColNameVel(i));				
				fc.database().removeColumn(tab, Pecos.getColNameDT(i));				
				fc.database().removeColumn(tab, Pecos.getColNameElev(i));									
				fc.database().removeColumn(tab, Pecos.getColNameDtAnisAz(i));
			    fc.database().removeColumn(tab, Pecos.getColNameDtAnisMag(i));					
				fc.database().removeColumn(tab, Pecos.getColNameError(i));	
				
				fc.database().removeColumn(tab, Pecos.getColNameCount(i));
			}			
			
			fc.refresh();
			
			Messenger.broadcastReloadAllGathers(this);
			
			Messenger.broadcast(Messenger.Message.ColumnsModified, db_src,steps);	
			
			if(advancedMode == true && optionCheckBox.isSelected() == true)
			{		
			}			
						
			dispose();								
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) 
	{
		try
		{		
			runButton.setEnabled(true);
			
			parameterField.setEnabled(!secondRadio.isSelected());
			
			subOptionCheckBox.setEnabled(firstRadio.isSelected());
						
			if(arg0.getSource() == runButton)
				runProcessing();
			else if(arg0.getSource() == cancelButton)
				dispose();			
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	private static final String[] strings;
	
	// decodes the packed text table used by the dialog
	static
	{
		String[] decoded = new String[50];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		int key = 115;
		boolean lastBlock = false;
		while(true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 74;
						break;
					case 2:
						mask = 45;
						break;
					case 3:
						mask = 8;
						break;
					case 4:
						mask = 8;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 31;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if(lastBlock)
				break;
			// switch to the second block, which uses its own key
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0005';
			position = -1;
			key = 101;
			lastBlock = true;
		}
		strings = decoded;
	}
}
