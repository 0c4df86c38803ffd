/*
 * A modal Swing dialog that copies or interpolates delay-time results from a dataset folder of
 * another statics project into the current refraction model's shot and receiver tables. The user
 * picks a project and a dataset, and a status check loads that dataset's delay file and opens its
 * database; the OK button is enabled only when both succeed. On OK, runCalculation either copies
 * each column row by row through a key match (joinColumnByKey) or spatially interpolates it from
 * nearby rows (computeInterpolatedColumn). It then drops the unused layer columns, refreshes the
 * model and broadcasts change messages. All file paths are built by joining the statics root, the
 * combo selections and fixed suffixes from the messages table.
 */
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
import com.BrasaLin.JDBC.JdbcCsvExporter;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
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
import javax.swing.WindowConstants;

public class DelayTimeDialog4 extends JDialog implements GenericObjectListener.Listener,ActionListener,ItemListener
{
   /**
    * The OK button is disabled and enabled by refreshStatus, so a calculation can only start after
    * a successful status check.
    */
   protected JButton cancelButton;
   protected JButton okButton;

   protected ComboStringListWrapper projectCombo;
   protected ComboStringListWrapper dataSetCombo;
   protected ButtonGroup modeGroup;
   protected JRadioButton firstModeRadio;
   protected JRadioButton defaultRadio;
   protected JRadioButton rationalWeightRadio;
   protected JRadioButton squaredWeightRadio;
   protected JTextField radiusField;
   protected JLabel statusLabel;
   protected JLabel progressLabel;
   /**
    * Set once from the constructor argument; it decides the title and whether expertCheckBox is
    * shown.
    */
   protected boolean expertMode;
   /**
    * Only meaningful in the key-join mode: when checked, runCalculation also joins two extra
    * columns before the velocity and layer columns.
    */
   protected JCheckBox optionCheckBox;
   protected JCheckBox expertCheckBox;


   /**
    * Builds and lays out the widgets but loads no data; showDialog fills the project list just
    * before the dialog becomes visible. Any exception here is reported to ExceptionMonitor and the
    * constructor still returns.
    */
   public DelayTimeDialog4(boolean inExpertMode)
   {
      cancelButton=new JButton(messages[35]);
      okButton=new JButton(messages[19]);
      projectCombo=new ComboStringListWrapper();
      dataSetCombo=new ComboStringListWrapper();
      modeGroup=new ButtonGroup();
      firstModeRadio=new JRadioButton(messages[6]);
      defaultRadio=new JRadioButton(messages[4]);
      rationalWeightRadio=new JRadioButton(messages[20]);
      squaredWeightRadio=new JRadioButton(messages[46]);
      radiusField=new JTextField(messages[30]);
      statusLabel=new JLabel("",SwingConstants.CENTER);
      progressLabel=new JLabel(messages[33],SwingConstants.CENTER);
      expertMode=false;
      optionCheckBox=new JCheckBox(messages[39]);
      expertCheckBox=new JCheckBox(messages[15]);

      try
      {
         expertMode=inExpertMode;
         if(expertMode)
            setTitle(messages[37]);
         else
            setTitle(messages[22]);
         getContentPane().setLayout(new BorderLayout());

         LinearLayoutWidget mainPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
         GridLayoutWidget mainPanelLayout=mainPanel.createGridLayoutWidget(0,messages[47],0);
         // Running row counter for the grid, so the project, dataset and status rows sit at 0, 1
         // and 2, and the mode panel goes at 3.
         int anchor=0;
         mainPanelLayout.addSimple(anchor++,new JLabel(messages[34]),projectCombo);
         mainPanelLayout.addSimple(anchor++,new JLabel(messages[13]),dataSetCombo);
         mainPanelLayout.addSimple(anchor++,new JLabel(messages[26]),statusLabel);
         // Combo changes come back through handleGenericObjectListener, which refreshes the
         // dataset list or the status.
         projectCombo.listener().addListener(this);
         dataSetCombo.listener().addListener(this);
         LinearLayoutWidget modePanel=mainPanel.createVertical(anchor,messages[7],0);
         modePanel.addComponent(firstModeRadio,0);
         modePanel.addComponent(defaultRadio,0);
         modePanel.addComponent(rationalWeightRadio,0);
         modePanel.addComponent(squaredWeightRadio,0);
         modePanel.addHorzPair(new JLabel(messages[24]),0,radiusField,5);
         modeGroup.add(firstModeRadio);
         modeGroup.add(defaultRadio);
         modeGroup.add(rationalWeightRadio);
         modeGroup.add(squaredWeightRadio);
         firstModeRadio.addActionListener(this);
         defaultRadio.addActionListener(this);
         rationalWeightRadio.addActionListener(this);
         squaredWeightRadio.addActionListener(this);
         // The default mode starts selected, so the radius field and option checkbox start
         // disabled; actionPerformed keeps both in step afterwards.
         defaultRadio.setSelected(true);
         radiusField.setEnabled(!defaultRadio.isSelected());
         optionCheckBox.setEnabled(firstModeRadio.isSelected());
         mainPanel.addComponent(optionCheckBox,0);
         mainPanel.addComponent(progressLabel,0);

         // The expert checkbox is only added in expert mode, and then starts checked.
         if(expertMode)
         {
            expertCheckBox.setSelected(true);
            mainPanel.addComponent(expertCheckBox,0);
         }

         LinearLayoutWidget buttonPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null);
         buttonPanel.addStretch(10);
         buttonPanel.addComponent(okButton,0);
         buttonPanel.addComponent(cancelButton,0);
         buttonPanel.addStretch(10);

         okButton.addActionListener(this);
         cancelButton.addActionListener(this);

         getContentPane().add(mainPanel,messages[42]);
         getContentPane().add(buttonPanel,messages[11]);

         // Application-modal, so setVisible(true) in showDialog blocks until the dialog is hidden
         // or disposed.
         setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
         pack();
         // Widens the packed size by 200 pixels and keeps the packed height.
         setSize(getSize().width+200,getSize().height);
         setLocationRelativeTo(null);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }



