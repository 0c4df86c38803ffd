package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WorkerCellRenderer implements ListCellRenderer
{
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		try
		{
			// Make sure it's a worker
			if (!(value instanceof EnsembleWorker_Base))
				return new JLabel(strings[1]);
			
			// Cast the worker
			EnsembleWorker_Base worker = (EnsembleWorker_Base)value;
		}
		catch (Exception err)
		{
			err.printStackTrace();
			return new JLabel(strings[0]);
		}
		
		return null;
	}

	private static final String[] strings;
	static
	{
		// Decode the string table
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 34;
						break;
					case 2:
						mask = 47;
						break;
					case 3:
						mask = 91;
						break;
					case 4:
						mask = 71;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 54;
						break;
				}
				chars[index] = (char) (chars[index] ^ (82 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
