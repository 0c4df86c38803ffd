package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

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

public class DelayTimeEditor extends JSplitPane implements ActionListener {
	public TravelTimeGraph graph = new TravelTimeGraph();
	
	protected JTextField velocityField;
	protected JTextField thickness1Field;
	protected JTextField thickness2Field;
	protected JTextField thickness3Field;
	protected JTextField thickness4Field;
	protected JTextField time1Field;
	protected JTextField time2Field;
	protected JTextField time3Field;
	protected JTextField time4Field;
	protected JTextField time5Field;
	
	public DelayTimeEditor() {
		super(HORIZONTAL_SPLIT);
		
		velocityField = new JTextField(labels[7]);
		thickness1Field = new JTextField(labels[11]);
		thickness2Field = new JTextField(labels[16]);
		thickness3Field = new JTextField(labels[16]);
		thickness4Field = new JTextField(labels[16]);
		time1Field = new JTextField(labels[0]);
		time2Field = new JTextField(labels[6]);
		time3Field = new JTextField(labels[19]);
		time4Field = new JTextField(labels[14]);
		time5Field = new JTextField(labels[4]);
		
		try {
			setRightComponent(graph);
			setLeftComponent(buildLeftPanel());
		}
		catch(Exception error) {
			ExceptionMonitor.add(error);
		}
	}
	
	protected void applyFields() {
		try {
			// Apply data to graph
			graph.velocity = Tools_Widget.extractDouble(velocityField, 4000, 100, 20000);
			graph.layerThicknesses[0] = Tools_Widget.extractDouble(thickness1Field, 100, 5, 5000);
			graph.layerThicknesses[1] = Tools_Widget.extractDouble(thickness2Field, 100, 5, 5000);
			graph.layerThicknesses[2] = Tools_Widget.extractDouble(thickness3Field, 100, 5, 5000);
			graph.layerThicknesses[3] = Tools_Widget.extractDouble(thickness4Field, 100, 5, 5000);
			
			// Times
			graph.layerTimes[0] = Tools_Widget.extractDouble(time1Field, 1000, 100, 20000);
			graph.layerTimes[1] = Tools_Widget.extractDouble(time2Field, 1000, graph.layerTimes[0]+10, 20000);
			graph.layerTimes[2] = Tools_Widget.extractDouble(time3Field, 1000, graph.layerTimes[1]+10, 20000);
			graph.layerTimes[3] = Tools_Widget.extractDouble(time4Field, 1000, graph.layerTimes[2]+10, 20000);
			graph.layerTimes[4] = Tools_Widget.extractDouble(time5Field, 1000, graph.layerTimes[3]+10, 20000);
			graph.hasData = true;
			
			graph.recompute();
		}
		catch(Exception error) {
			ExceptionMonitor.add(error);
		}
	}
	
	protected JComponent buildLeftPanel() {
		try {
			LinearLayoutWidget leftPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			int configRow = 0;
			GridLayoutWidget configGridPanel = leftPanel.createGridLayoutWidget(0, labels[1], 0);
			
			// Velocity
			configGridPanel.addSimple(configRow++, new JLabel(labels[9]), velocityField);
			configGridPanel.addComponent(new JLabel(" "), configRow++, 1);
			
			// Layer 1
			configGridPanel.addSimple(configRow++, new JLabel(labels[8]), thickness1Field);
			configGridPanel.addSimple(configRow++, new JLabel(labels[10]), time1Field);
			configGridPanel.addComponent(new JLabel(" "), configRow++, 1);
			
			// Layer 2
			configGridPanel.addSimple(configRow++, new JLabel(labels[13]), thickness2Field);
			configGridPanel.addSimple(configRow++, new JLabel(labels[2]), time2Field);
			configGridPanel.addComponent(new JLabel(" "), configRow++, 1);
			
			// Layer 3
			configGridPanel.addSimple(configRow++, new JLabel(labels[5]), thickness3Field);
			configGridPanel.addSimple(configRow++, new JLabel(labels[15]), time3Field);
			configGridPanel.addComponent(new JLabel(" "), configRow++, 1);
			
			// Layer 4
			configGridPanel.addSimple(configRow++, new JLabel(labels[12]), thickness4Field);
			configGridPanel.addSimple(configRow++, new JLabel(labels[17]), time4Field);
			configGridPanel.addComponent(new JLabel(" "), configRow++, 1);
			
			// Layer 5
			configGridPanel.addSimple(configRow++, new JLabel(labels[18]), time5Field);
			
			// Add some space on the bottom of the gui
			leftPanel.addStretch(10);
			
			// Listen for actions on the text fields
			velocityField.addActionListener(this);
			thickness1Field.addActionListener(this);
			time1Field.addActionListener(this);
			thickness2Field.addActionListener(this);
			time2Field.addActionListener(this);
			thickness3Field.addActionListener(this);
			time3Field.addActionListener(this);
			thickness4Field.addActionListener(this);
			time4Field.addActionListener(this);
			time5Field.addActionListener(this);
			
			return leftPanel;
		}
		catch(Exception error) {
			ExceptionMonitor.add(error);
		}
		
		return null;
	}
	
    public void actionPerformed(ActionEvent event) {
    	try {
    		System.out.println(labels[3]);
    		applyFields();
    	}
    	catch(Exception error) {
    		ExceptionMonitor.add(error);
    	}
    }
    
