/*
 * Wraps a Canvas in a BorderLayout panel: the title label above, the canvas in the middle, and a
 * strip below with the zoom tool bar and a status label. The buttons and the mouse-motion listener
 * act on the canvas directly. Most setters forward to the canvas. The tool bar and status label
 * start visible only when interactive, but they are shown or hidden on their own afterwards.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

// A Canvas with a title above it, a zoom tool bar and a status line that shows the world position under the pointer.
public class PlotPanel extends JPanel
{
	protected Canvas canvas = new Canvas();
	protected JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel statusLabel = new JLabel(" ");
	protected JToolBar toolBar = new JToolBar();

	public PlotPanel(boolean interactive)
	{
		super(new BorderLayout());
		canvas.setInteractive(interactive);
		toolBar.setFloatable(false);
		JButton in = new JButton("+"), out = new JButton("-"), fit = new JButton("[ ]");
		// Zooms by 1.25 in and 0.8 out about the canvas centre, with half width and half height in
		// pixels by integer division.
		in.addActionListener(e -> canvas.zoom(1.25, canvas.getWidth() / 2, canvas.getHeight() / 2));
		out.addActionListener(e -> canvas.zoom(0.8, canvas.getWidth() / 2, canvas.getHeight() / 2));
		fit.addActionListener(e -> canvas.refresh());
		toolBar.add(in);
		toolBar.add(out);
		toolBar.add(fit);
		canvas.addMouseMotionListener(new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				ChartStyles s = canvas.getStyles();
				// Styles are fetched on each move, so the status follows the current zoom; output
				// looks like "12.500, -3.250".
				statusLabel.setText(String.format("%.3f, %.3f", s.toWorldX(e.getX()), s.toWorldY(e.getY())));
			}
		});
		add(titleLabel, BorderLayout.NORTH);
		add(canvas, BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(toolBar, BorderLayout.WEST);
		south.add(statusLabel, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		// Visibility is set once here; setInteractive later changes only the canvas, not the tool
		// bar or status label.
		toolBar.setVisible(interactive);
		statusLabel.setVisible(interactive);
	}

	public Canvas getCanvas() { return canvas; }

	public void setTitle(String title) { titleLabel.setText(title); }
	public void setTitleEnabled(boolean enabled) { titleLabel.setVisible(enabled); }
	public void setXLabel(String label) { canvas.setXLabel(label); }
	public void setYLabel(String label) { canvas.setYLabel(label); }
	public void setAxesVisible(boolean x, boolean y) { canvas.setAxesVisible(x, y); }
	public void setGridVisible(boolean x, boolean y) { canvas.setGridVisible(x, y); }
	public void setLegendVisible(boolean visible) { canvas.setLegendVisible(visible); }
	public void setInteractive(boolean interactive) { canvas.setInteractive(interactive); }
	public void setToolbarVisible(boolean visible) { toolBar.setVisible(visible); }
	public void setStatusVisible(boolean visible) { statusLabel.setVisible(visible); }

	public void setToolsVisible(boolean toolbar, boolean status)
	{
		toolBar.setVisible(toolbar);
		statusLabel.setVisible(status);
	}

	/**
	 * The conversion uses the canvas's current styles, so the same value maps to other pixels
	 * after a zoom.
	 */
	public int toPixelX(double x) { return canvas.getStyles().toPixelX(x); }
	public int toPixelY(double y) { return canvas.getStyles().toPixelY(y); }
}
