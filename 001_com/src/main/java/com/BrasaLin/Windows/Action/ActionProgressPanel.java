package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**A panel which shows the refresh of an action-queue*/
public class ActionProgressPanel extends LinearLayoutWidget implements ActionListener
   {
   public ActionProgressPanel(ActionWorker actionWorker)
      {
      super(LinearLayoutWidget.Direction.Vertical,3,null);
      try
         {
         worker = actionWorker;

         addComponent(table,10);
         TableScrollPane scrollPane = table;
               scrollPane.getTable().setModel(actionWorker.getTableModel());
         table.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
         table.getTable().getColumnModel().getColumn(worker.descriptionColumn).setMinWidth(180);
         table.getTable().getColumnModel().getColumn(worker.pathColumn).setMinWidth(180);
         table.getTable().getColumnModel().getColumn(worker.statusColumn).setMinWidth(130);
         table.getTable().getColumnModel().getColumn(worker.typeColumn).setMinWidth (80);

         stageLabel.setBorder(BorderFactory.createRaisedBevelBorder());
         stageLabel.setForeground(Color.blue);

         progressBar.setMinimum(0);
         progressBar.setMaximum(1000);
         progressBar.setStringPainted(true);

         GridLayoutWidget layout = createGridLayoutWidget(3,null,0);
         int row = 0;
         layout.createLabel(STRINGS[0],row  ,0,3,SwingConstants.RIGHT);
         layout.addComponent(stageLabel,row++,1,1.0,10.0);
         layout.createLabel(STRINGS[4],row  ,0,3,SwingConstants.RIGHT);
         layout.addComponent(countLabel,row++,1,1.0,10.0);
         layout.createLabel(STRINGS[8],row  ,0,3,SwingConstants.RIGHT);
         layout.addComponent(sizeLabel ,row++,1,1.0,10.0);
         layout.createLabel(STRINGS[5],row  ,0,3,SwingConstants.RIGHT);
         layout.addComponent(speedLabel   ,row++,1,1.0,10.0);
         layout.createLabel(STRINGS[1],row  ,0,3,SwingConstants.RIGHT);
         layout.addComponent(timeLabel    ,row++,1,1.0,10.0);
         layout.createLabel(STRINGS[6],row  ,0,3,SwingConstants.RIGHT);
         layout.addComponent(progressBar,row++,1,1.0,10.0);
         Tools_FontChanger.changeSizeOfFont(layout,+2,null,true);

         pauseButton.addActionListener(this);
         stopButton.addActionListener(this);
         LinearLayoutWidget rowPanel =
            createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
         rowPanel.addComponent(pauseButton,0);
         rowPanel.addComponent(stopButton,0);
         rowPanel.addStretch(10);
         }
      catch(Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   @Override
   public void actionPerformed(ActionEvent e)
      {
      try
         {
         if(e.getSource() == pauseButton)
            {
            worker.togglePause();
            }
         else if(e.getSource() == stopButton)
            {
            worker.requestStop();
            }
         }
      catch(Exception ee)
         {
         ExceptionMonitor.add(ee);
         }
      }

   protected TableScrollPane table = new TableScrollPane();

   protected JProgressBar progressBar = new JProgressBar();
   protected JLabel stageLabel = new JLabel("",SwingConstants.CENTER);
   protected JLabel countLabel = new JLabel("",SwingConstants.CENTER);
   protected JLabel sizeLabel  = new JLabel("",SwingConstants.CENTER);
   protected JLabel speedLabel = new JLabel("",SwingConstants.CENTER);
   protected JLabel timeLabel  = new JLabel("",SwingConstants.CENTER);
   protected JButton pauseButton = new JButton(STRINGS[2]);
   protected JButton stopButton = new JButton(STRINGS[3]);

   protected boolean stateLogged = false;
   protected ActionWorker worker;

   public void refreshView()
      {
      try
         {
         ActionStatus status = worker.getStatus();
         pauseButton.setEnabled(worker.isAlive());
         stopButton.setEnabled(worker.isAlive());

         if(status.isTableChanged() == true)
            {
            worker.getTableModel().fireTableDataChanged();
            status.setTableChanged(false);
            }

         if(worker.isAlive() == true)
            {
            if(status.hasChanged(0) == true)
               stageLabel.setText(status.getText(0));
            if(status.hasChanged(2) == true)
               countLabel.setText(status.getText(2));
            if(status.hasChanged(3) == true)
               sizeLabel.setText(status.getText(3));
            speedLabel.setText(status.getSpeedText());
            timeLabel.setText(status.getTimeText());

            if(status.hasProgress() == true)
               {
               int value = (int)(status.getProgress()*10);
               value = Math.max(value,0);
               value = Math.min(value,1000);
               progressBar.setValue(value);
               double percent = value/10.0;
               progressBar.setString(Double.toString(percent) + "");
               }
            }
         else if(worker.isFinished() == true)
            {/*Worker is done*/
            if(stateLogged == false)
               {
               stateLogged = true;
               Thread.State state = worker.getState();
                     System.out.println(STRINGS[9] +
                        state.name());
               progressBar.setValue(0);
               countLabel.setText("");
               sizeLabel.setText("");
               speedLabel.setText("");
               stageLabel.setText(STRINGS[7]);
               worker.getTableModel().fireTableDataChanged();
               }
            }
         }
      catch(Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   private static final String[] STRINGS;

   static
      {/*Decode the packed string constants*/
      String[] decoded = new String[10];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u000f';
      int pos = -1;
      int key = 13;
      boolean lastSegment = false;
      pos++;
      String chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos,pos + chunkLength) : "");
      while(true)
         {
         char[] chars = chunk.toCharArray();
         for(int index = 0; index < chars.length; index++)
            {
            int mask;
            switch(index % 7)
               {
               case 0:
                  mask = 111;
                  break;
               case 1:
                  mask = 51;
                  break;
               case 2:
                  mask = 114;
                  break;
               case 3:
                  mask = 43;
                  break;
               case 4:
                  mask = 42;
                  break;
               case 5:
                  mask = 110;
                  break;
               default:
                  mask = 110;
                  break;
               }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if(pos < packedLength)
            {
            chunkLength = packed.charAt(pos);
            if(lastSegment == false)
               {
               pos++;
               chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos,pos + chunkLength) : "");
               continue;
               }
            }
         else if(lastSegment == true)
            break;
         else
            {
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0007';
            pos = -1;
            }
         key = 112;
         pos++;
         chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos,pos + chunkLength) : "");
         lastSegment = true;
         }
      STRINGS = decoded;
      }
   }
