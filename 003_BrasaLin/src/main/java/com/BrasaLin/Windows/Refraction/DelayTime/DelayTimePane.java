/*
 * Builds a horizontal split pane with ten input fields on the left and a layer diagram on the
 * right. Pressing Enter in any field runs actionPerformed, which calls applyParameters. That
 * method reads every field with its own default and bounds into the public fields of GraphPanel,
 * marks the graph valid and calls computeDepths. computeDepths turns the four layer thicknesses
 * into a running total and cumulative negative depths, then repaints. paintComponent shows a plain
 * gray fill until the graph is valid. After that it fits the area spanning velocity wide by
 * totalTime tall into the panel with one shared scale and draws a horizontal line at each of the
 * five depths.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class DelayTimePane extends JSplitPane implements ActionListener
{

/**
 * Labels are looked up by fixed index for field start texts, row captions, a grid argument and a
 * console message.
 */
private static final String[] labels;

// Decodes the packed label strings: each segment is XOR-masked and followed by the length of the next one.
static
	{
	String[] decoded = new String[20];
	java.util.Arrays.fill(decoded, "");
	int count = 0;
	String packed = "";
	int packedLength = packed.length();
	int segmentLength = 4;
	int position = -1;
	int salt = 46;
	boolean secondPart = false;

	while(true)
		{
		++position;
		if (position + segmentLength > packed.length()) break;
		char[] chars = packed.substring(position, position + segmentLength).toCharArray();

		for(int index=0; index<chars.length; ++index)
			{
			int mask;
			switch(index % 7)
				{
				case 0: mask = 21;   break;
				case 1: mask = 11;   break;
				case 2: mask = 50;   break;
				case 3: mask = 74;   break;
				case 4: mask = 72;   break;
				case 5: mask = 122;  break;
				default: mask = 7;   break;
				}

			chars[index] = (char)(chars[index] ^ (salt ^ mask));
			}

		decoded[count++] = new String(chars).intern();

		position += segmentLength;
		if(position < packedLength)
			{
			segmentLength = packed.charAt(position);
			continue;
			}

		if(secondPart) break;

		packed = "";
		packedLength = packed.length();
		segmentLength = 4;
		position = -1;
		salt = 39;
		secondPart = true;
		}

	labels = decoded;
	}

public GraphPanel graph;

protected JTextField velocityField;
protected JTextField layer1ThicknessField;
protected JTextField layer2ThicknessField;
protected JTextField layer3ThicknessField;
protected JTextField layer4ThicknessField;

protected JTextField offset1Field;
protected JTextField offset2Field;
protected JTextField offset3Field;
protected JTextField offset4Field;
protected JTextField offset5Field;




public DelayTimePane()
	{
	super(JSplitPane.HORIZONTAL_SPLIT);

	graph = new GraphPanel();

	// Layers 2 to 4 start with the same text. The graph stays invalid, and so painted gray, until
	// the first action event calls applyParameters.
	velocityField = new JTextField(labels[0]);
	layer1ThicknessField = new JTextField(labels[6]);
	layer2ThicknessField = new JTextField(labels[2]);
	layer3ThicknessField = new JTextField(labels[2]);
	layer4ThicknessField = new JTextField(labels[2]);

	offset1Field = new JTextField(labels[3]);
	offset2Field = new JTextField(labels[4]);
	offset3Field = new JTextField(labels[11]);
	offset4Field = new JTextField(labels[18]);
	offset5Field = new JTextField(labels[8]);



	try
		{
		setRightComponent(graph);
		setLeftComponent(buildInputPanel());

		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}

	}





