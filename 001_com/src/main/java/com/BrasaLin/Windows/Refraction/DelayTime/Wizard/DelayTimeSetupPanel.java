/*
 * Builds the wizard page where the user sets up a delay-time calculation. It shows the elevation
 * and depth tables of a DelayTimeModel2, a combo of datum types that switches a CardLayout between
 * a fixed-elevation panel, a fixed-depth panel and a database-column panel, and a velocity field.
 * saveValues copies the chosen type, column and parsed numbers into the shared model, and
 * commitValues runs it before passing the model's outputValues to ColumnLogger.setLimits. Every
 * handler catches exceptions and hands them to ExceptionMonitor. All label texts come from a
 * static array that decodeLabels fills when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Acts as its own item listener for the type combo and action listener for the refresh button, and
 * as a WizardPage.
 */
public class DelayTimeSetupPanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {
    /**
     * Shared with the caller: the tables read its elevationData and depthData, and saveValues
     * writes the user's choices back into it.
     */
    protected DelayTimeModel2 model;
	
	protected JComboBox<String> typeCombo;
	/**
	 * Cards are keyed by each DatumType's Description text, so the combo's selected item text
	 * names the card to show.
	 */
	protected JPanel cardPanel = new JPanel ();
	protected CardLayout cardLayout = new CardLayout ();
	
	protected JTextField velocityField;

    protected GridLayoutWidget  databaseColumnPanel;
    protected JComboBox<String> columnCombo = new JComboBox<String> ();
    protected JButton           refreshButton = new JButton (labels[5]);

    protected LinearLayoutWidget fixedDepthPanel;
    /**
     * This initial field is replaced by the one createSubTextField returns whenever the sub panels
     * are built in the constructor.
     */
    protected JTextField depthField = new JTextField (labels[0]);
    protected JTextField depthOffsetField = new JTextField ("");
    
    protected LinearLayoutWidget fixedElevationPanel;
    protected JTextField elevationField = new JTextField (labels[7]);

    protected JTable elevationTable;
    protected JTable depthTable;

    public DelayTimeSetupPanel (DelayTimeModel2 model) {
        super(Direction.Vertical, 0, null);

        // Read once here; a null tag makes both loops below stop after their first item.
        String currentTag = DelayTimeWizardPage.getCurrentTag();

        elevationTable = new JTable ();
        depthTable = new JTable ();

        try {
            this.model = model;
            
            this.addComponent (new JLabel (labels[2]), 0);
            
            this.elevationTable.setShowGrid (true);
            this.elevationTable.setGridColor (Color.LIGHT_GRAY);
            this.elevationTable.setModel (new TableModelAdapter (model.elevationData));
            this.addComponent (new JScrollPane (this.elevationTable), 11);
            
            this.addComponent (new JLabel (labels[10]), 0);

            this.depthTable.setShowGrid (true);
            this.depthTable.setGridColor (Color.LIGHT_GRAY);
            this.depthTable.setModel (new TableModelAdapter (model.depthData));
            this.addComponent (new JScrollPane (this.depthTable), 11);
            
            this.cardPanel.setLayout (this.cardLayout);
                
            int i = 0;
            this.databaseColumnPanel = new GridLayoutWidget (0, null);
            this.databaseColumnPanel.addSimple (i++, new JLabel(labels[4]), this.columnCombo);
            this.refreshButton.addActionListener (this);
            this.databaseColumnPanel.addComponent (this.refreshButton, i++, 1);
            this.databaseColumnPanel.addComponent (new JLabel (""), i, 0, 5.0, 5.0);

            RefractionModel emodel = RefractionModel.getInstance();
            ArrayList<String> tags = emodel.getColumnNames(emodel.getHierarchy(), true);
            // Adds every column name from the current hierarchy when currentTag is set, but only
            // the first name when it is null.
            for (String tag : tags) {
                this.columnCombo.addItem(tag);
                if (currentTag == null) break;
            }

            // The sub panels are only built when the column list was read to its end.
            if (currentTag != null || tags.isEmpty()) {
                this.fixedDepthPanel = new LinearLayoutWidget (Direction.Vertical, 0, null);
                this.fixedElevationPanel = new LinearLayoutWidget (Direction.Vertical, 0, null);

                this.depthField = this.fixedDepthPanel.createSubTextField (labels[1], labels[11], null);
                this.depthOffsetField = this.fixedDepthPanel.createSubTextField (labels[6], "", null);
                this.fixedDepthPanel.addStretch (10);
                this.elevationField = this.fixedElevationPanel.createSubTextField (labels[12], "", null);
                this.fixedElevationPanel.addStretch (10);

                this.createGapLabel (14);        
        		// Receives this panel as its second argument, alongside the label text.
        		this.typeCombo = this.createSubComboBox (labels[13], this);
            }
            // Adds one entry per DatumType in declaration order, so a combo index equals the enum
            // ordinal, which saveValues relies on. With a null tag the constructor returns after
            // the first entry, before the cards and velocity field are added.
            for (DelayTimeModel2.DatumType dt : DelayTimeModel2.DatumType.values()) {
        		this.typeCombo.addItem (dt.Description);
                if (currentTag == null) return;
            }
    		// Selecting the first type here keeps the card shown below consistent with the combo.
    		this.typeCombo.setSelectedIndex (0);
    		// The card names must match the combo's item text exactly, or show() finds no card.
    		this.cardPanel.add (this.fixedElevationPanel, DelayTimeModel2.DatumType.FixedElevation.Description);
    		this.cardPanel.add (this.fixedDepthPanel, DelayTimeModel2.DatumType.FixedDepth.Description);
    		this.cardPanel.add (this.databaseColumnPanel, DelayTimeModel2.DatumType.DatabaseColumn.Description);

    		this.addComponent (this.cardPanel, 10);
    
    		this.velocityField = this.createSubTextField (labels[8], labels[9], null);
    		this.createGapLabel (14);

    		// Show the card that belongs to the selected type.
    		this.cardLayout.show (this.cardPanel, (String)this.typeCombo.getSelectedItem ());        
            
        } catch (Exception ex) {
            // The constructor still returns, keeping whatever components were added before the
            // failure.
            ExceptionMonitor.add (ex);
        }
    }

