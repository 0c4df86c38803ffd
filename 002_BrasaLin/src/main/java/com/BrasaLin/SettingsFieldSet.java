/*
 * Groups a checkbox, a combo list wrapper and two text fields under one FieldSetOwner, creating
 * all of them when the set is built. The checkbox label and the name field's starting text come
 * from a two-entry string table filled when the class is initialized, while the other text field
 * starts at "0". The fields are public so the owner can lay out and read the controls directly.
 */
package com.BrasaLin;

import com.SoldeBex.Windows.Shared.ComboStringListWrapper;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class SettingsFieldSet {
    
    final FieldSetOwner owner;
    public JCheckBox checkBox;
    public ComboStringListWrapper comboList;
    public JTextField zeroField;
    public JTextField nameField;
    
    /**
     * Protected, so sets are created only by subclasses or by code in this package; every field is
     * non-null once the constructor returns.
     */
    protected SettingsFieldSet(FieldSetOwner own) {
        owner = own;
        checkBox = new JCheckBox(strings[1]);
        comboList = new ComboStringListWrapper();
        zeroField = new JTextField("0");
        nameField = new JTextField(strings[0]);
    }
    
    /**
     * Index 0 gives the name field's starting text and index 1 gives the checkbox label.
     */
    private static final String[] strings;
    // decodes the XOR-masked string table
    static {
        String decodedStrings[] = new String[2];
        String buffer = "";
        char[] data = null;
        int state=-1;
        int i=0;
        int index=0;
        int hashIndex=0;
        char key;
        while(true) {
            switch(state) {
                case -1:
                    buffer = "";
                    state=0;
                    break;
                // The first pass only primes the buffer. State 0 then stores the masked result at
                // index 0, and state 1 stores the second entry and ends the loop.
                case 0:
                    decodedStrings[0]=new String(data).intern();
                    buffer = "";
                    hashIndex=1;
                    state=1;
                    break;
                case 1:
                    decodedStrings[hashIndex]=new String(data).intern();
                    state=2;
                    break;
            }
            if (state > 1) {
                break;
            }
            data = buffer.toCharArray();
            index=data.length;
            // Position 3 gives 3 % 5 = 3 and uses key 125; positions past 4 wrap back to the first
            // key.
            for (i=0; index > i; i++) {
                switch ((i % 5)) {
                    case 0:
                        key=39;
                        break;
                    case 1:
                        key=2;
                        break;
                    case 2:
                        key=61;
                        break;
                    case 3:
                        key=125;
                        break;
                    default:
                        key=20;
                }
                data[i]=(char)(data[i]^key);
            }
        }
        strings=decodedStrings;
    }
}
