/*
 * Exposes five on/off options, each defaulting to on, as a worker that hands an incoming ensemble
 * and those flags to the delay-time model's process call, then offers the same ensemble as its
 * only output. The editor shows the options as check boxes; any click copies every box into
 * parameters and broadcasts a change. work reads the flags back from parameters, so they apply
 * without the editor being open. A static state code, set at class load and updated by
 * editorWidget, decides through getStateOffset whether work ends with a release call.
 */
package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener {

	// encoded string table, decoded once when the class is loaded
	private static final String[] strings;

	static {
		// Starts the shared state code at 0 before any instance exists, so the first
		// getStateOffset call returns 13.
		setStateCode(0);
		String[] table = new String[25];
		java.util.Arrays.fill(table, "");
		// The second decode starts at the index the first returns, so the two calls fill
		// consecutive slots; any slot no segment reaches keeps the value Arrays.fill gave it.
		int count = decodeSegments("", 130, 54, table, 0);
		decodeSegments("", 16, 91, table, count);
		strings = table;
	}


	/**
	 * Sets the identity strings and allows adding both at root and inside a sequence; a failure is
	 * only logged, so the constructor passes no exception on.
	 */
	public DelayTimeWorker()  {
	try {
			uniqueID = strings[15]; 
			workerName = strings[6]; 
			workerDescription = strings[18];

			allowAddingToRoot = true;
			allowAddingToSequence = true;
			}
	catch(Exception ex)		{ ExceptionMonitor.add(ex); }
	}


	public String uniqueID() {

		return strings[14];


	}

	//////////////////////////////////////////////////////

	protected Ensemble inputEnsemble = null;
	protected float[]  delayValues   = null;

	protected LinearLayoutWidget layoutWidget = null;
	/**
	 * Created in editorWidget and null until it runs, which is why getParametersFromWidget checks
	 * layoutWidget first.
	 */
	protected JCheckBox optionCheckBoxOne;
	protected JCheckBox optionCheckBoxTwo;
	protected JCheckBox optionCheckBoxThree;
	protected JCheckBox optionCheckBoxFour;
	protected JCheckBox optionCheckBoxFive;

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Any of the five boxes lands here; all five states are saved, not just the clicked one,
		// before listeners are told of the change.
		try {
				getParametersFromWidget();
				broadcast(this, strings[17]);
				}
		catch (Exception ex) {
						ExceptionMonitor.add(ex);
						}



	}

	public void handleParameterWidgetChanged(Object obj)
	  {
	  }

	public void getParametersFromWidget() {
		try {
			// Without a built editor the boxes are null, so stored parameters are left as they
			// are.
			if(layoutWidget == null) return;
	
					parameters.bool_put(strings[3],  optionCheckBoxOne.isSelected());
					parameters.bool_put(strings[16],  optionCheckBoxThree.isSelected());
					parameters.bool_put(strings[12],  optionCheckBoxTwo.isSelected());
					parameters.bool_put(strings[10],  optionCheckBoxFour.isSelected());
					parameters.bool_put(strings[23],  optionCheckBoxFive.isSelected());
					
					
					
	}
		catch (Exception ex) {
							ExceptionMonitor.add(ex);
							}



	}			//end getParametersFromWidget


	public boolean hasEditorWidget() {
		return true;
	}		//end hasEditorWidget

	/**
	 * Builds the editor once and caches it in layoutWidget; later calls return the same component
	 * without re-reading parameters. Build errors are logged and rethrown.
	 */
	public JComponent editorWidget() throws Exception {
		int stateOffset = getStateOffset();
		LinearLayoutWidget widget;
		try {
				if(layoutWidget == null) {
			                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			                  int w0 = 0;
                      
			                   String labelString = strings[21];
			                   JLabel headerlabel = new JLabel(labelString);
			                   layoutWidget.addComponent(headerlabel , w0);

			                   layoutWidget.createGapLabel(15);

                               labelString = strings[0];
			                   headerlabel = new JLabel(labelString);
			                   layoutWidget.addComponent(headerlabel , w0);

			                   layoutWidget.createGapLabel(15);
			                   
									// A missing key reads as true, so a fresh worker shows every
									// box ticked.
									boolean pSelected   = parameters.bool_get(strings[7],   true);
						            boolean hSelected   = parameters.bool_get(strings[8],   true);
						            boolean rPSelected  = parameters.bool_get(strings[24],  true);
						            boolean sHPSelected = parameters.bool_get(strings[19],  true);
						            boolean sVPSelected = parameters.bool_get(strings[5],   true);
			                   
			                        optionCheckBoxOne = new JCheckBox(strings[20]);

                                optionCheckBoxTwo = new JCheckBox(strings[13]);

	                            optionCheckBoxThree = new JCheckBox(strings[22]);
	                            
	                            optionCheckBoxFour= new JCheckBox(strings[2]);

		                        optionCheckBoxFive = new JCheckBox(strings[11]);
		
			                        optionCheckBoxOne.setSelected(rPSelected);
			                        optionCheckBoxTwo.setSelected(pSelected);
			                        optionCheckBoxFour.setSelected(sHPSelected);

			                        optionCheckBoxThree.setSelected(hSelected);
			                        optionCheckBoxFive.setSelected(sVPSelected);
			                        
			                        //add to layout widget

				                        layoutWidget.addComponent(optionCheckBoxOne, w0);
						                 layoutWidget.addComponent(optionCheckBoxTwo, w0);
								                     layoutWidget.addComponent(optionCheckBoxThree, w0);
									                     layoutWidget.addComponent(optionCheckBoxFour, w0);
												                     layoutWidget.addComponent(optionCheckBoxFive, w0);
                                                                 optionCheckBoxOne.addActionListener(this);
                                                                 optionCheckBoxTwo.addActionListener(this); 
                                                                 optionCheckBoxFour.addActionListener(this); 
                                                                 optionCheckBoxThree.addActionListener(this); 
                                                                 optionCheckBoxFive.addActionListener(this); 
			                           


												    layoutWidget.addStretch(10);


				                   }				//end if
			                widget = layoutWidget;
			        }

		catch(Exception ex) {
										ExceptionMonitor.add(ex);  throw ex;		}

		// Trace: with the state code at 0 the offset is 13, so this stores 14; with any other code
		// the offset is 0 and this stores 1. Without a current model the code is unchanged.
		if (RefractionModel.currentModel() != null) {
			stateOffset++;
			setStateCode(stateOffset);
		}
		return widget;

	}		//end editorWidget
	
	////////////////////////////////////////////////////


	protected void work(Ensemble ensembleIn) throws Exception {
		// Taken before any work, so the release at the end depends on the code as it stood on
		// entry: it runs only when that code was non-zero.
		int stateOffset = getStateOffset();
		try {
				inputEnsemble = ensembleIn;
				
				// nothing to do until the refraction settings are ready
                if(!RefractionModel.getSettings().isReady())      return;
			
				final DelayTimeModel provider = 
				        RefractionModel.getInstance().getDelayTimeProvider();
				// With no delay steps the run is marked failed, though the ensemble is still kept
				// as output. This return, like the one for unready settings, skips the release at
				// the end.
				if(provider.getDelaySteps().getCount() < 1) 
                                        		{
                                        		workSucceeded = false;
                                        		errorMessage = strings[1];
                                        		return;
                                        		}
				boolean pSelected   = parameters.bool_get(strings[7],   true);
	            boolean rPSelected  = parameters.bool_get(strings[24],  true);
	            boolean sHPSelected = parameters.bool_get(strings[19],  true);
	            boolean hSelected   = parameters.bool_get(strings[8],   true);
	            boolean sVPSelected = parameters.bool_get(strings[5],   true);
				
				provider.process(ensembleIn , pSelected, rPSelected,sHPSelected,hSelected,sVPSelected);
				}
	
		//handle any thrown errors
		catch (Exception ex) {
							// Failures are logged and reported through workSucceeded and
							// errorMessage rather than thrown; the release step below still runs.
							ExceptionMonitor.add(ex);
							workSucceeded = false;
							errorMessage = ex.getMessage();
							}

		if (stateOffset == 0) RefractionModel.release(new RefractionModel[4]);

	}					//end work





	/////////////////////////

	public int outputCount() {return 1;}

	/**
	 * Valid only for index 0 and only once work has stored an ensemble, even if that run failed.
	 */
	public boolean outputValid(int n) throws Exception	{
		if(n != 0) return false;
		return inputEnsemble  != null;
	}


	public String outputName(int n) throws Exception  	{
		if(n == 0)  return strings[9];

		return strings[4];
	}

	//////////////////////////////////////////////////////

	public Ensemble output(int nIndex) throws Exception 	{
		// Returns the input object itself; no copy is made here.
		if(nIndex == 0) return inputEnsemble;
		return null;
	}			//end output






	public void reloadEditorWidgetFromParams() { }
	

	/**
	 * Static, so one editorWidget call changes what getStateOffset returns for every instance.
	 */
	private static int stateCode;

	public static void setStateCode(int stateCodeValue)
	{
	   stateCode = stateCodeValue;
		return;
	}

	public static int getStateCode()
	{
	   return stateCode;
	}

	public static int getStateOffset()
	{
	   int offset = 0;
	   if (getStateCode() == 0)
	   {
	      offset = 13;
	   }
	   return offset;
	}

	// Decodes the length-prefixed segments of text into table, starting at index; returns the next free index.
	private static int decodeSegments(String text, int firstLength, int key, String[] table, int index)
	{
	   // The first segment's length is the firstLength argument; each later segment is preceded by
	   // one char whose numeric value is its length.
	   int length = firstLength;
	   int pos = 0;
	   while (true)
	   {
	      // Bounds are clamped to the text length, so a length running past the end yields a
	      // shorter segment instead of an exception.
	      char[] chars = text.substring(Math.min(pos, text.length()), Math.min(pos + length, text.length())).toCharArray();
	      for (int i = 0; i < chars.length; i++)
	      {
	         int mask;
	         switch (i % 7)
	         {
	            case 0:  mask = 42;  break;
	            case 1:  mask = 99;  break;
	            case 2:  mask = 61;  break;
	            case 3:  mask = 33;  break;
	            case 4:  mask = 112; break;
	            case 5:  mask = 99;  break;
	            default: mask = 122; break;
	         }
	         // Each char is XORed with key XOR a mask picked by its position mod 7, so the mask
	         // pattern restarts with every segment.
	         chars[i] = (char) (chars[i] ^ (key ^ mask));
	      }
	      table[index++] = new String(chars).intern();
	      pos += length;
	      if (pos >= text.length())
	      {
	         return index;
	      }
	      // Reads the next length prefix and steps past it; since an entry is stored before the
	      // end check, at least one entry is always written.
	      length = text.charAt(pos);
	      pos++;
	   }
	}
}
