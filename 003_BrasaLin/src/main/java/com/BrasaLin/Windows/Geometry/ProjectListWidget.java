package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.GenericObjectListener.Listener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.ScrollableTablePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProjectListWidget extends LinearLayoutWidget implements ActionListener, Listener, ListSelectionListener
{
	protected GenericObjectListener listeners;							//This widget's listeners
	
	//Buttons
	protected JButton reloadButton;
	protected JButton openButton;
	protected JButton importButton;
	
	//Projects
	protected ScrollableTablePanel projectTable;
	protected Table_Abstract table;										//Table containing available projects
	protected TableModelAdapter tableModel;							//Table model
	protected int nameColumn;											//Column index
	protected int descriptionColumn;									//Column index
	protected int titleColumn;											//Column index
	
	//Project data
	protected GeometryExportDialog projectDialog;						//Opens existing projects
	public String selectedName;											//Name of the selected project
	public String selectedType;											//Name of the selected type
	
	//Importing
	protected GeometryImportDialog importDialog = null;					//Imports projects
	
	//Construction
	public ProjectListWidget(Listener listener)
	{
		super(Direction.Vertical, 3, null);
		
		//Object creation
		listeners = new GenericObjectListener();
		table = new Table_Memory();
		selectedName = "";
		selectedType = "";
		
		try
		{
			//Attach parameters
			listeners.addListener(listener);
			
			//Layout
			LinearLayoutWidget vertical = createVertical(3, null, 0);
			{
				//Reload button
				reloadButton = vertical.createButton(strings[7], this, 0);
				
				//Open button
				openButton = vertical.createButton(strings[3], this, 0);
				
				//Import button
				importButton = vertical.createButton(strings[4], this, 0);
				
				vertical.addStretch(11);
			}
			
			//Table widget
			projectTable = new ScrollableTablePanel();
			addComponent(projectTable, 10);
			
			//Table
			table.setName(strings[10]);
			nameColumn = table.column_append(strings[0], DataType.Text);
			descriptionColumn = table.column_append(strings[1], DataType.Text);
			titleColumn = table.column_append(strings[8], DataType.Text);
			
			tableModel = new TableModelAdapter(table);
			projectTable.getTable().setModel(tableModel);
			projectTable.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
			projectTable.getTable().getColumnModel().getColumn(descriptionColumn).setMinWidth(60);
			projectTable.getTable().getColumnModel().getColumn(titleColumn).setMinWidth(210);
			projectTable.getTable().getSelectionModel().addListSelectionListener(this);
			
			//Load projects
			loadProjects();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//Routines
	protected void loadProjects()
	/*
	Loads all available projects
	*/
	{
		//Variables
		int row;
		boolean valid = false;
		String projectDirectory;
		String newDirectory;
		ParameterTree parameters;
		String projectFileName;
		
		//Check access
		if(RuntimeFlags.isEnabled())
		{
			valid = true;
		}
		
		try
		{
			//Clear table
			table.row_clear(true);
			
			//Search for a list of projects in the geometry project directory
			projectDirectory = SharedApplicationData.geometryProjectPath();
			ArrayList<String> list = Tools_FileSystem.subdirectories(projectDirectory, false);
			
			//Iterate through each project
			for(String projectName : list)
			{
				//Get full file path
				newDirectory = projectDirectory + "" + projectName;
				projectFileName = newDirectory + strings[2];
				
				//Without access nothing is loaded and the table model is left as it is
				if(!valid)
				{
					return;
				}
				
				//Check for valid project file
				if(Tools_FileSystem.exists_file(projectFileName))
				{
					//Read the file
					parameters = new ParameterTree();
					parameters.read(projectFileName);
					
					//Add the row
					row = table.row_increment();
					table.putString(row, nameColumn, projectName);
					table.putString(row, titleColumn, parameters.string_get(strings[5], strings[9]));
					table.putString(row, descriptionColumn, parameters.string_get(strings[6], strings[11]));
				}
				
				if(!valid)
				{
					break;
				}
			}
			
			//Update the table model
			tableModel.fireTableDataChanged();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void openProject()
	/*
	Opens the selected project
	*/
	{
		try
		{
			//Open a project dialog
			if(projectDialog == null)
			{
				projectDialog = new GeometryExportDialog(null);
			}
			
			projectDialog.showDialog();
			
			//Get the selected project name
			if(projectDialog.confirmed)
			{
				selectedName = projectDialog.geometryPath;
				selectedType = Pecos.ProjectTypeGeometry;
				
				loadProjects();
				listeners.broadcast(this, null);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void importProject()
	/*
	Opens the import window
	*/
	{
		try
		{
			//Open a project dialog
			if(importDialog == null)
			{
				importDialog = new GeometryImportDialog(null);
			}
			
			importDialog.showDialog();
			
			//Get the selected project name
			if(importDialog.confirmed)
			{
				selectedName = importDialog.geometryPath;
				selectedType = Pecos.ProjectTypeImported;
				
				loadProjects();
				listeners.broadcast(this, null);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//Overrides
	public void handleGenericObjectListener(Object sender, Object data)
	{
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		//Variables
		int row;
		
		try
		{
			//Check for the table selection
			if(e.getSource() == projectTable.getTable().getSelectionModel())
			{
				//Get the selected project name and type
				row = projectTable.getTable().getSelectedRow();
				selectedName = table.getString(row, nameColumn);
				selectedType = table.getString(row, descriptionColumn);
				
				//Notify listeners
				listeners.broadcast(this, null);
			}
		}
		catch(Exception except)
		{
			ExceptionMonitor.add(except);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			//Check for the import button
			if(e.getSource() == importButton)
			{
				importProject();
			}
			//Check for the reload button
			else if(e.getSource() == reloadButton)
			{
				loadProjects();
			}
			//Check for the open button
			else if(e.getSource() == openButton)
			{
				openProject();
			}
		}
		catch(Exception except)
		{
			ExceptionMonitor.add(except);
		}
	}
	
	//Strings
	private static final String[] strings;
	
	static
	/*
	Decodes the string table
	*/
	{
		String[] decoded = new String[12];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 4;
		int position = -1;
		int key = 99;
		boolean secondPart = false;
		
		while(true)
		{
			//Decode the next chunk
			position++;
			if (position + chunkLength > encoded.length()) break;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 108;
						break;
					case 2:
						mask = 81;
						break;
					case 3:
						mask = 112;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 109;
						break;
					default:
						mask = 34;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			
			//Advance to the next chunk
			position += chunkLength;
			if(position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
			}
			else if(!secondPart)
			{
				//Continue with the second part
				encoded = "";
				encodedLength = "".length();
				chunkLength = 8;
				position = -1;
				key = 23;
				secondPart = true;
			}
			else
			{
				break;
			}
		}
		
		strings = decoded;
	}
}
