package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Shared.StateHolder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class DataBrowserPane extends JSplitPane implements TabContent, GenericObjectListener.Listener, ActionListener, ApplicationFrame
{
	protected DataTableEditor sourcePanel;
	protected JTabbedPane tabs=new JTabbedPane();
	protected int page=1;
	protected boolean loaded=false;
	protected Table_Abstract table=null;
	protected JTable resultTable=new JTable();
	protected double tolerance=0.001;
	protected JButton loadButton;
	protected JLabel statusLabel=new JLabel("",SwingConstants.CENTER);
	protected JButton addColumnButton;
	protected JTextField columnNameField=new JTextField(texts[14]);
	
	protected ParameterTree settings=new ParameterTree();
	protected String settingsPath;
	protected StateHolder stateHolder=new StateHolder();

	@Override
	public String getTitle()
	{
		return texts[23];
	}

	@Override
	public String getIconPath()
	{
		return texts[2];
	}

	@Override
	public String getTooltip()
	{
		return texts[7];
	}

	@Override
	public boolean isClosable()
	{
		return false;
	}
	
	public DataBrowserPane()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try
		{
			sourcePanel=new DataTableEditor(true,true,null);
			sourcePanel.getListeners().addListener(this);

			setLeftComponent(createLeftComponent());
			setRightComponent(createTabs());

			Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
			
			sourcePanel.getListeners().addListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public int getTabIndex()
	{
		return page;
	}

	@Override
	public void setTabIndex(int page)
	{
		this.page=page;
		
		try
		{
			RefractionModel model=RefractionModel.getInstance();
			
			settingsPath=model.projectPath()+texts[22]+page+texts[9];
			settings.read(settingsPath);
			
			String inputFilePath=settings.string_get(texts[10],"");
			sourcePanel.setFilePath(inputFilePath);
			sourcePanel.getModel().setFilePath(inputFilePath);

			int rowNumber=settings.int_get(texts[1],1);
			sourcePanel.setRowNumber(rowNumber);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected JComponent createLeftComponent()
	{
		try
		{
			return sourcePanel.getContentWidget();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected JComponent createTabs()
	{
		try
		{
			tabs.addTab(texts[11],sourcePanel.getTopWidget());
			tabs.addTab(texts[21],createResultsPanel());
			return tabs;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected JComponent createResultsPanel()
	{
		try
		{
			LinearLayoutWidget vertical=LinearLayoutWidget.vert(3,null);
			LinearLayoutWidget horizontal=vertical.createHorizontal(3,null,0);
			
			loadButton=horizontal.createButton(texts[6],this,0);
			horizontal.addComponent(statusLabel,10);
			
			vertical.addComponent(new JScrollPane(resultTable),10);
			resultTable.setGridColor(Color.LIGHT_GRAY);
			resultTable.setShowGrid(true);
			
			horizontal=vertical.createHorizontal(3,null,0);
			addColumnButton=horizontal.createButton(texts[8],this,0);
			horizontal.addComponent(new JLabel(texts[19]),0);
			horizontal.addComponent(columnNameField,1);
			horizontal.addStretch(8);
			
			clearTable();
			
			return vertical;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected void loadTable()
	{
		RefractionModel[] refractionDatabase=AsciiHeaderFormat.getStateArray();
		
		try
		{
			clearTable();
			
			if(sourcePanel.getRowPanel().getLines().size()<1)
			{
				statusLabel.setText(texts[12]);
				statusLabel.setForeground(Color.red);
				return;
			}
			
			ArrayList<String> rowStrings=sourcePanel.getRowPanel().getLines();
			
			if(sourcePanel.getModel().getColumns().size()<1)
			{
				statusLabel.setText(texts[4]);
				statusLabel.setForeground(Color.red);
				return;
			}

			table=new Table_Memory();
			
			if(!sourcePanel.getModel().addColumns(table))
			{
				table=null;
				statusLabel.setText(texts[18]);
				statusLabel.setForeground(Color.red);
				return;
			}
			
			// stays negative unless the loop is left early
			int rowCount=-1;
			
			for(int rowIndex=Math.max(sourcePanel.getRowNumber()-1,0);rowIndex<rowStrings.size();++rowIndex)
			{
				String rowString=rowStrings.get(rowIndex);
				boolean isEmpty=rowString.isEmpty();
				
				if(refractionDatabase!=null)
				{
					rowCount=isEmpty?1:0;
					break;
				}
				
				if(!isEmpty)
					sourcePanel.getModel().parseLine(table,rowString,-999999);
			}
			
			if(rowCount<0)
				rowCount=table.row_count();
			
			if(rowCount<1)
			{
				table=null;
				statusLabel.setText(texts[17]);
				statusLabel.setForeground(Color.red);
				return;
			}
			
			statusLabel.setText(texts[0]+table.row_count()+texts[20]);
			statusLabel.setForeground(Color.blue);		
			resultTable.setModel(new TableModelAdapter(table));
			addColumnButton.setEnabled(true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void addColumn()
	{
		RefractionModel[] refractionDatabase=AsciiHeaderFormat.getStateArray();
		
		try
		{
			if(table==null)
			{
				clearTable();
				return;
			}
			
			String columnName=columnNameField.getText();

			columnName=Tools_Strings.removeSpace(columnName);
			columnName=Tools_Strings.removeCrap(columnName);
			columnName=Tools_Strings.removeMostSpecialChars(columnName);
			
			columnNameField.setText(columnName);
			
			if(columnName.length()<2)
			{
				JOptionPane.showMessageDialog(null,texts[13],texts[3],JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			DatabaseConnection connection=RefractionModel.getInstance().getDatabaseConnection();
			
			if(connection.tableExists(columnName))
			{
				JOptionPane.showMessageDialog(null,texts[15],texts[16],JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			table.setName(columnName);
			columnName=columnName+texts[5];
			
			int columnIndex=table.column_append(columnName,DataType.Int);
			
			for(int rowIndex=0;rowIndex<table.row_count();++rowIndex)
			{
				table.putInt(rowIndex,columnIndex,rowIndex+1000);
				
				if(refractionDatabase!=null)
					return;
			}

			connection.createTable(table);
			connection.insertRows(table,0);
			
			loadTable();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void clearTable()
	{
		try
		{
			statusLabel.setText(" ");
			resultTable.setModel(new DefaultTableModel());
			table=null;
			addColumnButton.setEnabled(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void createTable()
	{
		try
		{
			String fileName=sourcePanel.getFilePath();
			
			if(fileName.isEmpty())
				return;
			
			sourcePanel.getModel().load(fileName);
			sourcePanel.getRowPanel().refresh();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if(event.getSource()==addColumnButton)
				addColumn();
			else
			if(event.getSource()==loadButton)
			{
				loadTable();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void onSelectionChanged(TextViewPanel panel, int selectionStart, int selectionEnd) {}

	protected void saveSettings()
	{
		try
		{
			settings.string_put(texts[24],sourcePanel.getFilePath());
			settings.save(settingsPath);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void handleGenericObjectListener(Object sender, Object arg)
	{
		try
		{
			if (sender == this.sourcePanel)
				saveSettings();	
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	static
	{
		final String[] decoded = new String[25];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u000b';
		int position = -1;

		outer:
		while (true)
		{
			int key = 37;
			position++;
			String segment = (position + segmentLength <= data.length() ? data.substring(position, position + segmentLength) : "");
			int mode = -1;

			while (true)
			{
				final int currentMode = mode;
				final char[] decipher = segment.toCharArray();
				final int length = decipher.length;
				final int currentKey = key;
				int index = 0;

				while (true)
				{
					if (length <= index)
					{
						final String deciphered = new String(decipher).intern();
						switch (currentMode)
						{
							case 0:
								decoded[count++] = deciphered;
								if ((position += segmentLength) < dataLength)
								{
									segmentLength = data.charAt(position);
									break;
								}
								texts = decoded;
								break outer;
							default:
								decoded[count++] = deciphered;
								if ((position += segmentLength) < dataLength)
								{
									segmentLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								segmentLength = ' ';
								position = -1;
								break;
						}
						key = 123;
						position++;
						segment = (position + segmentLength <= data.length() ? data.substring(position, position + segmentLength) : "");
						mode = 0;
						break;
					}
					final char c = decipher[index];
					int magicValue;
					switch (index % 7)
					{
						case 0:
							magicValue = 97;
							break;
						case 1:
							magicValue = 120;
							break;
						case 2:
							magicValue = 12;
							break;
						case 3:
							magicValue = 21;
							break;
						case 4:
							magicValue = 96;
							break;
						case 5:
							magicValue = 14;
							break;
						default:
							magicValue = 43;
							break;
					}
					decipher[index] = (char) (c ^ (currentKey ^ magicValue));
					++index;
				}
			}
		}
	}
	
	private static final String[] texts;
}
