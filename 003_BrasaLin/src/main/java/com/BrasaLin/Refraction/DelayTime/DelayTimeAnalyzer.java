package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JOptionPane;

/** 
 * Delay time analysis support.
 * <p>
 * Lets the user change the order of delay step columns, and computes pick
 * errors and robust weighted receiver and shot delay times from the trace
 * headers of an ensemble.
 * </p>
 */
public class DelayTimeAnalyzer
{
	// ------------------------------- VARIABLES ------------------------------

	protected static DelayTimeAnalyzer instance;

	// Per delay step sums used by the receiver and shot delay time updates
	protected double[] misfitSums   = new double[10];
	protected double[] residualSums = new double[10];
	protected double[] weightSums   = new double[10];

	// XOR mask cycled over each encoded character
	private static final int[] MASK = { 42, 20, 111, 108, 37, 30, 74 };

	private static final String[] lookupStrings;

	static
	{
		String[] strings = new String[27];
		int next = decode( "", 8, 88, strings, 0 );
		decode( "", 5, 67, strings, next );
		lookupStrings = strings;
	}

	/**
	 * Decodes a segment of length-prefixed, XOR-masked strings into the table.
	 *
	 * @param data   Encoded segment
	 * @param length Length of the first string in the segment
	 * @param key    Key combined with the mask
	 * @param table  Table receiving the decoded strings
	 * @param next   Index of the first free slot in the table
	 * @return index of the next free slot in the table
	 */
	private static int decode( String data, int length, int key, String[] table, int next )
	{
		int pos = 0;
		while( true )
		{
			char[] chars = data.substring( pos, pos + length ).toCharArray();
			for( int k = 0; k < chars.length; ++k )
				chars[k] = (char)(chars[k] ^ (key ^ MASK[k % 7]));
			table[next++] = new String( chars ).intern();
			pos += length;
			if( pos >= data.length() ) return next;
			length = data.charAt( pos++ );
		}
	}

	// ----------------------- INSTANCE SUPPORT ----------------------------

	/**
	 * Protected for singleton pattern
	 */
	protected DelayTimeAnalyzer()
	{
	}

	/**
	 * return the singleton instance
	 * @return the singleton instance
	 */
	public static DelayTimeAnalyzer getInstance()
	{
		try
		{
			if( instance == null ) { instance = new DelayTimeAnalyzer(); }
			return instance;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return null;
		}
	}

