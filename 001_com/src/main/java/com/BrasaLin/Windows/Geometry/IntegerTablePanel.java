/*
 * Shows an editable grid of column definitions for two ASCII header formats owned by a
 * GeometryIndex, plus two selectors whose indices are stored in the owner's parameter tree. The
 * constructor lays out the buttons, the selectors and two 40-row grids, then fills the rows from
 * the owner's formats through reloadLists. Selector changes, button presses and edits in the row
 * controls all lead to applyParameters. It copies widget state into the parameter tree and the
 * bound ColumnSpec objects, then calls owner.load and owner.save. The suppressEvents and updating
 * flags keep widget changes made by the code itself from triggering that write-back.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The panel is its own listener for every button, selector and row control, so all user input
 * arrives in itemStateChanged or actionPerformed.
 */
public class IntegerTablePanel extends LinearLayoutWidget implements ItemListener, ActionListener {
  protected GeometryIndex owner;
  /**
   * These colours are read by the inner Row class to tint a row's signed check box.
   */
  protected Color greenColor=new Color(200,255,200);
  protected Color yellowColor=new Color(255,255,200);

  /**
   * Each list gets 40 rows from buildTable. loadRows binds them by position to the columns of one
   * ASCII format.
   */
  protected ArrayList<Row> primaryRows=new ArrayList<Row>();
  protected ArrayList<Row> secondaryRows=new ArrayList<Row>();


  protected JComboBox modeBox=new JComboBox();
  protected JComboBox shapeBox=new JComboBox();

  protected JButton reloadButton,closeButton;
  protected JButton insertButton,deleteButton;

  /**
   * This is true only while the constructor sets the stored selector indices, so those selections
   * are not written straight back.
   */
  protected boolean suppressEvents=false;
  /**
   * This is true while reloadLists fills rows. Row.load changes each typeBox selection, which
   * fires itemStateChanged, and applyParameters must not save half-loaded rows.
   */
  protected boolean updating=false;

  private static final String[]strings;
  // decodes the string table from two encoded blobs
  static{
    String[] decoded=new String[29];
    java.util.Arrays.fill(decoded, "");
    int count=0;
    String blob="";
    int blobLength="".length();
    char chunkLength='\b';
    int pos=-1;
    int key=83;
    boolean secondBlob=false;
    while(true){
      pos++;
      // A chunk is taken only when it fits inside the current blob. Otherwise an empty array is
      // decoded and stored.
      char[] chars=(pos+chunkLength <= blob.length() ? blob.substring(pos,pos+chunkLength) : "").toCharArray();
      for(int n=0;n<chars.length;n++){
        int mask;
        switch(n%7){
        case 0:mask=36;break;
        case 1:mask=87;break;
        case 2:mask=111;break;
        case 3:mask=94;break;
        case 4:mask=32;break;
        case 5:mask=17;break;
        default:mask=9;break;}
        chars[n]=(char)(chars[n]^(key^mask));}
      decoded[count++]=new String(chars).intern();
      if((pos+=chunkLength)<blobLength){
        chunkLength=blob.charAt(pos);
        continue;}
      if(secondBlob)break;
      blob="";
      blobLength="".length();
      chunkLength='\u0012';
      pos=-1;
      key=125;
      secondBlob=true;}
    strings=decoded;}

