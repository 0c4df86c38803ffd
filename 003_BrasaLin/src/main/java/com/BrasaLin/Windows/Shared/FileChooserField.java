/*
 * Ties a label, a path text field and a browse button into one row of a GridLayoutWidget and
 * reports every edit of the path to registered listeners. Document events from the field refresh
 * its background, then broadcast this object with a null payload. The background turns pale red
 * when validation is on and the path names no existing file. The browse button writes a chosen
 * path into the field, so that path reaches listeners through the same document events rather than
 * directly.
 */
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


public class FileChooserField implements DocumentListener, ActionListener {

	@SuppressWarnings( "unchecked" )
	protected GenericObjectListener			listeners = new GenericObjectListener();
	
	public JTextField				pathField = new JTextField();
	public JLabel					label = new JLabel();
	/**
	 * browseText is a static field declared below. Static initialization finishes before any
	 * instance exists, so it is already set when this initializer runs.
	 */
	public JButton					browseButton = new JButton( browseText );
	
	/**
	 * Turning this off keeps the field white. The change shows only at the next refresh, which
	 * runs on document events.
	 */
	public boolean					validationEnabled = true;
	
	
	/**
	 * RGB 255, 200, 200 is used when validation is on and the file is not found.
	 */
	protected Color				invalidColor = new Color( 0xff, 0xc8, 0xc8 );
	
	
	/*********************************************************************************************/
	/** class statics **/
	/*********************/
	private static final String		browseText = decode( "", 76 );
	
	
	/*********************************************************************************************/
	/** accessors **/
	/*****************/
	@SuppressWarnings( "unchecked" )
	public GenericObjectListener getListeners() {
		return listeners;
	}
	
	
	/*********************************************************************************************/
	/** validation **/
	/******************/
	public boolean fileExists() {
	
		try {
		
			// The field's current text is read on every call, so the result follows edits. Any
			// exception is logged and treated as a missing file.
			return Tools_FileSystem.exists_file( pathField.getText() );
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
			return false;
			
		}
		
	}
	
	
	/*********************************************************************************************/
	/** basic utilities and overrides **/
	/************************************/
	@SuppressWarnings( "unchecked" )
	public FileChooserField( GridLayoutWidget glWidget, int row, String labelText, GenericObjectListener.Listener listener ) {
	
		try {
		
			label.setText( labelText );
			
			glWidget.addSimple( row, label, pathField, browseButton, 0, 10, 0 );
		
			// Listeners are hooked up before the first refreshBackground so the starting text is
			// coloured at once. No broadcast happens during construction.
			pathField.getDocument().addDocumentListener( this );
			browseButton.addActionListener( this );
			
			listeners.addListener( listener );
			
			refreshBackground();
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}
	
	
	@SuppressWarnings( "unchecked" )
	@Override
	public void actionPerformed( ActionEvent ev ) {
	
		try {
		
			// Only the browse button is handled. A null path from the chooser leaves the field
			// unchanged.
			if ( ev.getSource() == browseButton ) {
			
				String path = Tools_Chooser.getFileName();
				
				if ( path != null ) {
				
					// setText replaces the whole text, which can fire a removal and then an
					// insertion, so listeners may be notified twice for one choice.
					pathField.setText( path );
					
				}
				
			}
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}
	
	
	protected void refreshBackground() {
	
		try {
		
			if ( !validationEnabled ) {
				pathField.setBackground( Color.white );
			
			} else if ( fileExists() ) {
				pathField.setBackground( Color.white );
				
			} else {
				pathField.setBackground( invalidColor );
			
			}
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}
	
	
	@SuppressWarnings( "unchecked" )
	@Override
	public void insertUpdate( DocumentEvent ev ) {
	
		try {
		
			// All three document callbacks do the same two steps, so any insertion, deletion or
			// attribute change both recolours the field and notifies listeners, in that order.
			refreshBackground();
			
			listeners.broadcast( this, null );
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}


	@SuppressWarnings( "unchecked" )
	@Override
	public void removeUpdate( DocumentEvent ev ) {
	
		try {
		
			refreshBackground();
			
			listeners.broadcast( this, null );
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}


	@SuppressWarnings( "unchecked" )
	@Override
	public void changedUpdate( DocumentEvent ev ) {
	
		try {
		
			refreshBackground();
			
			listeners.broadcast( this, null );
			
		} catch( Exception ex ) {
		
			ExceptionMonitor.add( ex );
			
		}
		
	}
	
	
	/*********************************************************************************************/
	/** string decoding **/
	/***********************/
	private static String decode( String text, int seed ) {
	
		char		chars[] = text.toCharArray();
		
		for ( int i = 0; i < chars.length; i++ ) {
		
			int		key;
			
			// This is the class's own key cycle. With seed 76 the mask at position 0 is 113 ^ 76 =
			// 61.
			switch ( i % 7 ) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 10;
					break;
				case 4:
					key = 27;
					break;
				case 5:
					key = 92;
					break;
				default:
					key = 48;
					break;
			}
			
			chars[ i ] = (char) ( chars[ i ] ^ ( seed ^ key ) );
			
		}
		
		return new String( chars ).intern();
		
	}

	
}
