/*
 * Runs a modal dialog that rebuilds one numeric column of the model's shot and receiver tables and
 * saves the result through the model's database connection. The user picks the source tables, the
 * target column, a mode, an accepted value range and which tables to write back. In the IDW radio
 * mode, out-of-range values are replaced, either from the model's grid or by an inverse-distance
 * average of in-range points. In the point radio mode, values at points inside the model's curve
 * are replaced, either from the grid or by an inverse-distance average of points outside the
 * curve. Every change of a control goes back through validateInputs, which gates the Run button.
 * The weightedSum and weightSum fields are shared accumulators for the averaging passes.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	/**
	 * Singleton model fetched once in the constructor; its grid, curve, shot and receiver tables
	 * are the data every pass reads and writes.
	 */
	protected RefractionModel controller;
	
	protected JButton cancelButton = new JButton( strings[26] );
	protected JButton runButton = new JButton( strings[41] );
	
	protected JCheckBox shotExportCheck = new JCheckBox( strings[42] );
	protected JCheckBox receiverExportCheck = new JCheckBox( strings[21] );
	
	protected JCheckBox shotCheck = new JCheckBox( strings[50] );
    protected JCheckBox receiverCheck = new JCheckBox( strings[51] );
    
    protected JCheckBox skipExistingCheck = new JCheckBox( strings[12] );
	
	/**
	 * Lists the column names that refreshFieldList offers; its selected string names the column
	 * that every pass reads, rewrites and saves.
	 */
	protected ComboStringListWrapper fieldCombo = new ComboStringListWrapper();
	
	protected JRadioButton idwRadio = new JRadioButton( strings[3] );
	protected JRadioButton pointRadio = new JRadioButton( strings[32] );
	
	protected ButtonGroup modeGroup = new ButtonGroup();
	protected LinearLayoutWidget inputLayout;
	
	/**
	 * Shows a mode-dependent status text set by actionPerformed.
	 */
	protected JLabel statusLabel = new JLabel( " " );
	
	/**
	 * Lower and upper bounds of the accepted value range; each pass parses them again, so edits
	 * take effect on the next run without any extra call.
	 */
	protected JTextField minField = new JTextField( strings[56] );
	protected JTextField maxField = new JTextField( strings[37] );

	protected JLabel messageLabel = new JLabel( strings[18] );

	/**
	 * Running sums for the inverse-distance average; a caller must reset both before each
	 * accumulate call and divide afterwards, so two averages must never run at once.
	 */
	protected double weightedSum = 0.;
	protected double weightSum = 0.;
	
	/**
	 * Constructor
	 */
	public InterpolationDialog( )
	{
		try
		{
        	// Any failure while building the dialog is passed to ExceptionMonitor, and the dialog
        	// is then left partly built.
        	this.controller = RefractionModel.getInstance();
        	CurvePaintable curve = controller.getCurve();

			this.getContentPane().setLayout( new BorderLayout( ) );
			
			LinearLayoutWidget paramLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, null );
			
			LinearLayoutWidget optionLayout = paramLayout.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, strings[15], 0 );
			optionLayout.addComponent( shotCheck, 0 );
			optionLayout.addComponent( receiverCheck, 0 );
			shotCheck.addActionListener( this );
			shotCheck.setSelected(  true );
			receiverCheck.addActionListener( this );
			receiverCheck.setSelected(  true );
			
			optionLayout = paramLayout.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, strings[29], 0 );
			optionLayout.addComponent( fieldCombo, 0 );
			optionLayout.addComponent( messageLabel, 0 );
			fieldCombo.listener().addListener(this);
			// The combo's listener was registered just above, so each selection change, this
			// preferred selection included, reaches handleGenericObjectListener and revalidates
			// the inputs.
			fieldCombo.setPreferredSelected(strings[45]);
			
			optionLayout = paramLayout.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, strings[31], 0 );
			optionLayout.addComponent( idwRadio, 0 );
			optionLayout.addComponent( pointRadio, 0 );
			pointRadio.addActionListener( this );
			idwRadio.addActionListener( this );
			modeGroup.add( idwRadio );
			modeGroup.add( pointRadio );
			idwRadio.setSelected( true );
			// The point mode needs a ready curve, because its passes test each point against that
			// curve.
			pointRadio.setEnabled( controller.getCurve().isReady() );
			
			inputLayout = paramLayout.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, strings[55], 0 );
			String rangeLabel = strings[7];
			inputLayout.addComponent( new JLabel( rangeLabel ), 0 );
			inputLayout.addComponent( statusLabel, 0 );
			GridLayoutWidget gridLayout = inputLayout.createGridLayoutWidget( 3, 					 0 );
			gridLayout.addSimple( 0, new JLabel( strings[17] ), minField );
			gridLayout.addSimple( 1, new JLabel( strings[57] ), maxField );

			optionLayout = paramLayout.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, strings[4], 0 );
			optionLayout.addComponent( shotExportCheck, 0 );
			optionLayout.addComponent( receiverExportCheck, 0 );
			shotExportCheck.addActionListener( this );
			shotExportCheck.setSelected(  true );
			receiverExportCheck.addActionListener( this );
			receiverExportCheck.setSelected(  true );
			
			paramLayout.addComponent(skipExistingCheck,0);
			
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null );
			buttonLayout.addStretch( 10 );
			buttonLayout.addComponent( runButton, 0 );
			buttonLayout.addComponent( cancelButton, 0 );
			buttonLayout.addStretch( 10 );
			runButton.addActionListener( this );
			cancelButton.addActionListener( this );

			this.getContentPane().add( paramLayout, strings[35] );
			this.getContentPane().add( buttonLayout, strings[1] );
			
			// Because the dialog is application-modal, setVisible(true) below blocks until the
			// dialog is disposed, so the constructor returns only after the user closes it.
			this.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
			this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );

			this.pack( );

			// Filling the field list also runs validateInputs, so the Run button and the message
			// start in a state that matches the default check boxes.
			refreshFieldList( );

			this.setTitle( strings[36] );
			this.setLocationRelativeTo( null );
			this.setVisible( true );

			this.requestFocus( );

		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Refresh the list of fields available for the selected tables.
	 */
	protected void refreshFieldList( )
	{
		try
		{
			// A table counts as wanted if either its source box or its export box is ticked; the
			// offered columns come from that table, or from the columns common to both tables when
			// both are wanted.
			boolean receiverOn = receiverCheck.isSelected( ) || 
					receiverExportCheck.isSelected( );
			boolean shotOn = shotCheck.isSelected( ) ||
					shotExportCheck.isSelected( );
			
			ArrayList<String> fieldList = null;
			if( shotOn && !receiverOn )
				fieldList = getDataConnection( ).getColumnNames( strings[11] );
			if( !shotOn && receiverOn )
				fieldList = getDataConnection( ).getColumnNames( strings[2] );
			if( shotOn && receiverOn )
			{
				DatabaseConnection db = getDataConnection( );
				String[] commonFields = strings;
				fieldList = db.getCommonColumnNames( commonFields[24], commonFields[53] );
			}
			
			// With no table wanted, fieldList stays null and the combo is disabled, which makes
			// validateInputs refuse to run.
			fieldCombo.setEnabled( fieldList != null );
			if( fieldList != null )
				fieldCombo.setStringArray( fieldList );

			validateInputs( );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Grid pass for the IDW mode: builds the grid from in-range, unmasked points, then overwrites
	 * each out-of-range value with the grid value and saves the column.
	 */
	protected void interpolateTables( )
	{
		try
		{
			if( !validateInputs( ) )
				return;

			String gridFieldName = fieldCombo.getSelectedString( );
			// Text that does not parse falls back to 0.0, and the result is clamped to plus or
			// minus 1e30, so an empty pair of fields gives 0 >= 0 and fails the range check below.
			double gridMinValue = Tools_Widget.extractDouble( minField, 0.0, -1.0E30, 1.0E30 );
			double gridMaxValue = Tools_Widget.extractDouble( maxField, 0.0, -1.0E30, 1.0E30 );
			
			if( gridMinValue >= gridMaxValue )
			{
				messageLabel.setText( strings[39] );
				messageLabel.setForeground( Color.red );
				return;
			}
			
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			
			// The grid is reset before any points are added, so points from an earlier run never
			// mix into this one.
			ExecutionFlags flags = controller.getGrid( );
			flags.reset( );
			flags.apply( );
			
			// Go get the points from Receivers
			int totalPoints = 0;
			if( receiverCheck.isSelected( ) )
				totalPoints += addPointsInRange( controller.receiverTable( ), flags );
			
			// Go get the points from Shots
			if( shotCheck.isSelected( ) )
				 totalPoints += addPointsInRange( controller.shotTable( ), flags );
			
			// The cursor is reset here because the return skips the reset at the end of the
			// method.
			if( totalPoints < 1 )
			{
				messageLabel.setText( strings[10] );
				messageLabel.setForeground( Color.red );
				setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				return;
			}
			
			try
			{
				// Level 5 is set only after all points are added; the point pass uses level 1.
				flags.setLevel( 5 );
				if( receiverExportCheck.isSelected( ) ) 
				{
					fillInterpolatedValues( controller.receiverTable( ), flags );
					getDataConnection( ).saveTable( controller.receiverTable( ), gridFieldName );
				}
			}
			catch( Exception ex0 )
			{
				// The same exception is rethrown, so a failure while writing receivers skips the
				// shot block and goes to the outer catch, and the cursor reset still runs
				// afterwards.
				throw wrapException( ex0 );
			}

			try
			{
				if( shotExportCheck.isSelected( ) ) 
				{
					fillInterpolatedValues( controller.shotTable( ), flags );
					getDataConnection( ).saveTable( controller.shotTable( ), gridFieldName );
				}
			}
			catch( Exception ex0 )
			{
				throw wrapException( ex0 );
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		
		// Runs after success and after a logged failure alike, so the wait cursor is cleared; only
		// the early returns above bypass it.
		try
		{setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Grid pass for the point mode: builds the grid from every point outside the curve, then
	 * replaces the values inside the curve with grid values and saves them, with a side export
	 * made by exportInterpolatedColumns.
	 */
	protected void exportInterpolatedTables( )
	{
		try
		{
			if( !validateInputs( ) )
				return;

			String gridFieldName = fieldCombo.getSelectedString( );
			
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			
			// The same grid object as in interpolateTables, so the reset is needed here too.
			ExecutionFlags flags = controller.getGrid( );
			flags.reset( );
			flags.apply( );
			
			// Go get the points from Receivers
			int totalPoints = 0;
			if( receiverCheck.isSelected( ) )
				totalPoints += addUnmaskedPoints( controller.receiverTable( ), flags );
			
			// Go get the points from Shots
			if( shotCheck.isSelected( ) )
				 totalPoints += addUnmaskedPoints( controller.shotTable( ), flags );
			
			// A zero count means either no row lies outside the curve or the count was cut short
			// by an exception.
			if( totalPoints < 1 )
			{
				messageLabel.setText( strings[38] );
				messageLabel.setForeground( Color.red );
				setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				return;
			}
			
			try
			{
				flags.setLevel( 1 );
				if( receiverExportCheck.isSelected( ) ) 
				{
					exportInterpolatedColumns( controller.receiverTable( ), flags );
					getDataConnection( ).saveTable( controller.receiverTable( ), gridFieldName );
				}
			}
			catch( Exception ex0 )
			{
				throw wrapException( ex0 );
			}

			try
			{
				if( shotExportCheck.isSelected( ) ) 
				{
					exportInterpolatedColumns( controller.shotTable( ), flags );
					getDataConnection( ).saveTable( controller.shotTable( ), gridFieldName );
				}
			}
			catch( Exception ex0 )
			{
				throw wrapException( ex0 );
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		
		try
		{setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Run the selected action when the Run button is pressed.
	 */
	protected void runSelectedAction( )
	{
		// The project selection is read once before validation, and it decides whether the second
		// pass below runs.
		RefractionModel[] selectedProjects = ProjectPathDialog.getProjects();
		
		try
		{
			if( !validateInputs( ) )
				return;
			
			// Unless skipExistingCheck is ticked, the grid pass runs first and, when a project
			// selection exists, ends the run there; otherwise control falls through to the
			// averaging pass of the same mode.
			if( pointRadio.isSelected( ) )
			{
				if (!skipExistingCheck.isSelected())
				{
					exportInterpolatedTables( );
					if (selectedProjects != null) return;
				}
				
				recalculateAndExport( );
			}
			else if( idwRadio.isSelected( ) )
			{
				if (!skipExistingCheck.isSelected())
				{	
					interpolateTables( );
					if (selectedProjects != null) return;
				}
				
				applyRangeAndExport( );
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	/**
	 * IDW averaging pass over one table: each row whose value lies outside the range gets the
	 * weighted mean of the in-range, unmasked points of the selected source tables.
	 */
	protected void smoothTable( Table_Abstract table )
	{
		RefractionModel[] selectedProjects = ProjectPathDialog.getProjects();
		
		try
		{
			CurvePaintable curvePaintable = controller.getCurve( );
			
			String gridFieldName = fieldCombo.getSelectedString( );
			double gridMinValue = Tools_Widget.extractDouble( minField, 0.0, -1.0E30, 1.0E30 );
			double gridMaxValue = Tools_Widget.extractDouble( maxField, 0.0, -1.0E30, 1.0E30 );
			
			String[] commonFields = strings;
			int xIndex = table.column_indexOfColumn( commonFields[14] );
			int yIndex = table.column_indexOfColumn( commonFields[34] );
			int valueIndex = table.column_indexOfColumn( gridFieldName );

			for( int row = 0; row < table.row_count( ); row++ )
			{
				// Get the value from the table
				double value = table.getDouble( row, valueIndex );
				double xPoint = table.getDouble( row, xIndex );
				double yPoint = table.getDouble( row, yIndex );
				if ( selectedProjects == null ) return;
				if( value < gridMinValue || value > gridMaxValue )
				{
					// The tiny starting weight keeps the division finite: with no contributing
					// point the result is 0 / 1e-40 = 0, so the row is set to zero rather than
					// NaN.
					weightedSum = 0.;
					weightSum = 1.e-40;

					// Accumulate points from Receivers
					if( receiverCheck.isSelected( ) )
						accumulateFilteredWeights( this.controller.receiverTable( ), xPoint, yPoint );

					// Accumulate points from Shots
					if( shotCheck.isSelected( ) )
						accumulateFilteredWeights( this.controller.shotTable( ), xPoint, yPoint );

					// Example: a point with value 2 at distance 0 (weight 1) and a point with
					// value 8 at squared distance 10 (weight 0.5) give (2 + 4) / 1.5 ≈ 4.
					value = weightedSum / weightSum;
					table.putDouble( row, valueIndex, value );
				}
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}


	/**
	 * Point-mode averaging pass over one table: each row inside the curve gets the weighted mean
	 * of the unmasked points outside the curve in the selected source tables.
	 */
	protected void interpolateTable( Table_Abstract table )
	{
		RefractionModel[] selectedProjects = ProjectPathDialog.getProjects();
		
		try
		{
			CurvePaintable curvePaintable = controller.getCurve( );
			
			String gridFieldName = fieldCombo.getSelectedString( );
			double gridMinValue = Tools_Widget.extractDouble( minField, 0.0, -1.0E30, 1.0E30 );
			double gridMaxValue = Tools_Widget.extractDouble( maxField, 0.0, -1.0E30, 1.0E30 );
			
			String[] commonFields = strings;
			int xIndex = table.column_indexOfColumn( commonFields[14] );
			int yIndex = table.column_indexOfColumn( commonFields[34] );
			int valueIndex = table.column_indexOfColumn( gridFieldName );

			for( int row = 0; row < table.row_count( ); row++ )
			{
				// Get the value from the table
				table.getDouble( row, valueIndex );
				double xPoint = table.getDouble( row, xIndex );
				double yPoint = table.getDouble( row, yIndex );
				
				if ( selectedProjects == null ) return;
				// Rows outside the curve keep their value; they are the ones that feed the
				// average.
				if( curvePaintable.contains( xPoint, yPoint ) )
				{
					weightedSum = 0.;
					weightSum = 1.e-40;

					// Accumulate points from Receivers
					if( receiverCheck.isSelected( ) )
						accumulateWeights( this.controller.receiverTable( ), xPoint, yPoint );

					// Accumulate points from Shots
					if( shotCheck.isSelected( ) )
						accumulateWeights( this.controller.shotTable( ), xPoint, yPoint );
					
					double value = weightedSum / weightSum;
					table.putDouble( row, valueIndex, value );
				}
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}


	/**
	 * Runs interpolateTable on each table whose export box is ticked and saves that column,
	 * receivers before shots.
	 */
	protected void recalculateAndExport( )
	{
		try
		{
			if( !validateInputs( ) )
				return;

			String gridFieldName = fieldCombo.getSelectedString( );
			
			try
			{
				setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
				if( receiverExportCheck.isSelected( ) ) 
				{
					interpolateTable( controller.receiverTable( ) );
					getDataConnection( ).saveTable( controller.receiverTable( ), gridFieldName );
				}
			}
			catch( Exception ex0 )
			{
				throw wrapException( ex0 );
			}

			try
			{
				if( shotExportCheck.isSelected( ) ) 
				{
					interpolateTable( controller.shotTable( ) );
					getDataConnection( ).saveTable( controller.shotTable( ), gridFieldName );
				}
			}
			catch( Exception ex0 )
			{
				throw wrapException( ex0 );
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		
		try
		{setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	/**
	 * Like recalculateAndExport, but first checks that the range is not empty and uses
	 * smoothTable, receivers before shots.
	 */
	protected void applyRangeAndExport( )
	{
		try
		{
			if( !validateInputs( ) )
				return;

			String gridFieldName = fieldCombo.getSelectedString( );
			double gridMinValue = Tools_Widget.extractDouble( minField, 0.0, -1.0E30, 1.0E30 );
			double gridMaxValue = Tools_Widget.extractDouble( maxField, 0.0, -1.0E30, 1.0E30 );
			
			if( gridMinValue >= gridMaxValue )
			{
				messageLabel.setText( strings[44] );
				messageLabel.setForeground( Color.red );
				return;
			}
			
			try
			{
				setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
				if( receiverExportCheck.isSelected( ) ) 
				{
					smoothTable( controller.receiverTable( ) );
					getDataConnection( ).saveTable( controller.receiverTable( ), gridFieldName );
				}
			}
			catch( Exception ex0 )
			{
				throw wrapException( ex0 );
			}

			try
			{
				if( shotExportCheck.isSelected( ) ) 
				{
					smoothTable( controller.shotTable( ) );
					getDataConnection( ).saveTable( controller.shotTable( ), gridFieldName );
				}
			}
			catch( Exception ex0 )
			{
				throw wrapException( ex0 );
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		
		try
		{setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Adds to the shared sums one weighted term for each row of the table that lies outside the
	 * curve and is not masked; the caller resets the sums and divides afterwards.
	 */
	protected void accumulateWeights( Table_Abstract table, double xLocation, double yLocation )
	{
		RefractionModel[] selectedProjects = ProjectPathDialog.getProjects();
		
		try
		{
			String gridFieldName = fieldCombo.getSelectedString( );
			CurvePaintable curve = this.controller.getCurve( );
			
			String[] commonFields = strings;
			int xIndex = table.column_indexOfColumn( commonFields[14] );
			int yIndex = table.column_indexOfColumn( commonFields[34] );
			int maskIndex = table.column_indexOfColumn( commonFields[48] );
			int valueIndex = table.column_indexOfColumn( gridFieldName );

			for( int row = 0; row < table.row_count( ); row++ )
			{
				double value = table.getDouble( row, valueIndex );
				double xPoint = table.getDouble( row, xIndex );
				double yPoint = table.getDouble( row, yIndex );

				if ( selectedProjects == null ) return;
				// Skipping points inside the curve keeps the values being replaced from feeding
				// their own replacement.
				if( !curve.contains( xPoint, yPoint ) && !table.getBool( row, maskIndex ) )
				{
					double xDelta = xLocation - xPoint;
					double yDelta = yLocation - yPoint;
					double distanceSquared = xDelta * xDelta + yDelta * yDelta;
					// The weight falls off with squared distance and is 1 at distance zero: a
					// squared distance of 10 gives 10 / 20 = 0.5, and 90 gives 10 / 100 = 0.1.
					double weight = 10. / ( 10. + distanceSquared );
					weightedSum += weight * value;
					weightSum += weight;
				}
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Adds to the shared sums, with the same weight formula as accumulateWeights, one term for
	 * each unmasked row whose value lies within the range.
	 */
	protected void accumulateFilteredWeights( Table_Abstract table, double xLocation, double yLocation )
	{
		RefractionModel[] selectedProjects = ProjectPathDialog.getProjects();
		
		try
		{
			String gridFieldName = fieldCombo.getSelectedString( );
			double gridMinValue = Tools_Widget.extractDouble( minField, 0.0, -1.0E30, 1.0E30 );
			double gridMaxValue = Tools_Widget.extractDouble( maxField, 0.0, -1.0E30, 1.0E30 );
			
			String[] commonFields = strings;
			int xIndex = table.column_indexOfColumn( commonFields[14] );
			int yIndex = table.column_indexOfColumn( commonFields[34] );
			int maskIndex = table.column_indexOfColumn( commonFields[47] );
			int valueIndex = table.column_indexOfColumn( gridFieldName );

			for( int row = 0; row < table.row_count( ); row++ )
			{
				// Get the value and only accept it if in range
				double value = table.getDouble( row, valueIndex );
				if ( selectedProjects == null ) return;
				// Only in-range values feed the average, so out-of-range values never spread to
				// the rows being repaired.
				if( value >= gridMinValue && value <= gridMaxValue )
				{
					// Calculate the inverse distance weighted value from the grid points
					// Skip masked points
					if( !table.getBool( row, maskIndex ) )
					{
						double xDelta = xLocation - table.getDouble( row, xIndex );
						double yDelta = yLocation - table.getDouble( row, yIndex );
						double distanceSquared = xDelta * xDelta + yDelta * yDelta;
						double weight = 10. / ( 10. + distanceSquared );
						weightedSum += weight * value;
						weightSum += weight;
					}
				}
			}			
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Overwrites, in the selected column, each value outside the range with the grid value at that
	 * row's point; in-range rows stay as they are.
	 */
	protected void fillInterpolatedValues( Table_Abstract table, ExecutionFlags flags )
	{
		RefractionModel[] selectedProjects = ProjectPathDialog.getProjects();
		
		try
		{
			String gridFieldName = fieldCombo.getSelectedString( );
			double gridMinValue = Tools_Widget.extractDouble( minField, 0.0, -1.0E30, 1.0E30 );
			double gridMaxValue = Tools_Widget.extractDouble( maxField, 0.0, -1.0E30, 1.0E30 );
			
			String[] commonFields = strings;
			int xIndex = table.column_indexOfColumn( commonFields[14] );
			int yIndex = table.column_indexOfColumn( commonFields[34] );
			int valueIndex = table.column_indexOfColumn( gridFieldName );

			for( int row = 0; row < table.row_count( ); row++ )
			{
				// Replace only the values outside the range
				double value = table.getDouble( row, valueIndex );
				if ( selectedProjects == null ) return;
				if( value < gridMinValue || value > gridMaxValue )
				{
					// Take the interpolated value at this point
					double xPoint = table.getDouble( row, xIndex );
					double yPoint = table.getDouble( row, yIndex );
					// The grid gives a float, which is widened to double when it is stored.
					float fvalue = flags.valueAt( xPoint, yPoint );
					table.putDouble( row, valueIndex, fvalue );
				}
			}			
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	/**
	 * Replaces each value inside the curve with the grid value and records, in a separate
	 * in-memory table, the point, its two shift values, the new value, the old value and their
	 * difference; that table is then written out by exportColumn.
	 */
	protected void exportInterpolatedColumns( Table_Abstract table, ExecutionFlags flags )
	{
		RefractionModel[] selectedProjects = ProjectPathDialog.getProjects();
		
		try
		{	              
			CurvePaintable curve = controller.getCurve( );
			String gridFieldName = fieldCombo.getSelectedString( );
			
			String fileName = table.name( );
			Table_Abstract gridTable = new Table_Memory( );
			gridTable.setName( fileName );
			
			// Initialize the various grid fields - just set dummy values for now
			int indexField = -9999;
			int dataindexField = -9999;
			String[] commonFields = strings;
			int shiftShotField = gridTable.column_append( commonFields[43], DataType.Int );
			int shiftReceiverField = gridTable.column_append( commonFields[5], DataType.Int );
			int valueField = gridTable.column_append( gridFieldName, DataType.Double );
			int valueDiffField = gridTable.column_append( gridFieldName + commonFields[20], DataType.Double );
			int deltaField = gridTable.column_append( commonFields[46], DataType.Double );
			int xField = gridTable.column_append( commonFields[14], DataType.Double );
			int yField = gridTable.column_append( commonFields[34], DataType.Double );
			// The index column is appended to the output table only in this case, so the
			// dataindexField >= 0 test below skips the per-row copy when it was not added.
			if( table.column_exists( commonFields[19] ) )
			{
				indexField = table.column_indexOfColumn( commonFields[6] );
				dataindexField = gridTable.column_append( commonFields[6], DataType.Int );
			}
			
			int shiftShotIndex = table.column_indexOfColumn( commonFields[43] );
			int shiftReceiverIndex = table.column_indexOfColumn( commonFields[5] );
			int xIndex = table.column_indexOfColumn( commonFields[14] );
			int yIndex = table.column_indexOfColumn( commonFields[34] );
			int valueIndex = table.column_indexOfColumn( gridFieldName );
			
			for( int row = 0; row < table.row_count( ); row++ )
			{
				// Get the value from the table
				double oldValue = table.getDouble( row, valueIndex );
				double xPoint = table.getDouble( row, xIndex );
				double yPoint = table.getDouble( row, yIndex );
				if ( selectedProjects == null ) return;
				
				// Only points inside the curve
				if( curve.contains( xPoint, yPoint ) )
				{
					// Calculate the interpolated value
					float value = flags.valueAt( xPoint, yPoint );
					table.putDouble( row, valueIndex, value );
					
					// Copy the grid values to the new grid table
					int shiftShot = table.getInt( row, shiftShotIndex );
					int shiftReceiver = table.getInt( row, shiftReceiverIndex );

					int index = gridTable.row_increment( );
					gridTable.putInt( index, shiftShotField, shiftShot );
					gridTable.putInt( index, shiftReceiverField, shiftReceiver );
					gridTable.putDouble( index, xField, xPoint );
					gridTable.putDouble( index, yField, yPoint );
					gridTable.putDouble( index, valueField, value );
					gridTable.putDouble( index, valueDiffField, oldValue );
					// Example: an old value of 12.0 and a grid value of 12.5 store 12.5, 12.0 and
					// a difference of 0.5.
					gridTable.putDouble( index, deltaField, value - oldValue );
					if ( dataindexField >= 0 )
					{
						int indexValue = table.getInt( row, indexField );
						gridTable.putInt( index, dataindexField, indexValue );
					}
				}
			}

			// The project path, the table name and the suffix entry are joined with no separator
			// added between them.
			String fullPath = this.controller.projectPath( ) + "" + fileName + commonFields[16];
			gridTable.exportColumn( fullPath );			
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Adds to the grid every row whose point lies outside the curve, with weight 1, and returns
	 * how many were added; no mask or range test is applied.
	 */
	protected int addUnmaskedPoints( Table_Abstract table, ExecutionFlags flags )
	{
		RefractionModel[] selectedProjects = ProjectPathDialog.getProjects();
		
		try
		{
			int index = 0;
			CurvePaintable curve = controller.getCurve( );
			
			String gridFieldName = fieldCombo.getSelectedString( );
			
			String[] commonFields = strings;
			int xIndex = table.column_indexOfColumn( commonFields[14] );
			int yIndex = table.column_indexOfColumn( commonFields[34] );
			int valueIndex = table.column_indexOfColumn( gridFieldName );

			for( int row = 0; row < table.row_count( ); row++ )
			{
				// Get the point values from this row
				double xPoint = table.getDouble( row, xIndex );
				double yPoint = table.getDouble( row, yIndex );
				double value = table.getDouble( row, valueIndex );
				
				// Points inside the curve are left out because those are the values that the point
				// pass later replaces.
				boolean inside = curve.contains( xPoint, yPoint );
				if ( selectedProjects == null ) return index;
				if( !inside )
				{
					float fvalue = (float) value;
					flags.addPoint( xPoint, yPoint, fvalue, 1.0f );
					++index;
				}
			}
			return index;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		
		// Reached only after an exception, so callers see 0 and report that no points were found.
		return 0;
	}

	/**
	 * Adds to the grid every unmasked row whose value lies within the range, with weight 1, and
	 * returns how many were added.
	 */
	protected int addPointsInRange( Table_Abstract table, ExecutionFlags flags )
	{
		RefractionModel[] selectedProjects = ProjectPathDialog.getProjects();
		
		try
		{
			int index = 0;
			CurvePaintable curve = controller.getCurve( );
			
			boolean useCurve = pointRadio.isSelected( ) && curve.isReady( );
			
			String gridFieldName = fieldCombo.getSelectedString( );
			double gridMinValue = Tools_Widget.extractDouble( minField, 0.0, -1.0E30, 1.0E30 );
			double gridMaxValue = Tools_Widget.extractDouble( maxField, 0.0, -1.0E30, 1.0E30 );
			
			String[] commonFields = strings;
			int xIndex = table.column_indexOfColumn( commonFields[14] );
			int yIndex = table.column_indexOfColumn( commonFields[34] );
			int maskIndex = table.column_indexOfColumn( commonFields[47] );
			int valueIndex = table.column_indexOfColumn( gridFieldName );

			for( int row = 0; row < table.row_count( ); row++ )
			{
				double value = table.getDouble( row, valueIndex );
				if ( selectedProjects == null ) return index;
				// Written as negated comparisons so that a NaN value, which fails both
				// comparisons, is skipped as out of range.
				if( !( value >= gridMinValue ) || !( value <= gridMaxValue ) )
					continue;
				if( !table.getBool( row, maskIndex ) )
				{
					// Get the point values from this row
					double xPoint = table.getDouble( row, xIndex );
					double yPoint = table.getDouble( row, yIndex );
					flags.addPoint( xPoint, yPoint, (float) value, 1.0f );
					++index;
				}
			}
			return index;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		
		// Reached only after an exception; the count gathered so far is dropped.
		return 0;
	}

	/**
	 * Verify the user's inputs.
	 * 
	 * @return true if successful, false if not.
	 */
	protected boolean validateInputs( )
	{
		try
		{
			// Despite the names, the first flag is true when a source box is ticked and the second
			// when an export box is ticked; the export test comes first.
			boolean receiverOn = receiverCheck.isSelected( ) || 
					shotCheck.isSelected( );
			boolean shotOn = this.receiverExportCheck.isSelected( ) ||
					shotExportCheck.isSelected( );
			
			// The button is disabled up front and enabled again only on the success path, so every
			// failed check leaves it off.
			runButton.setEnabled( false );
			
			if( !shotOn )
			{
				messageLabel.setText( strings[49] );
				messageLabel.setForeground( Color.red );
				return false;
			}
			
			if( !receiverOn )
			{
				messageLabel.setText( strings[52] );
				messageLabel.setForeground( Color.red );
				return false;
			}
			
			// A disabled combo means refreshFieldList found no field list, so there is no column
			// to work on.
			if( !fieldCombo.isEnabled( ) )
			{
				messageLabel.setText( strings[22] );
				messageLabel.setForeground( Color.red );
				return false;
			}
			
			String fieldName = fieldCombo.getSelectedString( );
			// The selected column is refused, case-insensitively, if it matches any of the seven
			// listed names.
			boolean listedField = fieldName.equalsIgnoreCase( strings[23] ) ||
					fieldName.equalsIgnoreCase( strings[9] ) ||
					fieldName.equalsIgnoreCase( strings[13] ) ||
					fieldName.equalsIgnoreCase( strings[28] ) ||
					fieldName.equalsIgnoreCase( strings[27] ) ||
					fieldName.equalsIgnoreCase( strings[30] ) ||
					fieldName.equalsIgnoreCase( strings[40] );
			if( listedField )
			{
				messageLabel.setText( strings[0] );
				messageLabel.setForeground( Color.red );
				return false;
			}
			
			messageLabel.setText( strings[33] );
			messageLabel.setForeground( Color.blue );
			runButton.setEnabled( true );
			return true;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return false;
		}
	}
	
	/**
	 * This is the database connection for the controlling refraction model.
	 * 
	 * @return the database connection.
	 */
	protected DatabaseConnection getDataConnection( )
	{
		try
		{
			return RefractionModel.getInstance( ).getDatabase( );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
		// Null is returned after a logged failure; a caller using it then fails inside its own try
		// and the failure is logged there.
		return null;
	}
	
	/**
	 * Called by the field combo's listener when its selection changes; it only revalidates.
	 */
	public void handleGenericObjectListener( Object author, Object description )
	{
		try
		{
			validateInputs( );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	@Override
	public void actionPerformed( ActionEvent event )
	{
		RefractionModel[] selectedProjects = ProjectPathDialog.getProjects();
		
		try
		{
			// The range fields are editable only in the IDW mode; the point mode reads the curve
			// instead.
			minField.setEnabled( idwRadio.isSelected( ) );
			maxField.setEnabled( idwRadio.isSelected( ) );

			if( idwRadio.isSelected( ) && selectedProjects != null )
				statusLabel.setText( strings[25] );
			else
			{
				statusLabel.setText( strings[8] );
				statusLabel.setForeground( Color.red );
			}
			
			// This dispatch runs after the common updates above, so choosing the IDW radio
			// overwrites the status text just set.
			if( event.getSource() == idwRadio )
				statusLabel.setText( strings[54] );
			else if( event.getSource() == shotCheck ||
					event.getSource() == receiverCheck ||
					event.getSource() == shotExportCheck ||
					event.getSource() == receiverExportCheck )
				refreshFieldList( );
			else if( event.getSource() == runButton )
				runSelectedAction( );
			else if( event.getSource() == cancelButton )
				dispose( );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Returns its argument unchanged, so each rethrow passes the original exception on.
	 */
	private static Exception wrapException( Exception ex )
	{
		return ex;
	}

    /**
     * Table of 58 UI texts and column names, filled once by the static block below and indexed by
     * position throughout the class.
     */
    private static final String [] strings;

    // Decode the packed string table
    static
    {
    	// Entries that are not filled keep the empty string set here.
    	String[] decoded = new String[58];
    	java.util.Arrays.fill(decoded, "");
    	int count = 0;
    	String packed = "";
    	int packedLength = "".length();
    	char chunkLength = '\u001d';
    	// The position starts one before the chunk, so the increment at the top of the loop lands
    	// on its first character; after each chunk, position points at the length character of the
    	// next chunk, and that increment steps past it.
    	int position = -1;
    	int key = 109;
    	boolean secondBlock = false;
    	while( true )
    	{
    		position++;
    		// A chunk that would run past the end of the packed text yields an empty entry.
    		char[] chars = (position + chunkLength <= packed.length() ? packed.substring( position, position + chunkLength ) : "").toCharArray();
    		for( int charIndex = 0; charIndex < chars.length; charIndex++ )
    		{
    			int mask;
    			// The mask repeats every 7 characters of a chunk and is combined with the block
    			// key by XOR.
    			switch( charIndex % 7 )
    			{
    				case 0:
    					mask = 72;
    					break;
    				case 1:
    					mask = 51;
    					break;
    				case 2:
    					mask = 103;
    					break;
    				case 3:
    					mask = 81;
    					break;
    				case 4:
    					mask = 85;
    					break;
    				case 5:
    					mask = 79;
    					break;
    				default:
    					mask = 69;
    					break;
    			}
    			chars[charIndex] = (char) ( chars[charIndex] ^ ( key ^ mask ) );
    		}
    		decoded[count++] = new String( chars ).intern();
    		// The character that follows each chunk gives the length of the next chunk, which
    		// continues the same block.
    		if( ( position += chunkLength ) < packedLength )
    		{
    			chunkLength = packed.charAt( position );
    			continue;
    		}
    		// After the first block ends, a second block with its own key and starting length is
    		// read; the finished table is assigned only when that second block ends.
    		if( secondBlock )
    		{
    			strings = decoded;
    			break;
    		}
    		packed = "";
    		packedLength = "".length();
    		chunkLength = '\b';
    		position = -1;
    		key = 21;
    		secondBlock = true;
    	}
    }
}
