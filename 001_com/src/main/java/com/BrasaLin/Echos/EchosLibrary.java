package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.ApplicationPaths;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 *  Provides static wrapper methods to the Echos native library.
 *
 */
public class EchosLibrary {

   /**
    * @return the most recent UnsatisfiedLinkError for the presumably missing
    * dll that contains the native methods.
    */
   public static UnsatisfiedLinkError getLinkError () {
      return linkError;
   }

   /**
    * @return true if the native library was loaded.
    */
   public static boolean isLoaded () {
      return loaded;
   }

   /**
    * @return true if the Echos environment is marked as ready.
    */
   public static boolean isReady () {
      return ready;
   }

   /**
    * @return the name of the current Echos user.
    */
   public static String getUser () {
      return user;
   }

   /**
    * @return the XtStudyInfoList object created by the environment or null if
    *         the environment is null.
    */
   public static XtStudyInfoList getStudyInfoList () {
      if (environment == null) {
         return null; // do nothing until environment exists
      }
      return environment.getStudyInfoList();
   }

   /**
    * Opens the survey with the given customer and name.
    *
    * @return the opened survey.
    */
   public static XtParadigmSurvey openSurvey (String customer, String name,
      int completeIntegrity) throws Exception {

      String lineName;
      String status;
      String surveyName;
      XtLineInfo line;
      long bytes;
      int allLength;
      XtParadigmSurvey survey;
      boolean valid;

      if (completeIntegrity == 1) {
         int integrityCount = 0;
         integrityCount++;
      }

      surveyName = customer + "" + name;
      SurveyKeyChecker.check(customer, name);
      survey = new XtParadigmSurvey(surveyName, completeIntegrity);
      valid = survey.isValid();
      status = survey.getStatus();
      if (!valid) {
         throw new Exception(messages[16] + customer + " " + name
            + messages[30] + status);
      }
      try {
         if (!valid) {
            System.out.println(messages[31] + customer + " " + name);
         }
      } catch (Exception ex) {
         throw ex;
      }

      allLength = survey.getLineCount();

      for (int i = 0; i < allLength; i++) {
         line = survey.getLine(i);
         lineName = line.getName();
         bytes = line.getType();
      }
      return survey;
   }

   /**
    * @return a list of all XtLineInfo objects in the given survey or null if
    *         the environment is null.
    */
   public static List<XtLineInfo> listSurveyLines (String customer,
      String name, int completeIntegrity) throws Exception {
      String status;
      String surveyName;
      XtLineInfo line;
      int allLength;
      XtParadigmSurvey survey;
      String lineName;
      boolean valid;
      try {
         if (environment == null) {
            return null;
         }
      } catch (Exception ex) {
         throw ex;
      }
      surveyName = customer + "" + name;
      SurveyKeyChecker.check(customer, name);
      survey = new XtParadigmSurvey(surveyName, completeIntegrity);
      valid = survey.isValid();
      status = survey.getStatus();
      if (!valid) {
         throw new Exception(messages[31] + customer + " " + name
            + messages[32] + status);
      }

      List<XtLineInfo> linesList = new ArrayList<XtLineInfo>();
      allLength = survey.getLineCount();
      for (int i = 0; (i < allLength) && true; i++) {
         line = survey.getLine(i);
         lineName = line.getName();
         try {
            linesList.add(line);
         } catch (Exception ex) {
            throw ex;
         }
      }

      return linesList;
   }

