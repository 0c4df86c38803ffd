/*
 * Builds a modal dialog that writes one typed constant into every row of a chosen column of the
 * model's trace table. display() reloads the column list, resets the progress bar and the applied
 * flag, then blocks while the dialog is shown. Each combo change calls validateSelection() through
 * the listener, and it enables OK only for columns outside a fixed exclusion set. OK runs
 * applyValue(), which confirms with the user, fills the column with progress updates, saves the
 * section and disposes the dialog. The caller reads applied afterwards.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * ColumnFillDialog - Dialog for filling an entire trace table column with a constant value.
 * Shows column selector, value input, progress bar, and two buttons.
 */
public class ColumnFillDialog extends JDialog 
implements ActionListener, ItemListener, ITraceTableScannerMonitor,
		   GenericObjectListener.Listener
{

	protected JButton okButton = new JButton(labels[1]);
	protected JButton cancelButton = new JButton(labels[10]);
	
	protected ComboStringListWrapper columnCombo =
			new ComboStringListWrapper();
	protected JTextField valueField = new JTextField("");
	protected JLabel statusLabel = new JLabel(" ");
	protected JProgressBar progressBar = new JProgressBar();

	/**
	 * Set true only after a fill completes and the section is saved; display() clears it, so
	 * Cancel or a closed window leaves it false.
	 */
	public boolean applied = false;

	public ColumnFillDialog() {
		
		super();
		
		try {
		
			// Layout
			this.getContentPane().setLayout( new BorderLayout() );

			LinearLayoutWidget centerWidget = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, null );

			// Grid with column selector and value
			GridLayoutWidget eastGrid = centerWidget.createGridLayoutWidget(
					3, null, 0 );
			int row = 0;
			eastGrid.addSimple( row++, new JLabel(labels[7]),
					columnCombo );
			eastGrid.addSimple( row++, new JLabel(labels[2]),
					valueField );
			columnCombo.setPreferredSelected(labels[11]);
			columnCombo.listener().addListener(this);

			// Status and progress
			centerWidget.addComponent( statusLabel, 0 );
			// The scale of 1000 gives setPercentDone tenths of a percent.
			progressBar.setMaximum(1000);
			centerWidget.addComponent( progressBar, 0 );
			centerWidget.addStretch(10);

			// Buttons
			LinearLayoutWidget southWidget = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null );
			southWidget.addComponent( okButton, 0 );
			southWidget.addComponent( cancelButton, 0 );
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			southWidget.addStretch(10);

			this.getContentPane().add( centerWidget, labels[15] );
			this.getContentPane().add( southWidget, labels[14] );

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.pack();
			// Widens the packed size by 50 pixels and keeps its height.
			this.setSize( getSize().width+50, getSize().height );
			this.setTitle( labels[13] );
			this.setLocationRelativeTo(null);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	//============================
	//====  ITraceTableScannerMonitor  ====
	//============================
	@Override
	public void setPercentDone(double rawPercent)
	{
		try {
			// Clamped to 0..99.99 and scaled by 10, so the bar stays within 0..999 and never shows
			// full; for example, 45.37 becomes 453.
			rawPercent = Math.max( rawPercent, 0.0 );
			rawPercent = Math.min( rawPercent, 99.99 );
			progressBar.setValue((int)(10*rawPercent));
			// The fill loop runs on the Swing event thread from the OK handler, so a queued
			// repaint would not appear until the fill ended; this paints a fixed 500x30 area at
			// once.
			progressBar.paintImmediately( 0, 0, 500, 30 );
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setMessage(String message)
	{
	}


	protected DatabaseConnection getConnection()
	{
		try {
			return RefractionModel.singleton().getDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// Callers get null when the model lookup throws.
			return null;
		}
	}


	//============================
	//====  ItemListener  ========
	//============================
	@Override
	public void itemStateChanged(ItemEvent event) {}


	protected void loadColumns()
	{
		try {
			ITraceTable table = RefractionModel.singleton().getTraceData().traceTable();
			ArrayList<String> columns = null;
			columns = table.columns();
			// Replaces the combo entries with the current table's columns each time the dialog is
			// shown, so they follow table changes.
			columnCombo.setStringArray( columns );
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	public void display()
	{
		try {
			applied = false;
			loadColumns();
			progressBar.setValue(0);
			validateSelection();
			// The dialog is application-modal, so this call returns only after the dialog is
			// disposed or hidden; requestFocus runs after that.
			this.setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	/**
	 * Validate that the selected column is not one of the excluded columns.
	 * @return true if the column is valid for fill
	 */
	protected boolean validateSelection()
	{
		try {
			String columnName = columnCombo.getSelectedString();
			// The match ignores case against six label entries. If the combo has no selection, the
			// call throws, the error is reported and false is returned with the OK button left as
			// it was.
			boolean invalid =
					columnName.equalsIgnoreCase(labels[12]) ||
					columnName.equalsIgnoreCase(labels[17]) ||
					columnName.equalsIgnoreCase(labels[9]) ||
					columnName.equalsIgnoreCase(labels[0]) ||
					columnName.equalsIgnoreCase(labels[5]) ||
					columnName.equalsIgnoreCase(labels[3]);
			if (invalid) {
				okButton.setEnabled(false);
				statusLabel.setText(labels[16] );
				statusLabel.setForeground( Color.red );
				return false;
			}
			statusLabel.setText( labels[4] );
			okButton.setEnabled(true);
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}


	//================================
	//====  GenericObjectListener  =====
	//================================
	public void handleGenericObjectListener( Object object, Object event )
	{
		try {
			// Registered on the combo's listener in the constructor, so every selection change
			// re-runs the check.
			validateSelection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	protected void applyValue()
	{
		try {
			// The check runs again here because the button state alone does not guarantee a valid
			// column at click time.
			if (!validateSelection()) return;

			String columnName = columnCombo.getSelectedString();

			// Confirmation dialog
			int result = JOptionPane.showConfirmDialog(
					this,
					labels[8] + columnName + "",
					labels[6],
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null);
			// Anything except OK, including closing the confirmation, aborts before any row is
			// written.
			if (result != JOptionPane.OK_OPTION) return;

			setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );

			ITraceTable table = RefractionModel.singleton().getTraceData().traceTable();
			int columnIndex = table.column_indexOfColumn(columnName);
			DataType type = table.column_type(columnIndex);

			long i;

			// Int and Short columns both get an int written through putInt. Every other type gets
			// the parsed double narrowed to float.
			if (type == DataType.Int || type == DataType.Short) {
				int intValue = Tools_Widget.extractInteger(
						valueField, 0, -100000000, 100000000);
				for (i = 0; i < table.rowCount(); ++i) {
					table.putInt(i, columnIndex, intValue);
					// Progress is reported every 10000 rows, starting at row 0; for example, row
					// 20000 of 50000 reports 40.0.
					if (i % 10000 == 0) {
						setPercentDone(100.0 * i / table.rowCount());
					}
				}
			} else {
				float floatValue = (float) Tools_Widget.extractDouble(
						valueField, 0.0, -1.0E8, 1.0E8);
				for (i = 0; i < table.rowCount(); ++i) {
					table.putFloat(i, columnIndex, floatValue);
					if (i % 10000 == 0) {
						setPercentDone(100.0 * i / table.rowCount());
					}
				}
			}

			// Runs once after all rows are written, so the edits reach the saved section only when
			// the loop finishes without throwing.
			table.saveCurrentSection();

			setCursor( Cursor.getDefaultCursor() );
			progressBar.setValue(0);

			applied = true;
			// Disposing ends the modal wait in display(), and the caller then sees applied as
			// true.
			this.dispose();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			if (event.getSource() == okButton) {
				applyValue();
				return;
			}
			if (event.getSource() == cancelButton) {
				// Cancel disposes without touching applied, which display() has already set to
				// false.
				this.dispose();
				return;
			}
		} catch (Exception e) {
			setCursor( Cursor.getDefaultCursor() );
			ExceptionMonitor.add(e);
		}
	}


/**
 * Static initialisation runs before any instance exists, so the button field initialisers above
 * can already read this table.
 */
private static final String[] labels = decodeLabels();

	// Decodes the label table: each blob is a run of chunks, every chunk after
	// the first preceded by a character holding its length.
	private static String[] decodeLabels()
	{
		String[] decoded = new String[18];
		// Any slot that the decoding does not reach keeps a non-null value.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] blobs = { "", "" };
		char[] firstLengths = { '\t', '!' };
		int[] keys = { 50, 75 };
		int[] mask = { 25, 104, 69, 1, 72, 55, 108 };
		for (int part = 0; part < blobs.length; part++) {
			String blob = blobs[part];
			int chunkLength = firstLengths[part];
			int pos = 0;
			while (true) {
				if (pos + chunkLength > blob.length()) break;
				char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					// The mask index restarts at 0 for each chunk, and each part has its own key.
					chars[i] = (char) (chars[i] ^ (keys[part] ^ mask[i % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				// A length character is read only when more input follows, and a chunk that would
				// run past the end stops that part.
				if (pos >= blob.length()) break;
				chunkLength = blob.charAt(pos);
				pos++;
			}
		}
		return decoded;
	}

}
