/*
 * A vertical panel offers a four-option radio group, then two blue, enlarged headings, each above
 * an empty child panel. The option texts and headings come from the static labels array, which the
 * static block fills before any instance exists. isModeOne and isModeTwo report whether the second
 * or third option is selected, so the first and fourth options make both false. setEnsembleTrace
 * only stores the trace in a protected field.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TracePickPanel extends LinearLayoutWidget
{
	public boolean isModeOne()
	{
		return (modeWidget.getSelectedIndex() == 1);
	}

	public boolean isModeTwo()
	{
		return (modeWidget.getSelectedIndex() == 2);
	}

	public void setEnsembleTrace(EnsembleTrace ensembleTrace)
	{
		try
		{
			this.ensembleTrace = ensembleTrace;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public TracePickPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		upperPanel		= new ChildPanel();
		lowerPanel		= new ChildPanel();
		try
		{
			// Options appear as labels[5], [1], [2], [0], so index 1 tested by isModeOne is the
			// option shown with labels[1], and index 2 is labels[2].
			modeWidget = new RadioButtonPanel(Direction.Vertical, 
				 labels[5],
				 labels[1],
				 labels[2],
				 labels[0]);
			addComponent(modeWidget, 0);

			JLabel lbl;
			lbl = new JLabel(labels[4]);
			Tools_FontChanger.changeSizeOfFont(lbl, 3);
			lbl.setForeground(Color.blue);
			addComponent(lbl, 0);

			addComponent(upperPanel, 10);

			lbl = new JLabel(labels[3]);
			Tools_FontChanger.changeSizeOfFont(lbl, 3);
			lbl.setForeground(Color.blue);
			addComponent(lbl, 0);

			addComponent(lowerPanel, 10);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The upper and lower panels are two separate instances of this plain JPanel subclass.
	 */
	protected class ChildPanel extends JPanel
	{
	}

	protected ChildPanel					upperPanel;
	protected ChildPanel					lowerPanel;
	protected RadioButtonPanel			modeWidget;
	protected EnsembleTrace				ensembleTrace;
	private static final String[] labels;

	// Decodes the label strings
	static
	{
		// The six slots cover every index the constructor reads, 0 to 5, and prefilled empty
		// strings keep any slot that is not reached non-null.
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '!';
		int position = -1;
		outer:
		while(true)
		{
			int key = 78;
			position++;
			// A chunk is taken only when it fits inside source; otherwise it is empty and yields
			// an empty entry.
			String chunk = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "");
			int phase = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				// Each char is XORed with key ^ mask, where mask repeats every seven characters
				// and key differs between the first and later passes.
				for(int index = 0; index < chars.length; index++)
				{
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 74;
							break;
						case 1:
							mask = 100;
							break;
						case 2:
							mask = 32;
							break;
						case 3:
							mask = 15;
							break;
						case 4:
							mask = 69;
							break;
						case 5:
							mask = 50;
							break;
						default:
							mask = 3;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch(phase)
				{
					case 0:
						decoded[count++] = value;
						// After each chunk, the next char of source gives the length of the
						// following chunk.
						if((position += chunkLength) < sourceLength)
						{
							chunkLength = source.charAt(position);
							break;
						}
						// labels is a static final field, so it is assigned exactly once, on this
						// exit from the outer loop.
						labels = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if((position += chunkLength) < sourceLength)
						{
							chunkLength = source.charAt(position);
							continue outer;
						}
						source = "";
						sourceLength = source.length();
						chunkLength = '\u001b';
						position = -1;
						break;
				}
				key = 13;
				position++;
				chunk = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "");
				phase = 0;
			}
		}
	}
}
