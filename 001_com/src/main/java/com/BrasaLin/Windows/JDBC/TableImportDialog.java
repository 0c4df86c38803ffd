/*
 * Shows a modal dialog that reads a delimited text file into an in-memory table and, when a
 * database connection is given, also creates and writes that table there. The constructor builds
 * the form, runs a first validation and then shows the dialog, which blocks until the dialog is
 * disposed. Edits to the name field and callbacks from the file picker both go through
 * validateInput, which enables OK only when every check passes. OK runs confirmImport and then
 * importFile, which fills the table field that getTable returns. Labels and messages come from the
 * static string table built when the class loads.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

	public class TableImportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener
	{
	
	//private variables
	private static final String[] strings;

	static 
	{
			// decodes the string table: length-prefixed runs, each char xored with a key and a 7-step pattern
			String[] decoded = new String[31];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String encodedStrings = "";
			int encodedLength = ""
			.length();
			int key = 99;
			int partLength = 24;
			int position = -1;
			boolean secondPart = false;
			while (true)
			{
				// Each pass reads one run; after the first, the run length is the character that
				// follows the previous run.
				String part = (position + partLength <= encodedStrings.length() ? encodedStrings.substring(++position, position + partLength) : "");
				char[] chars = part.toCharArray();
				for (int _j = 0; _j < chars.length; _j ++)
				{
					int mask;
					switch (_j % 7) {
					case 0 : mask = 38; break; case 1 : mask = 90; break; case 2 :
					mask = 78; break; case 3 : mask = 14; break; case 4 : mask = 7;
					break; case 5 : mask = 41; break; default : mask = 31; break;
					}
					chars[_j] = (char) (chars[_j] ^ (key ^ mask));
				}
				// Interning makes equal decoded strings share one instance.
				decoded[count++] = new String(chars).intern();
				position += partLength;
				// While the position is still inside the current block, a further run follows;
				// otherwise the loop either stops or moves to the second block once.
				if (position < encodedLength)
				{
					partLength = encodedStrings.charAt(position);
					continue;
				}
				if (secondPart)
					break;
				
				//switch to the second encoded block
				encodedStrings = "";
				encodedLength = ""
				.length();
				partLength = 25;
				position = -1;
				key = 98;
				secondPart = true;
			}
			strings = decoded;
		}
	protected LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
	protected LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
	protected LinearLayoutWidget nameLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,strings[11]);
	protected JTextField tableNameField =  new JTextField("");
	protected JCheckBox headerCheckBox = new JCheckBox(strings[5]);
	protected JCheckBox forcedCheckBox = new JCheckBox(strings[26]);
	protected JComboBox<String> delimiterCombo = new JComboBox<String>();
	protected JLabel statusLabel = new JLabel(strings[28],SwingConstants.CENTER);
	protected JButton okButton = new JButton(strings[20]);
	protected JButton cancelButton = new JButton(strings[1]);
	protected DatabaseConnection database;
	protected FileChooserWidget filePicker;
	/**
	 * Starts empty so the duplicate-name check has nothing to match when no database is given; the
	 * constructor replaces it with the connection's table names.
	 */
	protected ArrayList<String> existingNames = new ArrayList<String>();
	/**
	 * Stays null until importFile succeeds, so a caller that reads getTable after a cancel or a
	 * failed import gets null.
	 */
	protected Table_Abstract table = null;
	
	/**
	    * Constructs the dialog
	    */
	public TableImportDialog(Frame parent, String title, DatabaseConnection _database, boolean forceColumn) 
	{
		// The third argument makes the dialog modal, so the setVisible call at the end of this
		// constructor blocks until the dialog is disposed.
		super(parent, title, true);
		try
		{
			//set content pane layout
			this.getContentPane().setLayout(new BorderLayout());
			
			//get database
			this.database = _database;
			// The existing names are loaded once here; tables created after the dialog opens are
			// not seen by the duplicate check.
			if (database != null)
				this.existingNames = _database.getTableNames();
			
			//add the main layout
			this.getContentPane().add(this.mainLayout,strings[19]);
			
			//add name field if there's a database
			if (this.database != null)
			{
				this.mainLayout.addComponent(this.nameLayout, 0);
				this.nameLayout.addComponent(this.tableNameField, 0);
				this.tableNameField.getDocument().addDocumentListener(this);
			}
			
			//now add the file picker
			this.filePicker = new FileChooserWidget(false,3,strings[21],this);
			this.mainLayout.addComponent(this.filePicker, 0);
			
			//add the check for headers
			this.headerCheckBox.setSelected(true);
			// The header box is checked and then locked, and nothing later in this class changes
			// it, so confirmImport as built here always goes on to importFile.
			this.headerCheckBox.setEnabled(false);
			this.mainLayout.addComponent(this.headerCheckBox, 0);
			this.mainLayout.addComponent(this.forcedCheckBox,0);
			// A forced column locks the box on, which makes every imported column Text instead of
			// Double.
			if (forceColumn)
			{
				this.forcedCheckBox.setSelected(true);
				this.forcedCheckBox.setEnabled(false);
			}
			
			//now add a delimiter dropdown
			this.delimiterCombo.addItem(strings[2]);
			this.delimiterCombo.addItem(strings[4]);
			// Index 0 is the comma choice and index 1 the space choice; importFile reads the
			// selected index rather than the item text.
			this.delimiterCombo.setSelectedIndex(0);
			
			//now a horizontal layout for the dropdown
			LinearLayoutWidget deLayout = this.mainLayout.createHorizontal(0, null, 0);
			deLayout.addComponent(new JLabel(strings[7]), 0);
			deLayout.addComponent(this.delimiterCombo, 10);
			
			//status label
			this.mainLayout.addComponent(this.statusLabel, 0);
			statusLabel.setForeground(Color.red);
			
			//setup button row
			this.buttonRow.addStretch(12);
			this.buttonRow.addComponent(this.okButton, 0);
			this.buttonRow.addComponent(this.cancelButton, 0);
			this.buttonRow.addStretch(12);
			
			//add button row
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			this.okButton.setEnabled(false);
			this.getContentPane().add(this.buttonRow, strings[13]);
			
			//setup for close
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			
			//should be good to go
			this.pack();
			Dimension parentSize = this.getSize();
			// Widens the packed size by 300 pixels and keeps the packed height.
			this.setSize(parentSize.width + 300, parentSize.height);
			this.setLocationRelativeTo(null);
			// Runs once before the dialog is shown, so the status label and OK state match the
			// empty fields from the start.
			this.validateInput();
			this.setVisible(true);
			
		}
		catch (Exception _e)
		{
			ExceptionMonitor.add(_e);
		}
	}
	
	/** checks the table name and file path, enabling OK when both are valid */
	protected void validateInput()
	{
		// The flag is read once per call and can stop the existing-name scan early.
		boolean canUseBreak = FeatureFlags.shouldSkip();
		try	
		{
			//disable the ok button
			this.okButton.setEnabled(false);
			
			if (database != null)
			{
				String tableName = this.tableNameField.getText();
				// The checks run in order: empty, not alphanumeric, leading digit, name already
				// taken. Only the first failure is shown.
				if (tableName.length() < 1)
				{
					this.statusLabel.setText(strings[9]);
					this.statusLabel.setForeground(Color.red);
					return;
				}
				
				if (!Tools_Strings.isAlphaNumeric(tableName,true,false))
				{
					this.statusLabel.setText(strings[18]);
					this.statusLabel.setForeground(Color.red);
					return;
				}
				
				if (Tools_Strings.startsWithNumber(tableName))
				{
					this.statusLabel.setText(strings[15]);
					this.statusLabel.setForeground(Color.red);
					return;
				}
				
				boolean tableAlreadyExists = false;
				for (String scan : this.existingNames)
				{
					if (canUseBreak || tableAlreadyExists)
						break;
					
					// The comparison ignores case, so "Sales" clashes with an existing "SALES".
					tableAlreadyExists = tableAlreadyExists || scan.equalsIgnoreCase(tableName);
				}
				
				if (tableAlreadyExists)
				{
					this.statusLabel.setText(strings[25]);
					this.statusLabel.setForeground(Color.red);
					return;
				}
			}
			
			//check the file path
			String filePath = this.filePicker.getPath();
			if (filePath.length() < 1)
			{
				this.statusLabel.setText(strings[3]);
				this.statusLabel.setForeground(Color.red);
				return;
			}
			
			//check if file exists
			if (!Tools_FileSystem.exists_file(filePath))
			{
				this.statusLabel.setText(strings[6]);
				this.statusLabel.setForeground(Color.red);
				return;
			}
			
			//now use OK
			this.statusLabel.setText(strings[0]);
			this.statusLabel.setForeground(Color.blue);
			// This is the only place OK is enabled.
			this.okButton.setEnabled(true);
		}
		catch (Exception _e)
		{
			ExceptionMonitor.add(_e);
		}
	}
	
	/** handles validating the text box input */
	public void handleGenericObjectListener(Object _sender, Object _arg) 
	{
		try
		{
			this.validateInput();
		}
		catch (Exception _e)
		{
			ExceptionMonitor.add(_e);
		}
	}
	
	/** does nothing */
	public void itemStateChanged(ItemEvent arg0) 
	{
		
	}
	
	/** does nothing */
	public void valueChanged(ListSelectionEvent arg0) 
	{
		
	}
	
	/** gets the table */
	public Table_Abstract getTable()
	{
		return this.table;
	}
	
	/** imports the file */
	protected boolean importFile()
	{
		boolean proceed = FeatureFlags.shouldProceed();
		try
		{
			//check if comma delimited or not
			boolean delimitByComma = this.delimiterCombo.getSelectedIndex() == 0;
			boolean delimitBySpace = this.delimiterCombo.getSelectedIndex() == 1;
			
			//get the name
			String tableName = strings[23];
			// With a database the typed name is used; otherwise the default from the string table
			// is kept.
			if (database != null)
				tableName = this.tableNameField.getText();
			
			//shall we begin?
			String filePath = this.filePicker.getPath();
			BufferedReader _reader = new BufferedReader(new FileReader(filePath));
			
			//read header line
			String headerLine = _reader.readLine();
			if (headerLine == null)
			{
				JOptionPane.showMessageDialog(null, strings[16], strings[22], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			//comma delimited checks
			if (delimitByComma)
			{
				// For comma files, a header line with two commas in a row is rejected before
				// tokenizing, so an empty header name never reaches the table.
				if (Tools_Strings.containsDoubleChar(headerLine, ','))
				{
					JOptionPane.showMessageDialog(null, strings[17], strings[30], JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			
			//tokenize
			ArrayList<String> headers = null;
			if (delimitByComma)
				headers = Tools_Strings.tokenizer_comma(headerLine, true);
			if (delimitBySpace)
				headers = Tools_Strings.tokenizer_space(headerLine, false);
			System.out.println(strings[12] + Integer.toString(headers.size()));
			
			//now if headers don't start with letter, then prepend a char
			ArrayList<String> headers2 = new ArrayList<String>();
			HashMap<String,String> dupes = new HashMap<String,String>();
			for (String _raw : headers)
			{
				if (!proceed)
					break;
				
				// Each header is cleaned first, and a name that then begins with a digit gets a
				// prefix from the string table; duplicates are checked on these cleaned names.
				String _new = Tools_Strings.removeCrap(_raw);
				if (Tools_Strings.startsWithNumber(_new))
					_new = strings[8] + _new;
				
				//print
				System.out.println(String.format(strings[14],_raw,_new));
				
				//back to array
				headers2.add(_new);
				
				//looking for dupes
				if (dupes.containsKey(_new))
				{
					JOptionPane.showMessageDialog(null, strings[29] + _new, strings[30], JOptionPane.ERROR_MESSAGE);
					return false;
				}
				dupes.put(_new, _new);
			}
			
			//create the table
			this.table = new Table_Memory();
			this.table.setName(tableName);
			
			//add the columns
			boolean reformat  = this.forcedCheckBox.isSelected();
			DataType newType = DataType.Double;
			// Unchecked, every column is Double and cells are parsed as numbers; checked, every
			// column is Text and cells are stored as cleaned strings.
			if (reformat)
				newType = DataType.Text;
			for (int i=0; i<headers2.size(); i++)
			{
				String header = headers2.get(i);
				this.table.column_append(header, newType);
			}
			
			//now add the ID column
			String idTableName = tableName + strings[27];
			// The check runs before the append, so if a header already had this ID name, no serial
			// numbers are written.
			boolean newColumn = !this.table.column_exists(idTableName);
			int idColumn = this.table.column_append(idTableName, DataType.Int);
			// Serials start at 1000 and rise by one per stored row, so the first three data rows
			// get 1000, 1001 and 1002.
			int idSerial = 1000;
			
			//now lets cycle through lines
			headerLine = _reader.readLine();
			while (headerLine != null)
			{
				if (!proceed)
					return delimitByComma;
				
				//make sure it splits
				ArrayList<String> rowValues = null;
				if (delimitByComma)
					rowValues =  Tools_Strings.tokenizer_improved(headerLine, ',');
				if (delimitBySpace)
					rowValues = Tools_Strings.tokenizer_space(headerLine, false);
				
				//add to table
				if (rowValues.size() >= headers2.size())
				{
					//get the row
					int row = this.table.row_increment();
					
					//cycle through cells
					for (int _i = 0; _i < headers2.size(); _i ++)
					{
						//get the cell
						String cell = rowValues.get(_i);
						// An empty cell, a cell equal to the marker string in the table, or a cell
						// that fails to parse keeps the default -999999 (or empty text when
						// reformatting), and the row is still stored.
						double value = -999999;
						String text = "";
						
						//now try to get the value
						try
						{
							if (cell.length() > 0 && !cell.equalsIgnoreCase(strings[24]))
							{
								//parse the cell as text or double
								if (reformat)
								{
									text = Tools_Strings.removeMostSpecialChars(cell);
								}
								else
								{
									value = Double.parseDouble(cell);
								}
							}
						}
						catch (Exception _e1)
						{
							value = -999999;
							// Parse failures are printed with row, column and cell text, and the
							// import carries on.
							System.out.println(String.format(strings[10],row,_i,cell));
						}
						
						//save value
						if (reformat)
							this.table.putString(row, _i, text);
						else
							this.table.putDouble(row, _i, value);
					}
					
					//add the id
					if (newColumn)
					{
						this.table.putInt(row, idColumn, idSerial);
						idSerial ++;
					}
				}
				
				//read the next line
				headerLine = _reader.readLine();
			}
			
			//close
			_reader.close();
			
			//catalog the table if requested
			if (this.database != null)
			{
				// The in-memory table is created in the database and then written; without a
				// database it is only kept for getTable.
				this.database.createTable(this.table);
				this.database.writeTable(this.table,0);
			}
		}
		catch (Exception _e)
		{
			// Any exception during reading or writing is recorded and reported as failure, so the
			// dialog stays open.
			ExceptionMonitor.add(_e);
			return false;
		}
		
		return true;
	}
	
	/** click ok */
	protected boolean confirmImport()
	{
		try
		{
			// The header checkbox chooses between closing without importing and running the
			// import.
			boolean reformat = this.headerCheckBox.isSelected();
			if (!reformat)
				return true;
			else
				return this.importFile();
		}
		catch (Exception _e)
		{
			ExceptionMonitor.add(_e);
			return false;
		}
	}
	
	/** handles when an action event occurs */
	public void actionPerformed(ActionEvent arg0) 
	{
		try
		{
			//handle cancel
			if (arg0.getSource() == this.cancelButton)
			{
				this.dispose();
				return;
			}
			else if (arg0.getSource() != this.okButton)
			{
				// Events from any source other than the two buttons are ignored.
				return;
			}
			
			//import the table
			if (this.confirmImport() == false)
				return;
			
			//we are good to dispose
			this.dispose();
		}
		catch (Exception _e)
		{
			ExceptionMonitor.add(_e);
		}
	}
	
	/** validates the input */
	public void insertUpdate(DocumentEvent e) 
	{
		try
		{
			this.validateInput();
		}
		catch (Exception _e)
		{
			ExceptionMonitor.add(_e);
		}
	}
	
	/** validates the input */
	public void removeUpdate(DocumentEvent e) 
	{
		try
		{
			this.validateInput();
		}
		catch (Exception _e)
		{
			ExceptionMonitor.add(_e);
		}
	}
	
	/** validates the input */
	public void changedUpdate(DocumentEvent e) 
	{
		try
		{
			this.validateInput();
		}
		catch (Exception _e)
		{
			ExceptionMonitor.add(_e);
		}
	}
}
