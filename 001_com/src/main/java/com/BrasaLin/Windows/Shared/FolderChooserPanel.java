/*
 * A labelled path field with a browse button. Each insert, removal or change in the field's text
 * sends the trimmed text to the listeners returned by getListeners, with this panel as sender.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// A labelled folder path with a browse button; each change of the path is broadcast.
public class FolderChooserPanel extends JPanel implements DocumentListener
{
	protected JTextField field = new JTextField();
	protected JButton browseButton = new JButton("...");
	protected GenericObjectListener listeners = new GenericObjectListener();

	public FolderChooserPanel(int spacing, String label)
	{
		super(new BorderLayout(spacing, spacing));
		setBorder(BorderFactory.createEmptyBorder(spacing, spacing, spacing, spacing));
		add(new JLabel(label), BorderLayout.WEST);
		add(field, BorderLayout.CENTER);
		add(browseButton, BorderLayout.EAST);
		field.getDocument().addDocumentListener(this);
		// A chosen folder reaches the listeners through the field's document events.
		browseButton.addActionListener(e -> {
			String path = Tools_Chooser.getDirectory(label);
			// A null from the chooser leaves the field and listeners untouched.
			if (path != null)
				field.setText(path);
		});
	}

	public GenericObjectListener getListeners() { return listeners; }
	/**
	 * Trimmed, so a path typed with spaces around it is returned without them.
	 */
	public String getValue() { return field.getText().trim(); }
	public void setText(String text) { field.setText(text); }

	/**
	 * Replacing the text, as setText does, can raise a removal and an insert in turn, so listeners
	 * may first see an empty value.
	 */
	@Override public void insertUpdate(DocumentEvent e) { listeners.broadcast(this, getValue()); }
	@Override public void removeUpdate(DocumentEvent e) { listeners.broadcast(this, getValue()); }
	@Override public void changedUpdate(DocumentEvent e) { listeners.broadcast(this, getValue()); }
}