   /**
    * @return the file records of the given survey or null if the environment
    *         is null.
    */
   public static XtParadigmFileRecList loadFileRecords (String customer,
         String name, int completeIntegrity) throws Exception {
         String status;
         String surveyName;
         long bytes;
         XtParadigmFileRecList all;
         int allLength;
         XtParadigmSurvey survey;
         String lineName;
         XtLineInfo line;
         boolean valid;
         try {
            if (environment == null) {
               return null;
            }
         } catch (Exception ex) {
            throw ex;
         }
         surveyName = customer + "" + name;
         SurveyKeyChecker.check(customer, name);
         survey = new XtParadigmSurvey(surveyName, completeIntegrity);
         valid = survey.isValid();
         status = survey.getStatus();
         if (!valid) {
            throw new Exception(messages[31] + customer + " " + name
               + messages[32] + status);
         }

         allLength = survey.getLineCount();
         for (int i = 0; i < allLength; i++) {
            line = survey.getLine(i);
            lineName = line.getName();
            bytes = line.getType();
            System.out.println(lineName);
            System.out.println(bytes);
         }
         all = survey.getFileRecords();
         allLength = all.size();
         System.out.println(messages[19] + allLength);

         return all;
   }

   /**
    * Returns the value of the first line of the given type.
    *
    * @param type the type of the line whose value is returned
    * @param survey the survey to search
    *
    * @return String contains the value of the line, or an empty string if
    *         no line has the given type
    */
   public static String findLineContent (int type, XtParadigmSurvey survey)
            throws Exception {
      XtLineInfo line;
      int allLength;
      String value = "";

      allLength = survey.getLineCount();
      for (int i = 0; (i < allLength) && true; i++) {
         line = survey.getLine(i);
         if (line.getType() == type) {
            value = line.getValue();
            break;
         }
      }

      return value;
   }

   /**
    * Creates an Echos library for a specified user.
    *
    * @param echosUser name of the Echos user
    */
   EchosLibrary (String echosUser) {
      user = echosUser;
   }

   /**
    * Returns true if the environment exists.
    *
    * @return true if the environment exists.
    */
   public static boolean isEnvironmentLoaded () {
       if (environment == null) {
           return false;
       }
       else {
           return true;
       }
   }

   public static boolean ensureLoaded () {

      boolean result;
      final String envVarName = messages[22];

      result = EnvironmentChecker.checkEnvironmentVariable(envVarName);
      if (!result) {
         return false;
      }

      result = loadNativeLibrary();
      if (!result) {
         Exception ex;
         String exMesg;
         boolean libraryLoadConfirmed;
         String dialogTitle;
         boolean dllReady;

         ex = getInitError();
         libraryLoadConfirmed = isLoaded();
         dllReady = isReady();
         dialogTitle = messages[24];
         if (!libraryLoadConfirmed) {
            dialogTitle = messages[26];
         }
         if (!dllReady) {
            dialogTitle = messages[18];
         }
         exMesg = "";
         if (ex != null) {
            exMesg = ex.getMessage();
         }
         JOptionPane.showMessageDialog(null, dialogTitle, exMesg, JOptionPane.ERROR_MESSAGE);
      }

      return result;
   }

