/*
 * Builds a Swing editor that pairs a JTable over an AsciiHeaderFormat model with a TextViewPanel
 * preview of a file's lines and a vertical scroll bar, split across two layouts: contentWidget
 * (file bar, row buttons, option bar, table) and topWidget (file chooser, row number, status
 * label, preview). Buttons, option commands and range selections in the preview change the model,
 * fire tableDataChanged and then call refresh, which saves the model to the path in pathField and
 * repaints the preview. Only refresh(true) broadcasts the model to this editor's listeners. The
 * selected table row is mirrored in model.selectedRow for the preview, and the scroll bar maps the
 * preview's line offset onto a scaled integer range. Most methods catch exceptions and pass them
 * to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Windows.Shared.Observer;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

public class DataTableEditor implements GenericObjectListener.Listener, ActionListener, TextViewPanel.ViewListener, AdjustmentListener, Observer.Listener, ListSelectionListener
{
	protected JTable table = new JTable();
	protected AsciiHeaderFormat model = new AsciiHeaderFormat();
	protected GenericObjectListener listeners = new GenericObjectListener();
	
	public AsciiHeaderFormat getModel() { return model; }
	public GenericObjectListener getListeners() { return listeners; }

	protected LinearLayoutWidget topWidget;
	protected LinearLayoutWidget contentWidget;
	
	public LinearLayoutWidget getTopWidget() { return topWidget; }
	public LinearLayoutWidget getContentWidget() { return contentWidget; }
	
	protected LinearLayoutWidget fileBar;
	protected JTextField pathField = new JTextField();
	protected JButton openButton;
	protected JButton saveButton;
	protected JButton saveAsButton;
	protected JButton newButton;
	
	protected JButton commitButton;
	protected JButton addButton;
	protected JButton deleteButton;
	protected JButton deleteAllButton;

	protected Observer optionBar;
	/**
	 * The four option-bar command texts are kept in fields so onCommand can match the clicked text
	 * back to the model operation it stands for.
	 */
	protected String firstOption = labels[2];
	protected String secondOption = labels[26];
	protected String thirdOption = labels[15];
	protected String fourthOption = labels[5];
	
	protected JComboBox<String> typeCombo = new JComboBox<String>();
	
	public String getFilePath() { return pathField.getText(); }
	
	/**
	 * Shows the path and loads the model from it. The table and the preview are then refreshed,
	 * but nothing is broadcast and nothing is saved.
	 */
	public void setFilePath(String path)
	{
		try
		{
			pathField.setText(path);
			model.load(path);
			model.fireTableDataChanged();
			rowPanel.refresh();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * The commit button is shown exactly when the file buttons are hidden. The save button stays
	 * visible in both modes.
	 */
	public void setEditingEnabled(boolean enabled)
	{
		try
		{
			this.openButton.setVisible(enabled);
			this.saveAsButton.setVisible(enabled);
			this.newButton.setVisible(enabled);
			this.pathField.setEnabled(enabled);
			
			this.commitButton.setVisible(!enabled);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void setFileBarHidden(boolean hidden)
	{
		try
		{
			this.fileBar.setVisible(!hidden);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean showNameField = true;
	protected FileChooserWidget nameField;
	protected JTextField rowNumberField = new JTextField("");
	
	public FileChooserWidget getNameField() { return nameField; }
	public String getName() { return this.nameField.getPath(); }
	
	public void setName(String name)
	{
		try
		{
			this.nameField.setPath(name);
			this.refreshRowCount();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public int getRowNumber() { return Tools_Widget.extractInteger(rowNumberField, 1, 1, 10000000); }
	public void setRowNumber(int row) { this.rowNumberField.setText(Integer.toString(row)); }

	protected JLabel statusLabel = new JLabel(labels[1], JLabel.CENTER);

	protected JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
	/**
	 * Starts true, so scroll-bar events are ignored until updateScrollBar has set a real range for
	 * a preview with more lines than fit.
	 */
	protected boolean adjustingScroll = true;
	
	protected TextViewPanel rowPanel;
	
	public TextViewPanel getRowPanel() { return this.rowPanel; }

	/**
	 * The order matters. The model must be replaced and its typed flag set before buildTable,
	 * which binds the table to this.model and checks typed. rowPanel exists only after
	 * buildRowPanel, and the model listener is added last so no model event arrives before the
	 * widgets are built.
	 */
	public DataTableEditor(boolean showName, boolean typed, AsciiHeaderFormat formatModel)
	{
		try
		{
			if(formatModel != null) this.model = formatModel;
			this.model.typed = typed;
			this.showNameField = showName;
			this.buildTable();
			this.buildRowPanel();
			this.model.getListeners().addListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected JComponent createFileBar(LinearLayoutWidget parent)
	{
		try
		{
			this.fileBar = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, labels[25], 0);
			this.pathField = this.fileBar.createTextField("", null, 0);
			this.pathField.setEditable(false);
			Tools_FontChanger.changeSizeOfFont(pathField, -2);  
			LinearLayoutWidget buttons = this.fileBar.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			this.openButton = ToolIcons.addButtonToLayout(buttons, ButtonIcon.FileOpen, labels[0], this);
			this.saveButton = ToolIcons.addButtonToLayout(buttons, ButtonIcon.FileSave, labels[4], this);
			this.saveAsButton = ToolIcons.addButtonToLayout(buttons, ButtonIcon.FileSaveAs, labels[12], this);
			this.newButton = ToolIcons.addButtonToLayout(buttons, ButtonIcon.FileNew, labels[9], this);
			buttons.addStretch(10);
			return this.fileBar;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	protected void buildTable()
	{
		try
		{
			// The file bar is built first, so it sits above the button row and the table.
			this.contentWidget = LinearLayoutWidget.vert(3, null);
			this.createFileBar(this.contentWidget);
			
			LinearLayoutWidget row = this.contentWidget.createHorizontal(0, null, 0);
			this.addButton = ToolIcons.addButtonToLayout(row, ButtonIcon.Add, labels[17], this);
			this.deleteButton = ToolIcons.addButtonToLayout(row, ButtonIcon.Delete, labels[23], this);
			this.deleteAllButton = ToolIcons.addButtonToLayout(row, ButtonIcon.DeleteAll, labels[18], this);
			row.addStretch(10);
			this.commitButton = ToolIcons.addButtonToLayout(row, ButtonIcon.FileSave, labels[19], this);
			// Hidden until setEditingEnabled(false) shows it in place of the file buttons.
			this.commitButton.setVisible(false);
			
			this.optionBar = new Observer(null, labels[7], this);
			row.addComponent(this.optionBar, 0);
			this.optionBar.addCommand(this.firstOption);
			this.optionBar.addCommand(this.secondOption);
			this.optionBar.addCommand(this.thirdOption);
			this.optionBar.addCommand(this.fourthOption);
			
			table.setModel(model);
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
		    // Pads the default row height by 6 after raising it to at least 12. A default of 16
		    // gives 22, and a default of 10 gives 18.
		    int n = table.getRowHeight();
		    n = Math.max(n, 12);
		    table.setRowHeight(n + 6);
		    
		    // In typed mode, column 1 is edited through a combo of the three DataType
		    // descriptions, so the model must have at least two columns.
		    if(model.typed)
		    {
		    	typeCombo.addItem(DataType.Int.Description);
		    	typeCombo.addItem(DataType.Double.Description);
		    	typeCombo.addItem(DataType.Text.Description);
		    	TableColumn column = table.getColumnModel().getColumn(1);
		    	column.setCellEditor(new DefaultCellEditor(this.typeCombo));
		    }
		    	    
		    this.contentWidget.addComponent(new JScrollPane(table), 10);

		    // Single selection keeps model.selectedRow a single index.
		    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void onCommand(Observer source, String option)
	{
		try
		{
			if(source == this.optionBar && option.equalsIgnoreCase(this.firstOption))
			{
				this.model.applyFirstOption();
				this.model.fireTableDataChanged();
				this.refresh(false);
				return;
			}
			
			if(source == this.optionBar && option.equalsIgnoreCase(this.secondOption))
			{
				this.model.applySecondOption();
				this.model.fireTableDataChanged();
				this.refresh(false);
				return;
			}
			
			if(source == this.optionBar && option.equalsIgnoreCase(this.thirdOption))
			{
				this.model.applyThirdOption();
				this.model.fireTableDataChanged();
				this.refresh(false);
				return;
			}
			
			if(source == this.optionBar && option.equalsIgnoreCase(this.fourthOption))
			{
				this.model.applyFourthOption();
				this.model.fireTableDataChanged();
				this.refresh(false);
				return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void buildRowPanel()
	{
		try
		{
			this.topWidget = LinearLayoutWidget.vert(0, null);
			
			this.nameField = new FileChooserWidget(false, false, 0, labels[27], this);
			this.topWidget.addComponent(this.nameField, 0);
			LinearLayoutWidget row = this.topWidget.createHorizontal(0, null, 0);
			// The row-number field and its label appear only when showName was true. The status
			// label is added either way.
			if(this.showNameField)
			{
				row.addComponent(new JLabel(labels[8]), 0);
				row.addComponent(this.rowNumberField, 1);
			}
			
			row.addComponent(this.statusLabel, 10);
			
			row = this.topWidget.createHorizontal(3, null, 10);
			this.rowPanel = new TextViewPanel(this, this.model);
			row.addComponent(this.rowPanel, 10);
			row.addComponent(this.scrollBar, 0);
			this.scrollBar.addAdjustmentListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Writes the model to the current path and refreshes the preview. It does nothing when no path
	 * has been chosen yet.
	 */
	protected void reloadFile()
	{
		try
		{
			String path = this.pathField.getText();
			if(path.isEmpty()) return;
			model.save(path);
			this.rowPanel.refresh();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Set around the programmatic reselection in onRangeSelected, so the selection events it
	 * causes do not reach valueChanged.
	 */
	boolean selectionChanging = false;
	
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			// Only settled events from this table's own selection model are handled.
			if(e.getValueIsAdjusting()) return;
			if(e.getSource() != table.getSelectionModel()) return;
			
			if(selectionChanging) return;
			
			if(model.getRowCount() < 1)
			{
				model.selectedRow = -1;
				rowPanel.refresh();
			}
			
		    // An out-of-range or absent selection is stored as -1. Otherwise the table row index
		    // becomes model.selectedRow, and the preview is refreshed in both cases.
		    int row = table.getSelectedRow();
		    if(row < 0 || row >= model.getRowCount())
		    {
		    	model.selectedRow = -1;
		    	this.rowPanel.refresh();
		    }
		    else
		    {
		    	model.selectedRow = row;
				rowPanel.refresh();
		    }
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == this.addButton)
			{
				this.model.addRow();
				this.model.fireTableDataChanged();
				this.refresh(false);
				return;
			}
			
			if(e.getSource() == this.deleteButton)
			{
				// Passes the selected index as is, so with nothing selected removeRow receives -1.
				this.model.removeRow(table.getSelectedRow());
				this.model.fireTableDataChanged();
				this.refresh(false);
				return;
			}
			
			if(e.getSource() == this.deleteAllButton)
			{
				// Clearing all rows needs confirmation. Cancel or closing the dialog leaves the
				// model unchanged.
				int reply = JOptionPane.showConfirmDialog(null, labels[16], labels[22], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
				if(reply != JOptionPane.OK_OPTION) return;

				this.model.removeAllRows();
				this.model.fireTableDataChanged();
				this.refresh(false);
				return;
			}
			
			if(e.getSource() == this.commitButton || e.getSource() == this.saveButton)
			{
				String path = this.pathField.getText();
				// With no path yet, the user picks one and the suffix is enforced. refresh(true)
				// then saves there and broadcasts before reloadFile saves again. With a path
				// already set, only reloadFile runs, so nothing is broadcast.
				if(path.isEmpty())
				{
					path = Tools_Chooser.getSaveFileName(labels[10]);
					if(path == null) return;
					
					path = Tools_Strings.confirmSuffix(path, labels[21]);
					this.pathField.setText(path);
					
					model.fireTableDataChanged();
					this.refresh(true);
				}
				
				this.reloadFile();
				
				return;
			}
			
			if(e.getSource() == this.saveAsButton)
			{
				// Switching the path and then calling refresh(true) writes the current rows to the
				// new file and notifies listeners.
				String path = Tools_Chooser.getSaveFileName(labels[21]);
				if(path == null) return;

				path = Tools_Strings.confirmSuffix(path, labels[21]);
				this.pathField.setText(path);
				model.fireTableDataChanged();
				this.refresh(true);
				return;
			}
			
			if(e.getSource() == this.newButton)
			{
				String path = Tools_Chooser.getSaveFileName(labels[21]);
				if(path == null) return;

				path = Tools_Strings.confirmSuffix(path, labels[21]);
				// Rows are cleared before the path changes, so refresh(true) saves an empty model
				// to the new file and broadcasts it.
				model.removeAllRows();
				model.fireTableDataChanged();
				this.pathField.setText(path);
				this.refresh(true);
				return;
			}
			
			if(e.getSource() == this.openButton)
			{
				FileNameExtensionFilter filter = new FileNameExtensionFilter(labels[14], labels[21]);
				String path = Tools_Chooser.getFileName(labels[13], filter);
				if(path == null) return;
				this.pathField.setText(path);
				
				// The path is set before loading, so the refresh that follows saves back to the
				// same file.
				model.load(path);
				
				model.fireTableDataChanged();
				this.refresh(false);
				return;
			}
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public void onRangeSelected(TextViewPanel source, int iMin, int iMax)
	{
		try
		{
			// A range can only be assigned to a selected table row. Otherwise an error dialog is
			// shown and the model is untouched.
			if(table.getSelectedRow() < 0 || table.getSelectedRow() >= model.getRowCount())
			{
				String name = labels[11];
				JOptionPane.showMessageDialog(null, name,labels[20],JOptionPane.ERROR_MESSAGE);
				return;
			}

			if(model.selectedRow != table.getSelectedRow())
			{
				System.out.println(labels[3]);
			}

			model.setRange(table.getSelectedRow(), iMin, iMax);
			
			// fireTableDataChanged makes JTable clear its selection. The flag stops valueChanged
			// from resetting model.selectedRow to -1, and the selection is then restored from
			// model.selectedRow.
			selectionChanging = true;
			model.fireTableDataChanged();
			table.getSelectionModel().setSelectionInterval(model.selectedRow, model.selectedRow);
			selectionChanging = false;
			
			refresh(false);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		try
		{
			if(adjustingScroll) return;
			if(!this.scrollBar.isEnabled()) return;
			// Converts the bar value back to a line offset. With a scale of 500, a value of 18000
			// gives offset 36. scrollTriggered makes the next onRepaintNeeded skip updateScrollBar
			// once, so the bar is not recomputed from the offset it just set.
			int scrollOffset = (int) (this.scrollBar.getValue() / scrollScale);
			scrollTriggered = true;
			scrollOffset = Math.max(scrollOffset, 0);
			rowPanel.setScrollOffset(scrollOffset);
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	protected boolean scrollTriggered = false;
	/**
	 * Bar units per preview line. updateScrollBar recomputes it whenever the bar is enabled.
	 */
	protected double scrollScale = 0.001;
	
	public void updateScrollBar()
	{
		try
		{
			adjustingScroll = true;
			int nLine = this.rowPanel.getLines().size();
			int nView = this.rowPanel.visibleRows;
			
			// When all lines fit, the bar is disabled and adjustingScroll stays true, so
			// adjustmentValueChanged ignores it until the lines overflow again.
			if(nLine <= this.rowPanel.visibleRows)
			{
				this.scrollBar.setEnabled(false);
				this.scrollBar.setValues(0, 10000, 0, 10000);
				return;
			}
			
			// The thumb length is the visible fraction of a 100000-unit range, and the scale
			// spreads the rest over the scrollable lines. For example, 200 lines with 20 visible
			// give length 10000 and scale 90000/180 = 500, so offset 36 starts at 18000 and the
			// largest value, 90000, maps back to offset 180.
			double length = (100000.0 * nView) / nLine;
		 	scrollScale = (100000.0 - (double)length) / (nLine - nView);
		 	double start = scrollScale * this.rowPanel.getScrollOffset();
		 	this.scrollBar.setValues((int)start, (int)length, 0, 100000);
		 	this.scrollBar.setEnabled(true);

		 	adjustingScroll = false;
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void onRowClicked(TextViewPanel source, int line)
	{
		try
		{
			int show = Math.max(line, 1);
			this.rowNumberField.setText(Integer.toString(show));
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public void onRepaintNeeded(TextViewPanel source)
	{
		try
		{
			// Skips exactly one update after a user scroll, then clears the flag.
			if(scrollTriggered) 
			{		
				scrollTriggered = false;
				return;
			}
			this.updateScrollBar();
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	// Common functions
	
	protected void refreshRowCount()
	{
		RefractionModel[] models = AsciiHeaderFormat.getStateArray();
		try
		{
			// Loads the chosen file into the preview. The status turns red with a fixed text when
			// the file gives no lines, and blue with the line count followed by a label otherwise.
			this.rowPanel.loadFile(this.nameField.getPath());
			if(this.rowPanel.getLines().size() < 1)
			{
				this.statusLabel.setForeground(Color.red);
				this.statusLabel.setText(labels[24]);
			}
			
			if(this.rowPanel.getLines().size() >= 1)
			{
				this.statusLabel.setForeground(Color.blue);
				this.statusLabel.setText(Integer.toString(this.rowPanel.getLines().size()) + labels[6]);
			}
			
			this.rowPanel.refresh();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Saves the model to whatever pathField holds, then repaints the preview. Only commit passes
	 * the model to listeners, with this editor as sender.
	 */
	protected void refresh(boolean commit)
	{
		try
		{
			model.save(this.pathField.getText());
			this.rowPanel.refresh();

			if(commit) this.listeners.broadcast(this, model);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Name-field changes reload the preview file. Model events save and repaint without
	 * broadcasting.
	 */
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		try
		{
			if(sender == nameField)
			{
				this.refreshRowCount();
				return;
			}
			
			if(sender == this.model)
			{
				this.refresh(false);
				return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] labels;

	/**
	 * Fills the 28-entry label table from a string in two passes. In each pass, the first chunk's
	 * length comes from a starting char, and each later chunk's length is the char that follows
	 * the previous chunk. Each char is XORed with the pass salt XORed with a mask cycling over
	 * seven values.
	 */
	static
	{
		String[] decoded = new String[28];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '*';
		int position = -1;
		boolean secondPart = false;
		while(true)
		{
			int salt = secondPart ? 119 : 17;
			position++;
			// A chunk that would run past the end of the string becomes an empty label.
			char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();
			for(int k = 0; k < chars.length; k++)
			{
				int mask;
				switch(k % 7)
				{
					case 0: mask = 88; break;
					case 1: mask = 47; break;
					case 2: mask = 88; break;
					case 3: mask = 83; break;
					case 4: mask = 18; break;
					case 5: mask = 12; break;
					default: mask = 26; break;
				}
				chars[k] = (char)(chars[k] ^ (salt ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += chunkLength) < length)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if(secondPart) break;
			data = "";
			length = data.length();
			chunkLength = '\u001b';
			position = -1;
			secondPart = true;
		}
		labels = decoded;
	}
}
