/*
 * Creates the main window, a 1100 by 950 frame that holds a SyntheticWindow panel, with its title
 * and layout position taken from a static string table.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class SyntheticFrame extends JFrame
{

	protected SyntheticWindow panel;

  public SyntheticFrame()
	{
		try
		{
      panel = new SyntheticWindow();
      getContentPane().setLayout(new BorderLayout());
      // The second table entry is used as the BorderLayout constraint for the panel.
      this.getContentPane().add(panel, encodedStrings[1]);
      setSize(1100, 950);
			setLocationRelativeTo(null);
			setTitle(encodedStrings[0]);
			// Closing this frame ends the whole JVM.
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
		catch (Exception e)
		{
      // If SyntheticWindow fails to build, the frame is left without its panel, size and title.
      ExceptionMonitor.add(e);
		}
  }

  private static final String[] encodedStrings;
  static
  {
    // Decodes the string table: each chunk is XOR-ed with a fixed key and a 7-entry mask
    String[] decoded = new String[2];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Length of the first chunk; each later length is the char right after the previous chunk.
    char chunkLength = '%';
    int pos = -1;
    while (true)
    {
      pos++;
      char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 127;
            break;
          case 1:
            mask = 122;
            break;
          case 2:
            mask = 55;
            break;
          case 3:
            mask = 39;
            break;
          case 4:
            mask = 110;
            break;
          case 5:
            mask = 9;
            break;
          default:
            mask = 76;
            break;
        }
        // Uses a single fixed key, unlike the two-stage table in ExportDialog.
        chars[index] = (char) (chars[index] ^ (44 ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // Moves past the chunk, stopping once the position reaches the data length.
      if ((pos += chunkLength) < dataLength)
      {
        chunkLength = data.charAt(pos);
        continue;
      }
      encodedStrings = decoded;
      break;
    }
  }

}
