/*
 * Holds the state of one survey record: text, label, an index, a survey with its view, an index
 * array and a debug-flags panel. Every construction also inverts RefractionModel.toggleFlag while
 * the static swapFlag is set.
 */
package com.BrasaLin;

import com.BrasaLin.Echos.SurveyView;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionModel;

public class SurveyRecord extends DictionaryHolder {

	public String			text, label;
	public int				index;

	public XtParadigmSurvey		survey;
	public int[]				indices;
	public DebugFlags4			panel;
	public SurveyView		view;
	public static boolean		swapFlag = false;
	/**
	 * Computed once when the class loads and passed to each new record's DebugFlags4 panel.
	 */
	private static final String		decodedName = decode("");

	public SurveyRecord()
		{
		text = label = "";
		// Starts below any zero-based position.
		index = -1;
		survey = null;
		panel = new DebugFlags4(SurveyRecord.decodedName, true);
		indices = null;

		// With swapFlag on, an even number of constructions leaves the shared flag as it was.
		if (swapFlag)
			RefractionModel.toggleFlag = !RefractionModel.toggleFlag;
		}

	// Each character is XORed with a repeating five-value key.

	private static String		decode(String theText)
		{
		char[]	theChars = theText.toCharArray();
		for (int position = 0; position<theChars.length; position++)
			{
			int		theKey;
			switch (position % 5)
				{
				case 0:  theKey = 105; break;
				case 1:  theKey = 81; break;
				case 2:  theKey = 41; break;
				case 3:  theKey = 86; break;
				default: theKey = 38; break;
				}
			theChars[position] = (char)(theChars[position] ^ theKey);
			}
		// Interning lets equal results share one String instance.
		return new String(theChars).intern();
		}

	}