protected void applyParameters()
	{
	try
		{
		graph.velocity = Tools_Widget.extractDouble(velocityField, 4000.0, 100.0, 20000.0);
		graph.thicknesses[0] = Tools_Widget.extractDouble(layer1ThicknessField, 100.0, 5.0, 5000.0);
		graph.thicknesses[1] = Tools_Widget.extractDouble(layer2ThicknessField, 100.0, 5.0, 5000.0);
		graph.thicknesses[2] = Tools_Widget.extractDouble(layer3ThicknessField, 100.0, 5.0, 5000.0);
		graph.thicknesses[3] = Tools_Widget.extractDouble(layer4ThicknessField, 100.0, 5.0, 5000.0);

		graph.offsets[0] = Tools_Widget.extractDouble(offset1Field, 1000.0, 100.0, 20000.0);
		// Each later offset passes the previous offset plus 10 as its lower-bound argument. If
		// offset 1 reads 1000, offset 2 gets 1010 as its lower bound, offset 3 gets its own lower
		// bound from offset 2, and so on down the chain.
		graph.offsets[1] = Tools_Widget.extractDouble(offset2Field, 1000.0, graph.offsets[0] + 10.0, 20000.0);
		graph.offsets[2] = Tools_Widget.extractDouble(offset3Field, 1000.0, graph.offsets[1] + 10.0, 20000.0);
		graph.offsets[3] = Tools_Widget.extractDouble(offset4Field, 1000.0, graph.offsets[2] + 10.0, 20000.0);
		graph.offsets[4] = Tools_Widget.extractDouble(offset5Field, 1000.0, graph.offsets[3] + 10.0, 20000.0);

		// Setting valid before computeDepths ensures the repaint that computeDepths requests draws
		// the layers rather than the gray fill.
		graph.valid = true;
		graph.computeDepths();

		}
	catch(Exception e)
		{
		ExceptionMonitor.add(e);
		}

	}






protected JComponent buildInputPanel()
	{
	try
		{
		LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

		GridLayoutWidget grid = panel.createGridLayoutWidget(0, labels[1], 0);
		int row = 0;

		grid.addSimple(row++, new JLabel(labels[17]), velocityField);
		// Blank one-cell rows separate the groups, so each layer's thickness and offset fields sit
		// together.
		grid.addComponent(new JLabel(" "), row++, 1);

		grid.addSimple(row++, new JLabel(labels[12]), layer1ThicknessField);
		grid.addSimple(row++, new JLabel(labels[9]), offset1Field);
		grid.addComponent(new JLabel(" "), row++, 1);

		grid.addSimple(row++, new JLabel(labels[14]), layer2ThicknessField);
		grid.addSimple(row++, new JLabel(labels[13]), offset2Field);
		grid.addComponent(new JLabel(" "), row++, 1);

		grid.addSimple(row++, new JLabel(labels[16]), layer3ThicknessField);
		grid.addSimple(row++, new JLabel(labels[10]), offset3Field);
		grid.addComponent(new JLabel(" "), row++, 1);

		grid.addSimple(row++, new JLabel(labels[7]), layer4ThicknessField);
		grid.addSimple(row++, new JLabel(labels[5]), offset4Field);
		grid.addComponent(new JLabel(" "), row++, 1);

		grid.addSimple(row++, new JLabel(labels[15]), offset5Field);

		panel.addStretch(10);

		// The same handler is registered on all ten fields, so Enter in any one of them re-reads
		// all ten, not only the edited field.
		velocityField.addActionListener(this);
		layer1ThicknessField.addActionListener(this);
		offset1Field.addActionListener(this);
		layer2ThicknessField.addActionListener(this);
		offset2Field.addActionListener(this);
		layer3ThicknessField.addActionListener(this);
		offset3Field.addActionListener(this);
		layer4ThicknessField.addActionListener(this);
		offset4Field.addActionListener(this);
		offset5Field.addActionListener(this);

		return panel;
		}

	catch(Exception e)
		{
		ExceptionMonitor.add(e);

		// On failure the caller receives null instead of a panel.
		return null;
		}

	}






@Override
public void actionPerformed(ActionEvent e)
	{
	try
		{
		// A fixed message is printed to standard output on every action event before the
		// parameters are re-read.
		System.out.println(labels[19]);
		applyParameters();

		}
	catch(Exception ex)
		{
		ExceptionMonitor.add(ex);
		}

	}






//========================  GraphPanel  ===================================