  public IntegerTablePanel(GeometryIndex p_owner) {
    super(Direction.Vertical, 0, null);
    try{

    // The top strip holds two button columns separated by gap labels, then a 2x2 grid with the
    // mode and shape selectors.
    owner=p_owner; LinearLayoutWidget divBox1,divBox2,divBox3;
    divBox1=createHorizontal(2,null,0);

    divBox2=divBox1.createVertical(5,null,0);
    reloadButton=divBox2.createButton(strings[15],this,0);
    closeButton=divBox2.createButton(strings[4],this,0);

    divBox1.createGapLabel(20);

    divBox2=divBox1.createVertical(5,null,0);
    insertButton=divBox2.createButton(strings[6],this,0);
    deleteButton=divBox2.createButton(strings[17],this,0);

    divBox1.createGapLabel(20);

    shapeBox.addItem(strings[8]);
    shapeBox.addItem(strings[20]);
    shapeBox.addItem(strings[19]);
    shapeBox.addItem(strings[13]);

    modeBox.addItem(strings[9]);
    modeBox.addItem(strings[18]);
    modeBox.addItem(strings[10]);
    modeBox.addItem(strings[25]);

    GridLayoutWidget divGrid=divBox1.createGridLayoutWidget(2,2);
    divGrid.addSimple(0,new JLabel(strings[22]),modeBox);
    divGrid.addSimple(1,new JLabel(strings[27]),shapeBox);

    modeBox.addItemListener(this);
    shapeBox.addItemListener(this);

    // From here on, setSelectedIndex calls fire itemStateChanged, so the flag keeps them from
    // reaching applyParameters.
    suppressEvents=true;

    int flowType=owner.getParameters().int_get(strings[2],1);
    // The stored value is clamped to the four valid combo indices. For example, 7 becomes 3 and -2
    // becomes 0. A missing value defaults to 1.
    flowType=Math.max(flowType,0); flowType=Math.min(flowType,3);
    shapeBox.setSelectedIndex(flowType);

    int unitType=owner.getParameters().int_get(strings[11],1);
    unitType=Math.max(unitType,0); unitType=Math.min(unitType,3);
    modeBox.setSelectedIndex(unitType);

    divBox1.addStretch(10);

    // The lower strip places the two tables side by side with equal weight, each topped by a
    // stretch so the rows stay at the top.
    divBox1=createHorizontal(0,null,10);

    divBox2=LinearLayoutWidget.vert(0,null);
    divBox3=LinearLayoutWidget.vert(0,null);

    divGrid=divBox2.createGridLayoutWidget(0,strings[3],0);
    GridLayoutWidget divGrid2=divBox3.createGridLayoutWidget(0,strings[12],0);

    divBox2.addStretch(10); divBox3.addStretch(10);
    divBox1.addComponent(divBox2,10);

    divBox1.addComponent(divBox3,10);

    // Grids must exist before reloadLists, because loadRows indexes into the row lists by column
    // position.
    buildTable(divGrid,primaryRows);
    buildTable(divGrid2,secondaryRows);

    reloadLists();

    // A final apply writes the clamped selector indices and the loaded rows back to the owner,
    // since suppressEvents blocks no call made directly.
    applyParameters(); }
    catch(Exception g_g){ExceptionMonitor.add(g_g);}

    // This sits outside the try, so events are re-enabled even when construction fails part way
    // and the failure is only recorded in ExceptionMonitor.
    suppressEvents=false;
  }

  @Override
  public void itemStateChanged(ItemEvent e_e) {try{
    if(suppressEvents) return;
    applyParameters(); }catch(Exception g_g){ExceptionMonitor.add(g_g);}
  }

  protected void applyParameters(){boolean flag=RuntimeFlags.isEnabled();try{

    // While rows are loading, their widgets do not yet match their ColumnSpec, so saving now would
    // overwrite the specs with stale values.
    if(updating) return;

    ParameterTree db=owner.getParameters();
    // The indices are stored in the parameter tree before the rows are saved. Both must be in
    // place before owner.load and owner.save run at the end.
    db.int_put(strings[16],modeBox.getSelectedIndex());
    owner.getParameters().int_put(strings[7],shapeBox.getSelectedIndex());

    // One iterator variable walks the primary rows and then is switched to the secondary rows.
    // Row.save skips rows with no bound column.
    Iterator<Row> i=primaryRows.iterator();
    while(true){
      if(!i.hasNext()){i=secondaryRows.iterator();break;}
      i.next().save();
      if(!flag)break;}
    while(i.hasNext()){
      i.next().save();
      if(!flag)return;}

    owner.load();
    owner.save(); }

  catch(Exception g_g){ExceptionMonitor.add(g_g);}
  }

  @Override
  public void actionPerformed(ActionEvent e_e) {try{
    // Pending edits are committed first, so the delete or insert works on current data. Presses on
    // row controls and the close button do nothing more than this.
    applyParameters();

    if(e_e.getSource()==deleteButton){
      owner.getAsciiFile(strings[0]).removeEntry();
      // Removing or adding a column changes the row count, so rows are rebound and then applied
      // again to push the new layout through owner.load and owner.save.
      reloadLists();
      applyParameters();
      return;}

    if(e_e.getSource()==insertButton){
      owner.getAsciiFile(strings[1]).addEntry();
      reloadLists();
      applyParameters();
      return;}

    if(e_e.getSource()==closeButton){
      return;}

    if(e_e.getSource()==reloadButton){
      reloadLists();
      return;}

}catch(Exception g_g){ExceptionMonitor.add(g_g);}
  }