	/**
	 * Swap two delay steps after confirmation by the user.
	 * <p>
	 * The steps are swapped in the delay time model and the receiver and shot
	 * column values of the source step are copied into the columns of the
	 * destination step.
	 * </p>
	 *
	 * @param fromStep Delay step number of source delay time column
	 * @param toStep   Delay step number of destination where values are copied
	 */
	public void swapColumns( int fromStep, int toStep )
	{
		try
		{
			RefractionModel context = RefractionModel.getInstance();
			DelayTimeModel model = context.getDelayTimeModel();
			DelayTimeFile steps = model.getDelaySteps();
				int count = steps.getCount();
				if( toStep < 1 || toStep > count ) return;
				if( fromStep < 1 || fromStep > count ) return;
			if( toStep == fromStep ) return;	// Nothing to do

				// Confirm action with users
				String msg = String.format( lookupStrings[26], toStep, fromStep );
				msg += lookupStrings[12];
				int reply = JOptionPane.showConfirmDialog( null, msg, lookupStrings[4], JOptionPane.YES_NO_OPTION );
				if( reply != JOptionPane.YES_OPTION ) return;

				boolean isLastStep = fromStep == count;

					// Swap the steps
					steps.swap( fromStep, toStep );
					model.invalidate();

					// Copy the source step columns into the destination step columns
					copyColumn( Pecos.getColNameDT( fromStep ), Pecos.getColNameDT( toStep ) );
					copyColumn( Pecos.getColNameDtAnisAz( fromStep ), Pecos.getColNameDtAnisAz( toStep ) );
					copyColumn( Pecos.getColNameDtAnisMag( fromStep ), Pecos.getColNameDtAnisMag( toStep ) );
					copyColumn( Pecos.getColNameElev( fromStep ), Pecos.getColNameElev( toStep ) );
					copyColumn( Pecos.getColNameError( fromStep ), Pecos.getColNameError( toStep ) );
					copyColumn( Pecos.getColNameVel( fromStep ), Pecos.getColNameVel( toStep ) );

					// When the source is the last step, record its columns in the edit log
					if( isLastStep )
					{
						context.getEditLog().recordChange( lookupStrings[2], Pecos.getColNameDT( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[2], Pecos.getColNameDtAnisAz( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[2], Pecos.getColNameDtAnisMag( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[2], Pecos.getColNameElev( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[2], Pecos.getColNameError( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[2], Pecos.getColNameVel( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[18], Pecos.getColNameDT( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[18], Pecos.getColNameDtAnisAz( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[18], Pecos.getColNameDtAnisMag( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[18], Pecos.getColNameElev( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[18], Pecos.getColNameError( fromStep ) );
						context.getEditLog().recordChange( lookupStrings[18], Pecos.getColNameVel( fromStep ) );
					}

				context.refresh();
				Messenger.broadcast( Messenger.Message.ColumnsModified, null, null );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	/**
	 * Copy column values into another column.
	 * <p>
	 * Copies all values of the source column into the target column of the
	 * receiver and shot datasets where the source column exists, and logs
	 * the changed column.
	 * </p>
	 *
	 * @param sourceName  Name of source column in receiver and shot datasets
	 * @param targetName  Name of target column in receiver and shot datasets
	 */
	protected void copyColumn( String sourceName, String targetName )
	{
		try
		{
			System.out.println( lookupStrings[3] + sourceName + lookupStrings[19] + targetName );

			RefractionModel context = RefractionModel.getInstance();

			// Fill column in receivers dataset
			if( context.receiverTable().column_exists( sourceName ) )
			{
				context.receiverTable().column_copy_double( sourceName, targetName );
				context.getEditLog().logColumn( context.receiverTable(), targetName );
			}

			// Fill column in shots dataset
			if( context.shotTable().column_exists( sourceName ))
			{
				context.shotTable().column_copy_double( sourceName, targetName );
				context.getEditLog().logColumn( context.shotTable(), targetName );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	
	// ========================== PROFILE TRACE ANALYSIS ========================

	/**
	 * Calculate trace pick error values.
	 * <p>
	 * For each trace the absolute difference between the corrected pick time
	 * and the modelled travel time plus receiver and shot delay times is
	 * stored in the trace pick error data. Traces that cannot be evaluated
	 * keep the null value -9999.
	 * </p>
	 *
	 * @param ensemble Ensemble whose traces are evaluated
	 */
	public void computePickErrors( Ensemble ensemble )
	{
		try
		{
			RefractionModel context = RefractionModel.getInstance();
			DelayTimeModel model = context.getDelayTimeModel();

			// Verify inputs exist and assigned
			if( ensemble == null ) return;
			if( model.getDelaySteps().getCount() < 1 ) return;

			// Prepare profile header indices
			EnsemblePreparer prep = EnsemblePreparer.getInstance();
				prep.prepare( ensemble );
				EnsembleHeaderDictionary header = ensemble.dictionary();
				String typeName = lookupStrings[25];
				String fieldName = lookupStrings[22];
				int timeShiftIndex = header.getEntryIndex( typeName, fieldName );

			// Prepare delay time method
			DelayTimeMethod method = DelayTimeMethod.getInstance();
				method.prepare( ensemble );
			
			// Prepare profile header data items
			typeName = lookupStrings[18];
			fieldName = lookupStrings[21];
			int recvDtIndex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			typeName = lookupStrings[25];
			fieldName = lookupStrings[5];
			int shotStaIndex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			fieldName = lookupStrings[8];
			int shotPickErrIndex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			typeName = lookupStrings[18];
			fieldName = lookupStrings[11];
			int recvXindex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			fieldName = lookupStrings[23];
			int recvYindex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			typeName = lookupStrings[2];
			fieldName = lookupStrings[11];
			int shotXindex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			fieldName = lookupStrings[23];
			int shotYindex = ensemble.dictionary().getEntryIndex( typeName, fieldName ); 
			ensemble.prepDelayTimeAnalysisIndices();

			// Compute pick errors
				EnsembleTrace.DelayTimePickError pickError;
				for( int j = 0; j < ensemble.traceCount(); ++j )
				{
					EnsembleTrace trace = ensemble.trace( j );
					Column_Abstract header2 = trace.header();
					pickError = trace.delayTimePickErrorData();

					// Extract trace headers and dataset values
					pickError.step = header2.getInt( shotStaIndex );
					pickError.error = -9999.0f;
					float pickTime = header2.getFloat( shotPickErrIndex );

					// Prevent compute problems for these
					if( pickError.step < 1  ||  !(pickTime > 0.1f)  ||  trace.excluded ) continue; 

					// Compute delay time values
					// a. inputs
					double recvX = header2.getDouble( recvXindex );
					double recvY = header2.getDouble( recvYindex );
					double shotX = header2.getDouble( shotXindex );
					double shotY = header2.getDouble( shotYindex );
					double dx = shotX - recvX;
					double dy = shotY - recvY;
					float f_sr = (float)Math.sqrt( dx*dx + dy*dy + 1e-40 );
					float recvVel = header2.getFloat( ensemble.recvVelocityIndices[pickError.step] );
					float shotVel = header2.getFloat( ensemble.shotVelocityIndices[pickError.step] );
					float meanVel = 0.5f * (recvVel + shotVel);
					float travelTime = 1000.0f * f_sr / meanVel;
					float shotDelay = (float)header2.getDouble( ensemble.shotDelayIndices[pickError.step] );
					float recvDelay = (float)header2.getDouble( ensemble.recvDelayIndices[pickError.step] );
					float recvShift = header2.getFloat( recvDtIndex );
					float timeShift = header2.getFloat( timeShiftIndex );
					pickTime = pickTime + recvShift + timeShift;

					// Compute mean delay time analysis pick errors
					float residual = pickTime - (travelTime + shotDelay + recvDelay);
					pickError.error = Math.abs( residual );
				}
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	/**
	 * Update receiver delay time values associated with ensemble.
	 * <p>
	 * For each delay step, the residuals between corrected pick times and
	 * modelled times are combined with the weight 1 / (1 + (r / 20)^2). The
	 * weighted mean delay times and misfits are stored in the trace headers
	 * and, when requested, in the receiver dataset.
	 * </p>
	 *
	 * @param ensemble		Receiver ensemble to be updated with latest delay time analysis values
	 * @param b_updateTables	When TRUE user data is saved to datasets as well as headers
	 * @return		TRUE if specified station ensemble has delay time or error values
	 */
	public boolean updateReceiverDelayTimes( Ensemble ensemble, boolean b_updateTables )
	{
		try
		{
			RefractionModel context = RefractionModel.getInstance();
			DelayTimeModel model = context.getDelayTimeModel();

			// Verify input and output are assigned
			if( ensemble == null ) return false;
			if( model.getDelaySteps().getCount() < 1 ) return false;
			int i_recv = Tools_Ensemble.isReceiverEnsemble( ensemble );
			if( i_recv < 1 ) return false;

			// Initialize summation memory
			for( int i = 0; i < residualSums.length; ++i )
			{
				misfitSums[i] = 0.0;
				residualSums[i] = 0.0;
				weightSums[i] = 1e-40;
			}

			// Prepare profile trace indices
			EnsemblePreparer.getInstance().prepare( ensemble );
				EnsembleHeaderDictionary header = ensemble.dictionary();
				String typeName = lookupStrings[20];
				String fieldName = lookupStrings[16];
				int timeShiftIndex = header.getEntryIndex( typeName, fieldName );

			// Prepare delay time method
			DelayTimeMethod method = DelayTimeMethod.getInstance();
				method.prepare( ensemble );
			
			// Prepare header indices
			typeName = lookupStrings[13];
			fieldName = lookupStrings[6];
			int recvDtIndex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			typeName = lookupStrings[25];
			fieldName = lookupStrings[24];
			int shotIndexIndex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			fieldName = lookupStrings[0];
			int shotErrIndex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			typeName = lookupStrings[18];
			fieldName = lookupStrings[9];
			int recvXindex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			fieldName = lookupStrings[10];
			int recvYindex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			typeName = lookupStrings[14];
			fieldName = lookupStrings[11];
			int shotXindex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			typeName = lookupStrings[2];
			fieldName = lookupStrings[23];
			int shotYindex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			ensemble.prepDelayTimeAnalysisIndices();

			// Update delay time analysis values interpreter examines
				for( int j = 0; j < ensemble.traceCount(); ++j )
				{
					EnsembleTrace trace = ensemble.trace( j );
					Column_Abstract header2 = trace.header();
					int step = header2.getInt( shotIndexIndex );
					float pickTime = header2.getFloat( shotErrIndex );

					// Prevent compute problems for these
					if( step < 1  ||  !(pickTime > 0.1f)  ||  trace.excluded ) continue;

					// Compute errors
					// a. inputs
					double recvX = header2.getDouble( recvXindex );
					double recvY = header2.getDouble( recvYindex );
					double shotX = header2.getDouble( shotXindex );
					double shotY = header2.getDouble( shotYindex );
					double dx = shotX - recvX;
					double dy = shotY - recvY;
					float f_sr = (float)Math.sqrt( dx*dx + dy*dy + 1e-40 );
					float recvVel = header2.getFloat( ensemble.recvVelocityIndices[step] );
					float shotVel = header2.getFloat( ensemble.shotVelocityIndices[step] );
					float meanVel = 0.5f * (recvVel + shotVel);
					float travelTime = 1000.0f * f_sr / meanVel;
					float shotDelay = (float)header2.getDouble( ensemble.shotDelayIndices[step] );
					float recvDelay = (float)header2.getDouble( ensemble.recvDelayIndices[step] );
						float recvShift = header2.getFloat( recvDtIndex );
						float timeShift = header2.getFloat( timeShiftIndex );
					pickTime = pickTime + recvShift + timeShift;

					// b. analysis outputs associated with existing data point
					float residual = pickTime - (travelTime + shotDelay + recvDelay);

					// c. compute weighted sums for combining into 
					//    profile station delay time values
					float scaled = Math.abs( residual ) / 20.0f;
					double weight = 1.0 / (1.0 + scaled*scaled );
					float delay = pickTime - travelTime - shotDelay;
						delay = Math.max( delay, 0f );
					misfitSums[step] += Math.abs( residual ) * weight;
					residualSums[step] += delay * weight;
					weightSums[step] += weight;
				}

			// Copy misfit values from residual sum arrays into header
			boolean hasValues = false;
			for( int step = 0; step < residualSums.length; ++step )
			{
				// skip accumulator with no values
				if( !(weightSums[step] > 0.5) ) continue;
					hasValues = true;

				// store step values in trace headers
				double meanDelay = residualSums[step] / weightSums[step];
					double meanMisfit = misfitSums[step] / weightSums[step];
					int errorIndex = ensemble.dictionary().getEntryIndex( lookupStrings[2], Pecos.getColNameError( step ) );
				for( int j = 0; j < ensemble.traceCount(); j++ )
				{
					Column_Abstract header2 = ensemble.trace( j ).header();
					header2.putDouble( ensemble.recvDelayIndices[step], meanDelay );
					header2.putDouble( errorIndex, meanMisfit );
				}

				// store delay time and error values in receiver database table
				if( !b_updateTables ) continue;

				// a. save delay time in receiver database table
				String key = Pecos.getColNameDT( step );
				int id = context.receiverIndexMap().get( i_recv );
				int column = context.receiverTable().column_indexOfColumn( key );
				context.receiverTable().putDouble( id, column, meanDelay );
				String msg = String.format( lookupStrings[7], key, meanDelay, i_recv );
				context.getEditLog().logMessage( msg );

				// b. save pick error in receiver database table
				key = Pecos.getColNameError( step );
					column = context.receiverTable().column_indexOfColumn( key );
					context.receiverTable().putDouble( id, column, meanMisfit );
					msg = String.format( lookupStrings[1], key, meanMisfit, i_recv );
					context.getEditLog().logMessage( msg );
			}
				return hasValues;
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
		return false;
	}

	/**
	 * Update shot delay time values associated with ensemble.
	 * <p>
	 * For each delay step, the residuals between corrected pick times and
	 * modelled times are combined with the weight 1 / (1 + (r / 60)^2). The
	 * weighted mean delay times and misfits are stored in the trace headers
	 * and, when requested, in the shot dataset.
	 * </p>
	 *
	 * @param ensemble       Trace headers with values used in shot delay time analysis
	 * @param b_updateTables When TRUE user data is saved to datasets as well as headers
	 * @return  TRUE when current shot profile has delay time or error values
	 */
	public boolean updateShotDelayTimes( Ensemble ensemble, boolean b_updateTables )
	{
		try
		{
			RefractionModel context = RefractionModel.getInstance();
			DelayTimeModel model = context.getDelayTimeModel();

			// Verify input and output are assigned
			if( ensemble == null ) return false;
			if( model.getDelaySteps().getCount() < 1 ) return false;
			int i_shot = Tools_Ensemble.isShotEnsemble( ensemble );
			if( i_shot < 1 ) return false;

			// Initialize summation memory
			for( int i = 0; i < residualSums.length; ++i )
			{
				misfitSums[i] = 0.0;
				residualSums[i] = 0.0;
				weightSums[i] = 1e-40;
			}

			// Prepare profile trace indices
			EnsemblePreparer.getInstance().prepare( ensemble );
				EnsembleHeaderDictionary header = ensemble.dictionary();
				String typeName = lookupStrings[25];
				String fieldName = lookupStrings[22];
				int timeShiftIndex = header.getEntryIndex( typeName, fieldName );

			// Prepare delay time method
			DelayTimeMethod method = DelayTimeMethod.getInstance();
				method.prepare( ensemble );
				
			// Prepare header indices
			typeName = lookupStrings[18];
			fieldName = lookupStrings[21];
			int recvDtIndex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			typeName = lookupStrings[25];
			fieldName = lookupStrings[5];
			int shotIndexIndex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			fieldName = lookupStrings[8];
			int shotErrIndex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			typeName = lookupStrings[18];
			fieldName = lookupStrings[11];
			int recvXindex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			fieldName = lookupStrings[23];
			int recvYindex = ensemble.dictionary().getEntryIndex( typeName, fieldName );	
			typeName = lookupStrings[2];
			fieldName = lookupStrings[11];
			int shotXindex = ensemble.dictionary().getEntryIndex( typeName, fieldName );
			fieldName = lookupStrings[23];
			int shotYindex = ensemble.dictionary().getEntryIndex( typeName, fieldName ); 
			ensemble.prepDelayTimeAnalysisIndices();

			// Update delay time analysis values interpreter examines
			boolean hasValues = false; // True when anything done
				for( int j = 0; j < ensemble.traceCount(); ++j  )
				{
					EnsembleTrace trace = ensemble.trace( j );
					Column_Abstract header2 = trace.header();
					int step = header2.getInt( shotIndexIndex );
					float pickTime = header2.getFloat( shotErrIndex );

					// Prevent compute problems for these
					if( step < 1  ||  !(pickTime > 0.1f)  ||  trace.excluded ) continue;

					// Compute pick errors
					// a. inputs
					double recvX = header2.getDouble( recvXindex );
					double recvY = header2.getDouble( recvYindex );
					double shotX = header2.getDouble( shotXindex );
					double shotY = header2.getDouble( shotYindex );
					double dx = shotX - recvX;
					double dy = shotY - recvY;
					float f_sr = (float)Math.sqrt( dx*dx + dy*dy + 1e-40 );
					float recvVel = header2.getFloat( ensemble.recvVelocityIndices[step] );
					float shotVel = header2.getFloat( ensemble.shotVelocityIndices[step] );
					float meanVel = 0.5f * (recvVel + shotVel);
					float travelTime = 1000.0f * f_sr / meanVel;
					float shotDelay = (float)header2.getDouble( ensemble.shotDelayIndices[step] );
					float recvDelay = (float)header2.getDouble( ensemble.recvDelayIndices[step] );
						float recvShift = header2.getFloat( recvDtIndex );
						float timeShift = header2.getFloat( timeShiftIndex );
					pickTime = pickTime + recvShift + timeShift;

					// b. analysis outputs associated with existing data point
					float residual = pickTime - (travelTime + shotDelay + recvDelay);

					// c. compute weighted sums for combining into 
					//    profile shot delay time values
					float scaled = Math.abs( residual ) / 60.0f;
					double weight = 1.0 / (1.0 + scaled*scaled );
					float delay = pickTime - travelTime - recvDelay;
						delay = Math.max( delay, 0f );
					misfitSums[step] += Math.abs( residual ) * weight;
					residualSums[step] += delay * weight;
					weightSums[step] += weight;
				}

			// Copy misfit values from residual sum arrays into header
			for( int step = 0; step < residualSums.length; ++step )
			{
				// skip accumulator with no values
				if( !(weightSums[step] > 0.5) ) continue;
					hasValues = true;

				// store step values in trace headers
				double meanDelay = residualSums[step] / weightSums[step];
					double meanMisfit = misfitSums[step] / weightSums[step];
					int errorIndex = ensemble.dictionary().getEntryIndex( lookupStrings[18], Pecos.getColNameError( step ) );
				for( int j = 0; j < ensemble.traceCount(); j++ )
				{
					Column_Abstract header2 = ensemble.trace( j ).header();
					header2.putDouble( ensemble.shotDelayIndices[step], meanDelay );
					header2.putDouble( errorIndex, meanMisfit );
				}

				// store delay time and error values in shot database table
				if( !b_updateTables ) continue;

				// a. save delay time in shot database table
				String key = Pecos.getColNameDT( step );
				int id = context.shotIndexMap().get( i_shot );
				int column = context.shotTable().column_indexOfColumn( key );
				context.shotTable().putDouble( id, column, meanDelay );
				String msg = String.format( lookupStrings[17], key, meanDelay, i_shot );
				context.getEditLog().logMessage( msg );

				// b. save pick error in shot database table
				key = Pecos.getColNameError( step );
					column = context.shotTable().column_indexOfColumn( key );
					context.shotTable().putDouble( id, column, meanMisfit );
					msg = String.format( lookupStrings[15], key, meanMisfit, i_shot );
					context.getEditLog().logMessage( msg );
			}
			return hasValues;
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
		return false;
	}

}
