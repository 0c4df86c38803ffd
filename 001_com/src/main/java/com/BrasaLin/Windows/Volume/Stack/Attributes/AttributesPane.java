/*
 * Builds a horizontal split pane with a tab container on the left and a vertical control column on
 * the right. The column holds a label and a sequence widget, and the widget's worker is passed
 * with the volume to a loader tab. Tab and label texts come from a table filled once by the static
 * block at class load. Any exception during construction goes to ExceptionMonitor, and the pane
 * stays partly built.
 */
package com.BrasaLin.Windows.Volume.Stack.Attributes;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Shared.ContentPanel;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class AttributesPane extends JSplitPane
{
    protected ContentPanel tabs = new ContentPanel();
    protected SequenceWidget sequence;
    protected VolumeData volume;
    protected EnsembleWorker_Sequence worker;

    /**
     * Static and shared by every instance; the static block sets it to a four-element array, and
     * callers can replace it.
     */
    private static int[] keys;
    private static final String[] labels;

    static
    {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        setKeys(new int[4]);
        decodeSegment(decoded, "", ')');
        labels = decoded;
    }

    public AttributesPane(VolumeData volume)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try
        {
            this.volume = volume;
            sequence = new SequenceWidget(labels[2], EnsembleWorker_Sequence.SequenceType.Interactive);
            // The worker must exist before the loader tab is created, because the loader receives
            // it.
            worker = sequence.syncAndGetWorker();
            tabs.addTab(labels[1], new AttributesLoader(volume, worker));

            LinearLayoutWidget controlsPanel = LinearLayoutWidget.vert(3, null);
            JLabel label = controlsPanel.createLabel(labels[0], 0, 0);
            label.setForeground(Color.blue);
            controlsPanel.addComponent(sequence, 10);

            setRightComponent(controlsPanel);
            setLeftComponent(tabs);
            // A weight of 1.0 gives all extra width to the left (tab) side when the split pane
            // grows.
            setResizeWeight(1.0);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public static void setKeys(int[] aKeys)
    {
        keys = aKeys;
    }


    public static int[] getKeys()
    {
        return keys;
    }

    // Splits the encoded text into chunks, each followed by the length of the next one,
    // and unmasks every chunk into the next slot of target.
    private static void decodeSegment(String[] target, String encoded, char chunkLength)
    {
        int count = 0;
        int length = encoded.length();
        int position = 0;
        while (true)
        {
            // If fewer than chunkLength characters remain, the chunk is empty. For example, length
            // 3 at position 0 reads characters 0 to 2, and character 3 then holds the next length.
            char[] chars = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "").toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                // The key depends only on the index within the chunk, so index 7 reuses index 0's
                // key.
                chars[index] = (char) (chars[index] ^ (37 ^ mask(index)));
            }
            // The number of chunks must not exceed target.length.
            target[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length)
            {
                chunkLength = encoded.charAt(position);
                position++;
                continue;
            }
            return;
        }
    }

    private static int mask(int index)
    {
        switch (index % 7)
        {
            case 0:
                return 97;
            case 1:
                return 9;
            case 2:
                return 30;
            case 3:
                return 80;
            case 4:
                return 59;
            case 5:
                return 79;
            default:
                return 127;
        }
    }
}
