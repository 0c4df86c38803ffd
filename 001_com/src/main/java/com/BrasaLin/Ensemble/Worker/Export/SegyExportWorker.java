/*
 * Writes incoming ensembles out through Segy_Exporter while passing each one on unchanged as the
 * single output. The editor collects two file paths, a sample count and a sample rate, and
 * getParametersFromWidget saves them to parameters. During a processing sequence the first work
 * call saves the editor, then creates and prepares the exporter from parameters. That call and
 * every later one append their ensemble to that exporter. In any other sequence mode work only
 * records the input and returns.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker 
	extends EnsembleWorker_Base 
	implements GenericObjectListener.Listener
{

    // encoded string table, decoded once when the class is loaded
    private static final String[] strings;

    static {
        // Two decode calls fill consecutive slots of the 18-entry table, the second starting at
        // the index the first returns.
        String[] table = new String[18];
        java.util.Arrays.fill(table, "");
        int count = decodeSegments("", 23, 82, table, 0);
        decodeSegments("", 7, 4, table, count);
        strings = table;
    }

    /**
     * Sets the identity strings and turns off both adding flags; failures are only logged.
     */
    public SegyExportWorker()
      {
      try {
    	         uniqueID = strings[9]; 
    	         workerName = strings[11]; 
    	         workerDescription = strings[12];
				 allowAddingToRoot     = false;
				 allowAddingToSequence = false;
    	         }
  	    catch(Exception ex) {   ExceptionMonitor.add(ex);   }
      }

    protected  Ensemble                     inputEnsemble         = null;

    @Override
    public void handleGenericObjectListener(Object sender, Object changedObject)
    { 
    }

    public String uniqueID() {return strings[2];}

    //////////////////////////////////////////////////////
  
	protected LinearLayoutWidget   layoutWidget    = null;
	protected FileChooserWidget    primaryFileChooser;
	protected FileChooserWidget    secondaryFileChooser;
  protected JTextField           sampleCountField;
  protected JTextField           sampleRateField;
  /**
   * Created lazily in work and kept for the worker's lifetime, so every later ensemble goes to the
   * same prepared exporter.
   */
  protected Segy_Exporter        segyExporter = null; 
	


	public boolean hasEditorWidget() {return true;}

    @Override
    public JComponent editorWidget() throws Exception
      { try {
    	    // Built once; later calls return the cached widget without re-reading parameters.
    	    if(layoutWidget == null) 
    	       {
    		   layoutWidget = LinearLayoutWidget.vert(3, null);

    		   primaryFileChooser = new FileChooserWidget(false, 3,  strings[0], this);
    		   secondaryFileChooser = new FileChooserWidget(false, 3,  strings[6], this);
    		   secondaryFileChooser.chooseFile = false;
    	    	       
                 layoutWidget.addComponent(primaryFileChooser,0);
                 layoutWidget.addComponent(secondaryFileChooser,0);
                 final com.SoldeBex.Windows.Shared.GridLayoutWidget gridLayoutWidget = new com.SoldeBex.Windows.Shared.GridLayoutWidget(3, null);
                 sampleCountField = new JTextField();
                 sampleRateField = new JTextField();
                 int gridy = 0;
                 gridLayoutWidget.addSimple(gridy++,  new JLabel(strings[3]), sampleCountField);
                 gridLayoutWidget.addSimple(gridy++,  new JLabel(strings[4]), sampleRateField);
                 layoutWidget.addComponent(gridLayoutWidget,0);
                 layoutWidget.addStretch(10);
                 // A missing path shows as empty, a missing count as 500 and a missing rate as
                 // 4.0.
                 final String lastPrimaryFilePath = parameters.string_get(strings[14], "");
                 final String lastSecondaryFilePath = parameters.string_get(strings[13], "");
                 final int sampleCount = parameters.int_get(strings[5], 500);
                 double sampleRate = parameters.double_get(strings[10], 4.0);
                 //This parameter shall be within a range [1, 10].
                 sampleRate = Math.max(sampleRate, 1.0);
                 sampleRate = Math.min(sampleRate, 10.0);
                 // Example: a stored rate of 0.5 displays as 1.0 and 12.0 as 10.0; only the shown
                 // text is clamped, the parameter itself is not rewritten here.
                 sampleRateField.setText(Double.toString(sampleRate));
                 
                 primaryFileChooser.setPath(lastPrimaryFilePath);
                 secondaryFileChooser.setPath(lastSecondaryFilePath);
                 sampleCountField.setText(Integer.toString(sampleCount));
                 
                   }
               return layoutWidget;
	           }

    	  catch(Exception ex) { ExceptionMonitor.add(ex);   }
    	  // Build errors are logged and null is returned instead of the widget.
    	  return null;
          }		//end editorWidget

	
	@Override
	public void getParametersFromWidget() {
		try {     
  		      // Nothing to save until the editor exists, since the widgets are null before that.
  		      if(layoutWidget == null) return;
  	              parameters.string_put(strings[14], primaryFileChooser.getPath());
  	                   parameters.string_put(strings[13], secondaryFileChooser.getPath());
                     int sampleCount = Tools_Widget.extractInteger(sampleCountField, 100, 0, 2000);
                     parameters.int_put(strings[5], sampleCount);
                     double sampleRate = Tools_Widget.extractDouble(sampleRateField, 4.0, 0.25, 10.);
                     parameters.double_put(strings[10], sampleRate);
	          	    } 
		
		catch(Exception ex) { ExceptionMonitor.add(ex);   }
		}			//end getParametersFromWidget;

	
			
    ////////////////////////////////////////////////////
 

	protected void work(Ensemble ensembleIn) throws Exception
	{
		// startWork is always called, but endWork below runs only when a current RefractionModel
		// exists and no early return was taken.
		WorkTracker.startWork();
		try
		{
			inputEnsemble = ensembleIn;

			// Outside a processing sequence the input is still recorded, so output 0 becomes
			// valid, but nothing is written.
			if(SequenceMode.current != EnsembleWorker_Sequence.SequenceType.Processing) return;
			
			// First processing call only: the editor is saved into parameters before they are
			// read, so current widget values reach parameters when an editor exists.
			if (segyExporter == null)
			{
			   getParametersFromWidget();
			   segyExporter = new Segy_Exporter();
			   final String c = parameters.string_get(strings[1], "");
			   segyExporter.dictionary = new Segy_Dictionary();
			   segyExporter.dictionary.setOpenFileName(c);
			   segyExporter.fileName = parameters.string_get(strings[15], "");
			   segyExporter.numSamples = parameters.int_get(strings[16], 500);
			   segyExporter.sampleInterval = (float) parameters.double_get(strings[8], 4.0);
			   segyExporter.prepareFile();
			}
			
			// Runs on every processing call, including the first, after preparation.
			segyExporter.appendEnsemble(ensembleIn);
		}
		catch (Exception ex)
		{
			// Failures mark the run unsuccessful with the exception's message instead of
			// propagating; the endWork check below still runs.
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
		
		if (RefractionModel.currentModel() != null) WorkTracker.endWork(new RefractionModel[2]);
	}					//end work
 

	/////////////////////////

	public int outputCount() {return 1;}

	/**
	 * True only for index 0 once work has seen an ensemble, whether or not writing succeeded.
	 */
	public boolean outputValid(int n) throws Exception	{
		if(n != 0) return false;
		return inputEnsemble  != null;
	}

	public String outputName(int n) throws Exception  	{
		if(n == 0)  return strings[17];
		return strings[7];
	}

	//////////////////////////////////////////////////////

	public Ensemble output(int n) throws Exception 	{
		// Returns the input object itself; no copy is made here.
		if(n == 0) return inputEnsemble;
		return null;
	}			//end output


	public void reloadEditorWidgetFromParams() { }

	// Decodes the length-prefixed segments of text into table, starting at index; returns the next free index.
	private static int decodeSegments(String text, int firstLength, int key, String[] table, int index)
	{
		// The first segment's length comes from firstLength; each later length is read from the
		// char just before that segment.
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = text.substring(Math.min(pos, text.length()), Math.min(pos + length, text.length())).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:  mask = 124; break;
					case 1:  mask = 116; break;
					case 2:  mask = 77;  break;
					case 3:  mask = 10;  break;
					case 4:  mask = 68;  break;
					case 5:  mask = 105; break;
					default: mask = 75;  break;
				}
				// Each char is XORed with key XOR a mask chosen by its position mod 7, restarting
				// with every segment.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			table[index++] = new String(chars).intern();
			pos += length;
			if (pos >= text.length())
			{
				return index;
			}
			// Reads the next length prefix; an entry is stored before each end check, so the loop
			// always writes at least one entry.
			length = text.charAt(pos);
			pos++;
		}
	}

	}			//end SegyExportWorker
