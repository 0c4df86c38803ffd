/*
 * Modal dialog that collects integer and decimal settings plus a directory and stores them in a
 * ParameterTree. A caller runs showDialog, which blocks until the dialog closes, then reads
 * confirmed, getDirectory and getParameters. Pressing OK copies the field values into the tree
 * through saveParameters, but closes the dialog only once a directory has been picked with the
 * browse button. Generic-object notifications also trigger saveParameters, so the tree can be
 * refreshed without OK. Labels, parameter keys and layout constraints are taken from a string
 * table filled by the static initializer.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticParameterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

  protected JButton okButton;
  protected JButton cancelButton;
  protected JButton browseButton;

  protected JLabel firstRowLabel;
  protected JLabel secondRowLabel;
  protected JLabel thirdRowLabel;
  protected JLabel fourthRowLabel;
  protected JLabel fifthRowLabel;
  protected JLabel sixthRowLabel;

  protected JLabel seventhRowLabel;
  protected JLabel eighthRowLabel;
  protected JLabel ninthRowLabel;
  protected JLabel tenthRowLabel;

  protected JLabel eleventhRowLabel;
  protected JLabel twelfthRowLabel;
  protected JLabel thirteenthRowLabel;
  protected JLabel fourteenthRowLabel;

  protected JLabel fifteenthRowLabel;
  protected JLabel sixteenthRowLabel;

  protected JLabel spacerLabel;

  protected JTextField firstIntField;
  protected JTextField secondIntField;
  protected JTextField thirdIntField;

  protected JTextField firstDoubleField;
  protected JTextField secondDoubleField;
  protected JTextField thirdDoubleField;
  protected JTextField fourthDoubleField;
  protected JTextField fifthDoubleField;
  protected JTextField sixthDoubleField;

  protected JTextField seventhDoubleField;
  protected JTextField eighthDoubleField;
  protected JTextField ninthDoubleField;

  protected JTextField tenthDoubleField;
  protected JTextField eleventhDoubleField;
  protected JTextField twelfthDoubleField;
  protected JTextField thirteenthDoubleField;

  protected JTextField fourteenthDoubleField;

  protected JLabel statusLabel;

  protected String directory;

  protected ParameterTree parameters;

  /**
   * Set true only when OK is pressed with a directory chosen; Cancel and the window's close button
   * leave it false.
   */
  public boolean confirmed;

  public SyntheticParameterDialog() {
    okButton = new JButton(strings[56]);
    cancelButton = new JButton(strings[39]);
    browseButton = new JButton(strings[6]);

    firstRowLabel = new JLabel(strings[16]);
    secondRowLabel = new JLabel(strings[40]);
    thirdRowLabel = new JLabel(strings[37]);
    fourthRowLabel = new JLabel(strings[50]);
    fifthRowLabel = new JLabel(strings[27]);
    sixthRowLabel = new JLabel(strings[2]);

    seventhRowLabel = new JLabel(strings[51]);
    eighthRowLabel = new JLabel(strings[47]);
    ninthRowLabel = new JLabel(strings[25]);
    tenthRowLabel = new JLabel(strings[48]);

    eleventhRowLabel = new JLabel(strings[30]);
    twelfthRowLabel = new JLabel(strings[29]);
    thirteenthRowLabel = new JLabel(strings[43]);
    fourteenthRowLabel = new JLabel(strings[31]);

    fifteenthRowLabel = new JLabel(strings[35]);
    sixteenthRowLabel = new JLabel(strings[54]);

    spacerLabel = new JLabel(" ");

    // The int constructor of JTextField sets the column count, so these three fields start with no
    // text.
    firstIntField = new JTextField(1000);
    secondIntField = new JTextField(2000);
    thirdIntField = new JTextField(500);

    // Double.toString gives text such as "100.0", which the fields show at first.
    firstDoubleField = new JTextField(Double.toString(100));
    secondDoubleField = new JTextField(Double.toString(800));
    thirdDoubleField = new JTextField(Double.toString(100));
    fourthDoubleField = new JTextField(Double.toString(800));
    fifthDoubleField = new JTextField(Double.toString(100000));
    sixthDoubleField = new JTextField(Double.toString(100000));

    seventhDoubleField = new JTextField(Double.toString(300));
    eighthDoubleField = new JTextField(Double.toString(300));
    ninthDoubleField = new JTextField(Double.toString(300));

    tenthDoubleField = new JTextField(Double.toString(3000));
    eleventhDoubleField = new JTextField(Double.toString(5000));
    twelfthDoubleField = new JTextField(Double.toString(7000));
    thirteenthDoubleField = new JTextField(Double.toString(9000));

    fourteenthDoubleField = new JTextField(Double.toString(2000));

    statusLabel = new JLabel("");

    directory = null;

    parameters = new ParameterTree();

    confirmed = false;

    try {
      getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget ll_cp = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      ll_cp.addComponent(statusLabel, 30);
      statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
      statusLabel.setText(directory);

      // Replaces the button made above with the one created in the top strip, which is the
      // instance actionPerformed matches.
      browseButton = ll_cp.createButton(strings[32], this, 0);

      // Each call pairs a field with a key from the table and the same default that saveParameters
      // uses for that field.
      parameters.int_get(firstIntField, strings[14], 1000);
      parameters.int_get(secondIntField, strings[13], 2000);
      parameters.int_get(thirdIntField, strings[21], 500);

      parameters.double_get(firstDoubleField, strings[41], 100);
      parameters.double_get(secondDoubleField, strings[28], 800);
      parameters.double_get(thirdDoubleField, strings[55], 100);
      parameters.double_get(fourthDoubleField, strings[11], 800);
      parameters.double_get(fifthDoubleField, strings[4], 100 * 1000);
      parameters.double_get(sixthDoubleField, strings[8], 100 * 1000);

      parameters.double_get(seventhDoubleField, strings[42], 300);
      parameters.double_get(eighthDoubleField, strings[15], 300);
      parameters.double_get(ninthDoubleField, strings[0], 300);

      parameters.double_get(tenthDoubleField, strings[1], 3 * 1000);
      parameters.double_get(eleventhDoubleField, strings[7], 5 * 1000);
      parameters.double_get(twelfthDoubleField, strings[17], 7 * 1000);
      parameters.double_get(thirteenthDoubleField, strings[3], 9 * 1000);

      GridLayoutWidget mgl_prnt = new GridLayoutWidget(3, null);

      // Row index for the grid: rows 0 to 6 hold the first seven fields, and spacer rows 7, 10 and
      // 14 separate the groups at 8 to 9, 11 to 13 and 15 to 18.
      int i = 0;

      mgl_prnt.addSimple(i++, firstRowLabel, firstIntField);
      mgl_prnt.addSimple(i++, secondRowLabel, secondIntField);
      mgl_prnt.addSimple(i++, thirdRowLabel, thirdIntField);
      mgl_prnt.addSimple(i++, fourthRowLabel, firstDoubleField);
      mgl_prnt.addSimple(i++, fifthRowLabel, secondDoubleField);
      mgl_prnt.addSimple(i++, sixthRowLabel, thirdDoubleField);
      mgl_prnt.addSimple(i++, seventhRowLabel, fourthDoubleField);
      mgl_prnt.addSimple(i++, spacerLabel, spacerLabel);

      mgl_prnt.addSimple(i++, eighthRowLabel, fifthDoubleField);
      mgl_prnt.addSimple(i++, ninthRowLabel, sixthDoubleField);

      mgl_prnt.addSimple(i++, spacerLabel, spacerLabel);

      mgl_prnt.addSimple(i++, tenthRowLabel, seventhDoubleField);
      mgl_prnt.addSimple(i++, eleventhRowLabel, eighthDoubleField);
      mgl_prnt.addSimple(i++, twelfthRowLabel, ninthDoubleField);

      mgl_prnt.addSimple(i++, spacerLabel, spacerLabel);

      mgl_prnt.addSimple(i++, thirteenthRowLabel, tenthDoubleField);
      mgl_prnt.addSimple(i++, fourteenthRowLabel, eleventhDoubleField);
      mgl_prnt.addSimple(i++, fifteenthRowLabel, twelfthDoubleField);
      mgl_prnt.addSimple(i++, sixteenthRowLabel, thirteenthDoubleField);

      LinearLayoutWidget ll_bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

      ll_bottom.addComponent(okButton, 0);
      ll_bottom.addComponent(cancelButton, 0);
      ll_bottom.addStretch(10);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      // The three BorderLayout constraints come from the string table.
      getContentPane().add(ll_cp, strings[22]);
      getContentPane().add(mgl_prnt, strings[57]);
      getContentPane().add(ll_bottom, strings[12]);

      // Application modal, so setVisible(true) in showDialog does not return until the dialog is
      // hidden or disposed.
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // Closing the window only hides it, leaving confirmed false.
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

      pack();
      // Runs after pack, so the fixed 350 by 600 size replaces the packed size.
      setSize(new Dimension(350, 600));

      setTitle(strings[19]);
      setLocationRelativeTo(null);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void showDialog() {
    try {
      // Reset before showing, so a value left over from an earlier run cannot leak into this one.
      confirmed = false;
      setVisible(true);
      requestFocus();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void saveParameters() {
    try {
      // Each call passes the field, the same default as at construction, then a lower and an upper
      // value for that setting.
      int int_rdp1 = Tools_Widget.extractInteger(firstIntField, 1000, 1, 1000000);
      int int_rdp2 = Tools_Widget.extractInteger(secondIntField, 2000, 1, 3000000);
      int int_rdp3 = Tools_Widget.extractInteger(thirdIntField, 500, 1, 10000000);

      double dbl_rdp3 = Tools_Widget.extractDouble(thirdDoubleField, 100, 1, 1000);
      double dbl_rdp4 = Tools_Widget.extractDouble(fourthDoubleField, 800, 1, 10000);

      double dbl_rdp1 = Tools_Widget.extractDouble(firstDoubleField, 100, 1, 1000);
      double dbl_rdp2 = Tools_Widget.extractDouble(secondDoubleField, 800, 1, 10000);

      // These two allow 0 and go up to Double.MAX_VALUE, unlike the others, whose lower value is
      // at least 1.
      double dbl_rdp5 = Tools_Widget.extractDouble(fifthDoubleField, 100 * 1000, 0, Double.MAX_VALUE);
      double dbl_rdp6 = Tools_Widget.extractDouble(sixthDoubleField, 100 * 1000, 0, Double.MAX_VALUE);

      // 100 * 1000 * 1000 is 100,000,000, well inside int range.
      double dbl_rdp7 = Tools_Widget.extractDouble(seventhDoubleField, 300, 1, 100 * 1000 * 1000);
      double dbl_rdp8 = Tools_Widget.extractDouble(eighthDoubleField, 300, 1, 100 * 1000 * 1000);
      double dbl_rdp9 = Tools_Widget.extractDouble(ninthDoubleField, 300, 1, 100 * 1000 * 1000);

      double dbl_rdp10 = Tools_Widget.extractDouble(tenthDoubleField, 3 * 1000, 50, 1000 * 1000);
      // The lower value for each of the next three is the previous result plus one, so these four
      // must be read in this order. With defaults, 3000 gives 3001 as the lower value for the next
      // field, 5000 gives 5001 and 7000 gives 7001.
      double dbl_rdp11 = Tools_Widget.extractDouble(eleventhDoubleField, 5 * 1000, dbl_rdp10 + 1, 1000 * 1000);
      double dbl_rdp12 = Tools_Widget.extractDouble(twelfthDoubleField, 7 * 1000, dbl_rdp11 + 1, 1000 * 1000);
      double dbl_rdp13 = Tools_Widget.extractDouble(thirteenthDoubleField, 9 * 1000, dbl_rdp12 + 1, 1000 * 1000);

      // Keys used for storing are separate table entries from the keys passed to int_get and
      // double_get in the constructor.
      parameters.int_put(strings[34], int_rdp1);
      parameters.int_put(strings[52], int_rdp2);
      parameters.int_put(strings[33], int_rdp3);

      parameters.double_put(strings[18], dbl_rdp1);
      parameters.double_put(strings[49], dbl_rdp2);
      parameters.double_put(strings[24], dbl_rdp3);
      parameters.double_put(strings[10], dbl_rdp4);

      parameters.double_put(strings[38], dbl_rdp5);
      parameters.double_put(strings[53], dbl_rdp6);

      parameters.double_put(strings[36], dbl_rdp7);
      parameters.double_put(strings[5], dbl_rdp8);
      parameters.double_put(strings[23], dbl_rdp9);

      parameters.double_put(strings[44], dbl_rdp10);
      parameters.double_put(strings[20], dbl_rdp11);
      parameters.double_put(strings[46], dbl_rdp12);
      parameters.double_put(strings[45], dbl_rdp13);

      // fourteenthDoubleField is read last, with default 2000 and values from 0 to 20000.
      double dbl_rdp14 = Tools_Widget.extractDouble(fourteenthDoubleField, 2 * 1000, 0, 20 * 1000);
      parameters.double_put(strings[26], dbl_rdp14);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    try {
      Object source = ae.getSource();

      if (source == okButton) {
        // Parameters are saved on every OK press, even when the dialog then stays open because no
        // directory has been chosen.
        saveParameters();
        if (directory == null) {
          confirmed = false;
        } else {
          confirmed = true;
          dispose();
        }
      } else if (source == cancelButton) {
        // Cancel disposes without touching confirmed, which showDialog has already set to false.
        dispose();
      } else if (source == browseButton) {
        // directory takes the chooser's result before the existence check, so only the status
        // label depends on exists_path. A non-null result that fails the check still lets OK
        // confirm.
        directory = Tools_Chooser.getDirectory(strings[9]);
        if (Tools_FileSystem.exists_path(directory)) {
          statusLabel.setText(directory);
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Ignores sender and data; any notification just copies the current field values into the tree.
   */
  public void handleGenericObjectListener(Object sender, Object data) {
    try {
      saveParameters();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public String getDirectory() {
    return (directory);
  }

  /**
   * Returns the same tree that saveParameters writes into, so later saves show up in it.
   */
  public ParameterTree getParameters() {
    return (parameters);
  }

  private static final String[] strings;

  // Decodes the string table used by this class.
  static {
    String[] temp = new String[58];
    // Entries that decoding does not reach stay empty strings instead of null.
    java.util.Arrays.fill(temp, "");
    int tempIndex = 0;
    String str = "";
    int num = str.length();
    int rr = 2;
    int i = -1;
    int jj = 64;
    while (true) {
      // Stops once the next segment would run past the end of the current block.
      if (i + 1 + rr > str.length()) break;
      String str2 = str.substring(++i, i + rr);
      char[] charArray = str2.toCharArray();
      for (int xx = charArray.length, j = 0; xx > j; ++j) {
        charArray[j] = (char) (charArray[j] ^ jj ^ (j % 7 != 0 ? j % 7 != 1 ? j % 7 != 2 ? j % 7 != 3 ? j % 7 != 4 ? j % 7 != 5 ? 41 : 28 : 102 : 55 : 30 : 87 : 3));
      }
      temp[tempIndex++] = new String(charArray).intern();
      if ((i = i + rr) < num) {
        rr = (int) str.charAt(i);
      } else if (jj == 64) {
        // switch to the second encoded block
        str = "";
        num = "".length();
        rr = 4;
        i = -1;
        jj = 91;
      } else {
        break;
      }
    }
    strings = temp;
  }
}
