package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles.LayerKind;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Shared.ContentPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class JdbcMapPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener {  
	public String sourceType;

	protected boolean tableMode = false;
	protected ImportMode refraction;
	protected DatabaseConnection jdbcSource;
	protected ArrayList<String> columnNames = null; 
	protected Table_Abstract table = null;
	protected LinePlot pointLayer;
	protected PlotPanel mapPanel = new PlotPanel(false);
	protected ControlPointHandler eventHandler = new ControlPointHandler(1);
	protected ContentPanel contentPanel = new ContentPanel();
	protected ComboStringListWrapper firstCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper secondCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper thirdCombo = new ComboStringListWrapper();
	protected JButton loadButton = new JButton(strings[16]);
	protected JButton drawButton = new JButton(strings[17]);
	protected JCheckBox basemapCheckBox = new JCheckBox(strings[14]);
	protected JCheckBox filterCheckBox = new JCheckBox(strings[6]);
	protected ComboStringListWrapper filterCombo = new ComboStringListWrapper();
	protected JTextField minValueField = new JTextField(strings[7]);
	protected JTextField maxValueField = new JTextField(strings[0]);
	
	public JdbcMapPanel(DatabaseConnection jdbcSource, String tableName, ImportMode mode) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try {
			this.jdbcSource = jdbcSource;
			refraction = mode;
			sourceType = tableName;
			tableMode = (tableName.equalsIgnoreCase(strings[8]) || tableName.equalsIgnoreCase(strings[5]));
			setRightComponent(mapPanel);
			setLeftComponent(contentPanel);
			contentPanel.addPanel(strings[1], createControlPanel());
			loadColumnNames();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected JComponent createFilterPanel() {
		try {
			LinearLayoutWidget box = new LinearLayoutWidget(Direction.Vertical, 0, strings[4]); 
			box.addComponent(filterCheckBox, 0);
			filterCheckBox.setSelected(false);
			LinearLayoutWidget row = box.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			row.createLabel(strings[9], 2, 0);
			row.addComponent(filterCombo, 10);
			box.createLabel(strings[10], 2, 0);
			row = box.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			row.addComponent(minValueField, 10);
			row.createLabel(strings[12], 2, 0);
			row.addComponent(maxValueField, 10);
			Tools_FontChanger.changeSizeOfFont(box, -2, null, true);
			return box;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	protected JComponent createControlPanel() {
		try {
			firstCombo.listener().addListener(this);
			secondCombo.listener().addListener(this);
			thirdCombo.listener().addListener(this);
			LinearLayoutWidget layout = new LinearLayoutWidget(Direction.Vertical, 3, null);
			layout.addComponent(loadButton, 0);			
			loadButton.addActionListener(this);
			GridLayoutWidget grid = layout.createGridLayoutWidget(0, strings[20], 0);
			int row = 0;
			grid.addComponent(new JLabel(strings[2]), row, 0, 1.0, 0.0);
			grid.addComponent(firstCombo, row, 1, 1.0, 10.0);
			row++;
			grid.addComponent(new JLabel(strings[11]), row, 0, 1.0, 0.0);
			grid.addComponent(secondCombo, row, 1, 1.0, 10.0);
			row++;
			grid.addComponent(new JLabel(strings[3]), row, 0, 1.0, 0.0);
			grid.addComponent(thirdCombo, row, 1, 1.0, 10.0);
			Tools_FontChanger.changeSizeOfFont(grid, -2, null, true);
			layout.addComponent(createFilterPanel(), 0);
			layout.addComponent(basemapCheckBox, 0);
			layout.addComponent(drawButton, 0);
			drawButton.addActionListener(this);
			layout.addStretch(10);

			return layout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == loadButton) {
				loadColumnNames();
			} else if (event.getSource() == drawButton) {
				drawMap();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object object) {
		try {
			if (sender == eventHandler) {
				if (pointLayer != null) {
					int index = pointLayer.nearestPoint(eventHandler.x, eventHandler.y);

					if (sourceType.equalsIgnoreCase(strings[21])) {
						Messenger.broadcastShotSelected(this, index);
					} else {
						Messenger.broadcastReceiverSelected(this, index);
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void drawMap() {
		try {
			pointLayer = null;
			table = null;
			Canvas canvas = mapPanel.getCanvas();
			canvas.clear();
			canvas.clearHandlers();

			if (firstCombo.getItemCount() < 1) {
				return;
			}
			String firstColumn = firstCombo.getSelectedString();
			String secondColumn = secondCombo.getSelectedString();
			String thirdColumn = thirdCombo.getSelectedString();
			mapPanel.setXLabel(firstColumn);
			mapPanel.setYLabel(secondColumn);
			mapPanel.setTitle(thirdColumn);
			String query;
			if (filterCheckBox.isSelected()) {
				String filterColumn = filterCombo.getSelectedString();
				double minValue = Tools_Widget.extractDouble(minValueField, -9998.0, -1.0e50, 1.0e50);
				double maxValue = Tools_Widget.extractDouble(maxValueField, 100000.0, minValue, 1.0e50);
				query = String.format(strings[19], firstColumn, secondColumn, thirdColumn, sourceType+strings[13],
						sourceType, filterColumn, minValue, filterColumn, maxValue);
			} else {
				query = String.format(strings[18], firstColumn, secondColumn, thirdColumn, sourceType+strings[15],
						sourceType);
			}
			table = getJdbcSource().queryTable(sourceType, query, Pecos.MaxQueryRowCount);

			if (basemapCheckBox.isSelected()) {
				canvas.getStyles().setLayerKind(LayerKind.Basemap);
			} else {
				canvas.getStyles().setLayerKind(LayerKind.Normal);
			}

			pointLayer = new LinePlot();
			pointLayer.enabled = true;
			pointLayer.setTable(table);
			pointLayer.setXColumn(firstColumn);
			pointLayer.setYColumn(secondColumn);
			pointLayer.setZColumn(thirdColumn);
			pointLayer.symbolSize = 5;
			pointLayer.symbol = Java2D_PointSymbol.FilledOval;
			canvas.addPaintable(pointLayer, -9999);
			canvas.refresh();
			canvas.repaint();

			canvas.addHandler(eventHandler);
			eventHandler.addListener(this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			table = null;
		}
	}
	protected void loadColumnNames() {
		try {
			columnNames = getJdbcSource().getColumnNames(sourceType);
			firstCombo.setStringArray(columnNames);
			secondCombo.setStringArray(columnNames);
			thirdCombo.setStringArray(columnNames);
			filterCombo.setStringArray(columnNames);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected DatabaseConnection getJdbcSource() {
		try {
			return jdbcSource;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	private final static String[] strings;

	// Decodes the encoded UI and SQL strings in chunks, XOR-ing each character with a rotating key.
	static {
		String[] decoded = new String[22];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		outer: while (true) {
			int seed = 53;
			position++;
			String chunk = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "");
			int section = -1;
			while (true) {
				int currentSection = section;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						if (currentSection == 0) {
							decoded[count++] = value;
							if ((position += chunkLength) < dataLength) {
								chunkLength = data.charAt(position);
							} else {
								strings = decoded;
								break outer;
							}
						} else {
							decoded[count++] = value;
							if ((position += chunkLength) < dataLength) {
								chunkLength = data.charAt(position);
								continue outer;
							}
							data = "";
							dataLength = "".length();
							chunkLength = '\f';
							position = -1;
						}
						seed = 121;
						position++;
						chunk = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "");
						section = 0;
						break;
					}
					int key;
					switch (index % 7) {
						case 0:
							key = 91;
							break;
						case 1:
							key = 79;
							break;
						case 2:
							key = 57;
							break;
						case 3:
							key = 41;
							break;
						case 4:
							key = 98;
							break;
						case 5:
							key = 25;
							break;
						default:
							key = 120;
							break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ key));
					index++;
				}
			}
		}
	}
}
