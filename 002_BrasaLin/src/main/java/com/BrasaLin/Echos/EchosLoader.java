package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.EnvironmentWarning;
import com.BrasaLin.HomeDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

// The EchosLoader loads the platform-specific native library for Echos,
// storing a reference to an environment that can be used from anywhere.

public class EchosLoader {

    public static XtParadigmEnvironment environment;
    static Exception loadException;
    static UnsatisfiedLinkError linkError;
    static String user;
    static boolean loaded;
    static boolean initialized;


    public static UnsatisfiedLinkError getLinkError () {
        return linkError;
    }

    public static boolean isLoaded () {
        return loaded;
    }
    public static boolean isInitialized () {
        return initialized;
    }
    public static String getUser () {
        return user;
    }


    public static XtStudyInfoList getStudyInfoList () {
        if (environment == null) return null;
        return environment.getStudyInfoList();
    }


    // MAIN ENCAPSULATION CALL
    //
    // 1. Opens an XtParadigmSurvey
    //
    // Errors are handled with an Exception.
    //
    // 2. Gets the number of lines
    //
    // 3. Gets information on each line
    //
    public static XtParadigmSurvey openSurvey (String studyName, String surveyName, int accessMode) throws Exception {


        // OPEN IT
        String survTitle = studyName + "" + surveyName;
        SurveyLogger.log(studyName, surveyName);

        // 1. Try to open
        XtParadigmSurvey surv = new XtParadigmSurvey(survTitle, accessMode);
        boolean opened = surv.isOpen();
        String detail = surv.getErrorMessage();
        if (!opened) {
            // 2. On failure -- exit leaving warning of failure.
            throw new Exception(strings[0] + studyName + " " + surveyName + strings[1] + detail);
        }
        if (!opened) {
            System.out.println(strings[0] + studyName + " " + surveyName);
        }

        int nOpenLines = surv.getLineCount();
        for (int i = 0; i < nOpenLines; i++) {
            XtLineInfo lineInfo = surv.getLineInfo(i);
            String lineName = lineInfo.getName();
            long lineId = lineInfo.getId();
        }

        // SUCCESS return a survey
        return surv;
    }


    // getLines - opens the survey and returns a list of its lines
    public static List<XtLineInfo> getLines (String studyName, String surveyName, int accessMode) throws Exception {

        if (environment == null) return null;

        // OPEN IT
        String survTitle = studyName + "" + surveyName;
        SurveyLogger.log(studyName, surveyName);

        // 1. Try to open
        XtParadigmSurvey surv = new XtParadigmSurvey(survTitle, accessMode);
        boolean opened = surv.isOpen();
        String detail = surv.getErrorMessage();
        if (!opened) {
            // 2. On failure -- exit leaving warning of failure.
            throw new Exception(strings[0] + studyName + " " + surveyName + strings[1] + detail);
        }

        List<XtLineInfo> lineInfoList = new ArrayList<XtLineInfo>();

        int nOpenLines = surv.getLineCount();
        for (int i = 0; i < nOpenLines; i++) {
            XtLineInfo lineInfo = surv.getLineInfo(i);
            String lineName = lineInfo.getName();
            lineInfoList.add(lineInfo);
        }

        // SUCCESS return the list of lines
        return lineInfoList;
    }

    public static XtParadigmFileRecList listFileRecords(String studyName, String surveyName, int accessMode) throws Exception {
        // Check if the environment is initialized
        if (environment == null) return null;

        // Open the survey
        String survTitle = studyName + "" + surveyName;
        SurveyLogger.log(studyName, surveyName);
        XtParadigmSurvey surv = new XtParadigmSurvey(survTitle, accessMode);

        // Check if the survey is open
        boolean opened = surv.isOpen();
        String detail = surv.getErrorMessage();
        if (!opened) {
            throw new Exception(strings[0] + studyName + " " + surveyName + strings[1] + detail);
        }

        // Get the number of lines
        int nOpenLines = surv.getLineCount();
        for (int i = 0; i < nOpenLines; i++) {
            XtLineInfo lineInfo = surv.getLineInfo(i);
            String lineName = lineInfo.getName();
            long lineId = lineInfo.getId();

            // Print line name and identifier
            System.out.println(lineName);
            System.out.println(lineId);
        }

        // Get the list of file records
        XtParadigmFileRecList l = surv.getFileRecList();
        int fileRecordCount = l.size();
        System.out.println(strings[24] + fileRecordCount);

        // Return the list of file records
        return l;
    }

    
    EchosLoader (String user) {
        EchosLoader.user = user;
    }



    public static boolean hasEnvironment () {
        if (EchosLoader.environment == null) return false;
        else return true;
    }

