/*
 * Wraps one Image so it can be offered through the AWT data-transfer API in the single image
 * flavor.
 */
package com.BrasaLin;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

class ImageTransferable implements Transferable {

Image image;
final ImagePanel owner;

public ImageTransferable( ImagePanel image_panel, Image image ) {

	owner = image_panel;
	this.image = image;
	
	}

@Override
public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException {

	try {
		// A null image throws even for imageFlavor, though isDataFlavorSupported still returns
		// true.
		if ( flavor.equals(DataFlavor.imageFlavor) && image != null ) {
			return image;
        	}
        else throw new UnsupportedFlavorException(flavor);
		}
	catch ( UnsupportedFlavorException e ) { throw e; }
	catch ( Exception e ) { throw e; }
	
	}

@Override
public DataFlavor[] getTransferDataFlavors() {
    // A fresh array each call, so callers cannot alter the offered list.
    return new DataFlavor[] { DataFlavor.imageFlavor };
	
	}

@Override
public boolean isDataFlavorSupported( DataFlavor flavor ) {

	boolean result = false;
	
	DataFlavor[] flavors = getTransferDataFlavors();

	for ( int i = 0; i < flavors.length; i++ )
        if ( flavor.equals(flavors[i]) ) {
        	result = true;
        	break;
        	}

	return result;
	
	}


}