    public class TravelTimeGraph extends JPanel implements ComponentListener, KeyListener, MouseWheelListener, MouseMotionListener, MouseListener {
    	public double velocity = 10;
    	public double totalTime = 10;
    	public boolean hasData = false;
    	public double[] layerTimes = new double[10];
    	public double[] layerThicknesses = new double[10];
    	public double[] layerDepths = new double[10];
    	public double[] spareValues = new double[10];
    	
    	protected double scaleX;
    	protected double offsetX;
    	protected double scaleY;
    	protected double offsetY;
    	
    	protected int margin = 100;
    	
    	public TravelTimeGraph() {
    		if( RefractionModel.getFlags()!=null ) {
    			ConfigProvider.setFlags(new String[5]);
    		}
    	}

    	public void recompute() {
    		try {
    			// First compute the total time of the section
    			totalTime = 0;
    			layerDepths[0] = 0;
    			for( int i=0; i<=3; i++ ) {
    				totalTime += layerThicknesses[i];
    			}

    			// Add in all layer depths
    			for( int i=1; i<=3; i++ ) {
    				layerDepths[i] = layerDepths[i-1] - layerThicknesses[i-1];
    			}
    			
    			// Do last row
    			layerDepths[4] = -totalTime;

    			repaint();
    		}
    		catch(Exception error) {
    			ExceptionMonitor.add(error);
    		}
    	}

		public void paintComponent(Graphics graphics) {
    		try {
    			System.currentTimeMillis();
    			
    			// Cast the graphics object to 2D
    			Graphics2D g2 = (Graphics2D) graphics;
    			
    			// Erase background
    			int w = getSize().width;
    			int h = getSize().height;
    			if( !hasData ) {
   					g2.setColor(Color.LIGHT_GRAY);
    				g2.fillRect(0, 0, w, h);
    				return;
    			}
    			else {
   					g2.setColor(Color.WHITE);
    				g2.fillRect(0, 0, w, h);
    			}
    			
    			// Compute scaling
    			scaleY = -((double)h-2*margin)/totalTime;
    			scaleX = ((double)w-2*margin)/velocity;
    			
    			double avg = Math.min(Math.abs(scaleX), Math.abs(scaleY));
    			
    			scaleX = +avg;
    			scaleY = -avg;
    			
    			offsetY = h/2+(scaleY*totalTime)/2;
    			offsetX = w/2-(scaleX*velocity)/2;
    			
    			g2.setColor(Color.BLACK);
    			g2.setStroke(new BasicStroke(3));
    			
    			g2.setColor(Color.GRAY);
    			for( int i=0; i<=4; i++ ) {
    				drawSegment(g2, 0, layerDepths[i], velocity, layerDepths[i]);
    			}
    		}
    		catch(Exception error) {
    			ExceptionMonitor.add(error);
    		}
    	}
		
		protected void drawSegment(Graphics2D g2, double x1, double y1, double x2, double y2 ) {
			try {
				int ix1 = (int) (offsetX+scaleX*x1);
				int ix2 = (int) (offsetX+scaleX*x2);
				int iy1 = (int) (offsetY+scaleY*y1);
				int iy2 = (int) (offsetY+scaleY*y2);

				g2.drawLine(ix1, iy1, ix2, iy2);
			}
			catch(Exception error) {
				ExceptionMonitor.add(error);
			}
		}

		public void mouseDragged(MouseEvent arg0) {
		}

		public void mouseWheelMoved(MouseWheelEvent arg0) {
		}

		public void keyReleased(KeyEvent arg0) {
		}

		public void keyTyped(KeyEvent arg0) {
		}

		public void keyPressed(KeyEvent arg0) {
		}

		public void mouseClicked(MouseEvent arg0) {
		}

		public void mouseEntered(MouseEvent arg0) {
		}

		public void mouseExited(MouseEvent arg0) {
		}

		public void mousePressed(MouseEvent arg0) {
		}

		public void mouseReleased(MouseEvent arg0) {
		}

		public void mouseMoved(MouseEvent arg0) {
		}

		public void componentHidden(ComponentEvent arg0) {
		}

		public void componentMoved(ComponentEvent arg0) {
		}
		
		public void componentResized(ComponentEvent arg0) {
			try {
				repaint();
			}
			catch(Exception error) {
				ExceptionMonitor.add(error);
			}
		}

		public void componentShown(ComponentEvent arg0) {
		}
    }


	private static final String[] labels;

	// Decodes the encoded string table
	static {
		String[] decoded = new String[20];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0004';
		int pos = -1;
		outer: while (true) {
			int key = 46;
			pos++;
			if (pos + partLength > data.length()) { labels = decoded; break; }
			String part = data.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 97;
							break;
						case 1:
							mask = 64;
							break;
						case 2:
							mask = 57;
							break;
						case 3:
							mask = 26;
							break;
						case 4:
							mask = 10;
							break;
						case 5:
							mask = 64;
							break;
						default:
							mask = 55;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += partLength) < dataLength) {
							partLength = data.charAt(pos);
							break;
						}
						labels = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += partLength) < dataLength) {
							partLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						partLength = '\u0016';
						pos = -1;
						break;
				}
				key = 59;
				pos++;
				part = data.substring(pos, pos + partLength);
				stage = 0;
			}
		}
	}
}
