package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoChannel;
import com.BrasaLin.Echos.EchoEntry;
import com.BrasaLin.Echos.EchosEnvironment;
import com.BrasaLin.Echos.ShotResult;
import com.BrasaLin.Echos.SurveyWriter;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class ShotRecWizard
 {
 WizardDialog wizard;
 ParameterPage shotPage;
 TableStep recPage;
 GeometryPanel parameterPage;
 HeaderPanel summaryPage;
 OutputPage confirmPage;
 ArrayList<WizardDialog.Step> pages;

 EchoSettings settings;

 SeisDataSource tableSource;
 String name;

 public ShotRecWizard(String channel, String settingsName, String settingsDescription, String settingsSurvey, int rank, SeisDataSource source)
  {
  try
   {
   name = channel;
   initPages(false, settingsName, settingsDescription, settingsSurvey, rank, source);
   }
  catch (Exception ex)
   {
   ExceptionMonitor.add(ex);
   }
  }

 public ShotRecWizard(String channel, String settingsDescription, String settingsSurvey, int rank, SeisDataSource source)
  {
  try
   {
   name = channel;
   initPages(true, "", settingsDescription, settingsSurvey, rank, source);
   }
  catch (Exception ex)
   {
   ExceptionMonitor.add(ex);
   }
  }

 void initPages(boolean getSettingsName, String settingsName, String settingsDescription, String settingsSurvey, int rank, SeisDataSource source)
  {
  try
   {
   tableSource = source;

   settings = new EchoSettings();
   settings.name = settingsName;
   settings.description = settingsDescription;
   settings.survey = settingsSurvey;
   settings.rank = rank;
   settings.primaryChannel = EchoChannel.getEchosUser2();
   settings.secondaryChannel = EchoChannel.getSecondaryChannel();

   parameterPage = new GeometryPanel(settings);
   summaryPage = new HeaderPanel(settings);

   shotPage = new ParameterPage(true, _strings[3], _strings[20], settings, source, false);
   recPage = new ParameterPage(true, _strings[18], _strings[9], settings, source, false);

   String pageParameter = _strings[5];
   try
    {
    confirmPage = new OutputPage(_strings[12], settings, source, pageParameter);
    pages = new ArrayList<>();
    if (getSettingsName)
     {
     pages.add(new WizardDialog.Step(confirmPage, _strings[17], _strings[29]));
     }
    }
   catch (Exception ex)
    {
    throw ex;
    }

   pages.add(new WizardDialog.Step(parameterPage, _strings[15], _strings[14]));
   pages.add(new WizardDialog.Step(summaryPage, _strings[28], _strings[19]));

   pages.add(new WizardDialog.Step(shotPage, _strings[10], _strings[24]));
   pages.add(new WizardDialog.Step(recPage, _strings[23], _strings[7]));
   }
  catch (Exception ex)
   {
   ExceptionMonitor.add(ex);
   }
  }

 public String getSettingName()
  {
  return settings.name;
  }

 public boolean runWizard()
  {
  RefractionModel[] contexts = EchoSettings.getCache();
  try
   {
   wizard = new WizardDialog(pages, _strings[26], 800, 700);
   wizard.showDialog();

   if (wizard.confirmed)
    {
    ShotResult shotResult = null, newShotResult = null;

    EchoChannel shot = shotPage.getChannel();
    EchoChannel rec = recPage.getChannel();

    boolean shotFailure = false, recFailure = false;
    Exception shotException = null, recException = null;

    Table_Abstract shotTable = tableSource.getShotTable();
    Table_Abstract recTable = tableSource.getRecTable();

    int lineIndex = tableSource.indexOfLine(settings.name);
    if (lineIndex < 0)
     {
     lineIndex = tableSource.createLine(settings.name);
     }
    Table_Abstract shotLine = tableSource.getShotLineTable(lineIndex);
    Table_Abstract recLine = tableSource.getRecLineTable(lineIndex);

    String environmentName = EchosEnvironment.getName(settings.rank, settings.environment);

    try
     {
     shotResult = SurveyWriter.write(shotTable, shotLine, shot, settings.description, environmentName, settings.survey);

     List<EchoEntry> shots = shot.getEntries();
     List<String> shotIds = new ArrayList<>();

     // without a cache the collected ids are not stored
     collectShots:
      {
      for(EchoEntry item : shots)
       {
       String id = item.getId();
       shotIds.add(id);
       if(contexts == null)
        break collectShots;
       }

      tableSource.storeIds(shotLine, settings.name, shotIds);
      }
     }
    catch (Exception ex)
     {
     shotFailure = true;
     shotException = ex;
     ExceptionMonitor.add(ex);
     }

    try
     {
     if (!shotFailure)
      {
      newShotResult = SurveyWriter.write(recTable, recLine, rec, settings.description, environmentName, settings.survey);

      List<EchoEntry> recs = rec.getEntries();
      List<String> recIds = new ArrayList<>();

      collectRecs:
       {
       for(EchoEntry item : recs)
        {
        String id = item.getId();
        recIds.add(id);
        if(contexts == null)
         break collectRecs;
        }

       tableSource.storeIds(recLine, settings.name, recIds);
       }
      }
     }
    catch (Exception ex)
     {
     recFailure = true;
     recException = ex;
     ExceptionMonitor.add(ex);
     }

    if (!shotFailure && !recFailure)
     {
     StringBuilder sb = new StringBuilder();
     sb.append(_strings[25]);

     String text = _strings[21] + Integer.toString(shotResult.shotCount);
     sb.append(text + "\n");

     text = _strings[4] + name + _strings[1] + Integer.toString(shotResult.writtenCount);
     sb.append(text + "\n");

     text = _strings[16] + Integer.toString(shotResult.recordCount);
     sb.append(text + "\n");

     text = _strings[6] + Integer.toString(shotResult.lineCount);
     sb.append(text + "\n");

     text = _strings[22] + Integer.toString(newShotResult.shotCount);
     sb.append(text + "\n");

     text = _strings[27] + name + _strings[11] + Integer.toString(newShotResult.writtenCount);
     sb.append(text + "\n");

     text = _strings[0] + Integer.toString(newShotResult.recordCount);
     sb.append(text + "\n");

     text = _strings[8] + Integer.toString(newShotResult.lineCount);
     sb.append(text + "\n");

     JOptionPane.showMessageDialog(null, sb.toString());
     return true;
     }
    else if (shotFailure)
     {
     StringBuilder sb = new StringBuilder();
     sb.append(_strings[2]);
     sb.append(shotException.getMessage());
     JOptionPane.showMessageDialog(null, sb.toString());
     return false;
     }
    else if (recFailure)
     {
     StringBuilder sb = new StringBuilder();
     sb.append(_strings[13]);
     sb.append(recException.getMessage());
     JOptionPane.showMessageDialog(null, sb.toString());
     return false;
     }

    return true;
    }
   }
  catch (Exception ex)
   {
   ExceptionMonitor.add(ex);
   }

  return false;
  }

 private static final String[] _strings;

 static
  {
  String encryptedStrings[] = null;
  String encryptedString = "";
  int stringIndex = 0;
  int encryptedLength = encryptedString.length();
  char segmentLength = '\031';
  encryptedStrings = new String[30];
  int number = -1;
  boolean secondPass = false;
  decode:
  do
   {
   number++;
   String substring = encryptedString.substring(number, number + segmentLength);
   char[] chars = substring.toCharArray();
   substring = null;
   for (int charCount = chars.length, position = 0; charCount > position ; position++)
    {
    int key;
    switch (position % 7)
     {
     case 0: key = 83; break;

     case 1: key = 54; break;

     case 2: key = 117; break;

     case 3: key = 8; break;

     case 4: key = 87; break;

     case 5: key = 110; break;

     default: key = 13; break;

     }
    chars[position] = (char)(chars[position] ^ (secondPass?112:108) ^ key);
    }
   String decryptedString = new String(chars).intern();
   switch (secondPass?1:0)
    {
    default:
     encryptedStrings[stringIndex++] = decryptedString;
     number += segmentLength;
     if(encryptedLength > number)
      segmentLength = encryptedString.charAt(number);
     else
      {
      _strings = encryptedStrings;
      break decode;
      }
     break;

    case 0:
     encryptedStrings[stringIndex++] = decryptedString;
     number += segmentLength;
     if(encryptedLength > number)
      segmentLength = encryptedString.charAt(number);
     else
      {
      segmentLength = '\n';
      encryptedString = "";
      encryptedLength = encryptedString.length();
      number = -1;
      secondPass = true;
      }
     break;
    }
   }
  while(true);
  }
 }
