/*
 * Builds a multi-page import wizard around one shared EchoSettings object and then imports shot
 * and receiver records into tables of a SeisDataSource. The constructors hand their arguments to
 * initPages, which creates the settings and the pages that receive it. runWizard shows the dialog
 * and, on success, finds or adds the line named by settings.path, imports shots and then receivers
 * through LineImporter, stores the record names, and reports either counts or the failure in a
 * message dialog. Exceptions in the constructors, initPages and runWizard are caught and passed to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.LineQuery;
import com.BrasaLin.Echos.QueryEntry;
import com.BrasaLin.Echos.EchosEnvironment;
import com.BrasaLin.Echos.ImportResult;
import com.BrasaLin.Echos.LineImporter;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class ShotRecWizard
 {
 /**
  * Created anew on each runWizard call; its succeeded flag is read after start returns.
  */
 WizardDialog wizard;
 ParameterPage shotPage;
 ParameterPage recPage;
 GeometryPanel parameterPage;
 HeaderPanel summaryPage;
 OutputPage confirmPage;
 /**
  * Filled in initPages; the dialog receives the pages in the order they were added.
  */
 ArrayList<WizardDialog.WizardPage> pages;

 EchoSettings settings;

 SeisDataSource tableSource;
 /**
  * Channel name; it is used only in the created-count lines of the summary message.
  */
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

 /**
  * Starts settings.path empty and asks initPages to put the OutputPage first; getSettingName reads
  * settings.path afterwards.
  */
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

 /**
  * An exception here is only logged, so any field not yet assigned stays null, and runWizard later
  * relies on these fields.
  */
 void initPages(boolean getSettingsName, String settingsName, String settingsDescription, String settingsSurvey, int rank, SeisDataSource source)
  {
  try
   {
   tableSource = source;

   // The same EchoSettings instance goes to all five page objects and is read again by runWizard,
   // so the pages and the import share this state.
   settings = new EchoSettings();
   settings.path = settingsName;
   settings.text = settingsDescription;
   settings.label = settingsSurvey;
   settings.mode = rank;
   settings.leftQuery = LineQuery.defaultLeft();
   settings.rightQuery = LineQuery.defaultRight();

   parameterPage = new GeometryPanel(settings);
   summaryPage = new HeaderPanel(settings);

   // Both query pages use the same source; shotPage's query drives the shot import and recPage's
   // query drives the receiver import.
   shotPage = new ParameterPage(true, _strings[3], _strings[20], settings, source, false);
   recPage = new ParameterPage(true, _strings[18], _strings[9], settings, source, false);

   String pageParameter = _strings[5];
   try
    {
    confirmPage = new OutputPage(settings, source);
    pages = new ArrayList<>();
    // Only the second constructor passes true, which places the OutputPage before every other
    // page.
    if (getSettingsName)
     {
     pages.add(new WizardDialog.WizardPage(confirmPage, _strings[17], _strings[29]));
     }
    }
   catch (Exception ex)
    {
    // The rethrow lands in the outer catch, where it is logged and the remaining pages are not
    // added.
    throw ex;
    }

   pages.add(new WizardDialog.WizardPage(parameterPage, _strings[15], _strings[14]));
   pages.add(new WizardDialog.WizardPage(summaryPage, _strings[28], _strings[19]));

   pages.add(new WizardDialog.WizardPage(shotPage, _strings[10], _strings[24]));
   pages.add(new WizardDialog.WizardPage(recPage, _strings[23], _strings[7]));
   }
  catch (Exception ex)
   {
   ExceptionMonitor.add(ex);
   }
  }

 public String getSettingName()
  {
  return settings.path;
  }

 public boolean runWizard()
  {
  // Fetched once before the dialog opens; this one value decides whether both the shot and the
  // receiver names are stored.
  RefractionModel[] contexts = EchoSettings.getSessions();
  try
   {
   wizard = new WizardDialog(pages, _strings[26], 800, 700);
   wizard.start();

   // If the dialog does not succeed, nothing is imported and the method falls through to return
   // false.
   if (wizard.succeeded)
    {
    ImportResult shotResult = null, newShotResult = null;

    LineQuery shot = shotPage.getQuery();
    LineQuery rec = recPage.getQuery();

    boolean shotFailure = false, recFailure = false;
    Exception shotException = null, recException = null;

    Table_Abstract shotTable = tableSource.getShotTable();
    Table_Abstract recTable = tableSource.getRecTable();

    // A negative index means no line has this name yet, so the line is added and its returned
    // index is used for both the shot and receiver line tables.
    int lineIndex = tableSource.getLineIndex(settings.path);
    if (lineIndex < 0)
     {
     lineIndex = tableSource.addLine(settings.path);
     }
    Table_Abstract shotLine = tableSource.getShotLines(lineIndex);
    Table_Abstract recLine = tableSource.getRecLines(lineIndex);

    String environmentName = EchosEnvironment.findLineText(settings.mode, settings.survey);

    try
     {
     // Imports into shotTable and shotLine using the shot query, settings.text, the looked-up
     // environment name and settings.label.
     shotResult = LineImporter.importRecords(shotTable, shotLine, shot, settings.text, environmentName, settings.label);

     List<QueryEntry> shots = shot.getEntries();
     List<String> shotIds = new ArrayList<>();

     // without a cache the collected ids are not stored
     collectShots:
      {
      for(QueryEntry item : shots)
       {
       String id = item.getName();
       shotIds.add(id);
       if(contexts == null)
        break collectShots;
       }

      tableSource.storeLineNames(shotLine, settings.path, shotIds);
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
     // Receivers are imported only after the shots succeed; when shots fail, recFailure stays
     // false and newShotResult stays null.
     if (!shotFailure)
      {
      newShotResult = LineImporter.importRecords(recTable, recLine, rec, settings.text, environmentName, settings.label);

      List<QueryEntry> recs = rec.getEntries();
      List<String> recIds = new ArrayList<>();

      collectRecs:
       {
       for(QueryEntry item : recs)
        {
        String id = item.getName();
        recIds.add(id);
        if(contexts == null)
         break collectRecs;
        }

       tableSource.storeLineNames(recLine, settings.path, recIds);
       }
      }
     }
    catch (Exception ex)
     {
     recFailure = true;
     recException = ex;
     ExceptionMonitor.add(ex);
     }

    // Both results are set here because both imports ran without an exception; the lines list
    // total, created, updated and skipped, first for shots and then for receivers.
    if (!shotFailure && !recFailure)
     {
     StringBuilder sb = new StringBuilder();
     sb.append(_strings[25]);

     String text = _strings[21] + Integer.toString(shotResult.total);
     sb.append(text + "\n");

     text = _strings[4] + name + _strings[1] + Integer.toString(shotResult.created);
     sb.append(text + "\n");

     text = _strings[16] + Integer.toString(shotResult.updated);
     sb.append(text + "\n");

     text = _strings[6] + Integer.toString(shotResult.skipped);
     sb.append(text + "\n");

     text = _strings[22] + Integer.toString(newShotResult.total);
     sb.append(text + "\n");

     text = _strings[27] + name + _strings[11] + Integer.toString(newShotResult.created);
     sb.append(text + "\n");

     text = _strings[0] + Integer.toString(newShotResult.updated);
     sb.append(text + "\n");

     text = _strings[8] + Integer.toString(newShotResult.skipped);
     sb.append(text + "\n");

     JOptionPane.showMessageDialog(null, sb.toString());
     return true;
     }
    else if (shotFailure)
     {
     // The shot failure is checked first, and receivers are skipped in that case, so at most one
     // error message is shown.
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

  // Reached when the dialog does not succeed or when an exception is caught above.
  return false;
  }

 private static final String[] _strings;

 static
  {
  // Works like a two-pass table fill: when the first source string runs out, it resets to a second
  // source, switches the XOR constant via secondPass, and keeps writing into the same 30-slot
  // array until that source also runs out.
  String encryptedStrings[] = null;
  String encryptedString = "";
  int stringIndex = 0;
  int encryptedLength = encryptedString.length();
  char segmentLength = '\031';
  encryptedStrings = new String[30];
  java.util.Arrays.fill(encryptedStrings, "");
  int number = -1;
  boolean secondPass = false;
  decode:
  do
   {
   number++;
   if (number + segmentLength > encryptedLength) { _strings = encryptedStrings; break decode; }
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
