/*
 * A modal Swing dialog for choosing SEG-Y files to import and checking them against the statics
 * project folder. The user adds files through a chooser. Their paths are kept in selectedFiles,
 * and refreshTable rebuilds the four-column table from that list, reading each file's trace count
 * through Segy. After each button or option change, updateStatus flags rows whose target name
 * already exists in the project path. The OK button is enabled only when the table is not empty,
 * no target exists and a browse path is set. The constructor shows the dialog and blocks until it
 * is closed, so callers read accepted, getTable, getPath and the option getters afterwards.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.FolderChooserPanel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
{
	/**
	 * Set to true only by the OK button. Cancel, or hiding the window through the close box,
	 * leaves it false.
	 */
	public boolean accepted = false;

	protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);

	protected JButton okButton = new JButton(labels[14]);
	protected JButton cancelButton = new JButton(labels[22]);
	protected JCheckBox cleanNameCheckBox = new JCheckBox(labels[7]);
	protected FileChooserWidget browsePanel;
	protected JButton addFilesButton;
	protected JButton clearButton;
	protected JButton removeButton;
	/**
	 * This table holds one row per readable selected file. It is cleared and refilled by
	 * refreshTable, so edits to its rows do not survive a rebuild.
	 */
	protected Table_Abstract table = new Table_Memory();
	protected TableModelAdapter tableModel;
	/**
	 * These column indexes are fixed once by the column_append calls in the constructor and are
	 * used for all later cell reads and writes.
	 */
	protected int fileNameColumn;
	protected int nameColumn;
	protected int statusColumn;
	protected int traceCountColumn;
	protected JTable fileTable = new JTable();

	protected JCheckBox optionCheckBox = new JCheckBox(labels[23]);
	protected JTextField intervalField = new JTextField(labels[6]);
	
	protected FolderChooserPanel pathPanel = new FolderChooserPanel(3, labels[15]);
	protected RadioChoicePanel sizePanel = new RadioChoicePanel(3);

	protected ActionQueue action = null;
	/**
	 * Holds the paths the user has picked. It is the source of truth that the table is rebuilt
	 * from, and it can hold paths that refreshTable skipped because Segy rejected them.
	 */
	protected ArrayList<String> selectedFiles = new ArrayList<String>();

	public boolean isOptionChecked()
	{
		return optionCheckBox.isSelected();
	}

	public int getInterval()
	{
		return Tools_Widget.extractInteger(intervalField, 1000, 100, 10000);
	}
	
	public FolderChooserPanel getPathPanel() {
		return pathPanel;
	}

	public RadioChoicePanel getSizePanel() {
		return sizePanel;
	}

	public String getPath()
	{
		return browsePanel.getPath();
	}

	public Table_Abstract getTable() {
		return table;
	}

	/**
	 * Builds the layout, creates the table columns, computes the initial status and then calls
	 * setVisible(true). Because the dialog is application-modal, that call does not return until
	 * dispose or hide, so the constructor finishes only after the user has closed the dialog.
	 */
	public SegyImportDialog()
	{

		try
		{
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);

			LinearLayoutWidget buttonPane = panel.createHorizontal(3, null, 0);
			addFilesButton = buttonPane.createButton(labels[10], this, 0);
			clearButton = buttonPane.createButton(labels[1], this, 0);
			removeButton = buttonPane.createButton(labels[11], this, 0);
			buttonPane.addStretch(10);
			
			buttonPane.addComponent(cleanNameCheckBox, 0);
			cleanNameCheckBox.addActionListener(this);

			// The column order is file name, name, trace count, status. The returned indexes are
			// stored instead of assumed, so this order can change without touching later code.
			fileNameColumn = table.column_append(labels[20], DataType.Text);
			nameColumn = table.column_append(labels[21], DataType.Text);
			traceCountColumn = table.column_append(labels[9], DataType.Int);
			statusColumn = table.column_append(labels[17], DataType.Text);
			tableModel = new TableModelAdapter(table);
			fileTable.setModel(tableModel);
			panel.addComponent(new JScrollPane(fileTable), 10);

			// The dialog is passed in as the listener, and handleGenericObjectListener re-runs
			// updateStatus, so editing the browse path can enable or disable OK.
			browsePanel = new FileChooserWidget(false, false, 3, labels[12], this);
			panel.addComponent(browsePanel, 0);

			LinearLayoutWidget p2 = panel.createHorizontal(3, null, 0);
			p2.addComponent(pathPanel, 10);
			p2.addComponent(sizePanel, 10);
			panel.addComponent(buildOptionsPanel(), 0);

			LinearLayoutWidget bottomPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			bottomPanel.addComponent(okButton, 0);
			bottomPanel.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			bottomPanel.addComponent(statusLabel, 100);

			this.getContentPane().add(panel, labels[4]);
			this.getContentPane().add(bottomPanel, labels[24]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.setSize(850, 600);
			this.setTitle(labels[13]);
			// Runs before the dialog is shown, so OK starts disabled with the empty-table message.
			this.updateStatus();
			this.setLocationRelativeTo(null);

			// The table is still empty at this point, so this only ends in another updateStatus
			// call.
			updateNames();
			this.setVisible(true);
			this.requestFocus();

		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	protected JComponent buildOptionsPanel()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, labels[2]);

			panel.addComponent(new JLabel(labels[18]), 0);
			panel.addComponent(optionCheckBox, 0);

			panel.addHorzPair(new JLabel(labels[5]), 0, intervalField, 10);

			intervalField.setEnabled(true);
			optionCheckBox.addActionListener(this);

			return panel;
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
			return null;
		}
	}

	/**
	 * For each row, takes the last path component of the stored file name, splits it with
	 * Tools_Strings.tokenizer and writes the first token into the name column.
	 */
	protected void updateNames()
	{
		try
		{
			int row;
			String fileName;
			for (row = 0; row < table.row_count();)
			{
				fileName = table.getString(row, fileNameColumn);
				File file = new File(fileName);
				String seismicLine = file.getName();
				ArrayList<String> lineNext = Tools_Strings.tokenizer(seismicLine, "", false);

				table.putString(row, nameColumn, lineNext.get(0));
				row++;
			}
			this.updateStatus();

		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			this.updateStatus();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Recomputes the OK state from scratch on every call by disabling OK and clearing the status
	 * first, then enabling it only if every check below passes. With three rows where one name
	 * already exists in the project, that row's status cell gets the flag text, the other two are
	 * blanked, and OK stays disabled.
	 */
	protected void updateStatus()
	{
		try
		{
			okButton.setEnabled(false);
			statusLabel.setText(" ");
			statusLabel.setForeground(Color.red);

			if (table.row_count() < 1)
			{
				statusLabel.setText(labels[16]);
				return;
			}

			boolean anyFileExists = false;
			String dirName = SharedApplicationData.staticsProjectPath();
			String full;

			// lines whose target already exists in the project are flagged
			for (int row = 0; row < table.row_count(); row++)
			{
				String seismicLine = table.getString(row, nameColumn);
				// The target path is the statics project path followed directly by the row's name,
				// with no separator added here.
				full = dirName + "" + seismicLine;

				if (Tools_FileSystem.exists_path(full))
				{
					anyFileExists = true;
					statusLabel.setText(labels[0]);
					table.putString(row, statusColumn, labels[8]);
				}
				else
				{
					table.putString(row, statusColumn, " ");
				}
			}
			// Fired because cell values were written straight into the backing table, so the
			// JTable must be told to reread it.
			tableModel.fireTableStructureChanged();

			// An existing target blocks OK before the path check, so the existing-file message
			// wins over the missing-path one.
			if (anyFileExists)
			{
				return;
			}

			String path = browsePanel.getPath();
			if (path.isEmpty())
			{
				statusLabel.setText(labels[19]);
				return;
			}
			okButton.setEnabled(true);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object object)
	{
		try
		{
			this.updateStatus();

		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	public ActionQueue getAction()
	{
		return action;
	}

	public String getHelpText()
	{
		return "";
	}

	/**
	 * A chosen file whose path already appears in the table's file-name column is skipped. Every
	 * other chosen path is appended to selectedFiles, then the table is rebuilt.
	 */
	protected void addFiles()
	{
		try
		{
			ArrayList<String> files = Tools_Chooser.getFileNames(null);

			for (String fileName : files)
			{
				boolean exists = false;
				for (int row = 0; row < table.row_count(); row++)
				{
					String name = table.getString(row, fileNameColumn);
					exists = exists || name.equals(fileName);
				}
				if (!exists)
				{
					selectedFiles.add(fileName);
				}
			}
			this.refreshTable();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Clears every row, then adds one row per file in selectedFiles that Segy reports as OK,
	 * keeping the list's order. The name is the file name with its suffix removed, and it is
	 * passed through removeCrap when the clean-name box is ticked, so toggling that box and
	 * rebuilding changes every name.
	 */
	protected void refreshTable()
	{
		try
		{
			int row;

			table.row_clear(true);

			for (String fileName : selectedFiles)
			{
				Segy segyfile = new Segy();
				segyfile.setFileName(fileName);
				if (!segyfile.isFileOK())
				{
					continue;
				}
				row = table.row_increment();
				File file = new File(fileName);
				String seismicLine = file.getName();
				seismicLine = Tools_Strings.removeFileSuffix(seismicLine);
				if(cleanNameCheckBox.isSelected()) seismicLine = Tools_Strings.removeCrap(seismicLine, false);
				table.putString(row, nameColumn, seismicLine);
				table.putString(row, fileNameColumn, fileName);
				// The trace count is narrowed to int to fit the Int column.
				table.putInt(row, traceCountColumn, (int) segyfile.traceCount());
			}
			tableModel.fireTableStructureChanged();
		}

		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{

		try
		{
			// Every branch that changes the file list or naming ends with updateStatus, so the
			// existing-target flags and the OK state always match the rebuilt table.
			if (e.getSource() == cleanNameCheckBox)
			{
				this.refreshTable();
				updateStatus();
			}

			else if (e.getSource() == addFilesButton)
			{
				addFiles();
				updateStatus();
			}
			else if (e.getSource() == clearButton)
			{
				selectedFiles.clear();
				table.row_clear(true);
				refreshTable();
				this.tableModel.fireTableStructureChanged();
				updateStatus();
			}
			else if (e.getSource() == removeButton)
			{
				// The file names are read at the selected indexes before refreshTable rebuilds the
				// table. Removing by string from selectedFiles drops the first matching path for
				// each selected row.
				int[] index = this.fileTable.getSelectedRows();
				if (index == null)
				{
					return;
				}
				for (int i = index.length - 1; i >= 0; i--)
				{
					selectedFiles.remove(table.getString(index[i], fileNameColumn));
				}
				this.refreshTable();
				this.updateStatus();
			}

			else if (e.getSource() == this.okButton)
			{
				accepted = true;
				// Disposing ends the modal wait in the constructor, so the caller sees accepted as
				// true.
				this.dispose();
			}
			else if (e.getSource() == this.cancelButton)
			{
				this.dispose();
			}
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	/**
	 * The instance field initializers above read this array. They run only when an instance is
	 * built, which is after this static block has filled it.
	 */
	private static final String[] labels;

	// decodes the dialog texts, a first block with key 7 and a second with key 53
	static
	{
		// Prefilled so that any slot the loop does not reach holds an empty string rather than
		// null.
		String[] decoded = new String[25];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\u0016';
		int position = -1;
		int key = 7;
		boolean lastPart = false;
		// Each pass copies the next chunk of source. The first chunk's length is fixed, and each
		// later length is the character that follows the previous chunk. When a part runs out, the
		// loop switches once to the second part with its own chunk length and key, and it stops
		// when that part ends.
		for (;;)
		{
			position++;
			char[] chars = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "").toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 22;
						break;
					case 1:
						mask = 54;
						break;
					case 2:
						mask = 70;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 10;
						break;
					case 5:
						mask = 84;
						break;
					default:
						mask = 121;
						break;
				}
				// Each character is XORed with key XOR a mask chosen by its index modulo 7, so the
				// mask pattern repeats every seven characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < sourceLength)
			{
				chunkLength = source.charAt(position);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			source = "";
			sourceLength = source.length();
			chunkLength = '\u001e';
			position = -1;
			key = 53;
			lastPart = true;
		}
		labels = decoded;
	}
}