  protected void reloadLists(){try{
    updating=true;

    // The same string is used both to fetch the format and as the header passed to each row.
    loadRows(primaryRows,owner.getAsciiFile(strings[28]),strings[28]);
    loadRows(secondaryRows,owner.getAsciiFile(strings[14]),strings[14]);

    updating=false;}
    catch(Exception g_g){ExceptionMonitor.add(g_g);}
  // This is repeated after the catch so a failed load cannot leave updating stuck at true, which
  // would block every later applyParameters.
  updating=false;
  }

  protected void loadRows(ArrayList<Row> rows,AsciiHeaderFormat format,String header){boolean flag=RuntimeFlags.isSuspended();
    try{
    // Rows are bound to columns by index. With 3 columns and 40 rows, rows 0 to 2 show columns 0
    // to 2 and rows 3 to 39 are cleared. More columns than rows makes rows.get throw, and the
    // exception is only recorded.
    ArrayList<AsciiHeaderFormat.ColumnSpec>specs=format.getColumns();
    int specNum=0;
    while(true){
      if(specNum<specs.size()){
        rows.get(specNum).load(header,specs.get(specNum));
        specNum++;
        if(flag)break;
        continue;}
      specNum=specs.size();
      break;}

    // hide the rows that have no column
    while(specNum<rows.size()){
      // Loading null clears the label, and hiding the row also unbinds it, so later saves skip it.
      rows.get(specNum).load(header,null);
      rows.get(specNum).setRowVisible(false);
      specNum++;
      if(flag)return;}
    }

    catch(Exception g_g){ExceptionMonitor.add(g_g);}
  }

  protected void buildTable(GridLayoutWidget grid,ArrayList<Row> rows){
    boolean flag=RuntimeFlags.isEnabled();
    try{
    int row=0;

    // Row 0 is a header row. The value column gets weight 2.0 and the others 1.0, so the value
    // field takes the most width.
    grid.addComponent(new JLabel(" "),row,0,0.0,1.0);
    grid.addComponent(new JLabel(strings[5]),row,1,0.0,1.0);
    grid.addComponent(new JLabel(strings[26]),row,2,0.0,1.0);
    grid.addComponent(new JLabel(strings[23]),row,3,0.0,2.0);
    grid.addComponent(new JLabel(strings[21]),row,4,0.0,1.0);
    grid.addComponent(new JLabel(strings[24]),row++,5,0.0,1.0);

    // A fixed 40 rows is the most columns a format can show. Rows start hidden until loadRows
    // binds them.
    for(int i=0;i<40;i++){
      Row r; rows.add(r=new Row());

      grid.addComponent(r.indexLabel,row,0,0.0,1.0);
      grid.addComponent(r.signedBox,row,1,0.0,1.0);
      grid.addComponent(r.typeBox,row,2,0.0,1.0);
      grid.addComponent(r.valueField,row,3,0.0,2.0);
      grid.addComponent(r.flagBox,row,4,0.0,1.0);
      grid.addComponent(r.lockBox,row++,5,0.0,1.0);

      // Enter in the value field and clicks on the check boxes send action events, while a type
      // change sends an item event. Both lead to applyParameters.
      r.valueField.addActionListener(this);
      r.signedBox.addActionListener(this);
      r.flagBox.addActionListener(this);
      r.lockBox.addActionListener(this);
      r.typeBox.addItemListener(this);
	    if(!flag)return;}
	}catch(Exception g_g){ExceptionMonitor.add(g_g);}
  }

