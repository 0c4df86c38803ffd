/*
 * Builds a multi-page wizard that gathers echo settings and then applies them as updates to a shot
 * table and a receiver table, reporting the resulting counts. Both constructors store the line
 * name and call initialize, which creates one EchoSettings object and hands that same instance to
 * every panel, so each page reads and writes shared state. runWizard shows the dialog and, only if
 * it succeeded, reads the queries from the shot and receiver pages. It then runs the shot update
 * and, only if that succeeded, the receiver update, and shows either a summary of both results or
 * the first error. Exceptions are passed to ExceptionMonitor rather than thrown to the caller.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.LineQuery;
import com.BrasaLin.Echos.EchosEnvironment;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchoUpdater;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ShotDataWizard {
   WizardDialog wizard;
   ParameterPage shotPanel;
   ParameterPage recPanel;
   GeometryPanel parametersPanel;
   HeaderPanel optionsPanel;
   NameSelectWidget rangePanel;
   /**
    * Pages in display order; filled by initialize and handed unchanged to WizardDialog.
    */
   ArrayList<WizardDialog.WizardPage> steps;
   /**
    * Single settings object shared by every panel, so edits on one page are visible to the later
    * pages and to runWizard.
    */
   EchoSettings settings;
   SeisDataSource tableSource;
   /**
    * Used only as text inside the success summary; the update calls get the name from
    * EchosEnvironment.findLineText instead.
    */
   String lineName;
   /**
    * Caption and message table, looked up by index from initialize and runWizard; the highest
    * index used is 28.
    */
   private static final String[] TEXTS;

   // Decodes the string table used below.
   static {
      // Sized for 29 entries, and the fill leaves no slot null even where the loop assigns
      // nothing.
      String[] decoded = new String[29];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0018';
      int offset = -1;
      int seed = 51;
      boolean lastBlock = false;
      while (true) {
         offset++;
         // Stops once a full chunk no longer fits in the remaining data.
         if (offset + chunkLength > dataLength) break;
         char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
         for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 29;
                  break;
               case 1:
                  mask = 108;
                  break;
               case 2:
                  mask = 6;
                  break;
               case 3:
                  mask = 114;
                  break;
               case 4:
                  mask = 110;
                  break;
               case 5:
                  mask = 120;
                  break;
               default:
                  mask = 38;
                  break;
            }
            // Each character is XORed with the block's seed combined with a mask chosen by its
            // position modulo 7.
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset < dataLength) {
            // The character right after a chunk gives the length of the next chunk.
            chunkLength = data.charAt(offset);
            continue;
         }
         if (lastBlock) {
            break;
         }
         // After the first block is used up, switches once to a second block with its own seed;
         // lastBlock makes the next exhaustion end the loop.
         data = "";
         dataLength = "".length();
         chunkLength = '\u0016';
         offset = -1;
         seed = 98;
         lastBlock = true;
      }
      TEXTS = decoded;
   }

   /**
    * Variant with an explicit category and without the name-selection page.
    */
   public ShotDataWizard(String lineName, String category, String comment, String operator, int ordinal, SeisDataSource tableSource) {
      try {
         this.lineName = lineName;
         this.initialize(false, category, comment, operator, ordinal, tableSource);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * Variant without a category argument; it adds the name-selection page as the first step.
    */
   public ShotDataWizard(String lineName, String comment, String operator, int ordinal, SeisDataSource tableSource) {
      try {
         this.lineName = lineName;
         this.initialize(true, "", comment, operator, ordinal, tableSource);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * Any failure is logged by the outer catch, which leaves later fields null and skips adding the
    * remaining pages.
    */
   void initialize(boolean includeNameWidget, String category, String comment, String operator, int ordinal, SeisDataSource tableSource) {
      try {
         try {
            this.tableSource = tableSource;
            this.settings = new EchoSettings();
            this.settings.path = category;
            this.settings.text = comment;
            this.settings.label = operator;
            this.settings.mode = ordinal;
            // Default queries are set before the panels are built, since every panel is
            // constructed from these settings.
            this.settings.leftQuery = LineQuery.defaultLeft();
            this.settings.rightQuery = LineQuery.defaultRight();
            this.parametersPanel = new GeometryPanel(this.settings);
            this.optionsPanel = new HeaderPanel(this.settings);
            // The shot and receiver pages are built with the same settings and source and differ
            // only in their captions.
            this.shotPanel = new ParameterPage(false, TEXTS[2], TEXTS[25], this.settings, tableSource, false);
            this.recPanel = new ParameterPage(false, TEXTS[3], TEXTS[24], this.settings, tableSource, false);
            this.rangePanel = new NameSelectWidget(this.settings, tableSource);
            this.steps = new ArrayList<>();
            if (includeNameWidget) {
               this.steps.add(new WizardDialog.WizardPage(this.rangePanel, TEXTS[28], TEXTS[22]));
            }
         } catch (Exception e) {
            throw e;
         }

         // Fixed page order after the optional name page: geometry, header, shot, then receiver.
         this.steps.add(new WizardDialog.WizardPage(this.parametersPanel, TEXTS[11], TEXTS[14]));
         this.steps.add(new WizardDialog.WizardPage(this.optionsPanel, TEXTS[13], TEXTS[10]));
         this.steps.add(new WizardDialog.WizardPage(this.shotPanel, TEXTS[7], TEXTS[4]));
         this.steps.add(new WizardDialog.WizardPage(this.recPanel, TEXTS[26], TEXTS[12]));
      } catch (Exception e1) {
         ExceptionMonitor.add(e1);
      }

   }

   public boolean runWizard() {
      RefractionModel[] contexts = EchoSettings.getSessions();

      try {
         this.wizard = new WizardDialog(this.steps, TEXTS[15], 800, 700);
         this.wizard.start();
         // succeeded is checked once start has returned; any other outcome returns false without
         // touching the tables.
         if (this.wizard.succeeded) {
            EchoResult response = null;
            EchoResult responseShot = null;
            // Queries are read after the dialog closes so they reflect the user's final choices.
            LineQuery channelShot = this.shotPanel.getQuery();
            LineQuery channelRec = this.recPanel.getQuery();
            boolean isError = false;
            boolean isRecError = false;
            Exception oException = null;
            Exception oRecException = null;
            Table_Abstract shotTable = this.tableSource.getShotTable();
            Table_Abstract recTable = this.tableSource.getRecTable();
            // The category stored in settings.path selects the line index that picks both point
            // tables.
            int surveyIndex = this.tableSource.getLineIndex(this.settings.path);
            Table_Abstract shotPoints = this.tableSource.getShotLines(surveyIndex);
            Table_Abstract recPoints = this.tableSource.getRecLines(surveyIndex);

            try {
               // A missing survey goes to the outer catch, which logs it and returns false without
               // showing any message.
               if (this.settings.survey == null) {
                  throw new Exception(TEXTS[5]);
               }
            } catch (Exception e) {
               throw e;
            }

            String lineName_ = EchosEnvironment.findLineText(this.settings.mode, this.settings.survey);

            try {
               // The shot result goes into response; a failure is flagged and logged instead of
               // ending the method.
               response = EchoUpdater.update(shotTable, shotPoints, channelShot, this.settings.text, lineName_, this.settings.label);
            } catch (Exception shotError) {
               isError = true;
               oException = shotError;
               ExceptionMonitor.add(shotError);
            }

            try {
               // The receiver update runs only after the shot update succeeds, so at most one
               // error is ever reported.
               if (!isError) {
                  responseShot = EchoUpdater.update(recTable, recPoints, channelRec, this.settings.text, lineName_, this.settings.label);
               }
            } catch (Exception recError) {
               isRecError = true;
               oRecException = recError;
               ExceptionMonitor.add(recError);
            }

            try {
               // Both results are non-null here because each update completed without throwing.
               if (!isError && !isRecError) {
                  StringBuilder outString = new StringBuilder();
                  outString.append(TEXTS[1]);
                  // For each result the summary gives four lines: total, count in the survey for
                  // lineName, updated and skipped; response feeds the first four lines and
                  // responseShot the rest.
                  String sFirst = Integer.toString(response.total);
                  outString.append(TEXTS[9] + sFirst + "\n");
                  String sLineName = this.lineName;
                  String sSecond = Integer.toString(response.inSurvey);
                  outString.append(TEXTS[21] + sLineName + TEXTS[6] + sSecond + "\n");
                  sFirst = Integer.toString(response.updated);
                  outString.append(TEXTS[27] + sFirst + "\n");
                  sFirst = Integer.toString(response.skipped);
                  outString.append(TEXTS[18] + sFirst + "\n");
                  sFirst = Integer.toString(responseShot.total);
                  outString.append(TEXTS[23] + sFirst + "\n");
                  sLineName = this.lineName;
                  sSecond = Integer.toString(responseShot.inSurvey);
                  outString.append(TEXTS[8] + sLineName + TEXTS[17] + sSecond + "\n");
                  sFirst = Integer.toString(responseShot.updated);
                  outString.append(TEXTS[16] + sFirst + "\n");
                  sFirst = Integer.toString(responseShot.skipped);
                  outString.append(TEXTS[0] + sFirst + "\n");
                  JOptionPane.showMessageDialog(null, outString.toString());
               } else if (isError) {
                  StringBuilder oStringBuilder = new StringBuilder();
                  oStringBuilder.append(TEXTS[19]);
                  oStringBuilder.append(oException.getMessage());
                  JOptionPane.showMessageDialog(null, oStringBuilder.toString());
               } else {
                  StringBuilder oStringBuilder = new StringBuilder();
                  oStringBuilder.append(TEXTS[20]);
                  oStringBuilder.append(oRecException.getMessage());
                  JOptionPane.showMessageDialog(null, oStringBuilder.toString());
               }
            } catch (Exception e) {
               throw e;
            }

            // Returns true once the dialog succeeded and a message was shown, even if an update
            // failed.
            return true;
         } else {
            return false;
         }
      } catch (Exception e) {
         // Also catches the missing-survey case and any failure while building the dialog or
         // reading tables.
         ExceptionMonitor.add(e);
         return false;
      }
   }
}
