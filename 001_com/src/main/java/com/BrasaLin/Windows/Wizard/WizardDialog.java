package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/*
	A wizard is a series of components added to a CardLayout one at a
	time, and controlled by back and next buttons.

	The cards are held in a list of WizardPage objects.
*/

public class WizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	public boolean succeeded = false;
	public boolean done = false;

	protected ArrayList<WizardPage> pages;
	protected int pageIndex = 0;
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	protected JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel progressLabel = new JLabel("", SwingConstants.CENTER);

	protected JButton nextButton;
	protected JButton backButton;
	protected JButton cancelButton;

	private static int[] keys;
	private static final String[] labels;

	static
	{
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		setKeys(null);
		int count = decodeSegment(decoded, 0, "", '\u0005', 84);
		decodeSegment(decoded, count, "", '\u0006', 96);
		labels = decoded;
	}

	/* Holds one card of the wizard: its component, title and card name. */
	public static class WizardPage
	{
		public JComponent component;
		public String title;
		public String cardName;

		public WizardPage (JComponent c, String t, String cardName)
		{
			this.component = c;
			this.title = t;
			int[] currentKeys = getKeys();
			this.cardName = cardName;
			if (currentKeys != null)
			{
				RefractionModel.setModels(new RefractionModel[4]);
			}
		}
	}

	public WizardDialog(ArrayList<WizardPage> pages, String title, int width, int height)
	{
		this(pages, title, width, height, false);
		RefractionModel r1 = RefractionModel.getCurrent();
		if (r1 != null)
		{
			int[] is = new int[5];
			setKeys(is);
		}
	}

	public WizardDialog(ArrayList<WizardPage> pages, String title, int width, int height,
	                    boolean exitOnClose)
	{
		int[] startKeys = getKeys();
		try
		{
			this.getContentPane().setLayout(new BorderLayout());
			this.pages = pages;
			this.cardPanel.setLayout(this.cardLayout);
			this.titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			this.titleLabel.setForeground(Color.blue);
			Tools_FontChanger.changeSizeOfFont(this.titleLabel, 3, true);
			// Assemble the top panel: (The title centered above the panel that uses the CardLayout)
			LinearLayoutWidget topPanel = new LinearLayoutWidget(
            LinearLayoutWidget.Direction.Vertical, 3, null);
			topPanel.addComponent(this.titleLabel, 0);
			topPanel.addComponent(this.cardPanel, 10);

			// Add the wizard pages to the CardLayout:
			for (Iterator<WizardPage> it = pages.iterator(); it.hasNext(); )
			{
				WizardPage wp = it.next();
				try
				{
					this.cardPanel.add(wp.component, wp.cardName);
					if (startKeys != null)
					{
						return;
					}

					if (wp.component instanceof com.BrasaLin.Windows.Wizard.WizardPage)
					{
						com.BrasaLin.Windows.Wizard.WizardPage wizardPanel = (com.BrasaLin.Windows.Wizard.WizardPage) wp.component;
						if (wizardPanel.getListener() != null)
						{
							wizardPanel.getListener().addListener(this);
						}
					}
				}
				catch (Exception e)
				{
					throw e;
				}

				if (startKeys != null)
				{
					break;
				}
			}

			// Assemble the bottom panel:
			LinearLayoutWidget bottomPanel = new LinearLayoutWidget(
            LinearLayoutWidget.Direction.Horizontal, 3, null);
			this.cancelButton = bottomPanel.createButton(labels[2], this, 0);
			bottomPanel.addComponent(this.progressLabel, 10);
			this.backButton = bottomPanel.createButton(labels[3], this, 0);
			this.nextButton = bottomPanel.createButton(labels[6], this, 0);

			// Add the top and bottom panel components
			this.getContentPane().add(topPanel, labels[7]);
			this.getContentPane().add(bottomPanel, labels[0]);

			// Finish with the dialog
			this.updateView();
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			if (exitOnClose)
			{
				try
				{
					setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			if (!exitOnClose || startKeys != null)
			{
				try
				{
					setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			setSize(width, height);
			setLocationRelativeTo(null);
			setTitle(title);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	/* This method kicks off the wizard. */

	public void start()
	{
		int[] startKeys = getKeys();
		try
		{
			this.succeeded = false;
			boolean proceed = false;
			boolean interrupted = false;

			Iterator<WizardPage> it = this.pages.iterator();
			while (it.hasNext())
			{
				WizardPage wp = it.next();
				try
				{
					proceed = wp.component instanceof com.BrasaLin.Windows.Wizard.WizardPage;
					if (startKeys != null)
					{
						interrupted = true;
						break;
					}

					if (proceed)
					{
						com.BrasaLin.Windows.Wizard.WizardPage wizardPanel = (com.BrasaLin.Windows.Wizard.WizardPage) wp.component;
						wizardPanel.reset();
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			if (!interrupted)
			{
				this.pageIndex = 0;
				this.updateView();
				it = this.pages.iterator();
				proceed = it.hasNext();
			}

			while (proceed)
			{
				WizardPage wp = it.next();
				try
				{
					if (startKeys != null)
					{
						return;
					}

					if (wp.component instanceof com.BrasaLin.Windows.Wizard.WizardPage)
					{
						com.BrasaLin.Windows.Wizard.WizardPage wizardPanel = (com.BrasaLin.Windows.Wizard.WizardPage) wp.component;
						wizardPanel.reset();
					}
				}
				catch (Exception e)
				{
					throw e;
				}
				proceed = it.hasNext();
			}

			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	public void handleGenericObjectListener(Object source, Object value)
	{
		String command;
		try
		{
			if (value != null && value instanceof String)
			{
				command = (String) value;
				if (command.equalsIgnoreCase(labels[8]))
				{
					this.succeeded = true;
					this.done = true;
					this.dispose();
				}
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	protected void updateView()
	{
		int[] startKeys = getKeys();
		try
		{
			this.progressLabel.setText(String.format(labels[4], this.pageIndex + 1, this.pages.size()));
			if (this.pageIndex >= this.pages.size() - 1)
			{
				try
				{
					this.nextButton.setText(labels[1]);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			if (this.pageIndex < this.pages.size() - 1 || startKeys != null)
			{
				try
				{
					this.nextButton.setText(labels[5]);
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			JButton jButton = this.backButton;
			boolean hasPrevious;
			try
			{
				hasPrevious = this.pageIndex >= 1;
			}
			catch (Exception e)
			{
				throw e;
			}

			jButton.setEnabled(hasPrevious);
			this.titleLabel.setText(this.pages.get(this.pageIndex).title);
			this.cardLayout.show(this.cardPanel, this.pages.get(this.pageIndex).cardName);
			if (this.pages.get(this.pageIndex).component instanceof com.BrasaLin.Windows.Wizard.WizardPage)
			{
				com.BrasaLin.Windows.Wizard.WizardPage wizardPanel = (com.BrasaLin.Windows.Wizard.WizardPage) this.pages.get(this.pageIndex).component;
				wizardPanel.refresh();
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == this.cancelButton)
			{
				this.succeeded = false;
				this.dispose();
			}

			if (e.getSource() == this.nextButton
				&& this.pages.get(this.pageIndex).component instanceof com.BrasaLin.Windows.Wizard.WizardPage)
			{
				com.BrasaLin.Windows.Wizard.WizardPage wizardPanel = (com.BrasaLin.Windows.Wizard.WizardPage) this.pages.get(this.pageIndex).component;
				if (!wizardPanel.isComplete())
				{
					return;
				}
			}

			if ((e.getSource() == this.nextButton || e.getSource() == this.backButton)
				&& this.pages.get(this.pageIndex).component instanceof com.BrasaLin.Windows.Wizard.WizardPage)
			{
				com.BrasaLin.Windows.Wizard.WizardPage wizardPanel = (com.BrasaLin.Windows.Wizard.WizardPage) this.pages.get(this.pageIndex).component;
				wizardPanel.saveValues();
			}

			if (e.getSource() == this.nextButton)
			{
				if (this.pageIndex < this.pages.size() - 1)
				{
					this.pageIndex++;
					this.updateView();
					return;
				}

				this.succeeded = true;
				this.dispose();
			}

			if (e.getSource() == this.backButton && this.pageIndex >= 1)
			{
				this.pageIndex--;
				this.updateView();
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}

	public static void setKeys(int[] aKeys)
	{
		keys = aKeys;
	}


	public static int[] getKeys()
	{
		return keys;
	}

	// Splits the encoded text into chunks, each followed by the length of the next one,
	// unmasks every chunk into target from count on and returns the new count.
	private static int decodeSegment(String[] target, int count, String encoded, char chunkLength, int base)
	{
		int length = encoded.length();
		int position = 0;
		while (true)
		{
			char[] chars = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "").toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				chars[index] = (char) (chars[index] ^ (base ^ mask(index)));
			}
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length)
			{
				chunkLength = encoded.charAt(position);
				position++;
				continue;
			}
			return count;
		}
	}

	private static int mask(int index)
	{
		switch (index % 7)
		{
			case 0:
				return 32;
			case 1:
				return 5;
			case 2:
				return 41;
			case 3:
				return 5;
			case 4:
				return 65;
			case 5:
				return 60;
			default:
				return 104;
		}
	}
}
