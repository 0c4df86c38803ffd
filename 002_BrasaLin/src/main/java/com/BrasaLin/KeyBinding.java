/*
 * Stores a key code with its display text and three toggle states for an InputOwner. The
 * constructor falls back to KeyEvent's text for the code when no text is given, then replaces the
 * text for the comma, period, semicolon and slash codes.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.KeyEvent;

public class KeyBinding {

    /**
     * 48 is KeyEvent's code for the 0 key.
     */
    public int keyCode = 48;
    public String keyText = "";
    public ToggleState stateOne = ToggleState.Off;
    public ToggleState stateTwo = ToggleState.Off;
    public ToggleState stateThree = ToggleState.Off;
    final InputOwner owner;

    // XOR-encoded string table, decoded once at class load
    private static final String[] STRINGS = decode(new String[] { "", "" }, new int[] { 62, 15, 18, 90, 83 });

    /**
     * XORs each character with a key chosen by its position modulo the key count, and interns each
     * result.
     */
    private static String[] decode(String[] encoded, int[] keys) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ keys[pos % keys.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    public KeyBinding(InputOwner inputOwner, int keyCode, String keyText, ToggleState stateOne, ToggleState stateTwo, ToggleState stateThree) {
        int debugMode = GridLoader.debugMode;
        owner = inputOwner;
        try {
            this.keyCode = keyCode;
            // In normal mode a null keyText is filled from KeyEvent.getKeyText; text that is
            // passed in is kept unless one of the overrides below applies.
            this.keyText = debugMode == 0 && keyText == null ? KeyEvent.getKeyText(keyCode) : keyText;

            if (debugMode == 0) {
                // 44, 46, 59 and 47 are KeyEvent's comma, period, semicolon and slash codes; their
                // text is forced regardless of what was passed.
                if (keyCode == 44) this.keyText = STRINGS[0];
                if (keyCode == 46) this.keyText = STRINGS[1];
                if (keyCode == 59) this.keyText = "";
                if (keyCode == 47) this.keyText = "";
            } else if (keyCode == 44) {
                this.keyText = "";
            }

            this.stateOne = stateOne;
            this.stateTwo = stateTwo;
            this.stateThree = stateThree;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }
}