  /**
   * One grid row mirrors one ColumnSpec. data is the bound column, and null means the row is
   * hidden and inert.
   */
  protected class Row {
    public JLabel indexLabel=new JLabel("",SwingConstants.LEFT);
      public JTextField valueField=new JTextField();
      public JComboBox typeBox=new JComboBox();
      public JCheckBox signedBox=new JCheckBox(" ");
      public JCheckBox flagBox=new JCheckBox(" ");
      public JCheckBox lockBox=new JCheckBox(" ");
      public AsciiHeaderFormat.ColumnSpec data=null;private static final String[]strings;
  // decodes the row's string table
  static{
    String[] decoded=new String[3];
    java.util.Arrays.fill(decoded, "");
    int count=0;
    String blob="";
    int blobLength="".length();
    char chunkLength='\t';
    int pos=-1;
    while(true){
      pos++;
      char[] chars=(pos+chunkLength <= blob.length() ? blob.substring(pos,pos+chunkLength) : "").toCharArray();
      for(int n=0;n<chars.length;n++){
        int mask;
        switch(n%7){
        case 0:mask=18;break;
        case 1:mask=88;break;
        case 2:mask=87;break;
        case 3:mask=4;break;
        case 4:mask=39;break;
        case 5:mask=61;break;
        default:mask=21;break;}
        chars[n]=(char)(chars[n]^(94^mask));}
      decoded[count++]=new String(chars).intern();
      if((pos+=chunkLength)<blobLength){
        chunkLength=blob.charAt(pos);
        continue;}
      break;}
    strings=decoded;}





    public Row(){try{
      indexLabel.setOpaque(true);
      signedBox.setOpaque(true);

      // The order of these items defines the index mapping in save and load: 0 is Int, 1 is Short,
      // 2 is FloatIBM.
      typeBox.addItem(strings[1]);
      typeBox.addItem(strings[2]);
      typeBox.addItem(strings[0]);

      setRowVisible(false);

    }catch(Exception g_g){ExceptionMonitor.add(g_g);}}

    public void save(){
    boolean flag=RuntimeFlags.isEnabled();
    try{
      // Hidden or unbound rows have no column to write into, so a save is a no-op for them.
      if(data==null)return;

      data.value=Tools_Widget.extractInteger(valueField,1,1,0xef);
      data.signed=signedBox.isSelected();
      data.flagged=flagBox.isSelected();
      data.locked=lockBox.isSelected();


      // Int is set first as the fallback, so a type index outside 0 to 2 still leaves a defined
      // type.
      data.dataType=DataType.Int;
      if(typeBox.getSelectedIndex()==0)data.dataType=DataType.Int;
      if(typeBox.getSelectedIndex()==1)data.dataType=DataType.Short;
      if(typeBox.getSelectedIndex()==2)data.dataType=DataType.FloatIBM;

      // The background shows the signed state: green when it is checked, yellow when it is not.
      if(signedBox.isSelected()){signedBox.setBackground(greenColor);
        if(flag)return;}
     signedBox.setBackground(yellowColor);}
  catch(Exception g_g){ExceptionMonitor.add(g_g);}
    }

    public void load(String header,AsciiHeaderFormat.ColumnSpec c){
      try{data=c;
      // Only the label is cleared on null. The other widgets keep their old values but stay hidden
      // through setRowVisible.
      if(data==null){indexLabel.setText("");return;}
        setRowVisible(true);
        indexLabel.setText(data.name);

        valueField.setText(Integer.toString(data.value));
        signedBox.setSelected(data.signed);
        flagBox.setSelected(data.flagged);
        lockBox.setSelected(data.locked);


        // A dataType other than Int, Short or FloatIBM leaves index 0 selected. That selection
        // fires itemStateChanged, which the updating flag absorbs during reloadLists.
        typeBox.setSelectedIndex(0);
    if(data.dataType==DataType.Int)
    typeBox.setSelectedIndex(0);
    if(data.dataType==DataType.Short)
    typeBox.setSelectedIndex(1);
    if(data.dataType==DataType.FloatIBM)
    typeBox.setSelectedIndex(2);

      }catch(Exception g_g){ExceptionMonitor.add(g_g);}
    }

    public void setRowVisible(boolean b){
    try{
      indexLabel.setVisible(b);
      valueField.setVisible(b);
      typeBox.setVisible(b);
      flagBox.setVisible(b);
      lockBox.setVisible(b);
      signedBox.setVisible(b);
      // Hiding a row also drops its binding, so a hidden row can never write back into a
      // ColumnSpec.
      if(!b){data=null;}
    }catch(Exception g_g){ExceptionMonitor.add(g_g);}
    }
  }
}
