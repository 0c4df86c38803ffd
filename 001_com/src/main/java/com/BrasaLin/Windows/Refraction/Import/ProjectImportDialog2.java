package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProjectImportDialog2 extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
{
 // Encoded text table, decoded once when the class loads.
    private static final String[] stringTable;
    static {
     String[] table = new String[13];
     java.util.Arrays.fill(table, "");
     int count = decodeStrings("", '\u000b', 17, table, 0);
     decodeStrings("", '\u0005', 98, table, count);
     stringTable = table;
    }
 // Splits a length-prefixed packed string into chunks and decodes each chunk into the table.
    private static int decodeStrings(String packed, char firstLength, int key, String[] table, int count) {
     int[] masks = {72, 1, 45, 46, 68, 86, 118};
     int position = 0;
     int length = firstLength;
     while(true) {
      char[] chars = (position + length <= packed.length() ? packed.substring(position, position + length) : "").toCharArray();
      for(int index = 0; index < chars.length; index++) {
       chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
      }
      table[count++] = new String(chars).intern();
      position += length;
      if(position >= packed.length()) return count;
      length = packed.charAt(position);
      position++;
     }
    }
 // State data.
    protected JButton importButton = new JButton(stringTable[9]); protected JButton cancelButton = new JButton(stringTable[10]); protected JCheckBox optionCheckBox = new JCheckBox(stringTable[5]); 
    protected PathChooser pathSelector = new PathChooser(3, PathChooser.ConfigAccess.Statics);
    protected JList<String> projectList = new JList<>(); protected DefaultListModel<String> projectListModel = new DefaultListModel<>();
    protected ArrayList<String> projectNames = new ArrayList<>();
    protected ActionQueue pendingAction = null;

    public ProjectImportDialog2() {
     try {
      getContentPane().setLayout(new BorderLayout()); // Divide the content into named regions.
      LinearLayoutWidget body = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null); // Create the available regions on the document.
      JLabel topLabel = new JLabel(
          stringTable[1]);
      topLabel.setBorder(BorderFactory.createRaisedBevelBorder());
      body.addComponent(topLabel, 0);
      body.createGapLabel(12);
      body.addComponent(pathSelector, 0);
      body.addComponent(new JLabel(
              stringTable[4]),
              0);
      body.addComponent(new JScrollPane(projectList), 10);
      projectList.addListSelectionListener(this); // Allow this interface to respond to list selections.
      LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null); // Create the available regions on the document.
      buttons.addComponent(importButton, 0);
      buttons.addComponent(cancelButton, 0);
      importButton.addActionListener(this); cancelButton.addActionListener(this); // Allow this interface to respond to button presses on 'buttons'.
      buttons.addStretch(10); // Add control to shift the check box to the right.
      buttons.addComponent(optionCheckBox, 0);
      optionCheckBox.setSelected(true);
      getContentPane().add(body, stringTable[7]);
      getContentPane().add(buttons, stringTable[11]);
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL); // Present this as a modal dialog.
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE); // When the window is closed, hide it so it can be reopened.
      setSize(350, 600); // Set the window size for the 'body'.
      setTitle(stringTable[12]);
      setLocationRelativeTo(null); // Position relative to the screen.
      refreshProjectList();
      setVisible(true); // Allow the user to interact with the window.
      requestFocus(); // Ensure the window retains focus.
     } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    protected void refreshProjectList() {
     try {
      projectListModel.clear(); projectNames.clear();
      String basePath = SharedApplicationData.staticsProjectPath();
      ArrayList<String> subdirs = Tools_FileSystem.subdirectories(basePath, false);
      Collections.sort(subdirs);
      for(String next : subdirs) {
       String nextPath = basePath + "" + next;
       if(Tools_FileSystem.exists_path(nextPath)) {
        projectListModel.addElement(next);
        projectNames.add(next);
       }
      }
      projectList.setModel(projectListModel);
      updateImportButton();
     } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    public void valueChanged(ListSelectionEvent e) {
     try {
      updateImportButton();
     } catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void reopen() {
     try {
      refreshProjectList();
      setVisible(true);
      requestFocus();
      updateImportButton();
     } catch(Exception e) { ExceptionMonitor.add(e); }
    }
 // Enables the import button only when the path is valid and at least one project is selected.
    protected boolean updateImportButton() {
     try {
      importButton.setEnabled(false);
      if(!pathSelector.isPathValid()) return false;
      int[] selected = projectList.getSelectedIndices();
      if(selected == null) return false;
      if(selected.length < 1) return false;
      importButton.setEnabled(true);
      return true;
     } catch(Exception e) { ExceptionMonitor.add(e); }
     return false;
    }

    @Override public void handleGenericObjectListener(Object source, Object payload) {
     try {
      updateImportButton();
     } catch(Exception e) {
      ExceptionMonitor.add(e);
     }
    }

    public ActionQueue getPendingAction() {return pendingAction;}

    public String getSelectedPath() {try {return pathSelector.getPath();} catch(Exception e) {ExceptionMonitor.add(e);} return stringTable[2];}
 // Called when the user clicks a button.
    public void actionPerformed(ActionEvent e) {
     try {
      if(e.getSource() == importButton) {
       if(!updateImportButton()) return; // Extra cross-check.
       pendingAction = new ActionQueue();
       ArrayList<String> selectedNames = new ArrayList<>();
       for(int next : projectList.getSelectedIndices()) {
        selectedNames.add(projectNames.get(next));
       }
       ActionRuntime addImport = new ActionRuntime(); // Create the action.
       String firstPath = SharedApplicationData.staticsProjectPath();
       addImport.parameters.string_put(stringTable[3], firstPath);
       addImport.parameters.string_put(stringTable[0], pathSelector.getPath());
       addImport.parameters.stringList_put(stringTable[8], selectedNames);
       addImport.parameters.bool_put(stringTable[6], optionCheckBox.isSelected());
       pendingAction.add(addImport);
       dispose();
       return;
      }
      if(e.getSource() == cancelButton) {
       dispose();
       return;
      }
     } catch(Exception ex) { ExceptionMonitor.add(ex); }
    }
}
