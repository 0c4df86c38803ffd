/*
 * Builds a wizard page where the user picks one of two refractor strategies with a radio pair,
 * each followed by an explanatory label block. saveValues writes the selected radio into
 * settings.refractorStrategy and reset copies that field back onto the buttons, so page and model
 * agree only after the wizard calls one of them. The static block fills the labels array when the
 * class loads, before any instance exists, and the constructor reads its entries by index.
 * refresh, itemStateChanged and actionPerformed do nothing, and isComplete always returns true, so
 * this page never holds the wizard back.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Shared.LabelBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorChoicePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

    protected DelayTimeModel2 settings;

    /**
     * The group makes the two radios mutually exclusive, so at most one branch in saveValues
     * assigns a strategy.
     */
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JRadioButton deepestRadio;
    protected JRadioButton intermediateRadio;

    public RefractorChoicePage(DelayTimeModel2 settings) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {
            // This local named labels shadows the static array, which is then reached only through
            // the class-qualified name.
            LabelBuilder labels = new LabelBuilder();
            labels.addLine(RefractorChoicePage.labels[1]);
            labels.addLine(RefractorChoicePage.labels[6]);
            labels.addLine(RefractorChoicePage.labels[3]);
            this.addComponent(new JLabel(labels.build()), 0);
            this.createGapLabel(10);

            labels = new LabelBuilder();
            labels.addLine(RefractorChoicePage.labels[10]);
            this.addComponent(new JLabel(labels.build()), 0);
            this.createGapLabel(20);

            deepestRadio = new JRadioButton(RefractorChoicePage.labels[5]);
            intermediateRadio = new JRadioButton(RefractorChoicePage.labels[7]);

            radioGroup.add(deepestRadio);
            radioGroup.add(intermediateRadio);

            // Preselecting the deepest option gives saveValues a selection even if reset is never
            // called.
            deepestRadio.setSelected(true);

            this.addComponent(deepestRadio, 0);
            labels = new LabelBuilder();
            labels.addEntry(RefractorChoicePage.labels[4], RefractorChoicePage.labels[14]);
            labels.addEntry(RefractorChoicePage.labels[12], RefractorChoicePage.labels[11]);
            labels.addEntry(RefractorChoicePage.labels[0], RefractorChoicePage.labels[2]);
            this.addComponent(new JLabel(labels.build()), 0);
            this.createGapLabel(20);

            this.addComponent(intermediateRadio, 0);
            labels = new LabelBuilder();
            labels.addEntry(RefractorChoicePage.labels[8], RefractorChoicePage.labels[9]);
            labels.addEntry(RefractorChoicePage.labels[13], RefractorChoicePage.labels[2]);
            this.addComponent(new JLabel(labels.build()), 0);

            this.addStretch(10);
            this.settings = settings;
        } catch (Exception E) {
            // Unlike the other methods, the constructor prints the trace instead of reporting to
            // ExceptionMonitor.
            E.printStackTrace();
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void saveValues() {
        try {
            // The two checks are independent; if neither radio is selected, refractorStrategy
            // keeps whatever value it already had.
            if (this.deepestRadio.isSelected()) {
                this.settings.refractorStrategy = DelayTimeModel2.RefractorStrategy.AlwaysUseDeepestRefractor;
            }
            if (this.intermediateRadio.isSelected()) {
                this.settings.refractorStrategy = DelayTimeModel2.RefractorStrategy.JustUseIntermediateDatum;
            }
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }

    @Override
    public void reset() {
        try {
            // A strategy other than these two, including null, leaves the current radio selection
            // untouched.
            if (this.settings.refractorStrategy == DelayTimeModel2.RefractorStrategy.AlwaysUseDeepestRefractor) {
                this.deepestRadio.setSelected(true);
            }
            if (this.settings.refractorStrategy == DelayTimeModel2.RefractorStrategy.JustUseIntermediateDatum) {
                this.intermediateRadio.setSelected(true);
            }
        } catch (Exception E) {
            ExceptionMonitor.add(E);
        }
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }

    /**
     * The constructor reads every index from 0 to 14, each filled in the order the segments are
     * decoded.
     */
    private static final String[] labels = new String[15];

    @Override
    public void actionPerformed(ActionEvent e) {}

    // Decodes the label strings from packed, XOR-masked segments.
    static {
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u00de';
        int key = 29;
        int position = -1;
        int count = 0;
        boolean lastPart = false;
        while (true) {
            position++;
            // The first segment length comes from the constant above; after each segment, the
            // character that follows it gives the next segment's length.
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                // Each character is XORed with the key combined with a mask that repeats every
                // seven positions within the segment.
                chars[index] = (char) (chars[index] ^ (key ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 76 : 64) : 110) : 80) : 16) : 111) : 17)));
            }
            RefractorChoicePage.labels[count++] = new String(chars).intern();
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // When the first packed string runs out, a second one is processed with its own
            // starting length and key, and lastPart ends the loop when that one runs out.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 'b';
            key = 28;
            position = -1;
            lastPart = true;
        }
    }

}