   /**
    * Load the native library for the Echos interface, create an environment
    * object for access to Echos via the Echos-provided Java API.
    *
    * @return true if the load was successful and the environment is ready
    */
   public static boolean loadNativeLibrary () {

      String echosUser;
      String echosVersion = "";
      String initialFolderName;
      String folderName;
      String folderPath;
      String dllFileName;
      String version;
      String errTitle;
      String msg;
      XtStringList xtstring;
      Result result;
      boolean success = false;

      try {
         if (loadError != null) {
            return false;
         }
      } catch (Exception ex) {
         throw ex;
      }

      try {
         if (environment != null) {
            return true;
         }
      } catch (Exception ex) {
         throw ex;
      }

      try {

         echosUser = SharedApplicationData.singleton().getEchosUser();
         try {
            if (echosUser.equals("")) {
               EchosUserDialog.promptEchosUser();
            }
         } catch (Exception ex) {
            throw ex;
         }

         echosUser = SharedApplicationData.singleton().getEchosUser();

         if (echosUser.equals("")) {
            errTitle = messages[2];
            JOptionPane.showMessageDialog(null, messages[6], errTitle,
                  JOptionPane.ERROR_MESSAGE);
            return false;
         }
         echosVersion = System.getenv(messages[25]);
         if (echosVersion == null) {
            errTitle = messages[29];
            JOptionPane.showMessageDialog(null, messages[23] + messages[12]
               + messages[5] + messages[11], errTitle, JOptionPane.ERROR_MESSAGE);
            return false;
         }

         success = ((echosVersion.equals(messages[33]))
            || (echosVersion.equals(messages[4]))
            || (echosVersion.equals(messages[28]))
            || (echosVersion.equals(messages[10]))
            || (echosVersion.equals(messages[13])));
         if (!success) {
            msg = messages[0] + echosVersion + messages[3];
            errTitle = messages[29];
            JOptionPane.showMessageDialog(null, msg, errTitle,
               JOptionPane.ERROR_MESSAGE);
            return false;
         }

         // Build the library path for the selected version
         folderName = messages[20] + echosVersion + messages[21];
         folderPath = ApplicationPaths.getBaseFolder();
         dllFileName = folderPath + messages[27] + folderName;
         if (echosVersion.equals(messages[1])) {
            dllFileName = folderPath + messages[34];
         }

         initialFolderName = messages[8] + folderName;
         if (echosVersion.equals(messages[1])) {
            initialFolderName = messages[9] + folderName;
         } else if (echosVersion.equals(messages[17])) {
            initialFolderName = messages[7] + folderName;
         }
         File folder = new File(initialFolderName);
         if (folder.exists()) {
            folderPath = folder.getAbsolutePath();
            dllFileName = folderPath;
         }

         // A missing library or a failed load is reported as an exception
         try {
            File f = new File(dllFileName);
            if (!f.exists()) {
               version = messages[35] + dllFileName;
               throw new Exception(version);
            }
            System.load(dllFileName);
         } catch (UnsatisfiedLinkError e5) {
            linkError = e5;
            folderPath = e5.getMessage();
            version = messages[14] + folderPath;
            throw new Exception(version);
         }
         loaded = true;

         user = echosUser;

         // create environments
         environment = new XtParadigmEnvironment();

         // put empty strings in for the prompts
         xtstring = new XtStringList();
         xtstring.add("");
         xtstring.add("");
         xtstring.add("");
         xtstring.add("");

         result = environment.initialize(xtstring);

         if (result.getCode() != 0) {
            folderName = result.getMessage();
            version = messages[15] + folderName;
            throw new Exception(version);
         }

         ConfigKeys.setUser(user);

      } catch (Exception e6) {
         loadError = e6;
         return false;
      }
      return true;
   }

   /**
    * @return the Exception object encountered during initialization.
    */
   public static Exception getInitError () {
      return loadError;
   }

   /**
    * The Echos environment.
    */
   public static XtParadigmEnvironment environment;
   static Exception loadError;
   static UnsatisfiedLinkError linkError;
   static String user;
   static boolean loaded;
   static boolean ready;

   private static final String[] messages;

   static {
      // Unpack the message tables: each table starts with a segment of a fixed
      // length, every following segment is preceded by a character holding
      // its length.
      final String[] packed = {"", ""};
      final int[] firstLengths = {'\'', '\u0015'};
      final int[] tableKeys = {3, 100};
      final int[] keys = {76, 57, 50, 44, 17, 110, 72};
      String[] texts = new String[36];
      java.util.Arrays.fill(texts, "");
      int count = 0;
      for (int table = 0; table < packed.length; table++) {
         int segmentLength = firstLengths[table];
         int position = -1;
         while (true) {
            position++;
            char[] chars = packed[table].substring(Math.min(position, packed[table].length()), Math.min(position + segmentLength, packed[table].length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
               chars[k] = (char) (chars[k] ^ (tableKeys[table] ^ keys[k % 7]));
            }
            texts[count++] = new String(chars).intern();
            position += segmentLength;
            if (position >= packed[table].length()) {
               break;
            }
            segmentLength = packed[table].charAt(position);
         }
      }
      messages = texts;
   }
}
