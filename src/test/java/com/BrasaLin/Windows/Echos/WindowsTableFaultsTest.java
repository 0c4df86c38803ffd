/*
 * Checks that giving a survey-line table widget a second survey replaces its rows instead of
 * adding to them. After a survey of two lines and then one of three, the table must show three
 * rows starting with C, with the first selected. The survey helper overrides the line count and
 * the line lookup and returns proxies. The shared Echos environment is set for the test and
 * cleared in finally.
 */
package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmEnvironment;
import com.BrasaLin.Echos.XtParadigmSurvey;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class WindowsTableFaultsTest
{
	// a survey of the given lines, named and indexed in order
	static XtParadigmSurvey survey(String... names)
	{
		return new XtParadigmSurvey("", 0)
		{
			@Override public int getLineCount() { return names.length; }
			@Override public XtLineInfo getLine(int index)
			{
				// The proxy answers by return type. getName returns the line's name and other
				// string getters return blank.
				return (XtLineInfo)Proxy.newProxyInstance(XtLineInfo.class.getClassLoader(), new Class<?>[] { XtLineInfo.class }, (proxy, method, args) -> {
					if (method.getReturnType() == String.class)
						return method.getName().equals("getName") ? names[index] : "";
					// Getters returning long get the index as a long; any other getter gets the
					// index boxed as an Integer.
					return method.getReturnType() == long.class ? (Object)(long)index : (Object)index;
				});
			}
		};
	}

	// setting the survey again shows the lines of the new survey, each once
	@Test
	void aNewSurveyReplacesTheLines() throws Exception
	{
		EchosLibrary.environment = new XtParadigmEnvironment();
		try
		{
			SurveyLineTableWidget widget = new SurveyLineTableWidget();
			widget.setSurvey(survey("A", "B"));
			widget.setSurvey(survey("C", "D", "E"));
			assertEquals(3, widget.table.row_count());
			assertEquals("C", widget.table.getString(0, widget.nameColumn));
			assertEquals(0, widget.getSelectedIndex());
		}
		finally
		{
			EchosLibrary.environment = null;
		}
	}
}