public class GraphPanel extends JPanel implements ComponentListener, KeyListener, MouseWheelListener, MouseMotionListener, MouseListener
	{
	/**
	 * Velocity is also the horizontal extent of the drawing, and totalTime is the summed thickness
	 * that sets its vertical extent.
	 */
	public double velocity;
	public double totalTime;
	public boolean valid;

	/**
	 * All four arrays have room for ten entries, but only indices 0 to 4 of offsets and depths and
	 * 0 to 3 of thicknesses are used.
	 */
	public double[] offsets;
	public double[] thicknesses;
	public double[] depths;
	public double[] buffer;


	protected double xScale; // screen x = xOrigin + xScale*x
	protected double xOrigin;
	protected double yScale; // screen y = yOrigin + yScale*y
	protected double yOrigin;

	protected int margin;



	public GraphPanel()
		{
		// These starting values matter only once valid is true, because until then paintComponent
		// fills the panel gray and returns.
		velocity = 10.0;
		totalTime = 10.0;
		offsets = new double[10];
		thicknesses = new double[10];
		depths = new double[10];
		buffer = new double[10];

		margin = 100;
		valid = false;

		}



	public void computeDepths()
		{
		try
			{
			totalTime = 0.0;
			depths[0] = 0.0;

			// Worked example: thicknesses 100, 200, 50 and 150 give totalTime 500 and depths 0,
			// -100, -300, -350 and -500.
			for(int k=0; k<=3; ++k)
				totalTime += thicknesses[k];

			for(int k=1; k<=3; ++k)
				depths[k] = depths[k-1] - thicknesses[k-1];

			// The bottom depth equals depths[3] minus thicknesses[3], so all five lines step down
			// by the layer thicknesses.
			depths[4] = -totalTime;


			repaint();

			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}

		}



	@Override
	public void paintComponent(Graphics g)
		{
		try
			{
			System.currentTimeMillis();

			Graphics2D g2 = (Graphics2D)g;

			int width = getSize().width;
			int height = getSize().height;


			if(!valid)
				{
				g2.setColor(Color.LIGHT_GRAY);
				g2.fillRect(0, 0, width, height);

				return;
				}



			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, width, height);

			// With width 800, height 700, margin 100, velocity 4000 and totalTime 500, the x scale
			// is 600/4000 = 0.15 and the y scale is -500/500 = -1. The smaller magnitude, 0.15, is
			// used for both axes so horizontal and vertical units stay equal.
			yScale = -(height - 2*margin)/totalTime;
			xScale = (width - 2*margin)/velocity;

			double scale = Math.min(Math.abs(xScale), Math.abs(yScale));
			xScale = scale;
			yScale = -scale;

			// Continuing the example, height/2 and width/2 are integer divisions: yOrigin = 350 -
			// 0.15*250 = 312.5 and xOrigin = 400 - 0.15*2000 = 100. Depth 0 lands at y 312.5,
			// depth -500 at 387.5, and the lines run from x 100 to 700.
			yOrigin = height/2 + yScale*totalTime/2;
			xOrigin = width/2 - xScale*velocity/2;


			g2.setColor(Color.BLACK);
			// The stroke width of 3 stays in effect for the depth lines drawn below.
			g2.setStroke(new BasicStroke(3));


			g2.setColor(Color.GRAY);
			for(int k=0; k<=4; ++k)
				drawSegment(g2, 0.0, depths[k], velocity, depths[k]);

			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}

		}




	/**
	 * Relies on the scale and origin set by the most recent paintComponent; the cast to int
	 * truncates each screen coordinate toward zero.
	 */
	protected void drawSegment(Graphics2D g2, double x1, double y1, double x2, double y2)
		{
		try
			{
			g2.drawLine((int)(xScale*x1 + xOrigin), (int)(yScale*y1 + yOrigin), (int)(xScale*x2 + xOrigin), (int)(yScale*y2 + yOrigin));

			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}

		}



	@Override
	public void componentHidden(ComponentEvent e) { }
	@Override
	public void componentMoved(ComponentEvent e) { }
	@Override
	public void componentResized(ComponentEvent e)
		{
		try
			{
			// A repaint recomputes the scale and origin from the new panel size.
			repaint();

			}
		catch(Exception ex)
			{
			ExceptionMonitor.add(ex);
			}

		}
	@Override
	public void componentShown(ComponentEvent e) { }

	@Override
	public void keyReleased(KeyEvent e) { }
	@Override
	public void keyTyped(KeyEvent e) { }
	@Override
	public void keyPressed(KeyEvent e) { }

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) { }

	@Override
	public void mouseDragged(MouseEvent e) { }
	@Override
	public void mouseMoved(MouseEvent e) { }

	@Override
	public void mouseClicked(MouseEvent e) { }
	@Override
	public void mouseEntered(MouseEvent e) { }
	@Override
	public void mouseExited(MouseEvent e) { }
	@Override
	public void mousePressed(MouseEvent e) { }
	@Override
	public void mouseReleased(MouseEvent e) { }

	}  // end of class GraphPanel

}
