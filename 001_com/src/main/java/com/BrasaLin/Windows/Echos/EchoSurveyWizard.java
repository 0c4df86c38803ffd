/*
 * Runs a multi-page wizard that gathers echo settings, then applies them to the shot and receiver
 * tables of a SeisDataSource and reports the resulting counts. A constructor calls initialize,
 * which builds one EchoSettings object and the wizard pages that all edit it. run must come after
 * that: it shows the dialog, reads each page's query, updates shots first and receivers second,
 * and then shows a summary or the error text. Page titles, the dialog title and message prefixes
 * come from the labels table that the static block fills.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.LineQuery;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchoUpdater;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardPage;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchoSurveyWizard
{
	ParameterPage shotStep;
	ParameterPage receiverStep;
	GeometryPanel sourceStep;
	HeaderPanel infoStep;
	OutputPage preStep;
	ArrayList<WizardPage> steps;
	EchoSettings settings;
	SeisDataSource dataSource;
	String surveyName;
	/**
	 * Holds the texts by fixed index, filled once at class load by decode.
	 */
	private static final String[] labels;

	static
	{
		// Every slot is pre-filled so that any slot decode does not reach still holds a non-null
		// string for the concatenations in run.
		String[] decoded = new String[29];
		java.util.Arrays.fill(decoded, "");
		int count = decode("", (char) 6, 46, decoded, 0);
		// The second call starts writing at the count returned by the first, and uses its own
		// first chunk length and key.
		decode("", (char) 16, 120, decoded, count);
		labels = decoded;
	}

	// Each chunk of the data is preceded by its length, except the first one;
	// every char is XORed with the key and a position-dependent mask.
	private static int decode(String data, char firstLength, int key, String[] out, int count)
	{
		int length = data.length();
		char chunkLength = firstLength;
		// Starting at -1 means the increment at the loop top lands on 0 for the first chunk. After
		// that it steps past each length char: with a first length of 6, chars 0 to 5 form the
		// chunk, char 6 holds the next length, and the next chunk starts at 7.
		int position = -1;

		while(true)
		{
			position++;
			// A chunk that would run past the end of the data yields no chars.
			char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();

			for(int i = 0; i < chars.length; i++)
			{
				int mask;

				// The mask cycles with period 7 over the index within the chunk and restarts with
				// each chunk.
				switch(i % 7)
				{
					case 0:
						mask = 94;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 79;
						break;
					case 5:
						mask = 32;
						break;
					default:
						mask = 15;
						break;
				}

				// XOR is its own inverse, so applying the same key and mask twice gives back the
				// input char.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}

			out[count++] = new String(chars).intern();

			// Returns the number of slots written so far, which the caller uses as its next start
			// index.
			if((position += chunkLength) >= length)
				return count;

			chunkLength = data.charAt(position);
		}
	}
	
	/**
	 * Opens an existing survey path without the extra output page. Exceptions are logged, not
	 * rethrown, so a failed setup leaves fields unset.
	 */
	public EchoSurveyWizard(String title_, String current_survey, String text_, String label_, int mode_, SeisDataSource dataSource_)
	{
		try
		{
			surveyName = title_;
			initialize(false, current_survey, text_, label_, mode_, dataSource_);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Starts with an empty path and puts the output page first.
	 */
	public EchoSurveyWizard(String title_, String text_, String label_, int mode_, SeisDataSource dataSource_)
	{
		try
		{
			surveyName = title_;
			initialize(true, "", text_, label_, mode_, dataSource_);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	void initialize(boolean intermediate, String current_survey, String text_, String label_, int mode_, SeisDataSource dataSource_)
	{
		try
		{
			dataSource = dataSource_;

			// All pages get this same instance, so a change made on one page is seen by the others
			// and by run.
			settings = new EchoSettings();
			
			settings.path = current_survey;
			settings.text = text_;
			settings.label = label_;
			settings.mode = mode_;

			settings.leftQuery = LineQuery.defaultLeft();
			settings.rightQuery = LineQuery.defaultRight();

			sourceStep = new GeometryPanel(settings);
			infoStep = new HeaderPanel(settings);

			shotStep = new ParameterPage(false, labels[24], labels[21], settings, dataSource, true);
			receiverStep = new ParameterPage(false, labels[17], labels[26], settings, dataSource, true);
			
			preStep = new OutputPage(settings, dataSource);

			steps = new ArrayList<WizardPage>();
			
			// Pages appear in list order, so the output page, when present, comes first.
			if(intermediate)
				steps.add(new WizardPage(preStep, labels[5], labels[6]));

			steps.add(new WizardPage(sourceStep, labels[3], labels[0]));
			steps.add(new WizardPage(infoStep, labels[18], labels[13]));
			steps.add(new WizardPage(shotStep, labels[9], labels[28]));
			steps.add(new WizardPage(receiverStep, labels[20], labels[10]));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	WizardDialog wizard;

    public boolean run()
    {
    	// Read before the dialog opens and used only to return right after the summary.
    	RefractionModel[] sessions = EchoSettings.getSessions();

    	try
		{
			wizard = new WizardDialog(steps, labels[14],  800, 700);
			
	    	wizard.start();
	    	
	    	if(wizard.succeeded)
	    	{
	    		EchoResult shot_values = null;
	    		EchoResult rec_values = null;
	    		
				LineQuery shot_query;
				LineQuery rec_query;

	    		shot_query = shotStep.getQuery();
	    		rec_query = receiverStep.getQuery();
	    		
	    		boolean shot_error = false;
				boolean rec_error = false;
	    		
	    		Exception shot_exception = null;
	    		Exception rec_exception = null;
	    		
	    		Table_Abstract shot_table = dataSource.getShotTable();
	    		Table_Abstract receiver_table = dataSource.getRecTable();
	    		int line_index = dataSource.getLineIndex(settings.path);
	    		Table_Abstract shot_line_table = dataSource.getShotLines(line_index);
	    		Table_Abstract receiver_line_table = dataSource.getRecLines(line_index);

				// The survey must have been chosen on a page. Otherwise the outer catch logs the
				// exception and run returns false without a message.
				if(settings.survey == null)
					throw new Exception(labels[15]);

				String codes = EchosLibrary.findLineContent(settings.mode, settings.survey);
	    		
	    		try
	    		{
	    			shot_values = EchoUpdater.update(shot_table, shot_line_table, shot_query, settings.text, codes, settings.label);
	    		}
	    		catch(Exception e)
	    		{
	    			shot_error = true;
	    			shot_exception = e;
	    			ExceptionMonitor.add(e);
	    		}
	    		
	    		try
	    		{
					// Receivers are updated only after a successful shot update, so at most one
					// error dialog appears.
					if(!shot_error)
						rec_values = EchoUpdater.update(receiver_table, receiver_line_table, rec_query, settings.text, codes, settings.label);
	    		}
	    		catch(Exception e)
	    		{
	    			rec_error = true;
	    			rec_exception = e;
	    			ExceptionMonitor.add(e);
	    		}
	    		
	    		if(!shot_error && !rec_error)
	    		{
					// Both results are non-null here, because neither update threw.
					StringBuilder msg = new StringBuilder();

					msg.append(labels[22]);
					msg.append(labels[12] + Integer.toString(shot_values.total) + "\n");
					msg.append(labels[25] + surveyName + labels[11] + Integer.toString(shot_values.inSurvey) + "\n");
					msg.append(labels[2] + Integer.toString(shot_values.updated) + "\n");
					msg.append(labels[4] + Integer.toString(shot_values.skipped) + "\n");
					msg.append(labels[7] + Integer.toString(rec_values.total) + "\n");
					msg.append(labels[27] + surveyName + labels[8] + Integer.toString(rec_values.inSurvey) + "\n");
					msg.append(labels[16] + Integer.toString(rec_values.updated) + "\n");
					msg.append(labels[23] + Integer.toString(rec_values.skipped) + "\n");

					JOptionPane.showMessageDialog(null, msg.toString());

					if(sessions != null)
						return true;
	    		}

				if(shot_error)
					JOptionPane.showMessageDialog(null, labels[1] + shot_exception.getMessage());

				if(rec_error)
					JOptionPane.showMessageDialog(null, labels[19] + rec_exception.getMessage());
				
	    		// A finished wizard returns true even when an update failed. Only a cancelled
	    		// wizard or an exception outside the two updates returns false.
	    		return true;
	    	}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
    }
}