   /**
    * Returns the current model's database, not the dataset database from openDatabase; on any
    * exception it reports it and returns null.
    */
   protected DatabaseConnection getDatabase()
   {
      try
      {
         return RefractionModel.getInstance().getDatabase();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }



   /**
    * A project change refreshes the dataset list, which in turn refreshes the status. A dataset
    * change only refreshes the status.
    */
   public void handleGenericObjectListener(Object obj1,Object obj2)
   {
      try
      {
         if(obj1==projectCombo)
         {
            refreshDataSets();
         }
         else if(obj1==dataSetCombo)
         {
            refreshStatus();
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }



   /**
    * Receives item events but performs no work; mode changes are handled in actionPerformed.
    */
   public void itemStateChanged(ItemEvent evt)
   {
   }



   /**
    * Lists the subdirectories under the selected project plus a fixed suffix as the dataset
    * choices, then re-runs the status check for the new selection.
    */
   protected void refreshDataSets()
   {
      try
      {
         String rootDir=SharedApplicationData.staticsProjectPath();
         String projName=projectCombo.getSelectedString();
         String pathname=rootDir+""+projName;
         pathname+=messages[40];
         ArrayList<String> dirList=Tools_FileSystem.subdirectories(pathname,false);
         dataSetCombo.setStringArray(dirList);
         refreshStatus();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }



   /**
    * Fills the project combo with subdirectories of the statics root. A project is kept only if it
    * differs from the model's current project name (ignoring case) and contains a marker file at a
    * fixed suffix. For example, with current project "Alpha", the directories "alpha" and "Beta"
    * yield just "Beta", provided Beta holds the file.
    */
   protected void refreshProjectList()
   {
      try
      {
         String selectedProject=RefractionModel.getInstance().projectName();
         String rootDir=SharedApplicationData.staticsProjectPath();
         ArrayList<String> projectList=new ArrayList<String>();
         ArrayList<String> dirList=Tools_FileSystem.subdirectories(rootDir,false);
         for(String projName : dirList)
         {
            boolean isSelected=projName.equalsIgnoreCase(selectedProject);
            String pathname=rootDir+""+projName;
            String filename=pathname+messages[36];
            if(!isSelected&&Tools_FileSystem.exists_file(filename))
               projectList.add(projName);
         }
         projectCombo.setStringArray(projectList);
         refreshDataSets();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }



   /**
    * Failures while building the lists are caught in the inner block, so the dialog still opens
    * with whatever the combos hold.
    */
   public void showDialog()
   {
      try
      {
         try
         {
            refreshProjectList();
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



   /**
    * Sets ok only when the dataset database opens and the delay file under the delay path holds at
    * least one entry. Then the label turns blue and OK is enabled; otherwise the label turns red
    * and OK is disabled.
    */
   protected void refreshStatus()
   {
      boolean ok=false;
      try
      {
         if(openDatabase()==null)
            statusLabel.setText(messages[9]);
         else
         {
            String pathname=getDelayFilePath();
            DelayTimeFile delayTimes=new DelayTimeFile();
            delayTimes.load(pathname+messages[10]);
            if(delayTimes.getCount()<1)
               statusLabel.setText(messages[44]);
            else
            {
               // Shows the entry count followed by a fixed text, for example "3" plus the suffix.
               statusLabel.setText(Integer.toString(delayTimes.getCount())+messages[23]);
               ok=true;
            }
         }
         if(ok)
            statusLabel.setForeground(Color.blue);
         else
            statusLabel.setForeground(Color.red);
         okButton.setEnabled(ok);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }



   /**
    * Dataset path plus a fixed suffix; runCalculation and refreshStatus each append their own file
    * suffix to it. Returns an empty string on failure.
    */
   protected String getDelayFilePath()
   {
      try
      {
         String pathname=getDataSetPath();
         pathname+=messages[28];
         return pathname;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
         return "";
      }
   }



   /**
    * Statics root concatenated directly with the selected project name, with no separator added
    * here.
    */
   protected String getProjectPath()
   {
      try
      {
         String rootDir=SharedApplicationData.staticsProjectPath();
         String pathname=projectCombo.getSelectedString();
         pathname=rootDir+""+pathname;
         return pathname;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
         return "";
      }
   }



   /**
    * Project path, a fixed suffix, then the selected dataset name. Returns an empty string if
    * building it fails.
    */
   protected String getDataSetPath()
   {
      try
      {
         String pathname=getProjectPath();
         pathname+=messages[31];
         pathname+=""+dataSetCombo.getSelectedString();
         return pathname;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
         return "";
      }
   }



   /**
    * Reads the connection setting stored under the project path and opens a source at the dataset
    * path plus a suffix. On any exception it reports it and returns null, which refreshStatus
    * shows as an error.
    */
   protected DatabaseConnection openDatabase()
   {
      DatabaseConnection database=null;
      try
      {
         String pathname=getDataSetPath();
         pathname+=messages[32];
         String text=JdbcCsvExporter.readSetting(getProjectPath());
         return JdbcCsvExporter.createSource(text,false,pathname);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
      return database;
   }



   /**
    * Writes columnName in table1 from table2 rows by position. If neither weighted mode is
    * selected, each table1 row takes the value of the nearest table2 row. In the rational or
    * squared mode it takes a weighted mean of all eligible rows. The column is saved through the
    * model database afterwards.
    */
   protected void computeInterpolatedColumn(Table_Abstract table1,Table_Abstract table2,String columnName)
   {
      try
      {
         progressLabel.setForeground(Color.blue);
         progressLabel.setText(table1.name()+messages[0]+columnName);
         // The work runs inside the OK button's action handler on the event thread, so the label
         // is repainted right away; an ordinary repaint would wait until the whole calculation
         // ends.
         progressLabel.paintImmediately(0,0,this.getSize().width,33);
         // Returns with table1 untouched when the source table lacks the column. A missing target
         // column is created both in the database and in the in-memory table, so the later index
         // lookup finds it.
         if(!table2.column_exists(columnName))
            return;
         if(!table1.column_exists(columnName))
         {
            getDatabase().addColumn(table1.name(),columnName,DataType.Double);
            table1.column_append(columnName,DataType.Double);
         }
         int index_shot_x=table1.column_indexOfColumn(messages[41]);
         int index_shot_y=table1.column_indexOfColumn(messages[48]);
         int index_shot_delay=table1.column_indexOfColumn(columnName);
         int index_sensor_x=table2.column_indexOfColumn(messages[41]);
         int index_sensor_y=table2.column_indexOfColumn(messages[48]);
         int index_sensor_delay=table2.column_indexOfColumn(columnName);
         int ndx_sensor_for_topography=table2.column_indexOfColumn(messages[12]);
         boolean rationalWeighting=false;
         boolean quadraticWeighting=false;
         rationalWeighting=defaultRadio.isSelected();
         rationalWeighting=rationalWeightRadio.isSelected();
         quadraticWeighting=squaredWeightRadio.isSelected();
         // Interpolation radius R, read from the text field through Tools_Widget.extractDouble
         // with 1000, 10 and 100000 as its other arguments.
         double interpolationRadius=Tools_Widget.extractDouble(radiusField,1000.0,10.0,100000.0);
         double interpolationRadius2=interpolationRadius*interpolationRadius;
         double interpolationRadius4=interpolationRadius2*interpolationRadius2;
         for(int ndx_shot=0;ndx_shot<table1.row_count();ndx_shot++)
         {
            double minDist=Double.MAX_VALUE;
            double minVal=0.0;
            double numerator=0.0;
            // Starts just above zero so the division below cannot divide by zero. With no eligible
            // rows the weighted result is 0/1e-60 = 0, and in nearest mode minVal stays 0.
            double denominator=1.e-60;
            double shot_x=table1.getDouble(ndx_shot,index_shot_x);
            double shot_y=table1.getDouble(ndx_shot,index_shot_y);
            for(int ndx_sensor=0;ndx_sensor<table2.row_count();ndx_sensor++)
            {
               // Rows whose flag column is true are skipped, both for the nearest search and for
               // the weights.
               boolean bval=table2.getBool(ndx_sensor,ndx_sensor_for_topography);
               if(bval)
                  continue;
               double dx=shot_x-table2.getDouble(ndx_sensor,index_sensor_x);
               double dy=shot_y-table2.getDouble(ndx_sensor,index_sensor_y);
               double distSquared=dx*dx+dy*dy;
               double val=table2.getDouble(ndx_sensor,index_sensor_delay);
               // Strict less-than, so of two rows at equal distance the one met first wins.
               // minDist holds a squared distance and is only compared, never square-rooted.
               if(distSquared<minDist)
               {
                  minDist=distSquared;
                  minVal=val;
               }
               double weight=1.0;
               if(rationalWeighting)
                  weight=interpolationRadius2/(interpolationRadius2+distSquared);
               if(quadraticWeighting)
                  weight=interpolationRadius4/(interpolationRadius4+distSquared*distSquared);
               numerator+=weight*val;
               denominator+=weight;
            }
            if(rationalWeighting)
               minVal=numerator/denominator;
            if(quadraticWeighting)
               minVal=numerator/denominator;
            table1.putDouble(ndx_shot,index_shot_delay,minVal);
         }
         getDatabase().saveTable(table1,columnName);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }



   /**
    * Copies columnName from table2 into table1 by matching three integer keys. The key column
    * names differ between the two tables. Rows with no match keep the sentinel -999999, and the
    * number of misses is printed.
    */
   protected void joinColumnByKey(Table_Abstract table1,Table_Abstract table2,String columnName)
   {
      try
      {
         progressLabel.setForeground(Color.blue);
         progressLabel.setText(table1.name()+messages[2]+columnName);
         progressLabel.paintImmediately(0,0,this.getSize().width,33);
         if(!table2.column_exists(columnName))
            return;
         if(!table1.column_exists(columnName))
         {
            getDatabase().addColumn(table1.name(),columnName,DataType.Double);
            table1.column_append(columnName,DataType.Double);
         }
         int index_shot_segment=table1.column_indexOfColumn(messages[3]);
         int index_shot_scenario=table1.column_indexOfColumn(messages[8]);
         int index_shot_shot=table1.column_indexOfColumn(messages[14]);
         int index_shot_delay=table1.column_indexOfColumn(columnName);
         int index_sensor_segment=table2.column_indexOfColumn(messages[43]);
         int index_sensor_scenario=table2.column_indexOfColumn(messages[5]);
         int index_sensor_shot=table2.column_indexOfColumn(messages[27]);
         int index_sensor_delay=table2.column_indexOfColumn(columnName);
         // Index of table2 built by (segment, scenario, shot), so each table1 row is matched with
         // one lookup instead of a scan.
         HashMap_Integers<Double> hash=new HashMap_Integers<Double>();
         for(int ndx_sensor=0;ndx_sensor<table2.row_count();ndx_sensor++)
         {
            int segment=table2.getInt(ndx_sensor,index_sensor_segment);
            int scenario=table2.getInt(ndx_sensor,index_sensor_scenario);
            int shot=table2.getInt(ndx_sensor,index_sensor_shot);
            double delay=table2.getDouble(ndx_sensor,index_sensor_delay);
            hash.put(Double.valueOf(delay),segment,scenario,shot);
         }
         int warningCount=0;
         for(int ndx_shot=0;ndx_shot<table1.row_count();ndx_shot++)
         {
            int segment=table1.getInt(ndx_shot,index_shot_segment);
            int scenario=table1.getInt(ndx_shot,index_shot_scenario);
            int shot=table1.getInt(ndx_shot,index_shot_shot);
            double defaultValue=-999999.0;
            // The sentinel is written first, so any row not found ends with -999999 rather than a
            // value left over from earlier.
            table1.putDouble(ndx_shot,index_shot_delay,defaultValue);
            if(!hash.containsKey(segment,scenario,shot))
               warningCount++;
            else
            {
               double delay=hash.get(segment,scenario,shot);
               table1.putDouble(ndx_shot,index_shot_delay,delay);
            }
         }
         if(warningCount>0)
            System.out.println(messages[16]+warningCount);
         getDatabase().saveTable(table1,columnName);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }



   /**
    * The mode decides how columns move: first mode uses key joins and the other modes use spatial
    * interpolation. Column 0 holds only velocity; layers 1 to N, with N taken from the delay file,
    * each get seven columns on both tables.
    */
   protected void runCalculation()
   {
      try
      {
         DatabaseConnection database=openDatabase();
         String pathname=getDelayFilePath();
         DelayTimeFile input_df=new DelayTimeFile();
         input_df.load(pathname+messages[17]);
         RefractionModel model=RefractionModel.getInstance();
         // The loaded delay file is handed to the model's delay-time model before any column is
         // copied.
         model.getDelayTimeModel().applyTable(input_df);
         Table_Abstract shotTable=model.shotTable();
         Table_Abstract sensorTable=model.receiverTable();
         // Source tables for shots and sensors, read from the selected dataset's database, not
         // from the model database.
         Table_Abstract delayShotTable=database.openTable(messages[25],messages[18],999999);
         Table_Abstract delaySensorTable=database.openTable(messages[21],messages[38],999999);
         if(firstModeRadio.isSelected())
         {
            if(optionCheckBox.isSelected())
            {
               joinColumnByKey(shotTable,delayShotTable,messages[29]);
               joinColumnByKey(sensorTable,delaySensorTable,messages[45]);
            }
            joinColumnByKey(shotTable,delayShotTable,Pecos.getColNameVel(0));
            joinColumnByKey(sensorTable,delaySensorTable,Pecos.getColNameVel(0));
            // Layer indices run from 1 to getCount() inclusive; a file with 2 entries copies
            // layers 1 and 2.
            for(int ndx=1;ndx<=input_df.getCount();ndx++)
            {
               joinColumnByKey(sensorTable,delaySensorTable,Pecos.getColNameVel(ndx));
               joinColumnByKey(sensorTable,delaySensorTable,Pecos.getColNameDT(ndx));
               joinColumnByKey(sensorTable,delaySensorTable,Pecos.getColNameElev(ndx));
               joinColumnByKey(sensorTable,delaySensorTable,Pecos.getColNameDtAnisAz(ndx));
               joinColumnByKey(sensorTable,delaySensorTable,Pecos.getColNameDtAnisMag(ndx));
               joinColumnByKey(sensorTable,delaySensorTable,Pecos.getColNameError(ndx));
               joinColumnByKey(sensorTable,delaySensorTable,Pecos.getColNameCount(ndx));
               joinColumnByKey(shotTable,delayShotTable,Pecos.getColNameVel(ndx));
               joinColumnByKey(shotTable,delayShotTable,Pecos.getColNameDT(ndx));
               joinColumnByKey(shotTable,delayShotTable,Pecos.getColNameElev(ndx));
               joinColumnByKey(shotTable,delayShotTable,Pecos.getColNameDtAnisAz(ndx));
               joinColumnByKey(shotTable,delayShotTable,Pecos.getColNameDtAnisMag(ndx));
               joinColumnByKey(shotTable,delayShotTable,Pecos.getColNameError(ndx));
               joinColumnByKey(shotTable,delayShotTable,Pecos.getColNameCount(ndx));
            }
         }
         else
         {
            computeInterpolatedColumn(shotTable,delayShotTable,Pecos.getColNameVel(0));
            computeInterpolatedColumn(sensorTable,delaySensorTable,Pecos.getColNameVel(0));
            for(int ndx=1;ndx<=input_df.getCount();ndx++)
            {
               computeInterpolatedColumn(sensorTable,delaySensorTable,Pecos.getColNameVel(ndx));
               computeInterpolatedColumn(sensorTable,delaySensorTable,Pecos.getColNameDT(ndx));
               computeInterpolatedColumn(sensorTable,delaySensorTable,Pecos.getColNameElev(ndx));
               computeInterpolatedColumn(sensorTable,delaySensorTable,Pecos.getColNameDtAnisAz(ndx));
               computeInterpolatedColumn(sensorTable,delaySensorTable,Pecos.getColNameDtAnisMag(ndx));
               computeInterpolatedColumn(sensorTable,delaySensorTable,Pecos.getColNameError(ndx));
               computeInterpolatedColumn(sensorTable,delaySensorTable,Pecos.getColNameCount(ndx));
               computeInterpolatedColumn(shotTable,delayShotTable,Pecos.getColNameVel(ndx));
               computeInterpolatedColumn(shotTable,delayShotTable,Pecos.getColNameDT(ndx));
               computeInterpolatedColumn(shotTable,delayShotTable,Pecos.getColNameElev(ndx));
               computeInterpolatedColumn(shotTable,delayShotTable,Pecos.getColNameDtAnisAz(ndx));
               computeInterpolatedColumn(shotTable,delayShotTable,Pecos.getColNameDtAnisMag(ndx));
               computeInterpolatedColumn(shotTable,delayShotTable,Pecos.getColNameError(ndx));
               computeInterpolatedColumn(shotTable,delayShotTable,Pecos.getColNameCount(ndx));
            }
         }
         // Drops the columns of layers above N up to 5 from two model tables. With N=2 it drops
         // layers 3, 4 and 5; with N of 5 or more nothing is dropped.
         for(int ndx=input_df.getCount()+1;ndx<6;ndx++)
         {
            model.getDatabase().dropColumn(messages[1],Pecos.getColNameVel(ndx));
            model.getDatabase().dropColumn(messages[1],Pecos.getColNameDT(ndx));
            model.getDatabase().dropColumn(messages[1],Pecos.getColNameElev(ndx));
            model.getDatabase().dropColumn(messages[1],Pecos.getColNameDtAnisAz(ndx));
            model.getDatabase().dropColumn(messages[1],Pecos.getColNameDtAnisMag(ndx));
            model.getDatabase().dropColumn(messages[1],Pecos.getColNameError(ndx));
            model.getDatabase().dropColumn(messages[1],Pecos.getColNameCount(ndx));
            model.getDatabase().dropColumn(messages[49],Pecos.getColNameVel(ndx));
            model.getDatabase().dropColumn(messages[49],Pecos.getColNameDT(ndx));
            model.getDatabase().dropColumn(messages[49],Pecos.getColNameElev(ndx));
            model.getDatabase().dropColumn(messages[49],Pecos.getColNameDtAnisAz(ndx));
            model.getDatabase().dropColumn(messages[49],Pecos.getColNameDtAnisMag(ndx));
            model.getDatabase().dropColumn(messages[49],Pecos.getColNameError(ndx));
            model.getDatabase().dropColumn(messages[49],Pecos.getColNameCount(ndx));
         }
         // The model is refreshed before the broadcasts, so listeners reloading gathers see the
         // updated columns. The dialog is then disposed only if nothing above threw.
         model.refresh();
         Messenger.broadcastReloadAllGathers(this);
         Messenger.broadcast(Messenger.Message.ColumnsModified,database,input_df);
         if(expertMode&&expertCheckBox.isSelected())
         {
         }
         dispose();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }



   /**
    * The enabled states are re-synced on every action, radio clicks included, before the source is
    * checked. The radius field is active in every mode except the default, and the option box only
    * in first mode.
    */
   public void actionPerformed(ActionEvent evt)
   {
      try
      {
         radiusField.setEnabled(!defaultRadio.isSelected());
         optionCheckBox.setEnabled(firstModeRadio.isSelected());
         if(evt.getSource()==okButton)
         {
            runCalculation();
         }
         else if(evt.getSource()==cancelButton)
            dispose();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }









   /**
    * Fixed strings indexed by number all over the class: titles, labels, path suffixes and table
    * and column names.
    */
   private static final String[] messages;

   // Decodes the string table: two encoded blocks of length-prefixed chunks, each XOR-masked.
   static
   {
      String[] decoded=new String[50];
      java.util.Arrays.fill(decoded, "");
      int count=0;
      String encoded="";
      int length=encoded.length();
      // Length of the first chunk; each later chunk length is the character right after the
      // previous chunk.
      char chunkLength=(char)3;
      int pos=-1;
      int key=66;
      boolean secondPass=false;
      for(;;)
      {
         // Skips over the length character, so pos points at the first character of the chunk. The
         // -1 start makes this land on 0 for the first chunk.
         pos++;
         // When too few characters remain for the chunk, it yields an empty array, so an empty
         // string is stored.
         char[] chars=(pos+chunkLength <= encoded.length() ? encoded.substring(pos,pos+chunkLength) : "").toCharArray();
         for(int i=0;i<chars.length;i++)
         {
            int mask;
            switch(i%7)
            {
               case 0: mask=26; break;
               case 1: mask=24; break;
               case 2: mask=9; break;
               case 3: mask=49; break;
               case 4: mask=58; break;
               case 5: mask=21; break;
               default: mask=25; break;
            }
            // Each character is XORed with key^mask, where the mask cycles through seven values by
            // position within the chunk and the key differs between the two blocks.
            chars[i]=(char)(chars[i]^(key^mask));
         }
         decoded[count++]=new String(chars).intern();
         pos+=chunkLength;
         if(pos<length)
         {
            chunkLength=encoded.charAt(pos);
            continue;
         }
         // After the second block is used up the loop stops. Otherwise it resets the position,
         // chunk length and key for that block.
         if(secondPass)
            break;
         encoded="";
         length=encoded.length();
         chunkLength=(char)8;
         pos=-1;
         key=50;
         secondPass=true;
      }
      messages=decoded;
   }
}
