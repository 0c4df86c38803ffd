/*
 * Carries one Image through AWT data transfer and offers only DataFlavor.imageFlavor.
 * isDataFlavorSupported compares the requested flavor with the list that getTransferDataFlavors
 * builds. getTransferData returns the image only for that flavor, and only while the image is
 * non-null.
 */
package com.BrasaLin;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

class ImageTransferable3 implements Transferable
{
    Image image;
    final SectionWindow owner;

    public ImageTransferable3( SectionWindow sectionWindow, Image image )
    {
        owner = sectionWindow;
        this.image = image;
    }

    @Override
    public Object getTransferData( DataFlavor flavor )
        throws UnsupportedFlavorException, IOException
    {
        // A request for imageFlavor while image is null falls through to the exception, just like
        // an unsupported flavor.
        if ( flavor.equals( DataFlavor.imageFlavor ) ) {
            if ( image != null )
                return image;
        }
        throw new UnsupportedFlavorException( flavor );
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        // A new one-element array is built on each call, so a caller changing it does not affect
        // later calls.
        DataFlavor[] ret = new DataFlavor[1];
        ret[0] = DataFlavor.imageFlavor;
        return ret;
    }

    @Override
    public boolean isDataFlavorSupported( DataFlavor flavor )
    {
    boolean ret;

    DataFlavor[] transflav = getTransferDataFlavors();
    for ( int i=0; i < transflav.length; i++ ) {
        ret = flavor.equals( transflav[i] );
        if ( ret ) return true;
    }
    return false;
    }
}
