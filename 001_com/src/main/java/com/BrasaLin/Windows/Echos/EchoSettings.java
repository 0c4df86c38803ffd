/*
 * Holds display and query settings for an echo view as public fields, plus a static array of
 * RefractionModel slots that every instance shares. The static initializer creates a three-slot
 * array only when none exists yet. Each constructor replaces it with a fresh four-slot array
 * whenever a current model is present, dropping earlier contents.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.LineQuery;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionModel;

public class EchoSettings
{
  public String label;
  public String text;
  public int selectedIndex;
  
  public XtParadigmSurvey survey;
  
  public int mode;
  
  public String path;
  
  LineQuery
    leftQuery,
    rightQuery;
  
  private static RefractionModel [] sessions;
  
  static
  {
    if (getSessions() == null)
      setSessions(new RefractionModel[3]);
  }
  
  public
    EchoSettings()
    {
      label = "";
      text = "";
      // -1 means nothing is selected and no mode is set yet.
      selectedIndex = -1;
      mode = -1;
      path = "";
      
      if (null != RefractionModel.getCurrent())
      {
        setSessions(new RefractionModel[4]);
      }
    }
  
  public static void
  setSessions(RefractionModel[] arg)
  {
    sessions = arg;
  }
  
  public static RefractionModel[] 
  getSessions()
  {
    return sessions;
  }
}
