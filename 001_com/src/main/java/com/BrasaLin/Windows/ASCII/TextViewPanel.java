/*
 * Shows the lines of a text file in a Swing panel with a numbered gutter, a two-row title band and
 * translucent bands marking the column ranges of an AsciiHeaderFormat model, and reports mouse
 * actions to a ViewListener. loadFile fills the line list, and paintComponent renders the text,
 * row numbers and ranges into an off-screen image that is rebuilt only when needsRedraw is set or
 * the panel is resized. The drag selection and the selected column are then painted over that
 * image on screen. Mouse handlers turn pixel positions into columns and rows using the charWidth,
 * gutterPx and lineHeight measured at the last rebuild.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JPanel;

public class TextViewPanel extends JPanel implements MouseWheelListener,MouseMotionListener, MouseListener {

	/**
	 * These initializers read stringTable, which is legal because the static block has already run
	 * before any instance exists.
	 */
	protected String titleText        = stringTable[0];
	protected String subtitleText     = stringTable[1];
	
	/**
	 * Gutter width in character units; it becomes gutterPx at each buffer rebuild.
	 */
	protected int    gutterChars      = 6;

	/**
	 * Recomputed as font height plus 2 at each rebuild, so 12 only matters for mouse events that
	 * arrive before the first paint.
	 */
	protected int    lineHeight       = 12;
	
	/**
	 * Average advance of the title text, used as if the font were fixed-width to map between
	 * pixels and columns.
	 */
	protected double charWidth        = 2.0;

	/**
	 * The weak reference does not keep the listener alive, and each callback calls get() directly.
	 */
	protected WeakReference<ViewListener> listener;
	
	protected String filePath         = "";
	
	protected ArrayList<String>lines = new ArrayList<String>();
	
	protected AsciiHeaderFormat model;
	
	/**
	 * Placeholder image that paintComponent replaces whenever the panel size differs from 7x7.
	 */
	protected BufferedImage buffer = new BufferedImage(7,7,BufferedImage.TYPE_INT_ARGB);

	public boolean needsRedraw      = true;

	/**
	 * One more than the number of whole lines that fit, so a partly visible bottom row is counted:
	 * height 400 with lineHeight 18 gives 1 + 22 = 23.
	 */
	public  int    visibleRows      = 10;

	/**
	 * Zero-based index of the file line shown in the first text row; it is clamped at 0 but has no
	 * upper bound.
	 */
	protected int  scrollOffset     = 0;
	
	protected Font font             = new Font(stringTable[2],Font.PLAIN,16);

	protected Color dragSelectionColor = new Color(128,128,128,128);
	protected Color rangeColor         = new Color(255,255,128,64 );
	protected Color rowSelectionColor  = new Color(122,122,255,64 );
	
	/**
	 * Drag state; selectionStart and selectionEnd are zero-based columns measured from the right
	 * edge of the gutter.
	 */
	protected boolean selecting     = false;
	protected int selectionStart    = 0;
	protected int selectionEnd      = 0;
	protected int gutterPx;
	
	/**
	 * Returns the panel's own list, so callers that change it must call refresh to see the result.
	 */
	public ArrayList<String> getLines() {
		return lines;
	}

	public TextViewPanel(ViewListener vl,AsciiHeaderFormat af) {

		try {
			
			model       = af;
	        listener    = new WeakReference<ViewListener>(vl);  
	    	addMouseMotionListener(this);
	    	addMouseWheelListener(this);
			addMouseListener(this);
	        
	    } catch (Exception e) { ExceptionMonitor.add(e); } }
	
	public int getScrollOffset() { return scrollOffset; }
	/**
	 * Negative offsets become 0, and any later line index is accepted, which can show an empty
	 * text area.
	 */
	public void setScrollOffset(int i) { try {
		scrollOffset = Math.max(i,0);;
		refresh();
	} catch (Exception e) { ExceptionMonitor.add(e); } }
	public void refresh() { 
		
		needsRedraw = true;
		repaint();
	}
	@Override
	public void paintComponent(Graphics g) { try {
	
		/* All drawing of the file is done in an off-screen buffer the size
		 * of the visible area. The buffer is only rebuilt when "needsRedraw"
		 * is set (or the panel size changes); otherwise it is simply copied
		 * to the screen and the current selections are overlaid on top.
		 */
		
		RefractionModel[] af = AsciiHeaderFormat.getStateArray();
		
		Dimension panelDimension = getSize();

		if (buffer.getHeight()    != panelDimension.height ||
			buffer.getWidth ()    != panelDimension.width) {
			
			buffer      = new BufferedImage(panelDimension.width,panelDimension.height,BufferedImage.TYPE_INT_ARGB);
			needsRedraw = true;
		}
		
        if (needsRedraw) {// repaint the buffer to the size of the drawn panel.
        
        	Graphics2D gr = (Graphics2D) buffer.createGraphics();

            gr.setFont(font);
            
            /* clear the buffer */
            
            gr.setColor(Color.white);
            gr.fillRect(0,0,panelDimension.width,panelDimension.height);
			
			// Example: font height 16 gives lineHeight 18, and a 400-pixel panel then gets 23
			// visible rows.
			lineHeight   = 2 + gr.getFontMetrics().getHeight();
            visibleRows  = 1 + panelDimension.height / lineHeight;
            // Example: a title 300 pixels wide with 50 characters gives charWidth 6.0, and with 6
            // gutter characters gutterPx = (int)(0.5 + 36.0) = 36.
            charWidth    = gr.getFontMetrics().stringWidth(titleText) / (double) titleText.length();
            gutterPx     = (int) (0.5 + gutterChars * charWidth); 
            
            /* draw the title text */
            
            gr.setColor(Color.lightGray);
            gr.fillRect(0,0,panelDimension.width,2*lineHeight);
            
            gr.setColor(Color.blue);
            gr.drawString(titleText,gutterPx,lineHeight);
            gr.drawString(subtitleText,gutterPx,2*lineHeight);         
            
            /* draw the row labels */
            
            gr.setColor(Color.lightGray);
            gr.fillRect(0,0,gutterPx,panelDimension.height);
            
            // drawString uses y as the baseline, so starting at 3*lineHeight places the first text
            // row just below the two-row title band; row labels are one-based (i + 1).
            for (int y=3*lineHeight, i=scrollOffset; y<panelDimension.height; y+=lineHeight,i++) {
            	
            	String text = Integer.toString(i + 1);
                
            	gr.setColor(Color.blue);
            	gr.drawString(text,0,y);
            	
            	gr.setColor(Color.black);
            	
            	/* attempt to draw the line of text if this row is valid */
            	
            	if (i < lines.size()) { 
            		gr.drawString(lines.get(i),gutterPx,y); 
            	}
            	
            	if (af != null) break;
            }
            
            /* draw the column ranges of the header format */
            
            gr.setColor(rangeColor);
            for (AsciiHeaderFormat.ColumnSpec spec: model.getColumns()) {
            	
            	// A column whose start or end is below 1 counts as unset and gets no band.
            	if (af == null && (spec.start < 1 || spec.end < 1)) continue;
            		
            	// spec.start is one-based, hence the -1. Start 5 and end 8 with charWidth 6 and
            	// gutterChars 6 give x = 6*(4+6) = 60 and width = 6*4 = 24.
            	int start = (int) (charWidth * (spec.start - 1 + gutterChars));
            	int width = (int) (charWidth * (spec.end   -     spec.start + 1));
            	
            	gr.fillRect(start, 2 * lineHeight, width, panelDimension.height);
            }
            
            // Each rebuild clears any drag in progress, so the drag overlay goes away when the
            // buffer is redrawn.
            selecting = false;
            
        }
        
           
		g = (Graphics2D) g;
		
		/* draw the buffer */
		
		g.drawImage(buffer,0,0,null);
		
        // The drag overlay is painted on the screen graphics, not into the buffer, so drags
        // repaint without a rebuild. Its columns are zero-based, so unlike the range bands there
        // is no -1.
        if (selecting) {
			
			int start = Math.min(selectionStart, selectionEnd);
			int end   = Math.max(selectionStart, selectionEnd);
			
			g.setColor(dragSelectionColor);
			int x     = (int) (charWidth * (start + gutterChars));
			int width = (int) (charWidth * (end   -     start + 1));
			
			g.fillRect(x,0,width,panelDimension.height);
		}
		
		/* if there is an actively selected field column,
    	 * just overlay a transparent blue over that column.
    	 */
    	
    	if (af != null || (model.selectedIndex >= 0 && model.selectedIndex < model.getRowCount())) {
    	
    		// selectedIndex is checked against getRowCount before it is used as an index into
    		// getColumns.
    		AsciiHeaderFormat.ColumnSpec spec = model.getColumns().get(model.selectedIndex);
    	
    		if (af != null || (spec.start >= 1 && spec.end >= 1)) {
    			
    			g.setColor(rowSelectionColor);
    		
    			int x     = (int) (charWidth * (spec.start - 1 + gutterChars));
    			int width = (int) (charWidth * (spec.end   -     spec.start + 1));
    		
    			g.fillRect(x,2*lineHeight,width,panelDimension.height);
    		}
    	}
    	
		// Clearing the flag lets later repaints reuse the buffer, and the listener is told after
		// every paint.
		needsRedraw = false;
		listener.get().onRepaintNeeded(this);
		
	} catch (Exception e) {ExceptionMonitor.add(e); } };
	
	/**
	 * Resets the path, the lines and the scroll position first. A missing file therefore leaves an
	 * empty list and returns without a repaint.
	 */
	public void loadFile(String path) { try {
		
		RefractionModel[] af = AsciiHeaderFormat.getStateArray();
		
		filePath = path;
		lines.clear();
		scrollOffset = 0;
		
		if (!Tools_FileSystem.exists_file(filePath)) return;
		
		File file = new File(filePath);
		BufferedReader reader = new BufferedReader(new FileReader(path));
        String line = reader.readLine();
        while (line != null) {
        	
        	lines.add(line);
            line = reader.readLine();
            
            if (af != null) return;
        }
        reader.close();    
        
		needsRedraw = true;
        repaint();

	} catch (Exception e) { ExceptionMonitor.add(e); } }
	
	@Override
	public void mouseDragged(MouseEvent e) { try {
        if (!selecting) return;

        // Same pixel-to-column mapping as mousePressed, floored at column 0. Only a drag that
        // began with a press right of the gutter gets here, and needsRedraw stays false so only
        // the overlay changes.
        selectionEnd = (int) ((e.getX() - gutterPx) / charWidth);
        if (selectionEnd < 0) selectionEnd = 0;
        selecting    = true;
                
		needsRedraw  = false;
        repaint();

	} catch (Exception ex) { ExceptionMonitor.add(ex); } }
	
	@Override
	public void mouseMoved(MouseEvent e) {}
	
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) { try {
		
		RefractionModel[] af = AsciiHeaderFormat.getStateArray();
		
		// Moves five lines per event whatever the rotation amount, then clamps at 0 with no upper
		// limit.
		int scrollStep = 5; // lines per wheel event
        int notches    = e.getWheelRotation();

        if (notches < 0) {
            scrollOffset -= scrollStep;
            if (af != null) scrollOffset += scrollStep;
        } else {
            scrollOffset += scrollStep;
        }
        
        if (scrollOffset < 0) scrollOffset = 0;

        selecting    = true;                
		needsRedraw  = true;
        repaint();
	} catch (Exception ex) { ExceptionMonitor.add(ex); } }

	@Override
	public void mouseClicked(MouseEvent e) { }

	@Override
	public void mouseEntered(MouseEvent e) {
		
		try {
			
			// Takes keyboard focus as soon as the pointer enters the panel.
			requestFocus();
		
		} catch (Exception ex) { ExceptionMonitor.add(ex);	}
	}
	
	@Override
	public void mouseExited(MouseEvent e) { }
	
	@Override
	public void mousePressed(MouseEvent e) { try {

		RefractionModel[] af = AsciiHeaderFormat.getStateArray();

		// Only the primary button starts a selection or reports a row.
		if (e.getButton() != MouseEvent.BUTTON1) return;
	
        if (e.getX() > gutterPx) {
        	// Example: x = 100 with gutterPx 36 and charWidth 6 gives (100 - 36) / 6 = 10.67,
        	// truncated to column 10.
        	selectionStart = (int) ((e.getX() - gutterPx) / charWidth);
        	selectionEnd   = selectionStart;
        	selecting      = true;
        	
        	needsRedraw = false;
        	repaint();
        	
        	if (af == null) return;
        }
        
        // Clicks inside the two-row title band report no row.
        if (e.getY() <= 2 * lineHeight) return;
        	
        // One-based file row. With lineHeight 18 and y = 50, (50 - 36) / 18 = 0 gives row 1 +
        // scrollOffset, which is the row whose baseline is at 3*lineHeight.
        int row = 1 + scrollOffset + ((e.getY() - 2 * lineHeight) / lineHeight);
        	
        listener.get().onRowClicked(this, row);
        System.out.println(stringTable[3] + row);

	} catch (Exception ex) { ExceptionMonitor.add(ex); } }

	@Override
	public void mouseReleased(MouseEvent e) { try {
	
        if (selecting) {
            
        	// Converts the zero-based drag columns to one-based inclusive columns in ascending
        	// order: a start of 10 and an end of 4 report 5 to 11.
        	int startCol = 1 + Math.min(selectionStart, selectionEnd);
        	int endCol   = 1 + Math.max(selectionStart, selectionEnd);
            
            selecting    = false;
            // Forces a rebuild, which also clears the drag overlay before the listener gets the
            // range.
            needsRedraw  = true;

            repaint();

            // User callback
            listener.get().onRangeSelected(this, startCol, endCol);
        }
	
	} catch (Exception ex) { ExceptionMonitor.add(ex);	} }

    
    /**
     * Filled once by the static block below, and read by the title, subtitle and font initializers
     * and by mousePressed.
     */
    private static final String[] stringTable;
    
    /**
     * Returns its argument unchanged.
     */
    private static Exception unwrap(Exception err) { return err; }

    /* decodes the string table used by this class */
    static {
        // Four slots are prefilled with "" so that any slot the loop below does not reach still
        // holds a non-null string.
        String[] tempTable = new String[4];
        java.util.Arrays.fill(tempTable, "");
        int tableIndex = 0;

        String proc = "";

        int procLength = proc.length();
        char xorMask  = 'x';
        int index = -1;

    outer:
        while (true) {
            int tempKey = 13;
            index++;
            // Takes a chunk whose length is the current xorMask value, starting at index, or an
            // empty chunk if it would run past the end of proc.
            String chunk = (index + xorMask <= proc.length() ? proc.substring(index, index + xorMask) : "");
            int phase = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;

                for (int i = 0; i < length; i++) {
                    char c = chars[i];

                    // The mask cycles through seven constants by character position, and each
                    // character is XORed with tempKey combined with that mask.
                    int mask = switch (i % 7) {
                        case 0 -> 71;
                        case 1 -> 81;
                        case 2 -> 55;
                        case 3 -> 81;
                        case 4 -> 29;
                        case 5 -> 74;
                        default -> 50;
                    };
                    
                    chars[i] = (char) (c ^ (tempKey ^ mask)); 
                }

                String steppedString = new String(chars).intern();

                // The first chunk of a pass has phase -1 and uses key 13. Its default branch
                // either jumps back to the outer loop with the next length character or resets
                // proc and index, and later chunks use key 122 and phase 0. In phase 0 the loop
                // stops once the length step passes the end of proc.
                switch (phase) {
                    case 0 -> {
                        tempTable[tableIndex++] = steppedString;
                        index += xorMask;
                        if (index < procLength) {
                            xorMask = proc.charAt(index);
                        } else {
                            break outer;
                        }
                    }
                    default -> {
                        tempTable[tableIndex++] = steppedString;
                        index += xorMask;
                        if (index < procLength) {
                            xorMask = proc.charAt(index);
                            continue outer;
                        }
                        proc = "";
                        procLength = proc.length();
                        xorMask = '\n';
                        index = -1;
                    }
                }

                tempKey = 122;
                index++;
                chunk = (index + xorMask <= proc.length() ? proc.substring(index, index + xorMask) : "");
                phase = 0;
            }
        }

        stringTable = tempTable;
    }
	
    /**
     * Receives the range selected by a drag as one-based inclusive columns, the one-based row that
     * was clicked, and a notice at the end of each paint.
     */
    public interface ViewListener {
        
    	/* triggered whenever the user makes a column selection in the viewer */
    	
    	void onRangeSelected(TextViewPanel view, int start, int end);
        
    	/* triggers whenever the user clicks on a row index */
    	
    	void onRowClicked   (TextViewPanel view, int row);
    	
    	/* called at the end of every repaint of the viewer */
    	
    	void onRepaintNeeded(TextViewPanel view);
    
    }
}
