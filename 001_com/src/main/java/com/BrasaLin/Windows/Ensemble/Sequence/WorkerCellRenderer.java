/*
 * Renders each JList entry as a new label: worker objects show their concat() text, any other
 * value shows a fixed label, and a failure prints the stack trace and shows a second fixed label.
 * The label texts come from a table the static initializer builds once, at class load.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WorkerCellRenderer implements ListCellRenderer {
    private static final String[] labels;

    public WorkerCellRenderer() {
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        try {
            if (!(value instanceof EnsembleWorker_Base)) {
                return new JLabel(labels[1]);
            }

            EnsembleWorker_Base worker = (EnsembleWorker_Base) value;
            // A fresh JLabel is built on every call, and the selected and focus flags are ignored,
            // so selected rows look no different.
            return new JLabel(worker.concat());
        } catch (Exception ex) {
            ex.printStackTrace();
            return new JLabel(labels[0]);
        }
    }


    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";

        int length = encoded.length();
        int chunkSize = 5;
        int keyBase = 20;

        // Length-prefixed chunks, each decoded with the rotating mask
        int i = -1;
        while (true) {
            i++;
            // A chunk that would run past the end yields an empty segment instead of throwing.
            String segment = (i + chunkSize <= encoded.length() ? encoded.substring(i, i + chunkSize) : "");
            char[] chars = segment.toCharArray();

            for (int k = 0; k < chars.length; ++k) {
                int mask;
                switch (k % 7) {
                    case 0: mask = 42; break;
                    case 1: mask = 65; break;
                    case 2: mask = 54; break;
                    case 3: mask = 94; break;
                    case 4: mask = 97; break;
                    case 5: mask = 22; break;
                    default: mask = 77; break;
                }
                // The XOR key for each char is keyBase combined with a mask picked by its position
                // modulo 7.
                chars[k] ^= (keyBase ^ mask);
            }

            decoded[count++] = new String(chars).intern();
            i += chunkSize;

            if (i >= length) {
                labels = decoded;
                break;
            }

            // The char just after a chunk gives the next chunk's length.
            chunkSize = encoded.charAt(i);
        }
    }
}
