/*
 * Adds a velocity menu to a Swing menu bar and runs its commands on the receiver and shot tables
 * of the shared RefractionModel. Each item reports to actionPerformed, which picks the action by
 * comparing the event source with the stored items. The table update pass derives one converted
 * velocity per layer for each row and fills flagged rows by distance-weighted interpolation. The
 * processing pass then combines those values, the layer elevations and the settings of a
 * DatumDialog into a result column. Both passes write into the same fixed-size buffers and
 * column-index fields on the instance, and exceptions go to ExceptionMonitor instead of being
 * thrown.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import com.BrasaLin.Refraction.RefractionModel;

public class VelocityMenu  implements ActionListener {

	/**
	 * Items are added in a fixed order, with a separator before the last three. An exception stops
	 * construction after it is reported and leaves the remaining item fields null.
	 */
	public VelocityMenu(JMenuBar theMenubar)
		{
		try {
			theMenubar.add(menu);
			dialogItem = addMenuItem(menu, VelocityMenu.strings[12]);
			picksItem = addMenuItem(menu, VelocityMenu.strings[11]);
			runItem = addMenuItem(menu, VelocityMenu.strings[14]);
			reportItem = addMenuItem(menu, VelocityMenu.strings[9]);
			processItem = addMenuItem(menu, VelocityMenu.strings[13]);
			menu.addSeparator();
			componentItem = addMenuItem(menu, VelocityMenu.strings[8]);
			anisotropyItem = addMenuItem(menu, "");
			simulationItem = addMenuItem(menu, "");
			}
		catch (Exception theException)
			{ ExceptionMonitor.add(theException); }
		}

	/**
	 * Registering this menu as the listener is how each item's clicks reach actionPerformed.
	 * Returns null, after reporting, if creating or adding the item fails.
	 */
	protected JMenuItem		addMenuItem(JMenu theMenu, String theString)
		{
		JMenuItem	theMenuItem;
		try {
			theMenuItem = new javax.swing.JMenuItem(theString);
			theMenu.add(theMenuItem);
			theMenuItem.addActionListener(this);
			return(theMenuItem);
			}
		catch (Exception theException)
			{ ExceptionMonitor.add(theException); }
		return(null);
		}

	/**
	 * Field initializers run before the constructor body, so the titled menu exists when the
	 * constructor adds it to the bar.
	 */
	protected JMenu				menu = new JMenu(VelocityMenu.strings[10]);
	protected JMenuItem			componentItem, runItem, processItem, picksItem, dialogItem, reportItem;
	protected JMenuItem			anisotropyItem, simulationItem;

	/**
	 * The layer count must be at most 19, because elevation, velocity and time columns are indexed
	 * up to the count itself in 20-slot arrays. A larger count raises an index exception that is
	 * reported and ends the pass.
	 */
	protected void				computeTravelTimes(Table_Abstract aTable)
		{
		try {
			RefractionModel		theContext = RefractionModel.instance();
			int				bSpawnFlag, theRowIndex, theWaveLayers, spawnIndex, i, theShotElev, theConvPlumb_Y;
			double			theVel, theElevDif, theHorizDist, timeSum;
			
			// Get indices of source velocity columns.
			
			theWaveLayers = ProjectSession.settings().layers().count();
			// The inner catch only rethrows, so a failed column lookup leaves through the outer
			// handler.
			try	{
				velColumns[0] = aTable.column_indexOfColumn(Pecos.getColNameVel(0));
				elevColumns[0] = aTable.column_indexOfColumn(Pecos.getColNameElev(0));
				for (spawnIndex = 1; spawnIndex<=theWaveLayers; spawnIndex++)
					{
					velColumns[spawnIndex] = aTable.column_indexOfColumn(Pecos.getColNameVel(spawnIndex));
					elevColumns[spawnIndex] = aTable.column_indexOfColumn(Pecos.getColNameElev(spawnIndex));
					timeColumns[spawnIndex] = aTable.column_indexOfColumn(Pecos.getConvWave_DT(spawnIndex));
					}
				}
			catch (Exception theException)
				{ throw(theException); }

			// Append the converted velocity columns and register them.

			try	{
				for (spawnIndex = 0; spawnIndex<theWaveLayers; spawnIndex++)
					{
					// Reuses the converted column if it exists, otherwise appends it, and
					// registers the name with the model database if it is missing there.
					convColumns[spawnIndex] = aTable.column_exists(Pecos.getConvWave_Vel(spawnIndex)) ? aTable.column_indexOfColumn(Pecos.getConvWave_Vel(spawnIndex)) : aTable.column_append(Pecos.getConvWave_Vel(spawnIndex), DataType.Double);
					theContext.getDatabase().addColumnIfMissing(aTable.name(), Pecos.getConvWave_Vel(spawnIndex), DataType.Double);
					}
				}
			catch (Exception theException)
				{ throw(theException); }

			// Look up the flag and coordinate columns.

			bSpawnFlag = aTable.column_indexOfColumn(VelocityMenu.strings[17]);
			theShotElev = aTable.column_indexOfColumn(VelocityMenu.strings[15]);
			theConvPlumb_Y = aTable.column_indexOfColumn(VelocityMenu.strings[16]);

			// Copy sample wave data of unflagged rows into local buffers.

			for (theRowIndex = 0; theRowIndex<aTable.row_count(); theRowIndex++)
				{
				if (aTable.getBool(theRowIndex, bSpawnFlag)) continue;

				elevations[0] = aTable.getDouble(theRowIndex, elevColumns[0]);
				velocities[0] = aTable.getDouble(theRowIndex, velColumns[0]);

				// Copy per-layer elevations, travel times (ms to s) and
				// velocities into the buffers.

				for (spawnIndex = 1; spawnIndex<=theWaveLayers; spawnIndex++)
					{
					elevations[spawnIndex] = aTable.getDouble(theRowIndex, elevColumns[spawnIndex]);
					travelTimes[spawnIndex] = 0.001 * aTable.getDouble(theRowIndex, timeColumns[spawnIndex]);
					velocities[spawnIndex] = aTable.getDouble(theRowIndex, velColumns[spawnIndex]);
					// Entry k-1 is the elevation drop from surface k-1 to surface k, so three
					// layers use four elevations to give three drops.
					elevationDiffs[spawnIndex-1] = elevations[spawnIndex-1] - elevations[spawnIndex];
					}

				// Compute ray parameters layer by layer.

				for (spawnIndex = 0; spawnIndex<theWaveLayers; spawnIndex++)
					{
					// Layer k takes its velocity from slot k+1 and needs the results of every
					// layer above it, so the loop must run top-down.
					theVel = velocities[spawnIndex+1];
					timeSum = 0.0;

					// Subtract the contributions of each layer above.

					for (i = 0; i<=spawnIndex-1; i++)
						{
						theElevDif = elevationDiffs[i];
						// Each earlier layer i contributes sqrt(v²-p_i²)·dz_i/(v·p_i), using its
						// stored result p_i. The sum is subtracted from this layer's time.
						theHorizDist = Math.sqrt(theVel*theVel-rayParams[i]*rayParams[i])*theElevDif/(theVel*rayParams[i]);
						timeSum += theHorizDist;
						}
					// The 0.001 floor keeps the time positive when the layers above account for
					// all of it. For example, dz 30, v 2000 and time 0 give 60000/sqrt(904), about
					// 1996.
					timeSum = Math.max(0.001, travelTimes[spawnIndex+1]-timeSum);					// floor

					theElevDif = elevationDiffs[spawnIndex];
					// Worked case for the first layer: dz 30, v 2000 and a 20 ms pick (0.02 s)
					// give 60000/sqrt(900+1600) = 60000/50 = 1200. For positive dz and time the
					// result stays below v.
					theHorizDist = theElevDif*theVel/Math.sqrt(theElevDif*theElevDif+theVel*theVel*timeSum*timeSum);
					rayParams[spawnIndex] = theHorizDist;
					}

				// Store results in the converted velocity columns.

				for (spawnIndex = 0; spawnIndex<theWaveLayers; spawnIndex++)
					aTable.putDouble(theRowIndex, convColumns[spawnIndex], rayParams[spawnIndex]);
				}

			// Interpolate values of flagged rows from the unflagged rows,
			// weighted by distance.

			for (theRowIndex = 0; theRowIndex<aTable.row_count(); theRowIndex++)
				{
				// Runs after the first pass, so every unflagged row already holds its values.
				// Flagged rows never read each other's results.
				if (!aTable.getBool(theRowIndex, bSpawnFlag)) continue;

				double		theElev = aTable.getDouble(theRowIndex, theShotElev);
				double		theY = aTable.getDouble(theRowIndex, theConvPlumb_Y);
				double		interpVel, theDistance, theDistReflect, distWeight, weightSum;

				for (spawnIndex = 0; spawnIndex<theWaveLayers; spawnIndex++)
					{
					interpVel = 0.0;
					// Starting at 1e-20 makes a table with no unflagged rows yield 0 instead of
					// dividing by zero.
					weightSum = 1e-20;

					for (i = 0; i<aTable.row_count(); i++)
						{
						if (aTable.getBool(i, bSpawnFlag)) continue;
						theDistance = theElev-aTable.getDouble(i, theShotElev);
						theDistReflect = theY-aTable.getDouble(i, theConvPlumb_Y);
						theVel = aTable.getDouble(i, convColumns[spawnIndex]);
						// The weight is 1 at zero offset and 0.5 when dElev²+dY² is 100. For
						// example, neighbours 1500 at offset 0 and 1800 at dElev 10 give
						// (1500+900)/1.5 = 1600.
						distWeight = 100.0/(100.0+theDistance*theDistance+theDistReflect*theDistReflect);
						interpVel += theVel*distWeight;
						weightSum += distWeight;
						}

					aTable.putDouble(theRowIndex, convColumns[spawnIndex], interpVel/weightSum);
					}
				}

			// Update the registered columns.

			for (spawnIndex = 0; spawnIndex<theWaveLayers; spawnIndex++)
				theContext.getDatabase().updateColumn(aTable, Pecos.getConvWave_Vel(spawnIndex));
			}
		catch (Exception theException)
			{ ExceptionMonitor.add(theException); }
		}

	/**
	 * Builds a new model and parameter set on each call, so nothing carries over between runs. The
	 * model is not kept after setParameters, and the modal message box blocks until it is closed.
	 */
	protected void				runModel()
		{
		try {
			JOptionPane.showMessageDialog(null, VelocityMenu.strings[0],"",JOptionPane.INFORMATION_MESSAGE);

			RefractionModel			theContext = RefractionModel.instance();
			ForwardModel		theModel;
			ModelParameters		theModelParameters;
			
			ProjectSession.settings().layers().count();

			theModel = new ForwardModel();
			theModel.reset();
			theModelParameters = new ModelParameters();

			// Set parameters of the forward model.

			theModelParameters.enabled = true;
			theModelParameters.verbose = false;
			theModelParameters.range = 200.0;
			// Property keys and the string value come from strings[1] to [6]. The integer property
			// is fixed at 12.
			theModelParameters.properties.string_put(VelocityMenu.strings[6],VelocityMenu.strings[5]);
			theModelParameters.properties.int_put(VelocityMenu.strings[3],12);
			theModelParameters.properties.bool_put(VelocityMenu.strings[1],false);
			theModelParameters.properties.bool_put(VelocityMenu.strings[4],false);
			theModelParameters.showProgress = false;
			theModelParameters.autoScale = false;
			theModelParameters.scale = 100.0;
			theModelParameters.useLayers = true;
			theModelParameters.saveResults = false;
			theModelParameters.properties.bool_put(VelocityMenu.strings[2],false);

			theModel.setParameters(theModelParameters);
			theContext.refresh();
			}
		catch (Exception theException)
			{ ExceptionMonitor.add(theException); }
		}

	protected void				runTableUpdates()
		{
		try {
			JOptionPane.showMessageDialog(null, VelocityMenu.strings[7],"",JOptionPane.INFORMATION_MESSAGE);

			RefractionModel			theContext = RefractionModel.instance();
			ProjectSession.settings().layers().count();

			// The receiver table is processed first, then the shot table, and the second pass
			// overwrites the shared buffers.
			computeTravelTimes(theContext.receiverTable());
			computeTravelTimes(theContext.shotTable());
			}
		catch (Exception theException)
			{ ExceptionMonitor.add(theException); }
		}

	protected void				onReset()
		{
		}

	protected void				computeDepths(Table_Abstract theTable)
		{
		try {
			RefractionModel		theContext = RefractionModel.instance();
			// config must already hold an accepted DatumDialog, which runProcessing sets just
			// before calling. If config is null, this access throws and the exception is reported.
			String			theResultColumn = config.columnName();
			double			theBestDepth = config.velocity();
			double			theSourceElev = config.datum();
			int				theResultColumnIndex=-1, theLayerBound, theHitIndex, spawnIndex;
			double			sumDist, theDepth;

			// Get indices of source velocity columns.

			theLayerBound = ProjectSession.settings().layers().count();
			try	{
				velColumns[0] = theTable.column_indexOfColumn(Pecos.getColNameVel(0));
				elevColumns[0] = theTable.column_indexOfColumn(Pecos.getColNameElev(0));

				for (theHitIndex = 1; theHitIndex<=theLayerBound; theHitIndex++)
					{
					velColumns[theHitIndex] = theTable.column_indexOfColumn(Pecos.getColNameVel(theHitIndex));
					elevColumns[theHitIndex] = theTable.column_indexOfColumn(Pecos.getColNameElev(theHitIndex));
					timeColumns[theHitIndex] = theTable.column_indexOfColumn(Pecos.getConvWave_DT(theHitIndex));
					}
				}
			catch (Exception theException)
				{ throw(theException); }

			// Append the converted velocity columns.

			try	{
				// Missing columns are appended here but not filled, so the sums below depend on
				// values computeTravelTimes stored. Run the table update first.
				for (theHitIndex = 0; theHitIndex<theLayerBound; theHitIndex++)
					convColumns[theHitIndex] = theTable.column_exists(Pecos.getConvWave_Vel(theHitIndex)) ? theTable.column_indexOfColumn(Pecos.getConvWave_Vel(theHitIndex)) : theTable.column_append(Pecos.getConvWave_Vel(theHitIndex), DataType.Double);
				}
			catch (Exception theException)
				{ throw(theException); }

			// Prepare results buffer.

			theResultColumnIndex = theTable.column_exists(theResultColumn) ? theTable.column_indexOfColumn(theResultColumn) : theTable.column_append(theResultColumn, DataType.Double);

			// Per row: time from the datum to the deepest layer minus the
			// summed layer times.

			for (theHitIndex = 0; theHitIndex<theTable.row_count(); theHitIndex++)
				{
				sumDist = 0.0;
				// Each layer adds its time in ms, 1000·(elev k − elev k+1)/converted value. For
				// example, elevations 100 and 70 with 1200 give 25.
				for (spawnIndex = 0; spawnIndex<theLayerBound; spawnIndex++)
					sumDist += 1000.0*(theTable.getDouble(theHitIndex,elevColumns[spawnIndex])-theTable.getDouble(theHitIndex,elevColumns[spawnIndex+1]))/theTable.getDouble(theHitIndex,convColumns[spawnIndex]);

				// Continuing that case: datum 150, deepest elevation 70 and dialog velocity 2000
				// give 1000·80/2000 = 40, so 40 − 25 = 15 is stored.
				theDepth = 1000.0*(theSourceElev-theTable.getDouble(theHitIndex,elevColumns[theLayerBound]))/theBestDepth-sumDist;
				theTable.putDouble(theHitIndex ,theResultColumnIndex, theDepth);
				}

			// Register and update the result column.

			theContext.getDatabase().addColumnIfMissing(theTable.name(), theResultColumn, DataType.Double);
			theContext.getDatabase().updateColumn(theTable, theResultColumn);
			}
		catch (Exception theException)
			{ ExceptionMonitor.add(theException); }
		}

	protected void				runProcessing()
		{
		try {
			config = new DatumDialog();
			// A new dialog replaces config on every call. If it is not accepted, both tables stay
			// untouched.
			if (!config.accepted) return;

			RefractionModel				theContext = RefractionModel.instance();

			// Proceed with major processing steps on the receiver and shot tables.

			computeDepths(theContext.receiverTable());
			computeDepths(theContext.shotTable());
			// Refreshes once, after both tables are written.
			theContext.refresh();
			}
		catch (Exception theException)
			{ ExceptionMonitor.add(theException); }
		}

	@Override
	public void					actionPerformed(ActionEvent anEvent)
		{
		try {
			IComponentManager	theComponentManager = SharedApplicationData.singleton().getComponentManager();

			// Sources are compared by reference. An event from no known item does nothing.
			if (anEvent.getSource() == componentItem)
				{
				theComponentManager.showComponent(VelocityComponent.class.getName(),VelocityMenu.strings[18],VelocityMenu.strings[18],true);
				}
			else if (anEvent.getSource() == processItem)
				{ runProcessing();
				}
			else if (anEvent.getSource() == reportItem)
				{ runTableUpdates();
				}
			else if (anEvent.getSource() == runItem)
				{ runModel();
				}
			else if (anEvent.getSource() == picksItem)
				{
				// A new picks editor is created on every click.
				new TableEditor(TableKind.Picks,true);
				}
			else if (anEvent.getSource() == dialogItem)
				{
				// The options dialog is created on first use and reused afterwards, so its state
				// persists between clicks.
				if (dialog == null) dialog = new OptionsDialog(false);
				dialog.display();
				}
			else if (anEvent.getSource() == anisotropyItem)
				{ AnisotropyTableProcessor.updateTables();
				}
			else if (anEvent.getSource() == simulationItem)
				{
				theComponentManager.showComponent(SimulationPanel.class.getName(),"","",true);
				}
			}
		catch (Exception theException)
			{ ExceptionMonitor.add(theException); }
		}

	/**
	 * Per-row work buffers with 20 slots, indexed by surface or layer. Each row overwrites the
	 * values of the previous one.
	 */
	protected double			elevations[] = new double[20];		// layer elevations
	protected double			travelTimes[] = new double[20];		// layer travel times
	protected double			elevationDiffs[] = new double[20];
	protected double			velocities[] = new double[20];
	protected double			rayParams[] = new double[20];

	// Buffered source table column indices.

	protected int				elevColumns[] = new int[20];
	protected int				timeColumns[] = new int[20];
	protected int				velColumns[] = new int[20];

	// Column indices of the appended converted velocity columns.

	protected int				convColumns[] = new int[20];

	protected DatumDialog		config;
	protected OptionsDialog		dialog = null;

	public static boolean		skipFlag = false;
	/**
	 * Menu labels, messages, property keys and column names are all looked up by position, so
	 * reordering entries changes the text each use site gets.
	 */
	private static final String		strings[] = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode("")
		};

	// Each character is XORed with a repeating five-value key.

	private static String		decode(String theText)
		{
		char[]	theChars = theText.toCharArray();
		for (int index = 0; index<theChars.length; index++)
			{
			int		theKey;
			switch (index % 5)
				{
				case 0:  theKey = 94; break;
				case 1:  theKey = 53; break;
				case 2:  theKey = 107; break;
				case 3:  theKey = 55; break;
				default: theKey = 9; break;
				}
			theChars[index] = (char)(theChars[index] ^ theKey);
			}
		return new String(theChars).intern();
		}
	} // class VelocityMenu
