/*
 * Wizard page that checks a name typed into a text field and, when the name passes, writes a
 * prefixed form of it to the shared FormModel. Every text edit, every click of the overwrite check
 * box, refresh and isComplete all call checkInput. checkInput recomputes the status label, the
 * check box's visibility and model.name from the current text. The check box lets an existing
 * column name be accepted, and without it such a name is refused. Each handler passes exceptions
 * to ExceptionMonitor instead of throwing them.
 */
package com.BrasaLin;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//=========================================================
// Panel for entering a name; shows whether the name is valid and whether it already exists
//=========================================================
public class NameInputPanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener 
    {
    //--Data Members----------------------------------------------------------------------------------------------------
    protected FormModel model;
    protected JTextField textField;
    protected JLabel statusLabel;
    protected JCheckBox checkBox;
    /**
     * Colour of the status text when an existing name is accepted because overwriting was allowed;
     * new names are shown in blue and refused names in red.
     */
    protected Color highlightColor; 

    private static final String[] strings;

    // Decodes the string table used by this class
    static
        {
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
            {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
                {
                // The position modulo 5 picks the XOR key; position 9, for example, gives 9 % 5 =
                // 4 and so uses the default key 54.
                int key;
                switch (pos % 5)
                    {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 8;
                        break;
                    case 3:
                        key = 86;
                        break;
                    default:
                        key = 54;
                        break;
                    }
                chars[pos] = (char) (chars[pos] ^ key);
                }
            strings[index] = new String(chars).intern();
            }
        }
    
    //--Methods---------------------------------------------------------------------------------------------------
    public NameInputPanel(FormModel inModel) 
        {
        super( Direction.Vertical, 3, null);
        this.textField = new JTextField( strings[6] );
        this.statusLabel = new JLabel( "" );

        // Shown only when the name already exists; must be checked to accept that name
        this.checkBox = new JCheckBox( strings[8] );

        this.highlightColor = new Color(150, 150, 0);
        
        try
            {
            this.model = inModel;
            // From here on the panel uses the field that createSubTextField builds, and
            // registering this panel on its document makes every insert or removal run checkInput
            // again.
            this.textField = createSubTextField( strings[7], strings[6], null);
            this.textField.getDocument().addDocumentListener( this );

            addComponent( this.statusLabel, 0);

            addComponent( this.checkBox, 0);

            // The box starts unchecked, so an existing name is refused until the user ticks it,
            // and the action listener checks the name again on each click.
            this.checkBox.setSelected( false );
            this.checkBox.addActionListener( this );

            addStretch( 10 );

            // Running the check once at build time fills in the status label and model.name before
            // the user types anything.
            checkInput();
            }
        catch( Exception ex)
            {
            ExceptionMonitor.add( ex );
            }
        }
    
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public void refresh()
        {
        try
            {
            checkInput();
            }
        catch( Exception ex)
            {
            ExceptionMonitor.add( ex );
            }
        }
        
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public void actionPerformed(ActionEvent inActionEvent)
        {
        try
            {
            // Only events from the check box are handled, and any other source sent to this
            // listener is ignored.
            if (inActionEvent.getSource() == checkBox)
                {
                checkInput();
                }
            }
        catch( Exception ex)
            {
            ExceptionMonitor.add( ex );
            }
        }
    
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public void itemStateChanged(ItemEvent inItemEvent) 
        {
        }
 
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public GenericObjectListener getListener()
        {
        return null;
        }
        
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public boolean isComplete()
        {
        boolean isValid = false;

        // Completeness is judged by running the full check, so asking for it also updates the
        // label, the check box and model.name.
        isValid = checkInput();

        return isValid;
        }
    
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public void reset()
        {
        try
            {
            // Resetting only sets the smoothing mode back to Normal and leaves the name field and
            // model.name as they are.
            this.model.mode = SmoothingMode.Normal;
            }
        catch( Exception ex)
            {
            ExceptionMonitor.add( ex );
            }
        }
 
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public void saveValues()
        {
        }
 
    //------------------------------------------------------------------------------------------------------------------------    
    /**
     * Checks the entered name, shows the result in the status label and stores an accepted name in the model.
     * @return true if the name can be used, else false.
     */
    public boolean checkInput() 
        {
        try
            {
            String name = "";

            // Clearing model.name first means that every refusal after this line, including an
            // exception, leaves the model with an empty name, and only accepted names are stored
            // below.
            this.model.name = name; 

            name = this.textField.getText();

            this.statusLabel.setText("");

            // A name with fewer than three characters is refused: "ab" stops here, while "abc"
            // goes on to the character check.
            boolean b = name.length() < 3;

            if (b)
                {
                this.statusLabel.setForeground( Color.red );
                this.statusLabel.setText( strings[4] );

                //----------
                return false;
                }
            
            // The raw text is checked before any prefix is added, so the prefix itself never has
            // to pass this test.
            if( !Tools_Strings.isAlphaNumeric( name, true, false ) )
                {
                this.statusLabel.setForeground( Color.red );
                this.statusLabel.setText( strings[2] );

                //----------
                return false;
                }

            // From here name carries the table prefix, and both the existence lookup and the value
            // stored in the model use this prefixed form.
            name = strings[1] + name;

            boolean exists = GridLoader.columnExists( name, true, true );

            // Visibility is set only after the length and character checks pass, so a refused
            // short or non-alphanumeric name leaves the box as it was.
            this.checkBox.setVisible( exists );

            //----------
            if( exists )
                {                   
                // An existing name is accepted only when the box is ticked, and it is then stored
                // and shown in the highlight colour instead of blue.
                boolean overwrite = this.checkBox.isSelected();

                if( !overwrite )
                    {
                    this.statusLabel.setForeground( Color.red );
                    this.statusLabel.setText( String.format( strings[5], name ) );

                    //----------
                    return false;
                    }

                this.model.name = name;
                this.statusLabel.setForeground( this.highlightColor );
                this.statusLabel.setText( String.format( strings[0], name ) );

                return true;
                }

            //----------
            this.model.name = name;
            this.statusLabel.setForeground( Color.blue );
            this.statusLabel.setText( String.format( strings[3], name ) );

            return true;
            }
        catch( Exception ex)
            {
            // Any failure is logged and treated as invalid, so isComplete reports false.
            ExceptionMonitor.add( ex );
            return false;
            }
        }    

    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public void insertUpdate(DocumentEvent inDocumentEvent) 
        {
        try
            {
            // Typing and deleting both run the check at once, so the label stays in step with the
            // text.
            checkInput(); 
            }
        catch( Exception ex)
            {
            ExceptionMonitor.add( ex );
            }
        }
    
    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public void removeUpdate(DocumentEvent inDocumentEvent)
        {
        try
            {
            checkInput(); 
            }
        catch( Exception ex)
            {
            ExceptionMonitor.add( ex );
            }
        }

    //------------------------------------------------------------------------------------------------------------------------    
    @Override
    public void changedUpdate(DocumentEvent inDocumentEvent)
        {
        try
            {
            // changedUpdate reports attribute changes rather than text edits, and it runs the same
            // check as the other two handlers.
            checkInput(); 
            }
        catch( Exception ex)
            {
            ExceptionMonitor.add( ex );
            }
        }
    }
