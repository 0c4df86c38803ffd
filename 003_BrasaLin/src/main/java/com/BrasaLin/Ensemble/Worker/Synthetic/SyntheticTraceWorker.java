package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker extends EnsembleWorker_Base implements ActionListener{

	
	
	protected Ensemble currentEnsemble = null;
	
	
	
	
	
	

	protected LinearLayoutWidget editorLayout = null;
	protected JTextField extraField;
	protected JTextField offsetField;
	protected JTextField speedField;
	protected JTextField velocityField;

	private static final String[] STRINGS;
	


	static{

		// Decode the string table

		String[] decoded = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;

		outer: while(true){
			int key = 38;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int group = -1;

			while(true){
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;

				while(true){
					if(charCount <= index){
						String value = new String(chars).intern();

						switch(group){
							case 0:
								decoded[count++] = value;
								if((position += chunkLength) < encodedLength){
									chunkLength = encoded.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if((position += chunkLength) < encodedLength){
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0012';
								position = -1;
								break;
						}

						key = 124;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						group = 0;
						break;
					}

					int mask;
					switch(index % 7){
						case 0:
							mask = 101;
							break;
						case 1:
							mask = 95;
							break;
						case 2:
							mask = 89;
							break;
						case 3:
							mask = 39;
							break;
						case 4:
							mask = 120;
							break;
						case 5:
							mask = 56;
							break;
						default:
							mask = 126;
							break;
					}

					chars[index] = (char)(chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}






	public String uniqueID(){return(STRINGS[10]);}





	
	public SyntheticTraceWorker(){

		// Constructor

		try{

			workerName = STRINGS[4];
			workerGroup = STRINGS[13];
			workerDescription = STRINGS[1];
			enabled = true;
			hidden = false;
			experimental = false;

		}catch(Exception e){ExceptionMonitor.add(e);}


	}










	public void actionPerformed(ActionEvent e){

		// Widget listener

		try{

			applyWidgetValues(true);

		}catch(Exception ex){ExceptionMonitor.add(ex);}


	}










	public void getParametersFromWidget(){

		// Retrieve parameters from widget

		try{

			applyWidgetValues(false);

		}catch(Exception e){ExceptionMonitor.add(e);}


	}










	public void reloadEditorWidgetFromParams(){
		
		// Do nothing

	}














	public void applyWidgetValues(boolean propagateToParentWidget){

		// Put widget values into parameters

		try{

			if(editorLayout == null) return;

			params.double_put(STRINGS[3], Tools_Widget.extractDouble(offsetField, 50.0, -9000.0, 9000.0));
			params.double_put(STRINGS[16], Tools_Widget.extractDouble(speedField, 2500.0, 600.0, 9000.0));
			params.double_put(STRINGS[6], Tools_Widget.extractDouble(velocityField, 6000.0, 1000.0, 25000.0));

			// Broadcast change to widget

			if(propagateToParentWidget) broadcast(this, STRINGS[2]);


		}catch(Exception e){ExceptionMonitor.add(e);}


	}










	public boolean hasEditorWidget(){return(true);}




	public JComponent editorWidget() throws Exception{

		// Return an editor widget

		try{
			if(editorLayout == null){

				// Create the widget

				int i;


				// Create layout with vertical orientation

				editorLayout = LinearLayoutWidget.vert(3, null);


				// Add widgets

				double waterVelocity = params.double_get(STRINGS[12], 2400.0);
				double rockVelocity = params.double_get(STRINGS[8], 6000.0);
				double offset = params.double_get(STRINGS[15], 0.0);

				offsetField = new JTextField(Double.toString(offset));
				speedField = new JTextField(Double.toString(waterVelocity));
				velocityField = new JTextField(Double.toString(rockVelocity));

				offsetField.addActionListener(this);
				speedField.addActionListener(this);
				velocityField.addActionListener(this);

				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, STRINGS[17], 0);

				i = 0;
				grid.addSimple(i++, new JLabel(STRINGS[18]), offsetField);
				grid.addSimple(i++, new JLabel(STRINGS[12]), speedField);
				grid.addSimple(i++, new JLabel(STRINGS[8]), velocityField);

				editorLayout.addStretch(10);

				// Transfer the widget values into the parameters

				getParametersFromWidget();

			}

			return(editorLayout);

		}catch(Exception e){ExceptionMonitor.add(e); throw(e);}


	}






	
	protected void work(Ensemble inputEnsemble) throws Exception{

		// Work code...

		String[] flags = RunFlags.current();

		try{

			// Save the input ensemble; it will be the output ensemble (processing is
			// done directly on it)

			currentEnsemble = inputEnsemble;


			// If there are no traces in the ensemble, nothing to do

			if(inputEnsemble.traceCount() < 1) return;


			// Update parameter list to capture changes

			applyWidgetValues(false);


			// Get parameters

			double waterVelocity = params.double_get(STRINGS[12], 2400.0);
			double rockVelocity = params.double_get(STRINGS[8], 6000.0);
			double offset = params.double_get(STRINGS[15], 0.0);

			
			// Calculate rock coefficient

			double rockCoefficient = (Math.sqrt(rockVelocity*rockVelocity - waterVelocity*waterVelocity))/(rockVelocity*waterVelocity);
			

			// Get dictionary indices of the header values used to calculate the reflection times

			int firstCoordIndex = inputEnsemble.dictionary().getEntryIndex(STRINGS[11], STRINGS[15]);
			int secondCoordIndex = inputEnsemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[15]);
			int distanceIndex = inputEnsemble.dictionary().getEntryIndex(STRINGS[5], STRINGS[0]);


			float incr = 4;
			int sampleCount = 400;
			float[] dataSamples = new float[sampleCount];
			
			

			for(int i=0; i<inputEnsemble.traceCount(); i++){

				// Get trace

				EnsembleTrace trace = inputEnsemble.trace(i);


				// Get the header values

				double firstCoord = trace.header().getDouble(firstCoordIndex);
				double secondCoord = trace.header().getDouble(secondCoordIndex);
				double distance = trace.header().getDouble(distanceIndex);
				
				double firstDistance = Math.max(1.0, firstCoord-offset);
				double secondDistance = Math.max(1.0, secondCoord-offset);
				

				// Scale the distances by the rock coefficient

				double delta = firstDistance * rockCoefficient;
				double epsilon = secondDistance * rockCoefficient;


				// Calculate the water reflection time

				double t0 = distance/waterVelocity;


				// Calculate the reflector time

				double temp = distance/rockVelocity + delta + epsilon;

				if(flags != null) return;


				// Shape of the reflection signal

				float scalc = .007f;
				float minTimeExp = 0.0f;
				float maxTimeExp = .012f;
				float maxAmp = 3.0f;

				float offs;


				for(int s=0; s<sampleCount; s++){

					dataSamples[s] = 0.0f;  // init samples to zero at start

					// Calc signal amplitude from the distance between the water reflection time
					// and the current sample time

					offs = (float)Math.abs(t0 - s*0.001*incr);
					float signal = (float)(Math.cos(offs/scalc)*Math.exp(minTimeExp-offs/maxTimeExp));

					dataSamples[s] += maxAmp * signal;  // add the signal amplitude into the data samples


					// Add the reflector event as well when it arrives before the water reflection
					
					if(temp < t0){
						offs = (float)Math.abs(temp - s*0.001*incr);
						signal = (float)(Math.cos(offs/scalc)*Math.exp(minTimeExp-offs/maxTimeExp));

						dataSamples[s] += maxAmp * signal;
					}
				}


				// Insert data

				trace.data().insertArray(dataSamples, sampleCount);
				trace.data().setFirstSampleCoord(0);
				trace.data().setSampleInterval(incr);


			}	// end of trace loop


		}catch(Exception e){
			ExceptionMonitor.add(e);
			terminateWorkerAfterRunning = false;
			terminateWorkerAfterRunning_Feedback = e.getMessage();
		}


	}






	public int outputCount(){return(1);}




	public boolean outputValid(int index) throws Exception{

		// Return false if index invalid

		try{
			if(index != 0) return(false);
		}catch(Exception e){throw(asException(e));}
		
		
		return(currentEnsemble != null);

		
	}




	public String outputName(int index) throws Exception{

		// Name of the output

		try{
			if(index == 0) return(STRINGS[14]);
		}catch(Exception e){throw(asException(e));}
		
		
		return(STRINGS[7]);


	}




	public Ensemble output(int dataOutputIndex) throws Exception{

		// Return the output ensemble

		try{
			if(dataOutputIndex == 0) return(currentEnsemble);
		}catch(Exception e){throw(asException(e));}
		
		
		return(null);


	}




	private static Exception asException(Exception e){return(e);}




}
