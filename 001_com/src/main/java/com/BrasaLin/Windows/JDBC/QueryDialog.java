/*
 * A modal Swing dialog that lets the user pick an SQL line from a fixed table list or from saved
 * queries, edit it in sqlField, then run statements built from it through a DatabaseConnection,
 * save it, or return it to the caller. The constructor picks one of two layouts once, from
 * AppType, the executor and mode. The preview layout has two read-only previews, each with its own
 * run button, plus a confirm checkbox. The simple layout has one read-only field and one run
 * button. Every edit of sqlField, whether typed, loaded from a list or pushed in by receiveText,
 * goes through the document listener methods, which rebuild whichever preview is active. The
 * constructor blocks in setVisible(true) until the dialog is disposed, so the caller reads
 * accepted and result after it returns.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

public class QueryDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, javax.swing.event.ListSelectionListener,
    java.awt.event.ItemListener, javax.swing.event.DocumentListener, FftAmplitudeAttribute.TextReceiver {
  /**
   * UI strings looked up by position; labels, mode names, statement prefixes and message texts all
   * read from this array, which the static initializer fills once.
   */
  private static final String[] texts;

  static {
    // texts are stored XOR-encoded in two segments of length-prefixed chunks
    String[] decoded = new String[39];
    // Prefilling keeps any slot the loop does not reach non-null.
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String[] segments = {"", ""};
    // The first chunk of each segment has no length prefix, so its length comes from here; every
    // later chunk's length is read from the data.
    int[] firstLengths = {11, 10};
    int[] keys = {20, 44};
    for (int segment = 0; segment < segments.length; segment++) {
      String data = segments[segment];
      int chunkLength = firstLengths[segment];
      int pos = 0;
      while (true) {
        // A chunk that would run past the end of the data is decoded as an empty chunk instead.
        // count keeps running across both segments, so segment 1's entries continue the numbering
        // after segment 0's.
        decoded[count++] = decodeText((pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : ""), keys[segment]);
        pos += chunkLength;
        if (pos >= data.length()) {
          break;
        }
        // The character after a chunk is itself the next chunk's length. With a first length of
        // 11, the chunk covers positions 0 to 10, position 11 holds the next length, and that
        // chunk starts at 12.
        chunkLength = data.charAt(pos);
        pos++;
      }
    }
    texts = decoded;
  }

  /**
   * Each character is XORed with key ^ mask, where the mask repeats with a period of 7 positions.
   * With key 20 at index 0, the character is XORed with 20 ^ 119 = 99.
   */
  private static String decodeText(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int ix = 0; ix < chars.length; ix++) {
      int mask;
      switch (ix % 7) {
        case 0:
          mask = 119;
          break;
        case 1:
          mask = 19;
          break;
        case 2:
          mask = 16;
          break;
        case 3:
          mask = 77;
          break;
        case 4:
          mask = 45;
          break;
        case 5:
          mask = 25;
          break;
        default:
          mask = 109;
          break;
      }
      chars[ix] = (char) (chars[ix] ^ (key ^ mask));
    }
    // Interning makes equal decoded texts share one instance.
    return new String(chars).intern();
  }

  // ================================================== Begin: app components
  protected javax.swing.JButton closeButton = new javax.swing.JButton(texts[15]);
  /**
   * tableNames backs tableList entry for entry, so valueChanged can map a selected index straight
   * to its SQL text.
   */
  protected javax.swing.JList tableList = new javax.swing.JList();
  protected java.util.ArrayList<String> tableNames = new java.util.ArrayList<String>();
  protected javax.swing.JList queryList = new javax.swing.JList();
  /**
   * Replaced wholesale by reloadQueryList; it must stay in the same order as queryList's data for
   * index lookups in valueChanged.
   */
  protected java.util.ArrayList<String> queryNames = new java.util.ArrayList<String>();
  protected javax.swing.JTextField sqlField = new javax.swing.JTextField("");  // edited string buffer
  /**
   * Holds texts[3] followed by the sqlField text; it is read-only, and runPrimaryQuery executes
   * exactly this content.
   */
  protected javax.swing.JTextField primaryPreview = new javax.swing.JTextField("");
  protected javax.swing.JTextField secondaryPreview = new javax.swing.JTextField("");
  
  /**
   * Read-only in simple mode; updateSimplePreview builds its content and runSimpleQuery executes
   * it.
   */
  protected javax.swing.JTextField simpleSqlField = new javax.swing.JTextField("");

  protected javax.swing.JButton primaryRunButton = new javax.swing.JButton(texts[0]);
  protected javax.swing.JButton secondaryRunButton = new javax.swing.JButton(texts[17]);
  protected javax.swing.JCheckBox confirmCheckBox = new javax.swing.JCheckBox(texts[30]);  // confirm before executing sql
  protected javax.swing.JButton runButton = new javax.swing.JButton(texts[27]);
  protected javax.swing.JLabel statusLabel = new javax.swing.JLabel(" ", javax.swing.SwingConstants.CENTER);
  
  protected GridLayoutWidget fieldGrid = new GridLayoutWidget(3, null);
  protected LinearLayoutWidget formLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
  protected LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
  protected javax.swing.JButton saveButton;
  protected DatabaseConnection queryExecutor;  // executes the statements
  /**
   * Compared case-insensitively in the constructor to choose the layout, and in actionPerformed to
   * decide whether runButton returns the text or executes it.
   */
  protected String mode;
  /**
   * Fixed after construction; it selects the layout and whether document events call
   * refreshPreview or updateSimplePreview.
   */
  protected boolean previewEnabled = false;
  protected boolean matchesVelocity = false;
  protected boolean matchesRefraction = false;
  /**
   * Needed because clearing the other list's selection fires valueChanged again, which would
   * otherwise recurse.
   */
  protected boolean selectionBusy = false; // true while we are modifying internal selection
  
  // ================================================== Begin: options
  public boolean accepted = false;
  public String result = "";
  
  // ================================================== Begin: methods
  /**
   * @param mode dialog mode name
   * @param parent owner frame
   * @param title Dialog title parameter
   * @param executor DatabaseConnection used when processing execute statements
   */
  public QueryDialog(String mode, java.awt.Frame parent, String title, DatabaseConnection executor) {
    super(parent, title, true);   // true = modal
    try {
      // In the refraction app, previews are enabled only when the executor is the refraction
      // model's own database; otherwise all three flags stay false.
      if (AppType.isRefraction()) {
        if (executor == com.BrasaLin.Refraction.RefractionModel.instance().getDatabase()) {
          matchesVelocity = mode.equalsIgnoreCase(texts[38]);
          matchesRefraction = mode.equalsIgnoreCase(texts[24]);
          previewEnabled = matchesVelocity || matchesRefraction;
        }
      }
      // The velocity check does not look at the executor; if both app types report true, this
      // block's result replaces the refraction one.
      if (AppType.isVelocity()) {
        matchesVelocity = mode.equalsIgnoreCase(texts[23]);
        matchesRefraction = mode.equalsIgnoreCase(texts[2]);
        previewEnabled = matchesVelocity || matchesRefraction;
      }
      this.queryExecutor = executor;
      this.mode = mode;
      getContentPane().setLayout(new java.awt.BorderLayout());
      
      // texts[33] serves as the BorderLayout position constraint here, and texts[31] does the same
      // for the button row below.
      getContentPane().add(formLayout, texts[33]);
      {
        tableNames.add(texts[6]);
        tableNames.add(texts[16]);
        tableNames.add(texts[25]);
        tableNames.add(texts[10]);
        formLayout.createLabel(texts[32], 2, 0);
        formLayout.addComponent(new javax.swing.JScrollPane(tableList), 10);
        tableList.setListData(tableNames.toArray());
        tableList.addListSelectionListener(this);
        tableList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        formLayout.createLabel(texts[14], 2, 0);
        formLayout.addComponent(new javax.swing.JScrollPane(queryList), 20);
        queryList.setListData(queryNames.toArray());
        queryList.addListSelectionListener(this);
        queryList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        
        formLayout.createLabel(texts[34], 2, 0);
        formLayout.addComponent(sqlField, 0);
        sqlField.getDocument().addDocumentListener(this);

        formLayout.addComponent(fieldGrid, 0);
        // Preview layout: rows 0 and 1 each hold a preview and its run button, and row 2 holds the
        // status label and the confirm checkbox. Confirmation starts switched on.
        if (previewEnabled) {
          fieldGrid.addComponent(primaryPreview, 0, 0, 1.0, 10.0);
          fieldGrid.addComponent(primaryRunButton, 0, 1, 1.0, 0.0);
          
          fieldGrid.addComponent(secondaryPreview, 1, 0, 1.0, 10.0);
          fieldGrid.addComponent(secondaryRunButton, 1, 1, 1.0, 0.0);
          
          fieldGrid.addComponent(confirmCheckBox, 2, 1, 1.0, 0.0);
          confirmCheckBox.setSelected(true);
          
          fieldGrid.addComponent(statusLabel, 2, 0, 1.0, 10.0);
          
          primaryRunButton.addActionListener(this);
          secondaryRunButton.addActionListener(this);
          
          primaryPreview.setEditable(false);
          secondaryPreview.setEditable(false);
          
        } else {
          // Simple layout: row 0 holds the read-only statement and its run button, and row 1 holds
          // the status label.
          fieldGrid.addComponent(simpleSqlField, 0, 0, 1.0, 10.0);
          fieldGrid.addComponent(runButton, 0, 1, 1.0, 0.0);
          fieldGrid.addComponent(statusLabel, 1, 0, 1.0, 10.0);
          runButton.addActionListener(this);
          simpleSqlField.setEditable(false);
        }
      }
      buttonRow.addComponent(closeButton, 0);
      buttonRow.addStretch(12);
      saveButton = buttonRow.createButton(texts[7], this, 0);  // saves user-added sql
      
      closeButton.addActionListener(this);
      
      // Fills queryList before the dialog is shown, replacing the empty list set above.
      reloadQueryList();
      
      getContentPane().add(buttonRow, texts[31]);
      
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setSize(950, 780);
      setLocationRelativeTo(null);
      
      // Because the dialog is modal, this call returns only after dispose, from closeButton,
      // confirm or the window close.
      setVisible(true);  // Show
    } catch (Exception ex) {
      // Exceptions are reported instead of propagated, so the caller still gets an object whose
      // accepted stays false.
      ExceptionMonitor.add(ex);
    }
  } // QueryDialog

  public void reloadQueryList() {
    try {
      // Assigns a new list object rather than changing the old one, so later index lookups use the
      // reloaded entries.
      this.queryNames = SharedApplicationData.singleton().getListSQL(texts[1]);
      this.queryList.setListData(queryNames.toArray());
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void itemStateChanged(java.awt.event.ItemEvent evt) {
  } // itemStateChanged
  
  @Override
  public void valueChanged(javax.swing.event.ListSelectionEvent evt) { // list selection
    try {
      if (selectionBusy) {
        return;
      }
      // Set before clearSelection so the nested event fired by the other list returns at the check
      // above.
      selectionBusy = true;
      if (evt.getSource() == tableList) {
        // load sql line from tableNames into this.sqlField
        int ix = tableList.getSelectedIndex();
        if (ix >= 0) {
          // setText fires the document listener, which refreshes the active preview.
          this.sqlField.setText(tableNames.get(ix));
        }
        // Clearing the other list keeps at most one list selected at a time.
        queryList.clearSelection();
      }
      if (evt.getSource() == queryList) {
        int ix = queryList.getSelectedIndex();
        if (ix >= 0) {
          this.sqlField.setText(queryNames.get(ix));
        }
        tableList.clearSelection();
      }
      
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    // Reset outside the try, so an exception cannot leave the flag stuck on and block every later
    // selection.
    selectionBusy = false;
  } // valueChanged

  protected void runPrimaryQuery() {
    String errText = "";
    try {
      // With OK_CANCEL_OPTION, OK returns OK_OPTION, which has the same value as YES_OPTION;
      // Cancel or closing the prompt returns without executing.
      if (confirmCheckBox.isSelected()) {
        int selection = javax.swing.JOptionPane.showConfirmDialog(this, texts[36], texts[26], javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE, null);
        if (selection != javax.swing.JOptionPane.YES_OPTION) {
          return;
        }
      }
      String temp = primaryPreview.getText();
      // Executes the preview text, not the raw sqlField text.
      queryExecutor.execute(temp);
      if (AppType.isRefraction()) {
        // Reloads the refraction model only after the statement ran without throwing.
        com.BrasaLin.Refraction.RefractionModel.instance().refresh();
      }

    } catch (Exception ex) {
      errText = ex.getMessage();
      ExceptionMonitor.add(ex);
      try {
        // Shows a fixed message rather than the exception text; the exception itself goes to
        // ExceptionMonitor.
        javax.swing.JOptionPane.showMessageDialog(null, texts[29], texts[35], javax.swing.JOptionPane.ERROR_MESSAGE);
      } catch (Exception ex2) {
        ExceptionMonitor.add(ex2);
      }
    }
  } // runPrimaryQuery()
  
  /**
   * Same flow as runPrimaryQuery, using secondaryPreview and its own prompt and error texts.
   */
  protected void runSecondaryQuery() {
    String errText = "";
    try {
      if (confirmCheckBox.isSelected()) {
        int selection = javax.swing.JOptionPane.showConfirmDialog(this, texts[22], texts[21], javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE, null);
        if (selection != javax.swing.JOptionPane.YES_OPTION) {
          return;
        }
      }
      String temp = secondaryPreview.getText();
      queryExecutor.execute(temp);
      if (AppType.isRefraction()) {
        com.BrasaLin.Refraction.RefractionModel.instance().refresh();
      }

    } catch (Exception ex) {
      errText = ex.getMessage();
      ExceptionMonitor.add(ex);
      try {
        javax.swing.JOptionPane.showMessageDialog(null, texts[19], texts[18], javax.swing.JOptionPane.ERROR_MESSAGE);
      } catch (Exception ex2) {
        ExceptionMonitor.add(ex2);
      }
    }
  } // runSecondaryQuery()
  
  /**
   * Unlike the preview runs, this asks for no confirmation and does not refresh the refraction
   * model.
   */
  protected void runSimpleQuery() {
    String errText = "";
    try {
      String temp = this.simpleSqlField.getText();
      queryExecutor.execute(temp);

    } catch (Exception ex) {
      errText = ex.getMessage();
      ExceptionMonitor.add(ex);
      try {
        javax.swing.JOptionPane.showMessageDialog(null, texts[19], texts[9], javax.swing.JOptionPane.ERROR_MESSAGE);
      } catch (Exception ex2) {
        ExceptionMonitor.add(ex2);
      }
    }
  } // run
  
  @Override
  public void receiveText(FftAmplitudeAttribute rec, String str) {
    try {
      this.sqlField.setText(str);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void confirm() {
    try {
      accepted = true;
      // result captures sqlField, the editable text, not either preview.
      result = sqlField.getText();
      dispose();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  } // confirm
  
  @Override
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    try {
      if (evt.getSource() == primaryRunButton) {
        runPrimaryQuery();
      } else if (evt.getSource() == secondaryRunButton) {
        runSecondaryQuery();
      } else if (evt.getSource() == runButton) {
        // In the mode named by texts[20], runButton ends the dialog and hands back the text
        // instead of running any SQL.
        if (mode.equalsIgnoreCase(texts[20])) {
          confirm();  // end dialog, return text
          return;
        } else {
          runSimpleQuery();
          return;
        }
      } else
      if (evt.getSource() == saveButton) {
        String sqltext = this.sqlField.getText();
        // Null or empty text is not saved; after saving, reloadQueryList shows the current saved
        // list.
        if (null == sqltext) { return; }
        if (sqltext.length() < 1) { return; }
        SharedApplicationData.singleton().appendSQL(texts[11], sqltext);
        reloadQueryList();
      }
      // A separate if rather than an else branch; only closeButton matches it.
      if (evt.getSource() == closeButton) {
        dispose();
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  } // actionPerformed
  
  protected void refreshPreview() {
    try {
      String display = sqlField.getText();
      // Both previews are rebuilt from the same text, each with its own prefix.
      primaryPreview.setText(texts[3] + display);
      secondaryPreview.setText(texts[4] + display);
      // If the text starts, ignoring case, with texts[8] or texts[37], both run buttons are
      // disabled and the status is shown in red; otherwise both are enabled and the status is
      // shown in blue.
      boolean matches = Tools_Strings.startsWithIgnoreCase(display, texts[8]) || Tools_Strings.startsWithIgnoreCase(display, texts[37]);
      secondaryRunButton.setEnabled(!matches);
      primaryRunButton.setEnabled(!matches);
      if (matches) {
        statusLabel.setText(texts[13]);
        statusLabel.setForeground(java.awt.Color.RED);  // sets the color of text, default is black
        return;
      }
      statusLabel.setText(texts[5]);
      statusLabel.setForeground(java.awt.Color.BLUE);  // sets the color of text, default is black
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  protected void updateSimplePreview() {
    try {
      String display = sqlField.getText();
      // Builds texts[12], then mode, then texts[28], then the edited text. The button is
      // re-enabled on every edit whatever the content.
      simpleSqlField.setText(texts[12] + mode + texts[28] + display);
      runButton.setEnabled(true);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void insertUpdate(javax.swing.event.DocumentEvent evt) { // text added
    try {
      if (previewEnabled) {
        refreshPreview();
      } else {
        updateSimplePreview();
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void removeUpdate(javax.swing.event.DocumentEvent evt) { // text removed
    try {
      if (previewEnabled) {
        refreshPreview();
      } else {
        updateSimplePreview();
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void changedUpdate(javax.swing.event.DocumentEvent evt) { 
    try {
      if (previewEnabled) {
        refreshPreview();
      } else {
        updateSimplePreview();
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
} // class QueryDialog
