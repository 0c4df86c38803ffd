package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.WorkerSequenceIO;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Tools.ButtonIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

/***
 * Widget for building and editing sequences of ensemble workers
 */
public class SequenceWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	//////////////////////////////////////////////////////////////////////////////////////
	// Protected fields
	//////////////////////////////////////////////////////////////////////////////////////

	// header components
	protected EnsembleWorker_Sequence worker = null;								// primary list of all workers in sequence
	protected boolean syncEnabled = true;											// true to enable syncing and saving to disk
	protected JTextField filePathField = new JTextField();							// current file path
	protected JButton openButton, saveButton, saveAsButton, newButton;				// open, save, save as, and new buttons

	protected SequenceView view;													// list view of all workers in sequence and a widget for controlling execution of the sequence
	protected Timer refreshTimer = new Timer(2000, this);							// timer used to dirty check and save the sequence

	//////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////////////////////
	
	/***
	 * Constructor
	 */
	public SequenceWidget(String filePath, EnsembleWorker_Sequence.SequenceType sequenceType) {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		try {
			// create the sequence of the requested type
			worker = new EnsembleWorker_Sequence(sequenceType);
			
			// add controls like open and save buttons
			buildUi();
			
			// build a view of the sequence containing a list and run and halt controls
			view = new SequenceView(worker);
			addComponent(view, 10);
			
			// pull and set file path
			if(filePath == null) {
				filePath = strings[2];
			}
			if(filePath.length() < 1) {
				filePath = strings[9];
			}
			
			String home = SharedApplicationData.singleton().homeSubDirectory(strings[5]);
			String path = home + "" + filePath + strings[8];
			setFilePath(path);
			
			// check for changes every 2 seconds and save them
			refreshTimer.start();
			
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////////////

	public void startSequence() {
		try {
			view.run();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void stopSequence() {
		try {
			view.halt();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/***
	 * @return current file path being used for saving and loading the sequence
	 */
	public String getFilePath() {
		try {
			return filePathField.getText();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return strings[0];
	}
	
	/***
	 * Sets the path used for saving and loading the sequence
	 */
	public void setFilePath(String path) {
		try {
			filePathField.setText(path);
			WorkerSequenceIO.loadSequenceFile(worker, path);
            worker.setRefractionStaticsProject(RefractionModel.getInstance());
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/***
	 * Add title to this widget
	 */
	protected void addHeader() {
		try {
			// add horizontal layout for labels
            createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                    0, strings[1], 0);
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/***
	 * Creates buttons like open and save across the top of the sequence.
	 * @return the layout holding the file path and the buttons
	 */
	protected JComponent buildUi() {
		try {
			LinearLayoutWidget linearLayout = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                    0, "", 0);
			
			filePathField = linearLayout.createTextField("", null, 0);
			filePathField.setEditable(false);
			Tools_FontChanger.changeSizeOfFont(filePathField, -2);

            LinearLayoutWidget linearLayout2 = linearLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                    0, null, 0);			
			openButton = ToolIcons.addButtonToLayout(linearLayout2, ButtonIcon.FileOpen, strings[6], this);
			saveButton = ToolIcons.addButtonToLayout(linearLayout2, ButtonIcon.FileSave, strings[13], this);
			saveAsButton = ToolIcons.addButtonToLayout(linearLayout2, ButtonIcon.FileSaveAs, strings[11], this);
			newButton = ToolIcons.addButtonToLayout(linearLayout2, ButtonIcon.FileNew, strings[3], this);			
			linearLayout2.addStretch(10);
			
			// complete and return the layout
			return linearLayout;
			
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////////////

	public EnsembleWorker_Sequence syncAndGetWorker() {
		try {
			saveSequence();
			return worker;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Public callbacks
	//////////////////////////////////////////////////////////////////////////////////////

	/***
	 * Receives notifications from workers; descriptions are currently not displayed.
	 */
	public void handleGenericObjectListener(Object sender, Object description) {
		try {
			if(sender instanceof EnsembleWorker_Base && description != null) {
				if(description instanceof String) {
					String text = (String) description;
				}
			}
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return;
	}
	
	/***
	 * Saves the sequence to the current file path when syncing is enabled.
	 */
	public void saveSequence() {
		try {
			// return if syncing is disabled
			if(!syncEnabled) {
				return;
			}
            worker.setRefractionStaticsProject(RefractionModel.getInstance());

            // update parameters
            worker.getParametersFromWidgets();
            WorkerSequenceIO.saveToFile(worker, filePathField.getText());
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Listener overrides
	//////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// dirty check the sequence and save
			if(e.getSource() == refreshTimer) {
				// only save when the sequence has changed
				if(worker.isDirty()) {
					saveSequence();
				}
				return;
			}

			// save current sequence
			if(e.getSource() == saveButton) {
				saveSequence();
				return;
			}
			
			// prompt for save as name
			if(e.getSource() == saveAsButton) {
				// get name
				String filePath = Tools_Chooser.getSaveFileName(strings[12]);
				if(filePath == null) {
					return;
				}
				
				// set extension and save
				filePath = Tools_Strings.confirmSuffix(filePath, strings[7]);
				filePathField.setText(filePath);
				saveSequence();
				return;
			}

			// create a new sequence
			if(e.getSource() == newButton) {
				String filePath = Tools_Chooser.getSaveFileName(strings[7]);
				if(filePath == null) {
					return;
				}
				
				// set extension and save
				filePath = Tools_Strings.confirmSuffix(filePath, strings[7]);
				worker.clear();
				filePathField.setText(filePath);
				saveSequence();
				return;
			}
			
			// prompt for path to open
			if(e.getSource() == openButton) {
				FileNameExtensionFilter filter = new FileNameExtensionFilter(strings[4], strings[7]);
				String filePath = Tools_Chooser.getFileName(strings[10], filter);
				if(filePath == null) {
					return;
				}
								
				filePathField.setText(filePath);
				WorkerSequenceIO.loadSequenceFile(worker, filePath);			
				return;
			}
			
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static int initState;
	private static final String[] strings;
	// decodes the packed string table
	static {
		String[] decoded = new String[14];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setInitState(0);
		char chunkLength = '\u0005';
		int pos = -1;
		int key = 89;
		boolean lastBlock = false;
		while(true) {
			pos++;
			if (pos + chunkLength > packed.length()) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++) {
				int mask;
				switch(i % 7) {
					case 0:
						mask = 103;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 6;
						break;
					case 3:
						mask = 39;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 31;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if(lastBlock) {
				break;
			}
			// the second packed block uses its own key
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000b';
			pos = -1;
			key = 19;
			lastBlock = true;
		}
		strings = decoded;
	}
	
	public static void setInitState(int initState) {
		SequenceWidget.initState = initState;
	}
	
	public static int getInitState() {
		return initState;
	}
	
	public static int getInitCode() {
		if(SequenceWidget.getInitState() == 0) return 113;
		return 0;
	}
}
