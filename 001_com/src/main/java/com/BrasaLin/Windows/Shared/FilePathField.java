package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class creates a data entry field for a file path.
 *  
 * Features:
 *      The background color will turn pale red when text in the data entry field does
 *      not correspond to an existing file.
 *      
 *      The browse button will invoke a file chooser and write the selected file path to 
 *      the data entry field.
 *      
 *      A single event listener may be registered with this class. 
 */

public class FilePathField implements DocumentListener, ActionListener{
    
    
    /* Reference to the list of event listeners. */
    protected GenericObjectListener                     listeners       = new GenericObjectListener();
    
    /* Components that handle the layout and data of this class. */
    public JTextField                                   pathField       = new JTextField();
    public JLabel                                       label           = new JLabel();
    public JButton                                      browseButton    = new JButton(browseText);
    
    /* True to highlight the background of the text field if it does not correspond to
        an existing file. */
    public boolean                                      checkExists     = true;
    
    /* Color of the background if the text does not point to a file. */
    protected Color                                     invalidColor    = new Color(0xFFc8c8);
    
    
    
    /**
     * Constructor.
     * 
     * @param layout
     * A GridLayoutWidget object which will be used to position the components created
     * by this class.
     * 
     * @param row
     * The row in the grid layout in which the components created by this class will be 
     * placed.
     * 
     * @param labelText
     * The text to be written in the label field to the left of the data entry field.
     * 
     * @param listener
     * An event listener which will be registered with the components created by this
     * class.
     */
    
    public FilePathField(GridLayoutWidget layout, int row, String labelText, GenericObjectListener.Listener listener){
        
        try{
            label.setText( labelText );
            
            layout.addSimple(row, label, pathField, browseButton, 0, 10, 0);
            
            pathField.getDocument().addDocumentListener( this );
            browseButton.addActionListener( this );
            
            listeners.addListener( listener );
            
            updateBackground();
            
        } catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    
    
    /** 
     * Accessor method for all event listeners that are registered with objects created
     * by this class.
     * 
     * @return
     * A reference to the list of event listeners that have been registered to objects
     * created by this class.
     */
    
    public GenericObjectListener getListeners(){ return listeners; }
    
    
    
    /**
     * Method to determine if the data entry field of this class points to an existing
     * file on disk.
     * 
     * @return
     * True if the string in the data entry field points to an existing file; false if 
     * not.
     */
    
    public boolean fileExists(){
        try{
            return Tools_FileSystem.exists_file( pathField.getText() );
        } catch (Exception ex){ExceptionMonitor.add(ex);}
        
        return false;
    }
    
    
    
    /**
     * Event handler to handle events from the file browse button.
     * 
     * @param e
     * An ActionEvent object to respond to.
     */
    
    @Override public void actionPerformed(ActionEvent e) {
        try{ 
            if (e.getSource() == browseButton){
                String fileName = Tools_Chooser.getFileName();
                if (fileName != null){ pathField.setText( fileName );}
            }
        } catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    
    
    /**
     * Method to update the background color of the data entry field depending upon the 
     * validity of the path contained therein.
     * 
     * This method executes whenever we detect a change in the content of the data entry
     * field.
     * 
     * The background color of the data entry field will turn pale rose colored if the 
     * content does not correspond to an existing file.
     */
    
    protected void updateBackground(){
        try{
            if ( ! checkExists ){
                pathField.setBackground( Color.white );
                return;
            }
            
            if ( ! fileExists() ){
                pathField.setBackground( invalidColor );
                return;
            }
            
            pathField.setBackground( Color.white );
           
        } catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    
    @Override public void insertUpdate(DocumentEvent e)  {
        try{
            updateBackground();
            listeners.broadcast( this, null );
            
        } catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    
    
    @Override public void removeUpdate(DocumentEvent e)  {
        try{
            updateBackground();
            listeners.broadcast( this, null );
            
        } catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    
    
    @Override public void changedUpdate(DocumentEvent e) {
        try{
            updateBackground();
            listeners.broadcast( this, null );
            
        } catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    
    
    private static final String     browseText;
    
    // Decodes the browse button text.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:  mask = 104; break;
                case 1:  mask = 9;   break;
                case 2:  mask = 116; break;
                case 3:  mask = 56;  break;
                case 4:  mask = 71;  break;
                case 5:  mask = 36;  break;
                default: mask = 6;   break;
            }
            chars[i] = (char) (chars[i] ^ (28 ^ mask));
        }
        browseText = new String(chars).intern();
    }
    
}
