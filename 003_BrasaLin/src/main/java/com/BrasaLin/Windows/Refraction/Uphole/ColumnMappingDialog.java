/*
 * A modal Swing dialog in which the user maps columns of the active refraction table, row by row,
 * each row choosing a source, a target and, when the check box is on, a value column. Each row's
 * three combos are filled from the active table's column names, sorted, minus the table-name entry
 * and three fixed names, with a blank entry first. The add button appends rows up to 20; the
 * remove button, shown only on the last row once there are two or more, drops the last row. Each
 * rebuild moves the spacer and OK/Cancel buttons below the rows. OK checks that every required
 * combo is non-blank, then sets the public result fields and disposes the dialog.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class ColumnMappingDialog extends javax.swing.JDialog implements ActionListener,GenericObjectListener.Listener 
{
  /**
   * Holds the header row, the mapping rows, then the spacer and the OK/Cancel row; addRow and
   * removeLastRow place components by grid row index.
   */
  protected GridLayoutWidget grid;
  protected ComboStringListWrapper combo;
  protected JCheckBox checkBox;
  protected JButton addButton;
  protected JButton removeButton;
  protected JLabel spacer;
  protected JButton okButton;
  protected JButton cancelButton;
  protected JLabel infoLabel;
  /**
   * True only after OK passes validation; Cancel sets it back to false.
   */
  public boolean confirmed;
  /**
   * Copy of the check box state taken when OK succeeds, telling whether the value columns were
   * required.
   */
  public boolean checkSelected;
  /**
   * One entry per visible mapping row, in grid order; the first entry sits at grid row 1, and
   * entry n at grid row n+1.
   */
  public ArrayList<MappingRow> rows;
  /**
   * Filled once by the static block below, then used for labels, layout names, filtered column
   * names and the error message.
   */
  private static final String[] strings;
  
  // Decodes the encoded string table used by this class
  static
  {
	  // Each token is preceded by one char giving its length, except the first, whose length is
	  // set in code; with length 4 the token is chars 0 to 3, char 4 gives the next length, and
	  // the next token starts at 5.
	  String encodedStrings = "";
	  int count = encodedStrings.length();
	  char stringIterations = 4;
	  int key = 95;
	  boolean lastPart = false;
	 
	  // Pre-filled so that slots the input never reaches hold empty strings rather than null.
	  final String[]decodedStrings = new String[24];
	  java.util.Arrays.fill(decodedStrings, "");
	 
	  int dstr = 0;
	  int sstr = -1;
	  
	  while(true)
	  {
		 sstr += 1;
		 // Stops when too few chars remain for a full token, which also ends an empty input at
		 // once.
		 if (sstr + stringIterations > encodedStrings.length()) break;
		 char[] token = encodedStrings.substring(sstr,sstr + stringIterations).toCharArray();

		 for(int x = 0;x < token.length;x++)
		 {
			int mask;
			
			switch(x % 7)
			{
			   case 0:
				  mask = 75;
				  break;
				  
			   case 1:
				  mask = 80;
				  break;
				  
			   case 2:
				  mask = 95;
				  break;
				  
			   case 3:
				  mask = 91;
				  break;
				  
			   case 4:
				  mask = 78;
				  break;
				  
			   case 5:
				  mask = 10;
				  break;
				  
			   default:
				  mask = 12;
			}
			
			// Each char is XORed with the part's key combined with a mask that cycles through
			// seven values by position in the token.
			token[x] = (char)(token[x] ^ (key ^ mask));
		 }
		 
		 decodedStrings[dstr++] = new String(token).intern();
		 // Moves onto the length char of the next token; the loop head then steps past it before
		 // the next substring is taken.
		 sstr = sstr + stringIterations;
		 
		 if(sstr < count)
		 {
			stringIterations = encodedStrings.charAt(sstr);
			continue;
		 }
		 
		 if(lastPart)
		 {
			break;
		 }
		 
		 // The second part has its own key and first token length
		 encodedStrings = "";
		 count = encodedStrings.length();
		 stringIterations = 9;
		 key = 81;
		 sstr = -1;
		 lastPart = true;
	  }
	 
	  strings = decodedStrings;
  }
  
  /**
   * Builds the whole dialog in one pass: title and layout, the check box and add button, the
   * column list, the header row, the first mapping row, then the trailing OK/Cancel rows; any
   * exception is passed to ExceptionMonitor and the dialog is left partly built.
   */
  public ColumnMappingDialog() 
  {
    super();

    this.checkBox = new JCheckBox(ColumnMappingDialog.strings[13]);
    this.addButton = new JButton(ColumnMappingDialog.strings[22]);
    this.removeButton = new JButton("");
    this.spacer = new JLabel(" ");
    this.okButton = new JButton(ColumnMappingDialog.strings[7]);
    this.cancelButton = new JButton(ColumnMappingDialog.strings[2]);
    this.infoLabel = new JLabel(" ");
    this.confirmed = false;
    this.checkSelected = false;
    this.rows = new ArrayList<ColumnMappingDialog.MappingRow>();
    
    try
    {
      this.setTitle(ColumnMappingDialog.strings[9]);
      this.getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget layout = LinearLayoutWidget.vert(3,null);
      this.getContentPane().add(layout, ColumnMappingDialog.strings[10]);
      layout.createHorizontal(3,ColumnMappingDialog.strings[20],0);
      GridLayoutWidget classCombo = layout.createGridLayoutWidget(3, 0);
      
      classCombo.addSimple(0,new JLabel(ColumnMappingDialog.strings[3]),this.combo);
      GridLayoutWidget infoLabel = layout.createGridLayoutWidget(3, 0);
      this.checkBox.setSelected(false);
      this.checkBox.addActionListener(this);
      this.addButton.addActionListener(this);
      infoLabel.addSimple(0,this.infoLabel,new JLabel(" "),new JLabel(" "),new JLabel(" "),this.addButton);
      ArrayList<String> items = new ArrayList<String>();
      // Name of the active table plus a fixed suffix; a column whose name matches it, ignoring
      // case, is left out of the choices.
      String except = RefractionModel.singleton().getActiveTable().name() + ColumnMappingDialog.strings[19];
      Iterator it = RefractionModel.singleton().getActiveTable().column_listOfNames().iterator();
      
      // Keeps a column only if it differs, ignoring case, from the table-name entry and from each
      // of three fixed names.
      while(it.hasNext()) 
      {
    	final Iterator finalNextIterator = it;
        String s = (String) finalNextIterator.next();
         
        String find = s;
        
        boolean check = find.equalsIgnoreCase(except);
        
        if(check == false) 
        {
           find  = s;
           check = find.equalsIgnoreCase(ColumnMappingDialog.strings[5]);
           
           if(check == false) 
           {
              find = s;
               
              check = find.equalsIgnoreCase(ColumnMappingDialog.strings[16]);
               
              if(check == false) 
              {
                 find  = s;
                 check = find.equalsIgnoreCase(ColumnMappingDialog.strings[12]);
               
                 if(check == false) 
                    items.add(s);
              }
           }
        }
        
        it = finalNextIterator;
      }
      
      Collections.sort(items);
      // The blank goes in after sorting so it is always index 0; OK treats index 0 as "nothing
      // chosen".
      items.add(0," ");
      this.grid = layout.createGridLayoutWidget(0, 10);
      JLabel labelRow = new JLabel(ColumnMappingDialog.strings[21]);
      JLabel labelSource = new JLabel(ColumnMappingDialog.strings[0]);
      JLabel labelTarget = new JLabel(ColumnMappingDialog.strings[15]);
      JLabel labelValue = new JLabel(ColumnMappingDialog.strings[8]);
      // Grid row 0 holds the four column headers.
      this.grid.addComponent(labelRow, 0, 0, 1D, 10D);
      this.grid.addComponent(labelSource, 0, 1, 1D, 6D);
      this.grid.addComponent(labelTarget, 0, 2, 1D, 6D);
      this.grid.addComponent(labelValue, 0, 3, 1D, 6D);
      // The first row goes at grid row 1 with an empty label and no remove button, so
      // removeLastRow never offers to delete it.
      MappingRow fList = new MappingRow();
      fList.label.setText("");
      fList.sourceCombo.setStringArray(items);
      fList.targetCombo.setStringArray(items);
      fList.valueCombo.setStringArray(items);
      this.grid.addComponent(fList.label, 1, 0, 0D, 10D);
      this.grid.addComponent(fList.sourceCombo, 1, 1, 0D, 6D);
      this.grid.addComponent(fList.targetCombo, 1, 2, 0D, 6D);
      this.grid.addComponent(fList.valueCombo, 1, 3, 0D, 6D);
      this.rows.add(fList);
      fList.sourceCombo.listener().addListener(this);
      fList.targetCombo.listener().addListener(this);
      fList.valueCombo.listener().addListener(this);
      // The value combo is usable only while the check box is ticked; the check box handler keeps
      // every row in step.
      fList.valueCombo.setEnabled(this.checkBox.isSelected());
      // Fresh spacer and buttons replace the ones made above, and only these get this dialog as
      // listener.
      this.spacer = new JLabel(" ");
      this.okButton = new JButton(ColumnMappingDialog.strings[7]);
      this.cancelButton = new JButton(ColumnMappingDialog.strings[2]);
      this.okButton.addActionListener(this);
      this.cancelButton.addActionListener(this);
      // With one mapping row, the spacer sits at grid row 2 and OK/Cancel at row 3, the same
      // layout addRow gives for rowNum 1.
      this.grid.addComponent(new JLabel(" "), 2, 1, 0.0D, 6D);
      this.grid.addComponent(this.okButton, 3,1, 0D, 6D);
      this.grid.addComponent(this.cancelButton, 3, 3, 0D, 6D);
    }
    catch(java.lang.Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Receives change events from every row's combos but does nothing with them.
   */
  public void handleGenericObjectListener(Object obj,Object var) 
  {
    
  }

  /**
   * With application modality, setVisible(true) blocks until the dialog is hidden or disposed, so
   * on return the public result fields are ready to read.
   */
  public void showDialog() 
  {
    try
    {
       this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
       this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
       this.pack();
       this.setLocationRelativeTo(null);
       this.setVisible(true);
       this.requestFocus();
    }
    catch(java.lang.Exception e)
    {
       ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Builds a blank-first list of column names, skipping the table-name entry and three fixed
   * names; unlike the constructor and addRow it does not sort.
   */
  protected void refreshColumns() 
  {
     try
     {
    	ArrayList<String> items = new ArrayList<String>();
    	
    	items.add(" ");
    	
    	String except = RefractionModel.singleton().getActiveTable().name() + ColumnMappingDialog.strings[23];
        Iterator it = RefractionModel.singleton().getActiveTable().column_listOfNames().iterator();
       
        while(it.hasNext())
        {
           String s = (String) it.next();
           String find = s;
          
           boolean check = find.equalsIgnoreCase(except);
          
           if(check) continue;
          
           if(s.equalsIgnoreCase(ColumnMappingDialog.strings[6])) continue;
          
           if(s.equalsIgnoreCase(ColumnMappingDialog.strings[14])) continue;
          
           if(s.equalsIgnoreCase(ColumnMappingDialog.strings[18])) continue;
           
           items.add(s);
        }
     }
     catch(java.lang.Exception e)
     {
    	ExceptionMonitor.add(e);
     }
  }
  
  /**
   * rowNum is both the grid row and the label text; the actionPerformed caller passes the new row
   * count, so after one row it passes 2.
   */
  public void addRow(int rowNum) 
  {
    try
    {
       ArrayList<String> items = new ArrayList<String>();
       String except = RefractionModel.singleton().getActiveTable().name() + ColumnMappingDialog.strings[19];
       Iterator it = RefractionModel.singleton().getActiveTable().column_listOfNames().iterator();
       
       while(it.hasNext()) 
       {
          final Iterator finalNextIterator = it;
          String s = (String) finalNextIterator.next();
          String find = s;
          boolean check = find.equalsIgnoreCase(except);
          
          if(check == false) 
          {
             find  = s;
             check = find.equalsIgnoreCase(ColumnMappingDialog.strings[5]);
            
             if(check == false) 
             {
                find  = s;
                check = find.equalsIgnoreCase(ColumnMappingDialog.strings[16]);
               
                if(check == false) 
                {
                   find  = s;
                   check = find.equalsIgnoreCase(ColumnMappingDialog.strings[12]);
                  
                   if(check == false) 
                      items.add(s);
                }
             }
          }
          
          it = finalNextIterator;
       }
       
       Collections.sort(items);
       items.add(0," ");
       MappingRow fList = new MappingRow();
       fList.label.setText(Integer.toString(rowNum));
       fList.sourceCombo.setStringArray(items);
       fList.targetCombo.setStringArray(items);
       fList.valueCombo.setStringArray(items);
       // The trailing components are lifted out so that they can be placed again below the new
       // row.
       this.grid.remove(this.okButton);
       this.grid.remove(this.cancelButton);
       this.grid.remove(this.spacer);
       this.grid.remove(this.removeButton);
       this.removeButton = new JButton("");
       this.removeButton.addActionListener(this);
       this.grid.addComponent(fList.label, rowNum, 0, 0.0D, 10D);
       this.grid.addComponent(fList.sourceCombo, rowNum, 1, 0.0D, 6D);
       this.grid.addComponent(fList.targetCombo, rowNum, 2, 0.0D, 6D);
       this.grid.addComponent(fList.valueCombo, rowNum, 3, 0.0D, 6D);
       // Only the newest row carries the remove button, so rows can be removed only from the end.
       this.grid.addComponent(this.removeButton,rowNum,4, 0.0D, 6D);
       this.rows.add(fList);
       fList.sourceCombo.listener().addListener(this);
       fList.targetCombo.listener().addListener(this);
       fList.valueCombo.listener().addListener(this);
       fList.valueCombo.setEnabled(this.checkBox.isSelected());
       this.spacer = new JLabel(" ");
       this.okButton = new JButton(ColumnMappingDialog.strings[7]);
       this.cancelButton = new JButton(ColumnMappingDialog.strings[2]);
       this.okButton.addActionListener(this);
       this.cancelButton.addActionListener(this);
       // For rowNum 2 the spacer goes to grid row 3 and OK/Cancel to row 4.
       this.grid.addComponent(this.spacer, rowNum + 1,1, 0D, 6D);
       this.grid.addComponent(this.okButton, rowNum + 2, 1, 0D, 6D);
       this.grid.addComponent(this.cancelButton, rowNum + 2, 3, 0D, 6D);
       // Resizes the dialog to fit the added row.
       this.pack();
    }
    catch(java.lang.Exception e)
    {
    	 ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Drops the last mapping row and moves the trailing components up. With 3 rows, index is 3: row
   * 3's components go, 2 rows remain, the remove button moves to grid row 2, the spacer to row 3
   * and OK/Cancel to row 4. With 2 rows, the one left gets no remove button.
   */
  protected void removeLastRow() 
  {
    try
    {
       this.grid.remove(this.okButton);
       this.grid.remove(this.cancelButton);
       this.grid.remove(this.spacer);
       this.grid.remove(this.removeButton);
       this.removeButton = new JButton("");
       this.removeButton.addActionListener(this);
       int index = this.rows.size();
       MappingRow fList = this.rows.get(index - 1);
       this.grid.remove(fList.label);
       this.grid.remove(fList.sourceCombo);
       this.grid.remove(fList.targetCombo);
       this.grid.remove(fList.valueCombo);
       this.rows.remove(index - 1);
      
       if(this.rows.size() > 1)
          this.grid.addComponent(this.removeButton,index - 1,4, 0D, 6D);
       
       this.spacer = new JLabel(" ");
       this.okButton = new JButton(ColumnMappingDialog.strings[11]);
       this.cancelButton = new JButton(ColumnMappingDialog.strings[1]);
       this.okButton.addActionListener(this);
       this.cancelButton.addActionListener(this);
       this.grid.addComponent(this.spacer,index, 1,0D, 6D);
       this.grid.addComponent(this.okButton,index + 1,1,0D, 6D);
       this.grid.addComponent(this.cancelButton, index + 1,3, 0D, 6D);
       this.pack();
    }
    catch(java.lang.Exception e)
    {
       ExceptionMonitor.add(e);
    }
  }
  
  /**
   * Routes each click by its source component; a failure is passed to ExceptionMonitor.
   */
  @Override
  public void actionPerformed(ActionEvent e) 
  {
    try
    {
        if(e.getSource() == this.checkBox) 
			for (MappingRow row : this.rows) 
	            row.valueCombo.setEnabled(this.checkBox.isSelected());
		else if(e.getSource() == this.addButton) 
		{
		  int next = this.rows.size();
		  
		  // Caps the dialog at 20 mapping rows; further clicks are ignored.
		  if(next >= 20)
		  {
			 return;
		  }
		  else
		  {
		     next += 1;
		     this.addRow(next);
		  }
		} 
		else if(e.getSource() == this.removeButton) 
		    this.removeLastRow();
		else if(e.getSource() == this.okButton) 
		{
	    	 // Rejects OK at the first row with a blank source or target, or a blank value while
	    	 // the check box is ticked; the dialog then stays open.
	    	 for (MappingRow row : this.rows) 
	    	 {
	    		if(row.sourceCombo.getSelectedIndex() == 0) 
	    		{
	    		   this.showError();
	    		   return;
	    		}
	    		
	    		if(row.targetCombo.getSelectedIndex() == 0) 
	    		{
	    		   this.showError();
	    		   return;
    		    }
	    		
	    		if(this.checkBox.isSelected())
	    		   if(row.valueCombo.getSelectedIndex() == 0)
		           {
		    		  this.showError();
		    		  return;
		           }
	    	 }
	    	 
	         // Only reached when every row passed, so the public fields describe a complete
	         // mapping.
	         this.checkSelected = this.checkBox.isSelected();
	         this.confirmed = true;
	         this.dispose();
		} 
		else if(e.getSource() == this.cancelButton) 
		{
	        this.confirmed = false;
	        this.dispose();
		}
     }
     catch(java.lang.Exception ex)
     {
    	ExceptionMonitor.add(ex);
     }
  }
  
  /**
   * Shows a modal error box with no parent window.
   */
  protected void showError() 
  {
     JOptionPane.showMessageDialog(null,ColumnMappingDialog.strings[17],ColumnMappingDialog.strings[4],JOptionPane.ERROR_MESSAGE);
  }
  
  /**
   * Groups the widgets of one mapping row; the dialog puts them in its grid and reads the combo
   * selections on OK.
   */
  public class MappingRow 
  {
	public JLabel label;
    
    public ComboStringListWrapper sourceCombo;
    public ComboStringListWrapper targetCombo;
    public ComboStringListWrapper valueCombo;
    
    public boolean active;
    
    public MappingRow() 
    {
      this.label = new JLabel();
      this.sourceCombo = new ComboStringListWrapper();
      this.targetCombo = new ComboStringListWrapper();
      this.valueCombo = new ComboStringListWrapper();
      this.active = false;
    }
  }
}
