/*
 * Collects an import source, a file path and a label/value choice in a modal dialog. On OK it
 * builds a TraceTableImporter carrying those values as parameters and adds it to a new ActionQueue
 * before closing. The dialog keeps no result field: the work is handed off inside actionPerformed,
 * while Cancel or closing the window only disposes it. The constructor shows the dialog and, being
 * application-modal, returns only after it closes. OK does nothing until isImportReady accepts the
 * path chooser and finds the chosen file.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Import.TraceTableImporter;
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

public class ImportRunDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected JButton okButton;
	protected JButton cancelButton;
	protected FileChooserWidget fileChooser;
	protected PathChooser sourceWidget;
	protected PathWidget labelWidget;
	protected RadioChoicePanel valueWidget;
	
	
	public ImportRunDialog() {
		// Button captions, the label widget's text and the chooser's text all come from the
		// decoded table.
		okButton = new JButton(strings[ 3 ]);
		cancelButton = new JButton(strings[ 5 ]);
		sourceWidget = new PathChooser(3, PathChooser.ConfigAccess.Statics);
		labelWidget = new PathWidget(3, strings[7]);
		valueWidget = new RadioChoicePanel(3);

		try {
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget pathLine = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			pathLine.addComponent(sourceWidget, 0);
			// Created inside the try, unlike the other widgets, so it stays null if an earlier
			// layout step throws.
			fileChooser = new FileChooserWidget(false, 3, strings[8], this);
			pathLine.addComponent(fileChooser, 0);

			// The row created here pairs the label widget and the radio choices at equal weight
			// 10.
			LinearLayoutWidget labelValue = pathLine.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			labelValue.addComponent(labelWidget, 10);
			labelValue.addComponent(valueWidget, 10);

			LinearLayoutWidget buttonsLine = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonsLine.addComponent(okButton, 0);
			buttonsLine.addComponent(cancelButton, 0);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            buttonsLine.addStretch(10);

			getContentPane().add(pathLine, strings[10]);
			getContentPane().add(buttonsLine, strings[4]);


			// Because the dialog is application-modal, setVisible below blocks until dispose runs.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			// pack computes the natural height, then the width is fixed at 650 while that height
			// is kept.
			pack();
			setSize(650, getSize().height);
			setTitle(strings[6]);

			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Fails fast on the path chooser, then requires exists_file on the chooser's path, whereas the
	 * config dialog checks with exists_path. Exceptions are reported and yield false.
	 */
	protected boolean isImportReady() {
		try {
			if (!sourceWidget.isPathValid())
				return false;
			
			if (!Tools_FileSystem.exists_file(fileChooser.getPath()))
				return false;
			
			return true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}
	
	//  GENERICOBJECTLISTENER INTERFACE ----------------------------------------------------------
	public void handleGenericObjectListener(Object origin, Object parms) {
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == okButton) {
			    if (!isImportReady())
			        return;

			    // A new queue is made on every accepted OK click, and the importer is added to it
			    // before the dialog is disposed.
			    ActionQueue importQueue = new ActionQueue();
			    TraceTableImporter importProcess = new TraceTableImporter();

			    // The statics entry comes from the shared project path, while the chooser's path
			    // goes under strings[2].
			    String staticsPath = SharedApplicationData.staticsProjectPath();
			    importProcess.parameters.string_put(strings[0], staticsPath);
			    importProcess.parameters.string_put(strings[2], sourceWidget.getPath());
			    importProcess.parameters.string_put(strings[9], labelWidget.getValue());
			    importProcess.parameters.string_put(strings[11], valueWidget.getSelectedText());
			    importProcess.parameters.string_put(strings[1], fileChooser.getPath());
			    
			    importQueue.add(importProcess);
				dispose();
			}
			// Cancel only disposes the dialog; nothing is built or queued.
			if (e.getSource() == cancelButton) {
				dispose();
			}
		}
		catch (Exception gripe) {
		    ExceptionMonitor.add(gripe);
	    }
	}
	
    private static final String[] strings;

    // decodes the packed string table; the second segment uses another key
    static {
        // Has 12 slots; any slot not reached keeps the empty string.
        String[] decoded = new String[12];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 10;
        // Starts at -1 so that the increment at the top of each pass also skips the length
        // character that follows each chunk.
        int position = -1;
        int key = 50;
        boolean lastSegment = false;
        while (true) {
            position++;
            if (position + chunkLength > packed.length()) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // Mask for character j depends on j % 7. For example, j = 9 gives 2, so mask 21,
                // combined with key 50.
                switch (j % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                // The character after a chunk gives the next chunk's length.
                chunkLength = packed.charAt(position);
                continue;
            }
            // The second segment ends the loop. Otherwise the loop restarts with chunk length 6
            // and key 12.
            if (lastSegment)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 6;
            position = -1;
            key = 12;
            lastSegment = true;
        }
        strings = decoded;
    }
}
