/*
 * Swing panel that paints a filled circle with a pie slice over it, using public fields that
 * callers set before a repaint. paintComponent fills the background and centres the circle, with
 * its radius taken from the shorter half-side less a 5-pixel margin. It then draws a slice centred
 * on startAngle that spans arcExtent degrees. A second slice, half a turn away, is added when
 * mirrored is set and Config3.mode is 0. Painting errors go to ExceptionMonitor instead of leaving
 * paintComponent.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

import javax.swing.JPanel;

public class PieChartPanel extends JPanel
{
    protected PieChartPanel(PieChartHost owner)
    {
        this.startAngle = 0.0;
        this.arcExtent = 45.0;
        this.backgroundColor = Color.LIGHT_GRAY;
        this.circleColor = Color.RED;
        this.arcColor = Color.GREEN;
        this.mirrored = false;
        this.owner = owner;
    }

    @Override
    public void paintComponent(Graphics g)
    {
        try
        {
            Dimension size = getSize();
            Graphics2D graphics2D = (Graphics2D)g;
            graphics2D.setColor(this.backgroundColor);
            graphics2D.fillRect(0, 0, size.width, size.height);

            int center_x = size.width / 2;
            int center_y = size.height / 2;
            // Example: a 200 by 100 panel gives centre (100, 50) and radius 50 - 5 = 45, so the
            // circle's bounding box starts at (55, 5) and is 90 pixels wide.
            int radius = Math.min(center_x, center_y) - 5;
            graphics2D.setColor(this.circleColor);
            graphics2D.fillOval(center_x - radius, center_y - radius, 2 * radius, 2 * radius);

            graphics2D.setColor(this.arcColor);
            // Arc2D angles are in degrees, counter-clockwise from three o'clock. Subtracting half
            // the extent centres the slice on startAngle, so the defaults 0 and 45 span -22.5 to
            // 22.5 degrees.
            Arc2D.Double arc1 = new Arc2D.Double(center_x - radius, center_y - radius, 2 * radius,
                                                 2 * radius, this.startAngle - this.arcExtent /
                                                 2.0, this.arcExtent, Arc2D.PIE);

            graphics2D.fill(arc1);
            // When Config3.mode is nonzero, the same slice is filled a second time and the
            // mirrored slice is not drawn, whatever mirrored holds.
            if (Config3.mode != 0)
            {
                graphics2D.fill(arc1);
            }
            else if (this.mirrored)
            {
                // the opposite arc, turned by half a circle
                Arc2D.Double arc2 = new Arc2D.Double(center_x - radius, center_y - radius, 2 * radius,
                                                     2 * radius, 180 + this.startAngle - this.arcExtent /
                                                     2.0, this.arcExtent, Arc2D.PIE);
                graphics2D.fill(arc2);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    final PieChartHost owner;
    /**
     * These fields are read on every paint, so a change shows on the next repaint.
     */
    public double startAngle;
    public double arcExtent;
    public Color backgroundColor;
    public Color circleColor;
    public Color arcColor;
    public boolean mirrored;
}
