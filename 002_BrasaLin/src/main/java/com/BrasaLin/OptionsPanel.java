/*
 * Builds a vertical panel of three checkboxes whose selections callers read through the three
 * getters. updateControlStates enables or disables the boxes from the project session settings and
 * picks the status label text. The constructor runs it once after adding the boxes so that the
 * initial state matches the settings. All captions come from a string table that a static block
 * fills when the class is initialized, before any field initializer that indexes it runs.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

public class OptionsPanel extends com.SoldeBex.Windows.Shared.LinearLayoutWidget {
    protected javax.swing.JLabel statusLabel = new javax.swing.JLabel(strings[4]);
    protected javax.swing.JCheckBox firstOption = new javax.swing.JCheckBox(strings[5]);
    protected javax.swing.JCheckBox secondOption = new javax.swing.JCheckBox(strings[2]);
    protected javax.swing.JCheckBox thirdOption = new javax.swing.JCheckBox(strings[6]);

    public OptionsPanel()
    {
        super(LinearLayoutWidget.Direction.Vertical,0, strings[3]);

        try {
            this.addComponent(firstOption,0);
            this.addComponent(secondOption,0);
            this.addComponent(thirdOption,0);
            this.updateControlStates();
        }
        catch(java.lang.Exception ex) { ExceptionMonitor.add(ex); }
    }

    public boolean isThirdOptionSelected() { return thirdOption.isSelected(); }
    public boolean isSecondOptionSelected() { return secondOption.isSelected(); }
    public boolean isFirstOptionSelected() { return firstOption.isSelected(); }

    public void updateControlStates()
    {
        // When the debug bypass flag is set, the third box keeps whatever enabled state it already
        // had, and the label always takes strings[0].
        final boolean bypass = com.BrasaLin.DebugFlags3.bypassFlag;
        try
        {
            boolean enabled = ProjectSession.settings().isEnabled();
            this.firstOption.setEnabled(enabled);
            this.secondOption.setEnabled(enabled);
            if(!bypass)
                this.thirdOption.setEnabled(enabled);
            // Example: settings enabled and bypass clear give strings[1]; settings disabled, or
            // bypass set, give strings[0].
            if(enabled && !bypass)
                statusLabel.setText(strings[1]);
            else
                statusLabel.setText(strings[0]);
        }
        catch(java.lang.Exception ex) { ExceptionMonitor.add(ex); }
    }

    private static final String[] strings;
    // Decodes the XOR-encoded string table
    static
    {
        // Seven slots match the highest index, 6, that the captions use.
        String[] temp = new String[7];
        int index = -1;
        String variableName = "";
        int variableNumber = -1;
        final int m = 5;
        decode:
        while(true)
        {
            index++;
            char[] chars = variableName.toCharArray();
            for(int i = 0, n = chars.length; i < n; i++) {
                final char c = chars[i];
                // Each character is XORed with a key picked by its position modulo 5, so the five
                // keys repeat along the string.
                switch(i % m) {
                case (0):  chars[i] = (char)(c ^  85);  break;
                case (1):  chars[i] = (char)(c ^   7);  break;
                case (2):  chars[i] = (char)(c ^  51);  break;
                case (3):  chars[i] = (char)(c ^ 110);  break;
                default:   chars[i] = (char)(c ^  61);  break;
                }
            }
            String decodedString = (new String(chars)).intern();

            // variableNumber starts at -1, so the default branch runs first and stores slot 0;
            // cases 0 to 5 then store slots 1 to 6. Case 6 leaves the loop before storing, so the
            // last decode pass is discarded and index never reaches 7.
            switch(variableNumber)
            {
            case (0):   temp[index] = decodedString;  index = 1;  variableName = "";  variableNumber = 1;  continue;
            case (1):   temp[index] = decodedString;  index = 2;  variableName = "";  variableNumber = 2;  continue;
            case (2):   temp[index] = decodedString;  index = 3;  variableName = "";  variableNumber = 3;  continue;
            case (3):   temp[index] = decodedString;  index = 4;  variableName = "";  variableNumber = 4;  continue;
            case (4):   temp[index] = decodedString;  index = 5;  variableName = "";  variableNumber = 5;  continue;
            case (5):   temp[index] = decodedString;  index = 6;  variableName = "";  variableNumber = 6;  continue;
            case (6):   break decode;
            default:
                temp[index] = decodedString;
                index = 0;
                variableName = "";
                variableNumber = 0;
                break;
            }
        }
        strings = temp;
    }
}
