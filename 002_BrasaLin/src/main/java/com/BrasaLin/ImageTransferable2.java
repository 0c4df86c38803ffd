/*
 * Transfer payload for a single image that offers only the standard image flavor.
 * isDataFlavorSupported compares the requested flavor against the one-element list from
 * getTransferDataFlavors, so it accepts exactly imageFlavor.
 */
package com.BrasaLin;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

class ImageTransferable2 implements Transferable {
	        
	        final ImageHost owner;
	        Image image;
	        
	        public ImageTransferable2(ImageHost owner, Image image)
	        {
	            this.owner = owner;
	            this.image = image;
	        }
	        @Override
	        public Object getTransferData(DataFlavor flavor)
	            throws UnsupportedFlavorException, IOException
	        {
	        	// A null image still advertises imageFlavor, but any request then throws
	        	// UnsupportedFlavorException, just as any other flavor does.
	        	if (flavor.equals(DataFlavor.imageFlavor) && image != null)
	        	{
	        		return image;
	        	}
	        	else
	        	{
	        		throw new UnsupportedFlavorException(flavor);
	        	}
	        }
	        @Override
	        public DataFlavor[] getTransferDataFlavors() {
	            DataFlavor[] flavors = new DataFlavor[1];
	            flavors[0] = DataFlavor.imageFlavor;
	            return flavors;
	        }
	        @Override
	        public boolean isDataFlavorSupported(DataFlavor flavor) {
	            DataFlavor[] flavors = getTransferDataFlavors();
	            boolean result = false;
	            for (int i = 0; i < flavors.length; i++) {
	                if (flavor.equals(flavors[i])) {
	                    result = true;
	                    break;
	                }
	            }
	            return result;
	        }
	    }
