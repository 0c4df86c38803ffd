/*
 * Draws a plan view of an ensemble's trace geometry in a Swing panel and lets the user select
 * traces or clear picks on it. paintComponent fills the background. It then draws the shot or
 * receiver plane, but only when both the ensemble type and the current pick plane match, and
 * overlays a labelled grid. The plane drawing recomputes the shared scale and unitScale fields and
 * stores each trace's pixel position in its geometry-error data. selectTraceAt and removePickAt
 * search those stored pixels, so they can only find traces placed by an earlier paint. A click
 * broadcasts the nearest trace's header values, and Escape clears the pick of the trace nearest
 * the last pointer position.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.FontCache;
import com.BrasaLin.Tools.MathTools;
import com.BrasaLin.Tools.StrokeStyles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class RefractionPickPanel extends JPanel implements MouseListener,MouseMotionListener,KeyListener{

	/**
	 * Seven names filled once by the static initializer. Index 0 names a pick-table column,
	 * indices 1, 2 and 6 name the header entries sent on selection, 3 and 4 the pick entry, and 1
	 * and 5 the row-number entry.
	 */
	private static final String[] headerKeys;
	
	//decodes the header keys from the packed segments
	static{
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\b';
		int position = -1;
		outer: while(true){
			int key = 17;
			position++;
			String segment = (position + segmentLength <= packed.length() ? packed.substring(position, position + segmentLength) : "");
			int stage = -1;
			while(true){
				char[] chars = segment.toCharArray();
				for(int j=0;j<chars.length;j++){
					int mask;
					switch(j % 7){
						case 0: mask = 13; break;
						case 1: mask = 57; break;
						case 2: mask = 107; break;
						case 3: mask = 2; break;
						case 4: mask = 109; break;
						case 5: mask = 37; break;
						default: mask = 29; break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				if(stage == 0){
					decoded[count++] = value;
					if((position += segmentLength) < packedLength){
						segmentLength = packed.charAt(position);
					}else{
						headerKeys = decoded;
						break outer;
					}
				}else{
					decoded[count++] = value;
					if((position += segmentLength) < packedLength){
						segmentLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					segmentLength = '\n';
					position = -1;
				}
				key = 59;
				position++;
				segment = (position + segmentLength <= packed.length() ? packed.substring(position, position + segmentLength) : "");
				stage = 0;
			}
		}
	}
	
	protected Ensemble ensemble;
	protected PickPlaneEnum pickPlane;
	protected double scale = 1;	//The maximum magnitude X or Y (in local coordinates) to be displayed in panel
	protected double unitScale = 1;	//Pixels per local unit
	/**
	 * When true, setEnsemble picks the plane from the ensemble type.
	 */
	public boolean autoPickPlane = false;
	/**
	 * Listeners are notified with this panel as the source after every selection and every pick
	 * removal.
	 */
	protected GenericObjectListener selectionBroadcaster = new GenericObjectListener();
	public GenericObjectListener getSelectionBroadcaster(){ return selectionBroadcaster; };

	/**
	 * Last pointer position recorded by mouseMoved; Escape acts at this point because key events
	 * carry no pointer coordinates.
	 */
	protected int lastMouseX;
	protected int lastMouseY;
	
	public RefractionPickPanel(){
		
		pickPlane = PickPlaneEnum.Shot;
		
		try{
			
			addMouseListener(this);
			// Key events only arrive while the panel has focus, which mouseEntered requests.
			addKeyListener(this);
			addMouseMotionListener(this);
			
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	public void setPickPlane(PickPlaneEnum _pickPlane){ pickPlane = _pickPlane; repaint(); }
	
	public void setEnsemble(Ensemble _ensemble){
		try{
			
			ensemble = _ensemble;
			
			if(autoPickPlane){
				if(Tools_Ensemble.isShotEnsemble(ensemble) >= 1) pickPlane = PickPlaneEnum.Shot;
				// Checked second, so an ensemble that passes both tests ends up on the receiver
				// plane.
				if(Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1) pickPlane = PickPlaneEnum.Receiver;
			}
			
			repaint();
			
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	public void paintComponent(Graphics g1){
		try{
			Dimension panelSize = this.getSize();
			Graphics2D g = (Graphics2D) g1;
			
			//background
			g.setColor(Color.white);
			g.fillRect(0, 0, panelSize.width, panelSize.height);
			
			// Without an ensemble or with no traces, only the white background is shown.
			if(ensemble == null) return;
			if(ensemble.traceCount() < 1) return;
						
			//grid
			if(Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1 && pickPlane == PickPlaneEnum.Receiver){
				drawReceiverPlane(g);
			}
			if( Tools_Ensemble.isShotEnsemble(ensemble) >= 1 && pickPlane == PickPlaneEnum.Shot){
				drawShotPlane(g);
			}
			// Drawn after the traces so it lies over them, using the scale just computed by the
			// plane method, or the previous scale if no plane was drawn.
			drawGrid(g);
			
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	protected void drawGrid(Graphics2D g){
		try{
			
			double maximumGridLines = 2.0 * MathTools.niceNumber(scale,2); //Maximum spacing between grid lines in any one direction
			
			g.setFont(FontCache.smallFont);
			@SuppressWarnings("unused")
			int fontHeight = g.getFontMetrics().getHeight();
			int panelWidth = this.getSize().width;
			int panelHeight = this.getSize().height;
			
			//vertical lines and tick labels
			g.setColor(Color.lightGray);
			g.setStroke(StrokeStyles.thinStroke);
			double spacing = maximumGridLines; //local units between grid lines
			int xg1 = -9999;	//Right hand pixel coordinate where label will end
			double x = 0;
			// Steps x down from zero by the spacing until its magnitude reaches scale, so the
			// first line lies at or beyond the left end of the range; for example, spacing 20 and
			// scale 22 stop at -40, then lines fall at -40, -20, 0 and 20.
			for(;Math.abs(x) < scale; x -= spacing);
			
			int x1 = (int) (unitScale * x + panelWidth / 2);	//Pixel coordinate of first grid line
			
			for(; x < scale; x += spacing){
				// Local x grows to the right from the panel centre.
				x1 = (int) (unitScale * x + panelWidth / 2);	//Pixel coordinate of grid line
				g.drawLine(x1, 0, x1, panelHeight);
				String s1 = Integer.toString((int) Math.round(x));
				int fontWidth = g.getFontMetrics().stringWidth(s1);
				int x2 = x1 - fontWidth/2; //Left hand pixel coordinate where label will be drawn
				// A label is drawn only if it starts past the end of the last drawn label plus a
				// 7-pixel gap, so crowded labels are dropped; the -9999 start lets the first label
				// always draw.
				if(x2 > xg1){
					g.drawString(s1, x2, panelHeight - 10);
					xg1 = x2 + fontWidth + 7;
				}
			}
			
			//horizontal lines
			double y = 0;
			// Same downward search as for x, so horizontal lines share the vertical lines' spacing
			// and start.
			for(;Math.abs(y)<scale;y-=spacing);
			int y1 = (int) (-unitScale * y + panelHeight/2);
			for(;y<scale;y+=spacing){
				// The negated scale makes positive local y point up on screen.
				y1 = (int) (-unitScale*y + panelHeight/2);
				g.drawLine(0, y1, panelWidth, y1);
				String s2 = Integer.toString((int) Math.round(y));
				int fontWidth = g.getFontMetrics().stringWidth(s2);
				// Labels are right-aligned 2 pixels from the right edge, with the baseline 4
				// pixels below the line.
				g.drawString(s2, panelWidth - fontWidth - 2, y1+4);
			}
			
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	protected void drawShotPlane(Graphics2D g){
		try{
			
			//update the scale
			Ensemble.PredictedCoordinates ellipse = ensemble.predictedCoordinates();
			// scale becomes the largest absolute coordinate among the predicted b and d and every
			// trace's q and r, with a floor of 20 and a 10% margin; a maximum of 50 gives 55, and
			// a maximum of 8 gives 22.
			scale = Math.max(Math.abs(ellipse.b), Math.abs(ellipse.d));
			for(int t=0;t<ensemble.traceCount();t++){
				EnsembleTrace.GeometryError geometryError = ensemble.trace(t).geometryErrorData();
				scale = Math.max(scale, Math.abs(geometryError.q));
				scale = Math.max(scale, Math.abs(geometryError.r));
			}
			scale = Math.max(scale,20);
			scale *= 1.1;
			
			//pixel-local unit scale factor
			int panelWidth = this.getSize().width;
			int panelHeight = this.getSize().height;
			unitScale = 1;
			int x0 = panelWidth/2;
			int y0 = panelHeight/2;
			// Fits twice the scale across the shorter side so the whole range shows; a 400 by 300
			// panel with scale 55 gives 300/110, about 2.73 pixels per unit.
			if(panelHeight < panelWidth) unitScale = panelHeight/(2D*scale);
			else unitScale = panelWidth/(2D*scale);
			
			//traces
			g.setColor(Color.black);
			g.setStroke(StrokeStyles.mediumStroke);
			int ellipseDiameter = 5;
			int o = ellipseDiameter / 2;
			for(int t=0;t<ensemble.traceCount();t++){
				EnsembleTrace.GeometryError geometryError = ensemble.trace(t).geometryErrorData();
				// The sentinel is far outside the panel, so an undrawn trace is never within the
				// 500-pixel selection distance of a click inside it.
				geometryError.pixelX = -9999;
				geometryError.pixelY = -9999;
				// Traces with i below 1 are neither drawn nor selectable.
				if(geometryError.i < 1) continue;
				int x1 = (int) (unitScale * geometryError.q + x0); //pixel x coordinate of trace
				int y1 = (int) (-unitScale * geometryError.r + y0); //pixel y coordinate of trace
				geometryError.pixelX = x1;
				geometryError.pixelY = y1;
				// Each trace is shown as a line from the panel centre, which is local (0,0).
				g.drawLine(x0,y0,x1,y1);
			}
			
			//predicted coordinates
			g.setColor(Color.red);
			g.setStroke(StrokeStyles.thickStroke);
			// Predicted coordinates b and d are drawn as a thick red line from the centre, on top
			// of the trace lines.
			int x1 = (int) (unitScale * ellipse.b + x0);
			int y1 = (int) (-unitScale * ellipse.d + y0);
			g.drawLine(x0,y0,x1,y1);		
			
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	protected void drawReceiverPlane(Graphics2D g){
		try{
			
			//update the scale
			Ensemble.PredictedCoordinates ellipse = ensemble.predictedCoordinates();
			// Same scaling as the shot plane, but the traces contribute s and t; the predicted b
			// and d are used in both planes.
			scale = Math.max(Math.abs(ellipse.b), Math.abs(ellipse.d));
			for(int t=0;t<ensemble.traceCount();t++){
				EnsembleTrace.GeometryError geometryError = ensemble.trace(t).geometryErrorData();
				scale = Math.max(scale, Math.abs(geometryError.s));
				scale = Math.max(scale, Math.abs(geometryError.t));
			}
			scale = Math.max(scale,20);
			scale *= 1.1;
			
			//pixel-local unit scale factor
			int panelWidth = this.getSize().width;
			int panelHeight = this.getSize().height;
			unitScale = 1;
			int x0 = panelWidth/2;
			int y0 = panelHeight/2;
			if(panelHeight < panelWidth) unitScale = panelHeight/(2D*scale);
			else unitScale = panelWidth/(2D*scale);
			
			//traces
			g.setColor(Color.black);
			g.setStroke(StrokeStyles.mediumStroke);
			for(int t=0;t<ensemble.traceCount();t++){
				EnsembleTrace.GeometryError geometryError = ensemble.trace(t).geometryErrorData();
				geometryError.pixelX = -9999;
				geometryError.pixelY = -9999;
				// As in the shot plane, a trace with i below 1 keeps the sentinel pixels and
				// cannot be selected.
				if(geometryError.i < 1) continue;
				int x1 = (int) (unitScale * geometryError.s + x0); //pixel x coordinate of trace
				int y1 = (int) (-unitScale * geometryError.t + y0); //pixel y coordinate of trace
				geometryError.pixelX = x1;
				geometryError.pixelY = y1;
				g.drawLine(x0,y0,x1,y1);
			}
			
			//predicted coordinates
			g.setColor(Color.red);
			g.setStroke(StrokeStyles.thickStroke);
			int x1 = (int) (unitScale * ellipse.b + x0);
			int y1 = (int) (-unitScale * ellipse.d + y0);
			g.drawLine(x0,y0,x1,y1);		
			
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	protected void selectTraceAt(int x,int y){
		try{
			
			if(ensemble == null) return;
			
			//find the nearest trace
			int minimumDistance = 500;
			int nearestTrace = -1;
			for(int t=0;t<ensemble.traceCount();t++){
				EnsembleTrace.GeometryError geometryError = ensemble.trace(t).geometryErrorData();
				int testDistance = Math.abs(x - geometryError.pixelX) + Math.abs(y - geometryError.pixelY);
				if(testDistance < minimumDistance){
					minimumDistance = testDistance;
					nearestTrace = t;
				}
			}
			// No trace within range means nothing is broadcast.
			if(nearestTrace < 0) return;
					
			//broadcast the new trace selection
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int firstEntry =	dictionary.getEntryIndex(headerKeys[1],headerKeys[2]);
			int secondEntry =	ensemble.dictionary().getEntryIndex(headerKeys[1],headerKeys[6]);
			int firstValue = ensemble.trace(nearestTrace).header().getInt(firstEntry);
			int secondValue = ensemble.trace(nearestTrace).header().getInt(secondEntry);
			// Sends the nearest trace's two header values to other views.
			Messenger.broadcastTraceSelected(null, firstValue, secondValue, -9999, -9999);
				
			//broadcast pick plane movement
			selectionBroadcaster.broadcast(this, null);
			
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	protected void removePickAt(int x,int y){
		try{
			
			if(ensemble == null) return;
			
			//find the nearest trace
			int minimumDistance = 500;
			int nearestTrace = -1;
			for(int t=0;t<ensemble.traceCount();t++){
				EnsembleTrace.GeometryError geometryError = ensemble.trace(t).geometryErrorData();
				int testDistance = Math.abs(x - geometryError.pixelX) + Math.abs(y - geometryError.pixelY);
				if(testDistance < minimumDistance){
					minimumDistance = testDistance;
					nearestTrace = t;
				}
			}
			if(nearestTrace < 0) return;
			
			//remove the pick from the trace header
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int xi = dictionary.getEntryIndex(headerKeys[3],headerKeys[4]);
			// The pick is cleared by writing -9999 into the trace header.
			ensemble.trace(nearestTrace).header().putFloat(xi,-9999F);
			
			//remove the pick from the pick table
			int rowNo = ensemble.dictionary().getEntryIndex(headerKeys[1],headerKeys[5]);
			// This header entry holds the row id that keys the trace's row in the pick table.
			long pickID = ensemble.trace(nearestTrace).header().getLong(rowNo);
			RefractionModel model = RefractionModel.getInstance();
			int colNo = model.getTraceData().traceTable().column_indexOfColumn(headerKeys[0]);
			// The same -9999 goes into the table, so the header and the table agree before the
			// section is saved.
			model.getTraceData().traceTable().putFloat(pickID,colNo,-9999F);
			model.getTraceData().traceTable().saveCurrentSection();
			
			//broadcast pick plane movement
			selectionBroadcaster.broadcast(this, null);
			
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	public void mouseClicked(MouseEvent arg0) {
		// A click selects the nearest plotted trace.
		try{ selectTraceAt(arg0.getX(),arg0.getY()); }catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	public void mouseEntered(MouseEvent arg0) { 
		// Taking focus on entry lets Escape reach keyPressed without a prior click.
		try{ requestFocus(); }catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	public void mouseExited(MouseEvent arg0) {  }
	public void mousePressed(MouseEvent arg0) {  }
	public void mouseReleased(MouseEvent arg0) {  }

	public void keyPressed(KeyEvent arg0) { 
		// Escape removes the pick nearest the pointer, using the last position seen by mouseMoved.
		try{ if(arg0.getKeyCode() == KeyEvent.VK_ESCAPE) removePickAt(lastMouseX,lastMouseY); }
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	public void keyReleased(KeyEvent arg0) {  }
	public void keyTyped(KeyEvent arg0) {  }

	public void mouseDragged(MouseEvent arg0) {  }
	public void mouseMoved(MouseEvent arg0) {
		try{ 
			// Only plain moves update the position; drags leave it unchanged.
			this.lastMouseX = arg0.getX();
			this.lastMouseY = arg0.getY();
		}catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
}
