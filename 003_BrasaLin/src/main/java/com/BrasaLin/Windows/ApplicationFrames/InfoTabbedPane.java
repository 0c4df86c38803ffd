/*
 * Builds a tabbed pane of diagnostic panels that also acts as an ApplicationFrame, whose title,
 * tooltip and icon path come from the same string table as the tab titles. The static initializer
 * fills tabTitles once at class load by XOR-decoding packed tables. The constructor and the three
 * getters then only index into that array, so the index each member uses is what ties a label to
 * its tab or property.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePane;
import com.BrasaLin.Windows.Shared.EnvironmentTablePanel;
import com.BrasaLin.Windows.Shared.SystemPropertiesTablePanel;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class InfoTabbedPane extends JTabbedPane implements ApplicationFrame
{

	public InfoTabbedPane()
	{
		// Any exception while building a panel is printed and the remaining tabs are skipped,
		// leaving the pane with whichever tabs were added before the failure; tab order follows
		// call order, not array index order.
		try {
			this.addTab(tabTitles[0], new ExceptionMonitorPanel());
	        this.addTab(tabTitles[5], new SystemPropertiesTablePanel());
	        this.addTab(tabTitles[2], new EnvironmentTablePanel());
	        // The change-log tab shows the shared singleton's list model directly, so entries
	        // added to that model later appear in the list without rebuilding the tab.
	        final ChangeLog_Flatirons singleton = ChangeLog_Flatirons.singleton();
	        final DefaultListModel<String> listModel = singleton.getListModel();
	        final JList<String> list = new JList<String>();
	        list.setModel(listModel);
	        final JScrollPane scrollPane = new JScrollPane();
	        scrollPane.getViewport().setView(list);
	        this.addTab(tabTitles[6], scrollPane);
	        this.addTab(tabTitles[3], new DelayTimePane());
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame#getHelpTitle
	 * ()
	 */
	@Override
	public String getTitle()
	{
		return tabTitles[1];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame#getHelpTooltip
	 * ()
	 */
	@Override
	public String getTooltip()
	{
		return tabTitles[7];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame#getHelpIconName
	 * ()
	 */
	@Override
	public String getIconPath()
	{
		return tabTitles[4];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame#isVisibleByDefault
	 * ()
	 */
	@Override
	public boolean isAvailable()
	{
		// Always true, so this frame is reported as available in every case.
		return true;
	}
	
	
    private static final String[] tabTitles;

    static
    {
        // Eight slots are pre-filled so that any slot the decoder does not reach is a non-null
        // empty string rather than null.
        String[] strs = new String[8];
        java.util.Arrays.fill(strs, "");
        int count = 0;

        // start decoder: two packed tables, each chunk preceded by its length
        String packed = "";
        int packedLength = packed.length();
        // chunkLength holds the length of the next chunk; after each chunk, the character at the
        // new position supplies the following length, and the pos++ at the top of the loop then
        // steps past that length character.
        char chunkLength = '\026';
        int pos = -1;
        int key = 83;
        boolean lastTable = false;
        while (true)
        {
            pos++;
            // Stops decoding when the next chunk would run past the end of the current table.
            if (pos + chunkLength > packed.length()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 9;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 106;
                    break;
                }
                // Each char is XORed with key ^ mask, where the mask cycles with period 7 over the
                // chunk index; for example, at i = 0 with key 83 the char is XORed with 83 ^ 71 =
                // 20.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            strs[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
            }
            else if (!lastTable)
            {
                // Once the first table is used up, the loop restarts on the second table with its
                // own first chunk length and key; when that table is used up, the loop ends.
                packed = "";
                packedLength = packed.length();
                chunkLength = '\n';
                pos = -1;
                key = 31;
                lastTable = true;
            }
            else
            {
                break;
            }
        }
        // end decoder

        tabTitles = strs;
    }
}
