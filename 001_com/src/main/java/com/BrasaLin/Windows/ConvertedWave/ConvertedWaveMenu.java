package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeAction;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.DelayTime.DataKinds;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog4;
import com.BrasaLin.Windows.Shear.ShearPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ConvertedWaveMenu implements ActionListener 
{
	
	protected JMenu menu;
	protected JMenuItem dialogItem, picksItem, runItem, computeItem, recalcItem, helpItem;
	protected double[] elevations = new double[20];		// array for storing elevations by layer
	protected double[] delayTimes = new double[20];		// array for storing delays by layer
	protected double[] thicknesses = new double[20];	// array of layer thicknesses
	protected double[] velocities = new double[20];		// array for storing velocities by layer
	protected double[] rayParams = new double[20];		// array for storing ray parameters by layer
	protected int[] elevColumns = new int[20];
	protected int[] delayColumns = new int[20];
	protected int[] velColumns = new int[20];
	protected int[] outColumns = new int[20];
	protected ConnectionSettingsDialog settings;
	protected DelayTimeDialog4 delayDialog = null;

	private static int mode;

	private static final String[] LABELS;

	// menu labels -----------------------------------------------------------------------

	static {
		String[] labels = new String[20];
		java.util.Arrays.fill(labels, "");
		setMode(17);
		int count = decodeLabels("", '\r', 11, labels, 0);
		decodeLabels("", '&', 93, labels, count);
		LABELS = labels;
	}

	// decodes length-prefixed label segments and stores them from the given position on
	private static int decodeLabels(String encrypted, char firstLength, int key, String[] labels, int count)
	{
		int length = encrypted.length();
		int start = 0;
		char partLength = firstLength;
		while (true) {
			char[] chars = (start + partLength <= encrypted.length() ? encrypted.substring(start, start + partLength) : "").toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 99;
					break;
				case 1:
					mask = 61;
					break;
				case 2:
					mask = 38;
					break;
				case 3:
					mask = 44;
					break;
				case 4:
					mask = 34;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 60;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			labels[count++] = new String(chars).intern();
			start += partLength;
			if (start >= length) {
				return count;
			}
			partLength = encrypted.charAt(start);
			start++;
		}
	}

	public ConvertedWaveMenu(JMenuBar menuBar)
	{
		// create Converted Wave menu
		String[] labels = LABELS;
		menu = new JMenu(labels[6]);
		try {
			menuBar.add(menu);
			dialogItem = addMenuItem(menu, labels[10]);
			picksItem = addMenuItem(menu, labels[18]);
			runItem = addMenuItem(menu, labels[3]);
			computeItem = addMenuItem(menu, labels[1]);
			recalcItem = addMenuItem(menu, labels[16]);
			menu.addSeparator();
			helpItem = addMenuItem(menu, labels[12]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// add a menu item -------------------------------------------------------------------

	protected JMenuItem addMenuItem(JMenu menu, String text)
	{
		try {
			JMenuItem newItem = new JMenuItem(text);
			menu.add(newItem);
			newItem.addActionListener(this);
			return newItem;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	// run layer calculation -------------------------------------------------------------

	protected void runLayerCalculation()
	{
		try {
			String[] labels = LABELS;
			
			JOptionPane.showMessageDialog(null, labels[9], "", JOptionPane.INFORMATION_MESSAGE);		
			RefractionModel model = RefractionModel.getInstance();
			DelayTimeFile delayFile = RefractionModel.getInstance().getDelayTimeModel().getDelaySteps();
			delayFile.getCount();
			
			ActionQueue action_queue = model.getActionQueue();
			
			// clear the action queue
			action_queue.clear();
			
			// create an action and queue it
			DelayTimeAction action = new DelayTimeAction();
			action.immediate = true;
			action.interactive = false;
			action.range = 200.0;
			action.properties.string_put(labels[13],labels[19]);
			action.properties.int_put(labels[11], 12);
			action.properties.bool_put(labels[5], false);
			action.properties.bool_put(labels[0], false);
			action.enforceMonotonic = false;
			action.usePreviousCoefficients = false;
			action.stretch = 100.0;
			action.anchorTopLayer = true;
			action.setBottomElevation = false;
			action.properties.bool_put(labels[8], false);
			action_queue.add(action);

			// run the queued actions
			model.runActions();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// compute layer velocities ----------------------------------------------------------
	
	protected void computeLayerVelocities(Table_Abstract table)
	{
		try {
			RefractionModel model = RefractionModel.getInstance();
			DelayTimeFile delayFile = RefractionModel.getInstance().getDelayTimeModel().getDelaySteps();

			// get the number of layers
			int layers = delayFile.getCount();
			
			// get the first layer velocity and elevation columns
			velColumns[0] = table.column_indexOfColumn(Pecos.getColNameVel(0));
			elevColumns[0] = table.column_indexOfColumn(Pecos.getColNameElev(0));
			
			// get columns for velocity, elevations, and delay for each layer
			for (int layer = 1; layer <= layers; layer++) {
				velColumns[layer] = table.column_indexOfColumn(Pecos.getColNameVel(layer));
				elevColumns[layer] = table.column_indexOfColumn(Pecos.getColNameElev(layer));
				delayColumns[layer] = table.column_indexOfColumn(Pecos.getConvWave_DT(layer));
			}
			
			// add columns for each layer, as required
			for (int layer = 0; layer < layers; layer++) {
				outColumns[layer] = table.column_exists(Pecos.getConvWave_Vel(layer)) ? table.column_indexOfColumn(Pecos.getConvWave_Vel(layer)) : table.column_append(Pecos.getConvWave_Vel(layer), DataType.Double);
				model.getDatabase().addColumnIfMissing(table.name(), Pecos.getConvWave_Vel(layer), DataType.Double);
			}
			
			// get include and coordinate columns
			String[] labels = LABELS;
			int incColumn = table.column_indexOfColumn(labels[15]);
			int xColumn = table.column_indexOfColumn(labels[14]);
			int yColumn = table.column_indexOfColumn(labels[7]);

			// calculate the ray parameters by depth layer
			for (int row = 0; row < table.row_count(); row++) {
				if (!table.getBool(row, incColumn)) {

					// get the first layer elevation and velocity
					elevations[0] = table.getDouble(row, elevColumns[0]);
					velocities[0] = table.getDouble(row, velColumns[0]);
					
					// get elevation, thickness, and delay time for each layer
					for (int layer = 1; layer <= layers; layer++) {
						elevations[layer] = table.getDouble(row, elevColumns[layer]);
						delayTimes[layer] = 0.001*table.getDouble(row, delayColumns[layer]);
						velocities[layer] = table.getDouble(row, velColumns[layer]);
						thicknesses[layer-1] = elevations[layer-1]-elevations[layer];
					}
				
					// calculate ray parameters for each layer
					for (int layer = 0; layer < layers; layer++) {
						double velocity2 = velocities[layer+1];
						double delay = 0.0;
						for (int j = 0; j <= layer-1; j++) {
							delay += thicknesses[j]*Math.sqrt(velocity2*velocity2-rayParams[j]*rayParams[j])/(velocity2*rayParams[j]);
						}
						double adjusted_delay = Math.max(0.001, delayTimes[layer+1]-delay);
						rayParams[layer] = thicknesses[layer]*velocity2/Math.sqrt(thicknesses[layer]*thicknesses[layer]+velocity2*velocity2*adjusted_delay*adjusted_delay);
					}
					
					// append ray parameters by depth layer to outColumns on current row
					for (int j = 0; j < layers; j++) {
						table.putDouble(row, outColumns[j], rayParams[j]);
					}
				}
			}
					
			// apply a smoothing interpolation
			for (int n = 0; n < table.row_count(); n++) {
				if (table.getBool(n, incColumn)) {	// interpolate at this point
					double x = table.getDouble(n, xColumn);
					double y = table.getDouble(n, yColumn);
					double smoothed_velocity, delta_x, delta_y;
					for (int m = 0; m < layers; m++) {
						double temp = 0.0, weight = 1e-20;
						for (int j = 0; j < table.row_count(); j++) {
							if (!table.getBool(j, incColumn)) {	// use values from this point
								delta_x = x-table.getDouble(j, xColumn);
								delta_y = y-table.getDouble(j, yColumn);
								double velocity = table.getDouble(j, outColumns[m]);
								double point_weight = 100.0/(100.0+delta_x*delta_x+delta_y*delta_y);
								temp += velocity*point_weight;
								weight += point_weight;
							}
						}
						smoothed_velocity = temp/weight;
						table.putDouble(n, outColumns[m], smoothed_velocity);
					}
				}
			}
			
			// invalidate converted wave values in the model components
			for (int layer = 0; layer < layers; layer++) {
				model.getDatabase().saveColumn(table, Pecos.getConvWave_Vel(layer));
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// compute layer velocities for receivers and shots ----------------------------------

	protected void computeVelocitiesForTables()
	{
		try {
			String[] labels = LABELS;
			
			JOptionPane.showMessageDialog(null, labels[4], "", JOptionPane.INFORMATION_MESSAGE);
			RefractionModel model = RefractionModel.getInstance();
			DelayTimeFile delayFile = RefractionModel.getInstance().getDelayTimeModel().getDelaySteps();
			delayFile.getCount();
			
			computeLayerVelocities(model.receiverTable());
			computeLayerVelocities(model.shotTable());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void initialize()
	{
		
	}

	// compute travel time for Converted Wave layer model and elevation ------------------

	protected void computeTravelTimeColumn(Table_Abstract table)
	{
		try {
			RefractionModel model = RefractionModel.getInstance();

			// get user settings from dialog
			String columnName = settings.getEnteredName();
			double scale = settings.getScale();
			double offset = settings.getOffset();
			
			// get the number of layers
			DelayTimeFile delayFile = RefractionModel.getInstance().getDelayTimeModel().getDelaySteps();
			int layers = delayFile.getCount();
			
			// get the first layer velocity and elevation columns
			velColumns[0] = table.column_indexOfColumn(Pecos.getColNameVel(0));
			elevColumns[0] = table.column_indexOfColumn(Pecos.getColNameElev(0));
			
			// get columns for velocity, elevations, and delay for each layer
			for (int layer = 1; layer <= layers; layer++) {
				velColumns[layer] = table.column_indexOfColumn(Pecos.getColNameVel(layer));
				elevColumns[layer] = table.column_indexOfColumn(Pecos.getColNameElev(layer));
				delayColumns[layer] = table.column_indexOfColumn(Pecos.getConvWave_DT(layer));
			}
			
			// add converted wave velocity columns and the travel time column
			for (int layer = 0; layer < layers; layer++) {
				outColumns[layer] = table.column_exists(Pecos.getConvWave_Vel(layer)) ? table.column_indexOfColumn(Pecos.getConvWave_Vel(layer)) : table.column_append(Pecos.getConvWave_Vel(layer), DataType.Double);
			}
			int outColumn = table.column_exists(columnName) ? table.column_indexOfColumn(columnName) : table.column_append(columnName, DataType.Double);
			
			// compute travel time and add to the table
			for (int row = 0; row < table.row_count(); row++) {
				double delay = 0.0;
				for (int layer = 0; layer < layers; layer++) {
					double elevation1 = table.getDouble(row, elevColumns[layer]);
					double elevation2 = table.getDouble(row, elevColumns[layer+1]);
					double velocity = table.getDouble(row, outColumns[layer]);
					delay += 1000.0*(elevation1-elevation2)/velocity;
				}
				double elevation = table.getDouble(row, elevColumns[layers]);
				double travel_time = (1000.0*(offset-elevation))/scale;
				table.putDouble(row, outColumn, travel_time-delay);
			}
			
			// add table column to the model component
			model.getDatabase().addColumnIfMissing(table.name(), columnName, DataType.Double);
			
			// invalidate new travel time column to update the component
			model.getDatabase().saveColumn(table, columnName);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// compute converted wave travel times -----------------------------------------------
	
	protected void runTravelTimeCalculation()
	{
		try {

			// display dialog for user to enter name, scale, and offset
			settings = new ConnectionSettingsDialog();
			if (!settings.confirmed) return;
			
			// compute the travel times
			RefractionModel model = RefractionModel.getInstance();
			computeTravelTimeColumn(model.receiverTable());
			computeTravelTimeColumn(model.shotTable());
			model.refresh();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// handle clicks on menu items -------------------------------------------------------
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			IComponentManager compManager = SharedApplicationData.singleton().getComponentManager();
			if (event.getSource() == helpItem) {
				String[] labels = LABELS;
				compManager.showComponent(ShearPanel.class.getName(), labels[2], labels[17], true);
		
			} else if (event.getSource() == recalcItem) {
				runTravelTimeCalculation();		
					
			} else if (event.getSource() == computeItem) {
				computeVelocitiesForTables();
		
			} else if (event.getSource() == runItem) {
				runLayerCalculation();
			
			} else if (event.getSource() == picksItem) {
				new DelayTimeDialog2(DataKinds.DataKind.Picks,(false || true));
			
			} else if (event.getSource() == dialogItem) {
				if (delayDialog == null) delayDialog = new DelayTimeDialog4(false);
				delayDialog.showDialog();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}	

	public static void setMode(int mode) {
		ConvertedWaveMenu.mode = mode;
	}
	
	public static int getMode() {
		return mode;
	}
	
	public static int getOffset() {
		return (getMode() == 0)? 108: 0;
	}

}
