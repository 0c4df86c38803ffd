package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Import.ActionRuntime;
import com.BrasaLin.Windows.Refraction.PathChooser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FolderImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {

	final static private String[] strings;

	static {
	   // the texts are kept in two encoded blocks, each block decoded with its own key
	   String[] decoded = new String [21];
	   java.util.Arrays.fill(decoded, "");
	   int count = 0;
	   String data = "";
	   int length = "".length ();
	   char chunkLength = '\u0012';
	   int position = -1;
	   int key = 4;
	   boolean secondBlock = false;
	   while (true) {
	      position++;
	      char[] chars = (position + chunkLength <= data.length() ? data.substring (position, position + chunkLength) : "").toCharArray ();
	      for (int index = 0; index < chars.length; index++) {
	         int mask;
	         switch (index % 7) {
	            case 0:
	               mask = 36;
	               break;
	            case 1:
	               mask = 87;
	               break;
	            case 2:
	               mask = 80;
	               break;
	            case 3:
	               mask = 114;
	               break;
	            case 4:
	               mask = 31;
	               break;
	            case 5:
	               mask = 63;
	               break;
	            default:
	               mask = 60;
	               break;
	            }
	         chars [index] = (char) (chars [index] ^ (key ^ mask));
	         }
	      decoded [count++] = new String (chars).intern ();
	      if ((position += chunkLength) < length) {
	         chunkLength = data.charAt (position);
	         continue;
	         }
	      if (secondBlock) {
	         break;
	         }
	      data = "";
	      length = "".length ();
	      chunkLength = '\u0019';
	      position = -1;
	      key = 113;
	      secondBlock = true;
	      }
	   strings = decoded;
		}

	protected class OptionRow implements ActionListener {
		public JLabel label;
		public JCheckBox checkBox;
		public JTextField textField;
		public GenericObjectListener listener;

		private static final String[] strings;

		static {
		   String[] decoded = new String [2];
		   java.util.Arrays.fill(decoded, "");
		   int count = 0;
		   String data = "";
		   int length = "".length ();
		   char chunkLength = '\u0005';
		   int position = -1;
		   while (true) {
		      position++;
		      char[] chars = (position + chunkLength <= data.length() ? data.substring (position, position + chunkLength) : "").toCharArray ();
		      for (int index = 0; index < chars.length; index++) {
		         int mask;
		         switch (index % 7) {
		            case 0:
		               mask = 91;
		               break;
		            case 1:
		               mask = 86;
		               break;
		            case 2:
		               mask = 57;
		               break;
		            case 3:
		               mask = 32;
		               break;
		            case 4:
		               mask = 12;
		               break;
		            case 5:
		               mask = 82;
		               break;
		            default:
		               mask = 63;
		               break;
		            }
		         chars [index] = (char) (chars [index] ^ (14 ^ mask));
		         }
		      decoded [count++] = new String (chars).intern ();
		      if ((position += chunkLength) < length) {
		         chunkLength = data.charAt (position);
		         continue;
		         }
		      break;
		      }
		   strings = decoded;
			}

		
		public OptionRow (GridLayoutWidget parent, int row, String label, GenericObjectListener.Listener listener) {
		   this.checkBox = new JCheckBox (OptionRow.strings[1]);
		   this.textField = new JTextField (OptionRow.strings[0]);
		   this.listener = new GenericObjectListener ();
		   try {
		      this.label = new JLabel (label);
		      this.listener.addListener (listener);
		      this.checkBox.addActionListener (this);
		      this.textField.addActionListener (this);
		      parent.addSimple (row, this.label, this.checkBox, this.textField, 0, 3, 4);
		      }
		   catch (Exception _e) {
		      ExceptionMonitor.add (_e);
		      }
			}	// constructor
	
	
		public boolean isChecked () {
		   return this.checkBox.isSelected ();
			}	// isChecked ()
	
	
		public int getValue () {
		   return Tools_Widget.extractInteger (this.textField, 0, -1000000000, 100000000);
			}	// getValue ()
	
	
		@Override
		public void actionPerformed (ActionEvent a_e) {
		   try {
		      this.listener.broadcast (this, null);
		      }
		   catch (Exception _e) {
		      ExceptionMonitor.add (_e);
		      }
			}	// actionPerformed ()
	
		}	// OptionRow class

		
	protected OptionRow firstSpacingRow;
	protected OptionRow secondSpacingRow;
	protected OptionRow thirdSpacingRow;
	protected OptionRow fourthSpacingRow;
	protected OptionRow fifthSpacingRow;
	protected JButton okButton = new JButton (FolderImportDialog.strings[4]);
	protected JButton cancelButton = new JButton (FolderImportDialog.strings[8]);
	protected JCheckBox importFlagCheckBox = new JCheckBox (FolderImportDialog.strings[17]);
	protected PathChooser pathSelector = new PathChooser (3, PathChooser.ConfigAccess.Statics);
	protected JList <String> folderList = new JList <> ();
	protected JTable actionTable = new JTable ();
	protected DefaultListModel <String> folderListModel = new DefaultListModel <> ();
	protected ArrayList <String> folderNames = new ArrayList <> ();
	protected ArrayList <String> importedNames = new ArrayList <> ();
	protected ActionRuntime.ActionTableModel actionTableModel = new ActionRuntime.ActionTableModel ();
	protected JButton addButton;
	protected JButton clearButton;
	protected ActionQueue resultAction = null;

	
	public FolderImportDialog () {
	   try {
	      this.getContentPane ().setLayout (new BorderLayout ());
	      LinearLayoutWidget layout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3, null);
	      JLabel title = new JLabel (FolderImportDialog.strings[15]);
	      title.setBorder (BorderFactory.createRaisedBevelBorder ());
	      layout.addComponent (title, 0);
	      LinearLayoutWidget upperLayout = layout.createHorizontal (3, null, 0);
	      //
		   LinearLayoutWidget verticalWidget = upperLayout.createVertical (0, null, 10);
			verticalWidget.addComponent (this.pathSelector, 3);
			this.pathSelector.getBroadcaster ().addListener (this);
			verticalWidget.addStretch (10);
			GridLayoutWidget gridWidget = upperLayout.createGridLayoutWidget (0, FolderImportDialog.strings[18], 10);
		   int row = 0;
		   this.firstSpacingRow = new OptionRow (gridWidget, row++, FolderImportDialog.strings[6], this);
		   this.secondSpacingRow = new OptionRow (gridWidget, row++, FolderImportDialog.strings[19], this);
		   this.thirdSpacingRow = new OptionRow (gridWidget, row++, FolderImportDialog.strings[11], this);
		   this.fourthSpacingRow = new OptionRow (gridWidget, row++, FolderImportDialog.strings[3], this);
		   this.fifthSpacingRow = new OptionRow (gridWidget, row++, FolderImportDialog.strings[10], this);
	      //
		   LinearLayoutWidget middleLayout = layout.createHorizontal (3, null, 10);
		   LinearLayoutWidget middleWidget = middleLayout.createVertical (0, null, 2);
			middleWidget.addComponent (new JScrollPane (this.folderList), 10);
			this.folderList.addListSelectionListener (this);
	      LinearLayoutWidget middleWidget2 = middleLayout.createVertical (0, null, 0);
			this.addButton = middleWidget2.createButton (FolderImportDialog.strings[0], this, 0);
			this.clearButton = middleWidget2.createButton (FolderImportDialog.strings[9], this, 0);
			middleWidget2.addStretch (10);
			middleLayout.addComponent(new JScrollPane (this.actionTable), 10);
			this.actionTable.setModel (this.actionTableModel);
	      //
		   LinearLayoutWidget lowerLayout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 3, null);
	      lowerLayout.addComponent (this.importFlagCheckBox, 0);
	      this.importFlagCheckBox.setSelected (true);
	      lowerLayout.addComponent (this.okButton, 0);
	      lowerLayout.addComponent (this.cancelButton, 0);
	      this.okButton.addActionListener (this);
	      this.cancelButton.addActionListener (this);
	      lowerLayout.addStretch (10);
	      //
	      this.getContentPane ().add (layout, FolderImportDialog.strings[20]);
	      this.getContentPane ().add (lowerLayout, FolderImportDialog.strings[7]);
	      this.setModalityType (Dialog.ModalityType.APPLICATION_MODAL);
	      this.setDefaultCloseOperation (JDialog.HIDE_ON_CLOSE);
	      this.setSize (1024, 800);
	      this.setTitle (FolderImportDialog.strings[14]);
	      this.setLocationRelativeTo (null);
	      this.refreshFolders ();
	      this.setVisible (true);
	      this.requestFocus ();
	      }
	   catch (Exception _e) {
	      ExceptionMonitor.add (_e);
	      }
		}	// constructor ()
	
	
	protected void refreshFolders () {
	   boolean enabled = ProjectImportDialog3.isInstanceEnabled ();
	   try {
	      // Fill folderList
	      this.folderListModel.clear ();
	      this.folderNames.clear ();
		   String folderPath = SharedApplicationData.staticsProjectPath ();
		   ArrayList <String> temp = Tools_FileSystem.subdirectories (folderPath, false);
		   Collections.sort (temp);
	      for (String name : temp) {
	         String name2 = folderPath + "" + name;
	         String displayName = "";
	         boolean hasSuffix = name.endsWith (FolderImportDialog.strings[2]);
	         if (!enabled) {
	            return;
	            }
		      if (hasSuffix) {
		         int index = name.length () - FolderImportDialog.strings[5].length ();
		         displayName = name.substring (0, index);
		         }
		      else {
		         displayName = name;
		         }
	         if (Tools_FileSystem.exists_path (name2)) {
	            this.folderListModel.addElement (displayName);
				   this.folderNames.add (name);
	            }
	         }
		   this.folderList.setModel (this.folderListModel);
		   this.updateButtonState ();
	      }
	   catch (Exception _e) {
	      ExceptionMonitor.add (_e);
	      }
		}	// refreshFolders ()
	
	
	@Override
	public void valueChanged (ListSelectionEvent lse) {
	}	// valueChanged ()
	
	
	public void showDialog () {
	   try {
	      this.refreshFolders ();
	      this.setVisible (true);
	      this.requestFocus ();
	      this.updateButtonState ();
	      }
	   catch (Exception _e) {
	      ExceptionMonitor.add (_e);
	      }
		}	// showDialog ()
	
	
	protected boolean updateButtonState () {
	   try {
	      this.okButton.setEnabled (false);
	   	if (!this.pathSelector.isPathValid ()) {
	         return false;
	   		}
	      if (this.actionTableModel.entries.size () < 1) {
	         return false;
	   		}
	      this.okButton.setEnabled (true);
	      return true;
	      }
	   catch (Exception _e) {
	      ExceptionMonitor.add (_e);
	      }
	   return false;
		}	// updateButtonState ()

	
	public void handleGenericObjectListener (Object sender, Object data) {
	   try {
   		this.recalculateOffsets (true);
   		this.updateButtonState ();
	      }
	   catch (Exception _e) {
	      ExceptionMonitor.add (_e);
	      }
		}	// handleGenericObjectListener ()

	
	public ActionQueue getResult () {
	   return this.resultAction;
		}	// getResult ()

	
	protected void recalculateOffsets (boolean fireChanged) {
	   boolean disabled = ProjectImportDialog3.isInstanceDisabled ();
	   try {
      	int start = 0;
      	int increment = 0;
         if (this.fifthSpacingRow.isChecked ()) {
         	increment = this.fifthSpacingRow.getValue ();
	      	}
         // start and increment are only reset when a pass runs through all entries
         fifthPass: {
	   		for (ActionRuntime.ActionEntry entry : this.actionTableModel.entries) {
	         	entry.fifthOffset = start;
	         	start += increment;
	         	if (disabled) {
	         		break fifthPass;
	         		}
	      		}
	         start = 0;
	         increment = 0;
         	}
         if (this.fourthSpacingRow.isChecked ()) {
         	increment = this.fourthSpacingRow.getValue ();
	      	}
         fourthPass: {
	   		for (ActionRuntime.ActionEntry entry : this.actionTableModel.entries) {
	         	entry.fourthOffset = start;
	         	start += increment;
	         	if (disabled) {
	         		break fourthPass;
	         		}
	      		}
	         start = 0;
	         increment = 0;
         	}
         if (this.thirdSpacingRow.isChecked ()) {
         	increment = this.thirdSpacingRow.getValue ();
	      	}
         thirdPass: {
	   		for (ActionRuntime.ActionEntry entry : this.actionTableModel.entries) {
	         	entry.thirdOffset = start;
	         	start += increment;
	         	if (disabled) {
	         		break thirdPass;
	         		}
	      		}
	         start = 0;
	         increment = 0;
         	}
         if (this.secondSpacingRow.isChecked ()) {
         	increment = this.secondSpacingRow.getValue ();
	      	}
         secondPass: {
	   		for (ActionRuntime.ActionEntry entry : this.actionTableModel.entries) {
	         	entry.secondOffset = start;
	         	start += increment;
	         	if (disabled) {
	         		break secondPass;
	         		}
	      		}
	         start = 0;
	         increment = 0;
         	}
         if (this.firstSpacingRow.isChecked ()) {
         	increment = this.firstSpacingRow.getValue ();
	      	}
	   	for (ActionRuntime.ActionEntry entry : this.actionTableModel.entries) {
	         entry.firstOffset = start;
	         start += increment;
	         if (disabled) {
	         	return;
	         	}
	      	}
	      if (fireChanged) {
		      this.actionTableModel.fireTableDataChanged ();	// better: fireTableCellUpdated (int row, int column)
		      }
	      }
	   catch (Exception _e) {
	      ExceptionMonitor.add (_e);
	      }
		}	// recalculateOffsets ()
	
	
	protected void addSelectedFolders () {
	   boolean enabled = ProjectImportDialog3.isInstanceEnabled ();
	   try {
	   	int [] selection = this.folderList.getSelectedIndices ();
	   	if (selection == null) {
      		return;
   			}
	   	if (selection.length < 1) {
      		return;
   			}
	   	adding: {
        		for (int i = 0; i < selection.length; i++) {
         		int index = selection [i];
         		String folderName = this.folderNames.get (index);
         		// does this folder already exist in actionTable?
         		boolean exists = false;
         		if (!enabled) {
         			break adding;
         			}
         		for (ActionRuntime.ActionEntry actionEntry : this.actionTableModel.entries) {
         			exists = exists || actionEntry.name.equals (folderName);
         			}
         		if (!exists) {
         			ActionRuntime.ActionEntry entry = new ActionRuntime.ActionEntry ();
         			String suffix = FolderImportDialog.strings[5];
         			if (folderName.endsWith (suffix)) {
      	         	int index2 = folderName.length () - FolderImportDialog.strings[5].length ();
      	         	entry.name = folderName.substring (0, index2);
            			}
         			else {
         	      	entry.name = folderName;
         				}
         			this.actionTableModel.entries.add (entry);
      				}
      			}
				this.recalculateOffsets (true);
	  			this.folderList.clearSelection ();
	   		}
   		this.updateButtonState ();
	      }
	   catch (Exception _e) {
	      ExceptionMonitor.add (_e);
	      }
		}	// addSelectedFolders ()

	
	protected void clearAllImports () {
	   try {
	  		this.folderList.clearSelection ();
	      this.actionTableModel.entries.clear ();
	      this.actionTableModel.fireTableDataChanged ();
			this.updateButtonState ();
	      }
	   catch (Exception _e) {
	      ExceptionMonitor.add (_e);
	      }
		}	// clearAllImports ()

	
	public String getSelectedPath () {
	   try {
	   	return this.pathSelector.getPath ();
	      }
	   catch (Exception _e) {
	      ExceptionMonitor.add (_e);
	      }
	   return FolderImportDialog.strings[16];
		}	// getSelectedPath ()
	

	@Override
	public void actionPerformed (ActionEvent a_e) {
	   try {
	      if (a_e.getSource () == this.addButton) {
	      	this.addSelectedFolders ();
	      	return;
	      	}
	      if (a_e.getSource () == this.clearButton) {
	      	this.clearAllImports ();
	      	return;
	      	}
	      if (a_e.getSource () == this.okButton) {
	      	if (!this.updateButtonState ()) {
	      		return;
	      		}
	      	this.resultAction = new ActionQueue ();
	         ActionRuntime action = new ActionRuntime ();
	         action.tableModel = this.actionTableModel;

	         String source = SharedApplicationData.staticsProjectPath ();
	         ParameterTree parameters = action.parameters;
	         parameters.string_put (FolderImportDialog.strings[1], source);
	         parameters.string_put (FolderImportDialog.strings[12], this.pathSelector.getPath ());
	         parameters.bool_put (FolderImportDialog.strings[13], this.importFlagCheckBox.isSelected ());
	         this.resultAction.add (action);
	         this.dispose ();
	      	}
	      if (a_e.getSource () == this.cancelButton) {
	      	this.dispose ();
	      	}
	      }
	   catch (Exception _e) {
	      ExceptionMonitor.add (_e);
	      }
		}	// actionPerformed ()
	
	}	// FolderImportDialog class
