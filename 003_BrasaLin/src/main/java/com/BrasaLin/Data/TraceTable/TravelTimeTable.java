package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeState;

public class TravelTimeTable extends AbstractTraceScanner {

	//layer parameters - three layers are used

	//vel. of the layers (refraction horizons) - MUST contain a minimum of three values
	public double[] velocities = new double[10];
	//depth of the layers - MUST contain a minimum of three values
	public double[] depths = new double[10];
	//delay times computed for the refracting layers
	public double[] delayTimes = new double[10];

	//internal variables
	protected int timeColumnIndex = -9999;

	public boolean enabled  = false;
	
	protected DelayTimeState delayModel;

	@Override public void finish() throws Exception {
	}
	
	private static final String timeColumnName;

	//decode the stored column name
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 79;
					break;
				case 4:
					key = 3;
					break;
				case 5:
					key = 4;
					break;
				default:
					key = 122;
					break;
			}
			chars[i] = (char) (chars[i] ^ (86 ^ key));
		}
		timeColumnName = new String(chars).intern();
	}

	@Override public void processRow() throws Exception {
		//compute this trace's travel time
		try {
			//find columns we will use only once on first invocation - ASSUMES column index will never change!
			if (timeColumnIndex < 0)				timeColumnIndex = traceTable.column_indexOfColumn(timeColumnName);
			
			//preliminary calculation only on the first invocation
			if (delayModel == null) {
				delayModel = new DelayTimeState();
				delayModel.layerCount = 2;
				delayModel.thicknesses[1] = depths[1] - depths[2];
				delayModel.velocities[0] = velocities[0];
				delayModel.velocities[1] = velocities[1];
				delayModel.velocities[2] = velocities[2];
				delayTimes[1] = delayModel.delayTime(1);
				delayTimes[2] = delayModel.delayTime(2);
			}
			
			//delay times below the shot and below the receiver
			double shotZ = this.shotZ - weight;
			delayModel.thicknesses[0] = shotZ - depths[1];
			double t1 = delayModel.delayTime(1);
			double t2 = delayModel.delayTime(2);
			delayModel.thicknesses[0] = receiverZ - depths[1];
			double t3 = delayModel.delayTime(1);
			double t4 = delayModel.delayTime(2);

			//compute the new trace time in ms
			float ts;

			//use minimum traveltime
			double traveltimeLayer1 = (1000. * distance / velocities[0]);
			//refracted paths add the delay times at the shot and the receiver
			double traveltimeLayer2 = (1000. * distance / velocities[1]) + t1 + t3;
			double traveltimeLayer3 = (1000. * distance / velocities[2]) + t2 + t4;
			ts = (float)Math.min(traveltimeLayer1, Math.min(traveltimeLayer2,traveltimeLayer3));

			//put it in the table
			traceTable.putFloat(rowIndex, timeColumnIndex, ts);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
