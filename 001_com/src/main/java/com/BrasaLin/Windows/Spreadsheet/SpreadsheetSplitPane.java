/*
 * Builds a horizontal split pane whose left side holds a file chooser above a run button and whose
 * right side is an empty vertical layout, both drawn with a smaller font. Choosing a file and
 * clicking the button both lead to handleCommand, which reads the chosen path and tests its ending
 * against two entries of the string table. The title, subtitle, tooltip and button and chooser
 * labels all come from that table, which is filled once when the class loads. Any exception from
 * building or handling is passed to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class SpreadsheetSplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ApplicationFrame
	//##########################################################################
	{
	/**
	 * Set only by createLeftPanel; handleCommand reads its path, and handleGenericObjectListener
	 * matches events to it by identity.
	 */
	protected FileChooserWidget table;
	/**
	 * Compared by identity in actionPerformed, so only clicks from this exact button run the
	 * command.
	 */
	protected JButton runButton;

	/**
	 * The static block sets this to a new two-element array; setExtraStrings can replace it later.
	 */
	private static String[] extraStrings;
	private static final String[] strings;

	// the string table is stored encoded and decoded once when the class loads
	static
		{
		// Every slot is filled with "" first, so any slot the loop does not reach still holds a
		// non-null value.
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		setExtraStrings(new String[2]);
		int chunkLength = 4;
		int position = -1;
		int key = 16;
		boolean secondPart = false;
		while (true)
			{
			position++;
			// A substring is taken only when the whole chunk fits inside the encoded text;
			// otherwise an empty string is decoded and stored.
			decoded[count++] = decode((position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : ""), key);
			position += chunkLength;
			if (position < encodedLength)
				{
				// The character just after each chunk gives the length of the next chunk, so
				// chunks and their lengths alternate.
				chunkLength = encoded.charAt(position);
				continue;
				}
			// The loop runs at most two passes; the flag set at the end of the first pass stops it
			// after the second.
			if (secondPart) break;
			encoded = "";
			encodedLength = "".length();
			// The second pass starts again from the beginning with its own starting chunk length
			// and key.
			chunkLength = 11;
			position = -1;
			key = 21;
			secondPart = true;
			}
		strings = decoded;
		}

	//==========================================================================
	private static String decode(String chunk, int key)
	//==========================================================================
		{
		// Each character is XORed with the key combined with a mask that repeats every seven
		// characters. XOR undoes itself, so running the same step again with the same key gives
		// back the input.
		char[] chars = chunk.toCharArray();
		for (int index=0; index<chars.length; index++)
			{
			int mask;
			switch (index % 7)
				{
				case 0: mask = 84; break;
				case 1: mask = 29; break;
				case 2: mask = 95; break;
				case 3: mask = 110; break;
				case 4: mask = 33; break;
				case 5: mask = 78; break;
				default: mask = 112; break;
				}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
		// Interning makes equal decoded strings share a single instance.
		return new String(chars).intern();
		}

	//==========================================================================
	@Override
	public String getTitle()
	//==========================================================================
		{
		return strings[4];
		}

	//==========================================================================
	@Override
	public String getSubtitle()
	//==========================================================================
		{
		return strings[5];
		}

	//==========================================================================
	@Override
	public String getTooltip()
	//==========================================================================
		{
		return strings[3];
		}

	//==========================================================================
	@Override
	public boolean isAvailable()
	//==========================================================================
		{
		return false;
		}

	//==========================================================================
	public SpreadsheetSplitPane()
	//==========================================================================
		{
		// The left and right components set below sit side by side.
		super(JSplitPane.HORIZONTAL_SPLIT);

		try	{
			// If either builder fails, it reports the error and returns null, so that side of the
			// pane is set to null.
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}

	//==========================================================================
	protected JComponent createLeftPanel()
	//==========================================================================
		{
		try	{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			// Passing this as the listener sends chooser events to handleGenericObjectListener.
			table = new FileChooserWidget(false, false, 0, strings[1], this);
			panel.addComponent(table, 0);

			runButton = panel.createButton(strings[2], this, 0);

			// The stretch goes in after the chooser and the button, below them in the vertical
			// layout.
			panel.addStretch(10);

			// The font change is made after the children are added, so it is applied to the
			// finished panel.
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
			
			return panel;
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return null;
		}

	//==========================================================================
	protected JComponent createRightPanel()
	//==========================================================================
		{
		try	{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);

			return panel;
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return null;
		}

	//==========================================================================
	public boolean shouldRefresh()
	//==========================================================================
		{
		return (true);
		}

	//==========================================================================
	public boolean shouldRecalculate()
	//==========================================================================
		{
		return (true);
		}

	//==========================================================================
	public void handleCommand()
	//==========================================================================
		{
		try	{
			String path = table.getPath();
			boolean success = false;
			// The two suffix tests are independent, so when a path matches both, the second
			// assignment wins. A null path throws here, and the exception is reported below.
			if (path.endsWith(strings[6]))
				{
				success = shouldRefresh();
				}
			if (path.endsWith(strings[0]))
				{
				success = shouldRecalculate();
				}
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}

	//==========================================================================
	public void handleGenericObjectListener(Object source, Object value)
	//==========================================================================
		{
		try	{
			// Only events whose source is this pane's chooser trigger the command; events from
			// other sources are ignored.
			if (source == table) handleCommand();
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}

	//==========================================================================
	@Override
	public void actionPerformed(ActionEvent event)
	//==========================================================================
		{
		try	{
			if (event.getSource() == runButton) handleCommand();
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}

	//==========================================================================
	public static void setExtraStrings(String[] values)
	//==========================================================================
		{
		extraStrings = values;
		}

	//==========================================================================
	public static String[] getExtraStrings()
	//==========================================================================
		{
		return extraStrings;
		}

	}
