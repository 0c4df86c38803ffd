/*
 * Asks for a user name in a modal OK/Cancel dialog and saves it to SharedApplicationData, where
 * EchosEnvironment.initialize reads it back. The dialog title and field label come from a
 * two-entry table decoded once in the static initializer.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EchosUserDialog 
{
	
    /**
     * Index 0 is the dialog title and index 1 the field label.
     */
    private static final String[] labels;

	public static void promptEchosUser()
	{
		try
		{
			int len = 100;
			String inText = labels[1];
			JLabel jl = new JLabel(inText);
			// The field starts with the stored name, so pressing OK without edits keeps it.
			String inEdit = SharedApplicationData.singleton().getEchosUser ();
			
			JPanel myPanel = new JPanel(new GridLayout(1,2,10,10));
			myPanel.setPreferredSize(new Dimension(400, 50));
			JTextField jtf = new JTextField(inEdit);
			myPanel.add(jl);
			myPanel.add(jtf);

			int cancel = JOptionPane.showConfirmDialog(null, myPanel, labels[0], JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		    // Cancel or closing the dialog leaves the stored name untouched; OK stores the text as
		    // typed, even when it is empty.
		    if (cancel == JOptionPane.OK_OPTION) 
			{

				String echosUserName = jtf.getText();

				SharedApplicationData.singleton().setEchosUser (echosUserName);
				
		    }
		}
		catch (Exception ex)
		{
			// Exceptions go to ExceptionMonitor instead of propagating, so callers only see
			// whether the stored name changed.
			ExceptionMonitor.add(ex);
		}
	}


    // decodes the label table
    static 
    {
    	String[] str = new String[2];
    	int count = 0;
        String encString = "";
        
        int stringIndex = encString.length();
        int sblen = 15;   
        // Same record layout as the message table in EchosEnvironment, with the first record 15
        // chars long.
        int offset = -1;
        while (true)
        {
        	offset++;
        	String latter = encString.substring(offset, offset + sblen);
        	char[] charArray = latter.toCharArray();
        	int charArrayLength = charArray.length;

        	for (int i=0; i < charArrayLength; i++)
        	{
        		char c = charArray[i];
        		// For example at i = 3, getMod gives 90 and the mask is 5 ^ 90 = 95.
        		c = (char) (c ^ (5 ^ getMod(i)));
        		charArray[i] = c;
        	}
        	
        	str[count++] = (new String(charArray)).intern();
        	
        	offset = offset + sblen;
        	if (offset < stringIndex)
        	{
        		sblen = encString.charAt (offset);
        		continue;
        	}
        	break;
        }
        labels = str;
    }
    
	private static int getMod(int ki) 
	{
		switch (ki % 7) 
		{
			case 0:
				return 124;
			case 1:
				return 100;
			case 2:
				return 41;
			case 3:
				return 90;
			case 4:
				return 5;
			case 5:
				return 117;
			default:
				return 45;
		}
	}
	
}
