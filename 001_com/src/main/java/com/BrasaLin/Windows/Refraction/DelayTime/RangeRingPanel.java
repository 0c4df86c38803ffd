/*
 * Draws one ensemble's predicted offset as a red ray from the panel centre, labelled with its
 * rounded length, over light grey range rings. paintComponent chooses from the gather type and
 * pick plane whether to call drawRay. drawRay sets the shared extent and scale fields that
 * drawRings reads, so rings appear only through drawRay. With autoPick on, setEnsemble also
 * chooses the pick plane.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Tools.FontCache;
import com.BrasaLin.Tools.MathTools;
import com.BrasaLin.Tools.StrokeStyles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class RangeRingPanel extends JPanel {

	protected Ensemble ensemble;
	
	protected PickPlaneEnum pickPlane;
	protected double extent = 1.0;
	protected double scale = 1.0;
	
	public boolean autoPick = false;

	protected Color backgroundColor = new Color(255, 255, 222);
	
	public RangeRingPanel() {
		pickPlane = PickPlaneEnum.Shot;
	}

	public void setPickPlane(PickPlaneEnum pickPlane) {
		this.pickPlane = pickPlane;
		repaint();
	}
	
	public void setEnsemble(Ensemble ensemble) {
		try {
			this.ensemble = ensemble;

			if(autoPick) {
				// If we are shot gather, then set pickplane to shot
				if(Tools_Ensemble.isShotEnsemble(this.ensemble)>=1) {
					pickPlane = PickPlaneEnum.Shot;
				}

				// If we are receiver gather, then set pickplane to receiver
				if(Tools_Ensemble.isReceiverEnsemble(this.ensemble)>=1) {
					pickPlane = PickPlaneEnum.Receiver;
				}
			}
			
			repaint();
		}
		catch(Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	protected void drawRings(Graphics2D g) {
		try {
			// Rings are spaced by niceIncrement of extent and drawn out to extent, so extent and
			// scale must already hold drawRay's values, since both start at 1.0.
			double increment = MathTools.niceIncrement(extent, 2);
			g.setColor(Color.LIGHT_GRAY);
			g.setStroke(StrokeStyles.thinStroke);
			for( double r=increment; r<=extent; r+=increment ) {
				double cxf = getSize().width/2;
				double cyf = getSize().height/2;
			
				int w = getSize().width;
				int h = getSize().height;
				int cx = w/2;
				int cy = h/2;
			
				// The radius is rounded to the nearest pixel, and the box is 2*ri+1 wide, which
				// keeps the oval centred on cx, cy.
				int ri = (int) (0.5+scale*r);
				
				g.drawOval(cx-ri, cy-ri, 2*ri+1, 2*ri+1);
			}
		}
		catch(Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	protected void drawRay(Graphics2D g) {
		try {
			Ensemble.PredictedCoordinates coords = ensemble.predictedCoordinates();

			extent = Math.max(Math.abs(coords.b), Math.abs(coords.d));
			extent = Math.max(extent, 20.0);
			
			extent *= 1.1;
			
			int w = getSize().width;
			int h = getSize().height;
			double cxf = w/2;
			double cyf = h/2;

			// For b=100 and d=-50, extent is 110 after the floor of 20 and the 10% margin. On a
			// 400x300 panel the smaller height gives scale 300/220, about 1.36, so the ray ends
			// near (336, 218).
			scale = 1.0;
			if( h<w ) {
				scale = ((double)h)/(2*extent);
			}
			else {
				scale = ((double)w)/(2*extent);
			}
							
			// First Draw grid
			drawRings(g);
			
			// Draw ray from the center to the predicted position
			g.setColor(Color.red);
			g.setStroke(StrokeStyles.mediumStroke);
			int x1 = w/2;
			int y1 = h/2;
			int x2 = (int) (scale*coords.b+cxf);
			// Y is negated so that a positive d points up on screen.
			int y2 = (int) (-scale*coords.d+cyf);
			g.drawLine(x1, y1, x2, y2);

			g.setFont(FontCache.smallFont);
			int ascent = g.getFontMetrics().getHeight();
			g.setColor(Color.black);
			g.setStroke(StrokeStyles.thinStroke);
			
			// The tiny added term keeps the square root's argument above zero. The label shows the
			// distance rounded to the nearest integer.
			double dist = Math.sqrt(0.000001+coords.b*coords.b+coords.d*coords.d);
			String distText = Integer.toString((int)(0.5+dist));
			int textWidth = g.getFontMetrics().stringWidth(distText);

			// The label sits on the side of the centre away from the ray's end. It goes above when
			// the ray points down, and one font height below otherwise.
			if( y2>h/2 ) {
				g.drawString(distText, w/2-textWidth/2, h/2-3);
			}
			else {
				g.drawString(distText, w/2-textWidth/2, h/2+ascent+3);
			}
		}
		catch(Exception error) {
			ExceptionMonitor.add(error);
		}
	}
	
	public void paintComponent(Graphics graphics) {
		try {
			Dimension dim = getSize();
	
			Graphics2D g = (Graphics2D) graphics;
			g.setColor(backgroundColor);
			g.fillRect(0, 0, dim.width, dim.height);
			
			if( ensemble == null ) {
				return;
			}
			
			if( ensemble.traceCount()<1 ) {
				return;
			}
			
			// If we are a receiver gather, draw the ray in the receiver pick plane
			if(Tools_Ensemble.isReceiverEnsemble(ensemble)>=1) {
				if(pickPlane == PickPlaneEnum.Receiver) {
					drawRay(g);
				}
			}
			
			// If we are a shot gather, draw the ray in the shot pick plane
			if(Tools_Ensemble.isShotEnsemble(ensemble)<1) {
				return;
			}
			
			if(pickPlane == PickPlaneEnum.Shot) {
				drawRay(g);
			}
		}
		catch(Exception error) {
			ExceptionMonitor.add(error);
		}
	}
}
