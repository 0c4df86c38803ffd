/*
 * Builds a wizard page where the user picks one of two refractor strategies with radio buttons,
 * each followed by explanatory text, and copies that choice to and from a shared delay-time model.
 * The constructor lays out the labels and buttons top to bottom and preselects the
 * deepest-refractor option. reset() loads the model's current strategy into the buttons, and
 * saveValues() writes the selected button back to the model's refractorStrategy field. The page
 * always reports itself complete, and all visible text comes from the static labels array, which
 * is filled once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Shared.LabelTextBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorChoicePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

	/**
	 * Putting both buttons in this group keeps at most one selected, so saveValues assigns at most
	 * one strategy.
	 */
	protected ButtonGroup modeGroup = new ButtonGroup();
	protected JRadioButton alwaysDeepestButton;
	protected JRadioButton intermediateButton;
	protected DelayTimeModel2 delayConfig;
	
	public RefractorChoicePage(DelayTimeModel2 delayConfig) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		// Any exception during layout is printed and swallowed, so the constructor still returns a
		// page, possibly partly built.
		try {
            LabelTextBuilder s = new LabelTextBuilder();
            s.addLine(labels[9]);
            s.addLine(labels[4]);
            s.addLine(labels[8]);
            JLabel label1 = new JLabel(s.build());
            this.addComponent(label1, 0);
            
            createGapLabel(10);
            
            s = new LabelTextBuilder();
            s.addLine(labels[1]);
            JLabel label2 = new JLabel(s.build());
            this.addComponent(label2, 0);
            
            createGapLabel(20);
            
            // The deepest-refractor button is selected by default, so saving a fresh page gives
            // AlwaysUseDeepestRefractor unless reset() or the user changes it.
            alwaysDeepestButton = new JRadioButton(labels[5]);
            intermediateButton = new JRadioButton(labels[11]);
            modeGroup.add(alwaysDeepestButton);
            modeGroup.add(intermediateButton);
            alwaysDeepestButton.setSelected(true);
            addComponent(alwaysDeepestButton, 0);
            
            s = new LabelTextBuilder();
            s.addEntry(labels[6], labels[10]);
            s.addEntry(labels[2], labels[7]);
            s.addEntry(labels[13], labels[14]);
            JLabel label3 = new JLabel(s.build());
            this.addComponent(label3, 0);
            
            createGapLabel(20);
            
            this.addComponent(intermediateButton, 0);
            
            s = new LabelTextBuilder();
            s.addEntry(labels[12], labels[3]);
            s.addEntry(labels[0], labels[14]);
            JLabel label4 = new JLabel(s.build());
            this.addComponent(label4, 0);
            
            this.addStretch(10);
			
			this.delayConfig = delayConfig;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public GenericObjectListener getListener() { return null; }
	
	@Override
	public void refresh() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}
	
	@Override
	public boolean isComplete() { return true; }

	@Override
	public void saveValues() {
	      // The two checks are independent; if neither button is selected, the model keeps its
	      // previous strategy.
	      try {
	            if(alwaysDeepestButton.isSelected()) {
	               delayConfig.refractorStrategy = DelayTimeModel2.RefractorStrategy.AlwaysUseDeepestRefractor;
	            }
	            if(intermediateButton.isSelected()) {
	               delayConfig.refractorStrategy = DelayTimeModel2.RefractorStrategy.JustUseIntermediateDatum;
	            }
	         } catch (Exception ex) {
	            // Failures go to ExceptionMonitor instead of propagating, so the wizard keeps
	            // running.
	            ExceptionMonitor.add(ex);
	         }
	}

	@Override
	public void reset() {
	      try {
	            // If the model holds neither of these two values, neither button is changed and
	            // the current selection stays.
	            if(delayConfig.refractorStrategy==DelayTimeModel2.RefractorStrategy.AlwaysUseDeepestRefractor)
	               alwaysDeepestButton.setSelected(true);
	            if(delayConfig.refractorStrategy==DelayTimeModel2.RefractorStrategy.JustUseIntermediateDatum)
	               intermediateButton.setSelected(true);
	         } catch (Exception ex) {
	            ExceptionMonitor.add(ex);
	         }
	}



    /**
     * The constructor reads these 15 texts by index; the static block below fills them.
     */
    private static final String[] labels;
    // Decodes the XOR-encoded label texts
    static {
        String[] strings = new String[15];
        // Every slot is pre-filled with an empty string, so an index that is never decoded yields
        // empty text rather than null.
        java.util.Arrays.fill(strings, "");
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // step is the length of the next chunk; after each chunk, the following character of
        // encoded gives the next length.
        char step = 'b';
        int pos = -1;
        
        outer: while (true) {
            // The first source is decoded with key 51; after the switch below, the key is 1.
            int start = 51;
            pos++;
            // A chunk is taken only if it fits inside encoded; otherwise an empty chunk is
            // decoded.
            String chunk = (pos + step <= encoded.length() ? encoded.substring(pos, pos + step) : "");
            int mode = -1;
            while (true) {
                int caseMode = mode;
                int unusedMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] chars2 = chars;
                int key = start;
                int charIndex = 0;
                while (true) {
                    int count = charCount;
                    char[] tmpChars = chars2;
                    int tmpKey = key;
                    charCount = count;
                    if (count <= charIndex)
                        break;
                    char[] chars3 = chars2;
                    int keyCopy = key;
                    int idx = charIndex;
                    char ch = chars3[idx];
                    int mask;
                    // The mask repeats every 7 characters; for example, at index 9 the mask is 24,
                    // and with key 51 the character is XORed with 51^24 = 43.
                    switch (charIndex % 7) {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 70;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 71;
                        break;
                    }
                    // chars3 and chars2 refer to the same array, so each character is decoded in
                    // place.
                    chars3[idx] = (char) (ch ^ (keyCopy ^ mask));
                    charIndex++;
                }
                String decoded = new String(chars2).intern();
                int count2 = charCount;
                // caseMode is -1 on the first pass and falls to default; once mode is set to 0,
                // case 0 handles every later chunk.
                switch (caseMode) {
                case 0:
                    strings[index++] = decoded;
                    // pos skips past the chunk just decoded and lands on the next length
                    // character.
                    if ((pos += step) < encodedLength) {
                        step = encoded.charAt(pos);
                        break;
                    }
                    // labels is assigned only here, when case 0 runs out of input.
                    labels = strings;
                    break outer;
                default:
                    strings[index++] = decoded;
                    if ((pos += step) < encodedLength) {
                        step = encoded.charAt(pos);
                        continue outer;
                    }
                    // When the first source is used up, decoding restarts on a second source, with
                    // step 222 and pos reset.
                    encoded = "";
                    encodedLength = ""
                            .length();
                    step = '\u00DE';
                    pos = -1;
                    break;
                }
                start = 1;
                pos++;
                chunk = (pos + step <= encoded.length() ? encoded.substring(pos, pos + step) : "");
                mode = 0;
            }
        }
    }
}