    /**
     @function ensureLoaded
     This is a user-accessible function that updates library status and only tries to load if needed to.
     */
    public static boolean ensureLoaded () {

        boolean result = EnvironmentWarning.showWarning(strings[28]);

        if (!result) return false;

        result = EchosLoader.loadLibrary();
        if (!result) {
            Exception e = EchosLoader.getLoadException();
            boolean b0 = EchosLoader.isLoaded();
            boolean b1 = EchosLoader.isInitialized();
            String s = strings[27];
            if (!b0) s = strings[26];
            if (b1 == false) s = strings[25];

            String msg = "";
            if (e != null) msg = e.getMessage();

            JOptionPane.showMessageDialog(null, s,
                                          msg, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return result;
    }

    /**
     @function loadLibrary
     Responsible for loading the library from the HomeDirectory and creating the XtParadigmEnvironment object.
     */
    public static boolean loadLibrary () {
        // Try not to do anything if any library exception occurred.
        if (loadException != null) return false;

        // IF ALREADY INITIALIZED
        // THEN RETURN TRUE/WAS INITIALIZED
        if (environment != null) return true;

        try {
            // IF USER UNKNOWN THEN DO NOT IMPLEMENT ECHOS
            String echosUser = SharedApplicationData.singleton().getEchosUser();
            if (echosUser.equals("")) {
                EchosUserDialog.promptEchosUser();
            }
            echosUser = SharedApplicationData.singleton().getEchosUser();
            if (echosUser.equals(""))
            {
                JOptionPane.showMessageDialog(null,
                                              strings[15],
                                              strings[12], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // READ THE PROCESS ENVIRONMENT VARIABLE, IF IT IS NOT SET, FAIL.
            String home = System.getenv(strings[18]);
            if (home == null) {
                StringBuilder str = new StringBuilder();
                str.append(strings[17]);
                str.append(strings[14]);
                str.append(strings[3]);
                str.append(strings[11]);
                JOptionPane.showMessageDialog(null,
                                              str.toString(),
                                              strings[12], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // VERIFY KNOWN PLATFORM (FOR LIBRARY-NAME SUFFIX)
            boolean isKnownPlatform =
                (home.equals(strings[22]) ||
                 home.equals(strings[5]) ||
                 home.equals(strings[19]));
            if (!isKnownPlatform) {
                StringBuilder str = new StringBuilder();
                str.append(strings[9] + home + strings[23]);
                JOptionPane.showMessageDialog(null,
                                              str.toString(),
                                              strings[12], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // DEFINE CORE LIBRARY NAMES
            String suffix = strings[16] + home + strings[10];

            String homeDirPath = HomeDirectory.getPath();
            String dirPath = homeDirPath + strings[20] + suffix;
            dirPath = home.equals(strings[22]) ? (homeDirPath + strings[7]) : dirPath;

            String libPath = strings[4] + suffix;
            if (home.equals(strings[22])) {
                libPath = strings[2] + suffix;
            } else if (home.equals(strings[19])) {
                libPath = strings[8] + suffix;
            }

            // A library found at libPath takes precedence over the one in the home directory
            File f = new File(libPath);
            if (f.exists()) {
                dirPath = f.getAbsolutePath();
            }
            f = new File(dirPath);
            if (!f.exists()) {
                String msg = strings[13] + dirPath;
                throw new Exception(msg);
            }

            // LOAD (exception usually occurs here -- JNI link error)
            try {
                System.load(dirPath);
            }
            catch (UnsatisfiedLinkError err) {
                EchosLoader.linkError = err;
                String msg = strings[6] + err.getMessage();
                throw new Exception(msg);
            }
            EchosLoader.loaded = true;

            // TRY TO CREATE NEW ECHOS ENV.
            EchosLoader.user = echosUser;
            environment = new XtParadigmEnvironment();
            XtStringList list = new XtStringList();
            list.add("");
            list.add("");
            list.add("");
            list.add("");

            // INITIALIZE THE ENVIRONMENT, A NONZERO STATUS IS A FAILURE
            Result r = EchosLoader.environment.initialize(list);

            int status = r.getStatus();
            if (status != 0) {
                String msg = strings[21] + r.getMessage();
                throw new Exception(msg);
            }
            UserSettings.setUser(EchosLoader.user);

            // SUCCESS
            return true;
        }
        catch (Exception e) {
            loadException = e;
        }
        return false;
    }


    public static Exception getLoadException () {
        return loadException;
    }

    // Returns the text of the line whose id matches lineId, or an empty string if there is none.
    public static String getLineText (int lineId, XtParadigmSurvey survey) throws Exception {
        String lineText = "";
        int nLines = survey.getLineCount();
        for (int i = 0; i < nLines; i++) {
            XtLineInfo lineInfo = survey.getLineInfo(i);
            if (lineInfo.getId() == lineId) {
                return lineInfo.getText();
            }
        }
        return lineText;
    }

    private static final String[] strings;

    static {
        // Encoded literals, decoded with a repeating five-value XOR key
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
