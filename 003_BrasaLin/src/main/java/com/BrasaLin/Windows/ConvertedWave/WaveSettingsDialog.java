/*
 * Shows a modal dialog that collects a name, an offset and a scale, filling the fields from a
 * parameter tree read from a file under the refraction model's project path. The constructor
 * builds the form, runs an initial name check and then shows the dialog. Because the dialog is
 * application-modal, setVisible blocks, so the constructor returns only after the dialog is
 * disposed. Callers then read cancelled and the getters, which parse the current field texts. Each
 * edit to the name field reruns validateName through the document listener methods, which rewrites
 * the status label.
 */
package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WaveSettingsDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener
{
	/** Gets a reference to the refraction context. */
	protected RefractionModel context;

	protected JButton okButton;

	protected JButton cancelButton;

	/** Text field for entering the name. */
	protected JTextField nameField;

	/** Status label showing the result of the name validation. */
	protected JLabel statusLabel;

	protected JTextField offsetField;
	protected JTextField scaleField;

	/**
	 * Project path plus a fixed suffix, set in the constructor before the parameters are read.
	 */
	protected String filePath;

	/**
	 * Holds the values loaded from filePath; this class only reads it and never writes it back.
	 */
	protected ParameterTree parameters;

	/** Set to true when the dialog was closed with the cancel button. */
	public boolean cancelled;

	/** Encoded text resources, decoded once when the class is loaded. */
	private static final String[] strings;

	/**
	 * Walks each block chunk by chunk. The first chunk's length comes from firstLengths, and later
	 * lengths are read from the char before each chunk. Each char is XORed with the block key
	 * combined with the mask entry at its index modulo 7. Decoded chunks fill the array in order
	 * across both blocks.
	 */
	static
	{
		String[] decoded = new String[22];
		// Prefilling keeps every slot non-null even when fewer than 22 chunks are decoded.
		java.util.Arrays.fill(decoded, "");
		int count = 0;

		String[] blocks = { "", "" };
		int[] firstLengths = { 11, 12 };
		int[] keys = { 75, 66 };
		int[] mask = { 48, 22, 109, 37, 70, 52, 33 };

		for (int block = 0; block < blocks.length; block++)
		{
			String data = blocks[block];
			int length = firstLengths[block];
			int pos = 0;

			// Each block is a sequence of chunks, each chunk preceded by its length (except the first).
			while (true)
			{
				// Ends a block when the next chunk would run past the data instead of letting
				// substring throw.
				if (pos + length > data.length()) break;
				char[] chars = data.substring(pos, pos + length).toCharArray();

				for (int n = 0; n < chars.length; n++)
				{
					chars[n] = (char) (chars[n] ^ (keys[block] ^ mask[n % 7]));
				}

				decoded[count++] = new String(chars).intern();

				pos += length;

				if (pos >= data.length())
				{
					break;
				}

				// The length prefix is the char's numeric value, so one chunk can be up to 65535
				// chars long.
				length = data.charAt(pos);
				pos++;
			}
		}

		strings = decoded;
	}

	public double getOffset()
	{
		return Tools_Widget.extractDouble(offsetField, -20000.0, -20000.0, 100000.0);
	}

	public double getScale()
	{
		return Tools_Widget.extractDouble(scaleField, 1000.0, 100.0, 20000.0);
	}

	/** Returns the entered name with its prefix. */
	public String getPrefixedName()
	{
		// Any failure is logged and yields an empty string rather than propagating to the caller.
		try
		{
			String name = nameField.getText();

			return strings[6] + name;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			return "";
		}
	}

	/** Default constructor. */
	public WaveSettingsDialog()
	{
		okButton = new JButton(strings[18]);
		cancelButton = new JButton(strings[3]);
		nameField = new JTextField(strings[8]);
		statusLabel = new JLabel(" ");
		offsetField = new JTextField(strings[15]);
		scaleField = new JTextField(strings[17]);
		parameters = new ParameterTree();

		cancelled = false;

		try
		{
			this.context = RefractionModel.getInstance();
			this.filePath = (this.context.projectPath() + strings[11]);
			// Read before the fields are filled, so values from the tree replace the initial texts
			// set above.
			parameters.read(filePath);

			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3, null);
			GridLayoutWidget gridPanel = mainPanel.createGridLayoutWidget(3, 0);

			int row = 0;

			final WaveSettingsDialog self = this;

			gridPanel.addSimple(row++, new JLabel(strings[20]), nameField);
			gridPanel.addSimple(row++, new JLabel(strings[13]), statusLabel);
			gridPanel.addSimple(row++, new JLabel(strings[0]), offsetField);
			gridPanel.addSimple(row++, new JLabel(strings[16]), scaleField);

			nameField.setText(parameters.string_get(strings[12], strings[5]));
			offsetField.setText(Double.toString(parameters.double_get(strings[4], 1000.0)));
			scaleField.setText(Double.toString(parameters.double_get(strings[7], 1000.0)));

			// Attached after setText so prefilling does not fire validation; validateName is
			// called explicitly below instead.
			nameField.getDocument().addDocumentListener(self);

			// BEGIN: Button panel.

			LinearLayoutWidget panel2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			panel2.addStretch(10);

			panel2.addComponent(cancelButton, 0);
			panel2.addComponent(okButton, 0);

			panel2.addStretch(10);

			// END: Button panel.

			cancelButton.addActionListener(self);
			okButton.addActionListener(self);

			getContentPane().add(mainPanel, strings[10]);
			getContentPane().add(panel2, strings[1]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			pack();

			// Keeps the packed height and adds 200 pixels to the packed width.
			setSize(this.getSize().width + 200, this.getSize().height);

			setTitle(strings[2]);

			setLocationRelativeTo(null);

			// Runs the check once so the status label matches the prefilled name before the dialog
			// appears.
			validateName();

			// Blocks until actionPerformed or the window close disposes the dialog; closing the
			// window leaves cancelled false.
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Validates the name and updates the text / button. */
	protected void validateName()
	{
		try
		{
			cancelButton.setEnabled(false);

			String name = nameField.getText();

			statusLabel.setText("");

			// Checks run in order, and the first failure shows a red message and returns, e.g.
			// "ab" stops here before the character checks.
			if (name.length() < 3)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[21]);

				return;
			}

			if (!Tools_Strings.isAlphaNumeric(name, true, false))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[19]);

				return;
			}

			if (Tools_Strings.startsWithNumber(name))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[14]);

				return;
			}

			// Reached only when all three checks pass; the status then shows the prefixed name in
			// blue.
			String fullName = strings[9] + name;

			cancelButton.setEnabled(true);

			statusLabel.setForeground(Color.blue);
			statusLabel.setText(fullName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	// BEGIN: DocumentListener.
	
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		// Every insert, remove or attribute change reruns the full validation on the whole current
		// text.
		try
		{
			validateName();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// END: DocumentListener.

	/** Gets a connection from the database. */
	protected DatabaseConnection getConnection()
	{
		// Returns null if getting the model or its connection throws, after logging the exception.
		try
		{
			RefractionModel context = RefractionModel.getInstance();

			return context.getConnection();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			return null;
		}
	}

	/**
	 * Notifications are accepted but ignored.
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object object)
	{

	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Sets cancelled before disposing, so the caller sees true once the blocking
			// constructor returns.
			if (e.getSource() == cancelButton)
			{
				cancelled = true;

				dispose();

				return;
			}

			// Any other source is ignored; OK only disposes, leaving cancelled false.
			if (e.getSource() != okButton)
			{
				return;
			}

			dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