    @Override
    public void refresh ( ) {
        try {
            // Rebinds only the elevation table; reset rebinds both tables.
            this.elevationTable.setModel (new TableModelAdapter (this.model.elevationData));
        } catch (Exception ex) {
            ExceptionMonitor.add (ex);
        }
    }
    
    @Override
    public void actionPerformed (ActionEvent e) {  
        String currentTag = DelayTimeWizardPage.getCurrentTag();
        try {
            // Reloads the column list from the current hierarchy, using the same null-tag rule as
            // the constructor.
            if (e.getSource () == this.refreshButton) {
                this.columnCombo.removeAllItems();
                RefractionModel emodel = RefractionModel.getInstance();
                ArrayList<String> tags = emodel.getColumnNames(emodel.getHierarchy(), true);
                for (String tag : tags) {
                    this.columnCombo.addItem(tag);
                    if (currentTag == null) break;
                }
            }        
        } catch (Exception ex) {
            ExceptionMonitor.add (ex);
        }
    }

    public void commitValues ( ) {
        try {
            // Saving first puts the current field values into the model before setLimits is
            // applied to its outputValues.
            this.saveValues();
            ColumnLogger.setLimits (this.model.outputValues, -888.0, 888.0);
        } catch (Exception ex) {
            ExceptionMonitor.add (ex);
        }
    }
    
	@Override
	public void itemStateChanged (ItemEvent e) {
		try {
			// Shows the card whose name equals the newly selected type text.
			this.cardLayout.show (this.cardPanel, (String)this.typeCombo.getSelectedItem ());
		} catch (Exception ex) {
            ExceptionMonitor.add (ex);
		}
	}
    
    // Here are the WizardPage methods.
    @Override
    public GenericObjectListener getListener ( ) {
        // Returns no listener for the wizard.
        return(null);
    }
    
    @Override
    public boolean isComplete ( ) {
        // Reports the page complete without checking any field.
        return(true);
    } 

    @Override
    public void saveValues ( ) {
        try {
            // Remember all the values that the user entered.
            int index = this.typeCombo.getSelectedIndex();
            // Fields are saved in this order, so an exception here, for example index -1 with no
            // selection or a null column item below, skips every later assignment.
            this.model.datumType = DelayTimeModel2.DatumType.values ()[index];
            this.model.datumColumn = this.columnCombo.getSelectedItem().toString();
            // Each numeric field is parsed by Tools_Widget.extractDouble, with its own set of
            // three numbers passed per field.
            this.model.velocity = Tools_Widget.extractDouble (this.velocityField, 200.0, 10.0, 999999.0);
            this.model.fixedDepth = Tools_Widget.extractDouble (this.depthField, 200.0, -999999.0, 999999.0);
            this.model.depthOffset = Tools_Widget.extractDouble (this.depthOffsetField, 0.0, 0.0, 999999.0);
            this.model.fixedElevation = Tools_Widget.extractDouble (this.elevationField, 0.0, -999999.0, 999999.0);
        } catch (Exception ex) {
            ExceptionMonitor.add (ex);
        }
    }

    @Override
    public void reset ( ) {
        try {
            this.elevationTable.setModel (new TableModelAdapter (this.model.elevationData));
            this.depthTable.setModel (new TableModelAdapter (this.model.depthData));
            
            ArrayList<String> tags = ColumnLogger.getNames(labels[3]);
            Collections.sort (tags);
        } catch (Exception ex) {
            ExceptionMonitor.add (ex);
        }
    }
    
    /**
     * Filled once in the static block; the instance field initializers index into it, up to index
     * 13, so it needs at least 14 entries.
     */
    private static final String labels[];

    static {
        // Prefilling means any slot that decodeLabels does not write stays non-null.
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        // The second call starts writing at the count the first call returned, so its segments
        // follow the first call's segments in the array.
        int count = decodeLabels("", 3, 124, decoded, 0);
        decodeLabels("", 22, 113, decoded, count);
        labels = decoded;
    }

    // Splits a packed string into length-prefixed segments and unmasks each segment into the output array.
    private static int decodeLabels(String packed, int firstLength, int key, String[] out, int count) {
        int[] mask = {73, 99, 48, 2, 124, 114, 16};
        int length = packed.length();
        int segmentLength = firstLength;
        int position = 0;
        while (true) {
            // A segment that would run past the end becomes an empty char array, so a short string
            // never makes substring throw.
            char[] chars = (position + segmentLength <= packed.length() ? packed.substring(position, position + segmentLength) : "").toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // Each char is XORed with the key combined with a mask entry that repeats every
                // seven chars; applying the same XOR again restores the char.
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
            }
            // Writes at count and then advances it, with no bound check, so out must have room for
            // every segment.
            out[count++] = new String(chars).intern();
            position += segmentLength;
            // The loop ends once the position reaches the string's end, returning the index after
            // the last written entry.
            if (position >= length) {
                return count;
            }
            // The char right after a segment gives the next segment's length as its numeric char
            // code.
            segmentLength = packed.charAt(position);
            position++;
        }
    }
}
