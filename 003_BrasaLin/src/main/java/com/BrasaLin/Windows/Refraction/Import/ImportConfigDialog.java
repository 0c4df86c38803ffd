/*
 * Collects import settings in a modal dialog and, on OK, stores them as parameters of a new
 * ImportAction in importJob for the caller to read after the dialog closes. The constructor builds
 * the layout and shows the dialog immediately. Because the dialog is application-modal, the
 * constructor returns only after OK or Cancel disposes it. OK is refused until isSourcePathValid
 * accepts both the path chooser and the file chooser's path. reopen shows the same instance again,
 * and its widgets still hold the earlier values.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.ImportAction;
import com.BrasaLin.Windows.Refraction.PathChooser;
import com.BrasaLin.Windows.Shared.PathWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportConfigDialog extends JDialog
  implements ActionListener,
             GenericObjectListener.Listener
{
  protected JButton okButton;
  protected JButton cancelButton;
  protected PathChooser sourceWidget;
  protected FileChooserWidget fileChooser;
  protected JTextField nameField;
  protected PathWidget labelWidget;
  protected RadioChoicePanel valueWidget;
  
  /**
   * Holds the dialog's result. It is null until OK passes validation, and Cancel resets it to
   * null. Closing the window runs no action event, so it keeps whatever it held, which after a
   * reopen can be the earlier job.
   */
  public ImportAction importJob;
  
  public ImportConfigDialog() {
    okButton     = new JButton(strings[3]);
    cancelButton = new JButton(strings[4]);
    sourceWidget = new PathChooser(3, PathChooser.ConfigAccess.Statics);
    fileChooser = new FileChooserWidget(true, false, 2, strings[1], this);
    nameField    = new JTextField("");
    labelWidget  = new PathWidget(3, strings[6]);
    valueWidget  = new RadioChoicePanel(3);
    
    importJob = null;

    try {
      getContentPane().setLayout(new BorderLayout());

      // A vertical stack filled in call order: the source chooser, then a row pairing the label
      // and value widgets, then the file chooser, then the name field with its caption.
      LinearLayoutWidget pathLine = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

      pathLine.addComponent(sourceWidget, 0);
      
      LinearLayoutWidget labelValue = pathLine.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
      labelValue.addComponent(labelWidget, 10);
      labelValue.addComponent(valueWidget, 10);
      
      pathLine.addComponent(fileChooser, 0);

      pathLine.addHorzPair(new JLabel(strings[7]), 0, nameField, 10);

      LinearLayoutWidget buttonsLine = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonsLine.addComponent(okButton, 0);
      buttonsLine.addComponent(cancelButton, 0);

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      buttonsLine.addStretch(10);

      // The form and the button row are placed using BorderLayout constraint strings taken from
      // the decoded table.
      getContentPane().add(pathLine, strings[13]);
      getContentPane().add(buttonsLine, strings[2]);


      // Because the dialog is application-modal, setVisible below blocks until the dialog is
      // disposed, so the lines after it run only once it has closed.
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

      setSize(650, 400);
      setTitle(strings[11]);

      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
      
      // run the input check once; its result is not used here
      isSourcePathValid();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Shows the existing dialog again without rebuilding it. The modality again blocks here until OK
   * or Cancel.
   */
  public void reopen() {
	try {
	    setVisible(true);
	    requestFocus();
	    // run the input check once; its result is not used here
	    isSourcePathValid();
	}
	catch (Exception e) {
	  ExceptionMonitor.add(e);
	}
  }

  
  /**
   * Checks the path chooser first and looks at the file chooser's path with exists_path only if
   * that check passes. Any exception is reported to ExceptionMonitor and gives false.
   */
  protected boolean isSourcePathValid() {
      try {
	      boolean result = sourceWidget.isPathValid();
	      if (result) {
	          String path = fileChooser.getPath();
	          if (Tools_FileSystem.exists_path(path))
		          result = result && true;
	          else
	              result = false;
	      }
	      
	      return result;
      }
	  catch (Exception e) {
	      ExceptionMonitor.add(e);
    }
    return false;
  }

  //  GENERICOBJECTLISTENER INTERFACE ----------------------------------------------------------
  public void handleGenericObjectListener(Object origin, Object parms) {
  }

  /**
   * Returns the chooser's path, not the project path from SharedApplicationData.
   */
  public String getStaticsPath() {
	  return sourceWidget.getPath();
  }
  
  public void actionPerformed(ActionEvent e) {
	try {
	  if (e.getSource() == okButton) {
	      // Invalid input leaves the dialog open and importJob unchanged.
	      if (!isSourcePathValid())
	          return;
	      
		  importJob = new ImportAction();
	      
		  // add the staticsPath to the job parameters
		  String staticsPath = SharedApplicationData.staticsProjectPath();
		  // Each value is stored under a key string from the decoded table. Six entries are
		  // written in total.
		  importJob.parameters.string_put(strings[9], nameField.getText());
	      importJob.parameters.string_put(strings[0], staticsPath);
	      importJob.parameters.string_put(strings[12], sourceWidget.getPath());
	      importJob.parameters.string_put(strings[8], labelWidget.getValue());
	      importJob.parameters.string_put(strings[5], valueWidget.getSelectedText());
	      importJob.parameters.string_put(strings[10], fileChooser.getPath());

		this.dispose();
	  }
      // A plain if rather than else-if; an event's source matches at most one of the two buttons.
      if (e.getSource() == cancelButton) {
		importJob = null;
	    this.dispose();
	  }
	} 
	catch (Exception gripe) {
	  ExceptionMonitor.add(gripe);
    }
  }

    private static final String[] strings;

    // decodes the packed string table; the second segment uses another key
    static {
        // Slots the loop never fills keep the empty string set by Arrays.fill.
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 10;
        // Starts at -1 because each pass increments first. After a chunk, this skips the length
        // character: a 10-char chunk at 0..9 is followed by its length char at 10, and the next
        // chunk starts at 11.
        int position = -1;
        int key = 81;
        boolean lastSegment = false;
        while (true) {
            position++;
            // Stops when the next chunk would run past the end of the packed text.
            if (position + chunkLength > packed.length()) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // The mask cycles every 7 characters. For example, j = 8 gives 8 % 7 = 1, so mask
                // 79, and that character is XORed with key ^ 79.
                switch (j % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            // count advances once per chunk, so chunk n becomes strings[n] across both segments.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                // The character right after a chunk is read as a number giving the next chunk's
                // length.
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the second segment runs out, the loop ends. The first time through, it
            // switches to the second segment with first chunk length 11 and key 65.
            if (lastSegment)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 11;
            position = -1;
            key = 65;
            lastSegment = true;
        }
        strings = decoded;
    }

}
