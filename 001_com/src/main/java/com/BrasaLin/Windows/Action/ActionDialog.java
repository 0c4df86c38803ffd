package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

/**A dialog box which shows the progress of an action-queue*/
public class ActionDialog extends JDialog implements ActionListener
   {
   public ActionDialog(ActionQueue queue, String prefix)
      {
      super();
      closeButton = new JButton(STRINGS[8]);
      try
         {
         getContentPane().setLayout(new BorderLayout());

         worker = new ActionWorker();

         progressPanel = new ActionProgressPanel(worker);
         getContentPane().add(progressPanel,STRINGS[0]);

         LinearLayoutWidget row =
            new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
         row.addStretch(10);
         row.addComponent(closeButton,0);
         row.addStretch(10);
         closeButton.setEnabled(false);
         closeButton.addActionListener(this);
         getContentPane().add(row,STRINGS[1]);

         if(queue == null)
            queue = RefractionModel.getInstance().getActionQueue();
         worker.setQueue(queue);
         refreshTimer.start();

         int height = 450 + (14)*queue.getActionCount();
         setSize(700,height);
         setLocationRelativeTo(null);
         setTitle(STRINGS[2] + prefix);
         setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         setModalityType(ModalityType.APPLICATION_MODAL);
         setVisible(true);
         requestFocus();
         }
      catch(Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }
   public ActionDialog(ActionQueue queue)
      {/*Create and display*/
      super();
      closeButton = new JButton(STRINGS[3]);
      try
         {
         getContentPane().setLayout(new BorderLayout());

         worker = new ActionWorker();

         progressPanel = new ActionProgressPanel(worker);
         getContentPane().add(progressPanel,STRINGS[7]);

         LinearLayoutWidget row =
               new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
         row.addStretch(10);
         row.addComponent(closeButton,0);
         row.addStretch(10);
         closeButton.setEnabled(false);
         closeButton.addActionListener(this);
         getContentPane().add(row,STRINGS[9]);

         if(queue == null)
            queue = RefractionModel.getInstance().getActionQueue();
         worker.setQueue(queue);
         refreshTimer.start();

         int height = 450 + (14)*queue.getActionCount();
         setSize(700,height);
         setLocationRelativeTo(null);
         setTitle(STRINGS[4] + RefractionModel.getInstance().projectName());
         setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         setModalityType(ModalityType.APPLICATION_MODAL);
         setVisible(true);
         requestFocus();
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
         if(e.getSource() == refreshTimer)
            {
            tickCount++;
            if(tickCount <= 1) return;
            if(cancelSent == false)
               {
                  System.out.println(STRINGS[6]);
               cancelSent = true;
               worker.startActions();
               }
            else if(worker.isAlive() == true)
               {//update view
               progressPanel.refreshView();
               }
            else if(worker.isFinished() == true)
               {//finished
               System.out.println(STRINGS[5]);
               progressPanel.refreshView();
               refreshTimer.stop();
               closeButton.setEnabled(true);
               this.dispose();
               return;
               }
            }
         else if(e.getSource() == closeButton)
            this.dispose();
         }
      catch(Exception ee)
         {
         ExceptionMonitor.add(ee);
         }
      }

   protected ActionProgressPanel progressPanel;
   protected JButton closeButton;

   protected ActionWorker worker;
   protected Timer refreshTimer = new Timer(1000,this);
   protected boolean cancelSent = false;
   protected int tickCount = 0;

   private static String[] stringTable;
   public static void setStringTable(String[] value) { stringTable = value; }
   public static String[] getStringTable() { return stringTable; }

   private static final String[] STRINGS;

   static
      {/*Decode the packed string constants*/
      String[] decoded = new String[10];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u0006';
      int pos = -1;
      setStringTable(null);
      int key = 106;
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
                  mask = 61;
                  break;
               case 1:
                  mask = 122;
                  break;
               case 2:
                  mask = 68;
                  break;
               case 3:
                  mask = 46;
                  break;
               case 4:
                  mask = 27;
                  break;
               case 5:
                  mask = 54;
                  break;
               default:
                  mask = 65;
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
            chunkLength = '\u0005';
            pos = -1;
            }
         key = 115;
         pos++;
         chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos,pos + chunkLength) : "");
         lastSegment = true;
         }
      STRINGS = decoded;
      }
}
