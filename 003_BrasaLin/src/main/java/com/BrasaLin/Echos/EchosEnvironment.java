/*
 * Holds one process-wide native environment in static fields and makes the data calls depend on
 * it. initialize gets the user name, prompting through EchosUserDialog when it is blank. It then
 * checks an architecture environment variable and builds a library path under the application base
 * folder, or uses an alternate file when one exists. After System.load it creates and initializes
 * the XtParadigmEnvironment and begins an EchosSession. An exception thrown along the way is kept
 * in initError, and initialize returns false at once on any later call. ensureReady wraps this
 * with a variable check and an error dialog, and getStudyInfoList, loadLineInfos and
 * loadFileRecords return null until environment is set.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.ApplicationPaths;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchosEnvironment 
{
	
	/**
	 * Assigned only inside initialize after the native library loaded; while null, the accessors
	 * and loaders below return null or false.
	 */
	public static XtParadigmEnvironment environment;
	
    /**
     * Once non-null, initialize returns false straight away without retrying, even if environment
     * was already assigned.
     */
    static Exception initError;
    /**
     * Keeps a failed System.load's error, since initialize rethrows it as a plain Exception that
     * loses the type.
     */
    static UnsatisfiedLinkError linkError;
    
	/**
	 * Written by the package-private constructor and by initialize, which passes the same name to
	 * EchosSession.begin.
	 */
	static String echosUser;
	
	/**
	 * Set true only after System.load returns; ensureReady reads it to choose its error text.
	 */
	static boolean loaded;
	
	static boolean initialized;
	
	public static UnsatisfiedLinkError getLinkError ()
	{
		return linkError;
	}
	
	public static boolean isLoaded ()
	{
		return loaded;
	}
	
	public static boolean isInitialized ()
	{
		return initialized;
	}
	
	public static String getEchosUser2 ()
	{
		return echosUser;
	}

    // decodes the message table; the second encoded block uses another key
    static 
    {
        // The table has 36 slots, prefilled so that any index left undecoded is never null.
        String[] str = new String[36];
        java.util.Arrays.fill(str, "");
        int stringsFilled = 0;
        String encString = "";
        
        int stringIndex = encString.length();
        char cArray[];
        int sblen = 21;   
        String latter = "";
        // offset starts at -1 because each pass increments it before reading, so the first record
        // starts at 0; later the increment steps over the length char that follows a record.
        int offset = -1;
        int ki = 120;
        boolean secondBlock = false;
        while (true)
        {
	        	offset++;
	        	// Stops as soon as the remaining text is shorter than the next record.
	        	if (offset + sblen > encString.length()) break;
	        	latter = encString.substring(offset, offset + sblen);
	            cArray = latter.toCharArray();
	            int size = cArray.length;
	            for (int n = 0; size > n; n++)
	            {
	                char nextChar = cArray[n];
	            	// The mask is ki ^ getMod(n) and repeats every 7 positions; for example in the
	            	// first block at n = 8, 8 % 7 = 1 gives 67 and the mask is 120 ^ 67 = 59.
	            	cArray[n] = (char) (nextChar ^ (ki ^ getMod(n)));
	            }
	            
	            str[stringsFilled++] = (new String(cArray)).intern();
	            
	        	    offset = offset + sblen;
	        	    // A length char follows a record only while offset is still inside the current
	        	    // block.
	        	    if (offset < stringIndex)
	        	    {
	        	    		sblen = encString.charAt (offset);
	        		continue;
	        	    }
	        	    // After the second block runs out decoding ends; after the first it switches
	        	    // to the second block below.
	        	    if (secondBlock) break;
	        	    
	        	    encString = "";
	        	    stringIndex = encString.length();
	            
	        	    sblen = 27;   
	        	    offset = -1;
	        	    ki = 90;
	        	    secondBlock = true;
        }
        environment = null;
        initError = null;
        linkError = null;
        
        loaded = false;
        initialized = false;
        
        messages = str;
    }
    
	/**
	 * Maps a non-negative position to one of seven fixed values by position % 7.
	 */
	private static int getMod(int ki) 
	{
		switch (ki % 7) 
		{
		case 0:
			return 120;
		case 1:
			return 67;
		case 2:
			return 48;
		case 3:
			return 84;
		case 4:
			return 65;
		case 5:
			return 48;
		default:
			return 15;
		}
	}
	
	
    /**
     * Decoded texts used by fixed index throughout this class as dialog texts, error prefixes, an
     * environment variable name and the values the architecture is compared with.
     */
    private static final String[] messages;
	
    
    public static XtStudyInfoList getStudyInfoList ()
    {
    		if (environment == null) return null;
    		
    		return environment.getStudyInfoList();
    }
    
	/**
	 * Unlike the loaders below this does not check environment first. The survey key is studyName
	 * directly followed by dataSetName with no separator, and an unsuccessful survey becomes an
	 * Exception carrying the study, data set and survey message.
	 */
	public static XtParadigmSurvey openSurvey (String studyName, String dataSetName, int fileType) throws Exception
	{
		boolean testing = false;		
		if (fileType == 1) testing = true;
		
		String studySurveyName = studyName + "" + dataSetName;
		
		// validate runs before the survey is constructed, so anything it throws propagates before
		// native work starts.
		SurveyAccess.validate (studyName, dataSetName);
		
		XtParadigmSurvey survey = new XtParadigmSurvey (studySurveyName, fileType);
		
		boolean success = survey.isSuccess();
		
		String message = survey.getMessage();
		
		if (!success)
		{
			throw new Exception (messages[19] + studyName + " " + dataSetName + messages[23] + message);
		}
		
		if (!success)
		{
			System.out.println (messages[19] + studyName + " " + dataSetName);
		}
		
		
		int lineCount = survey.getLineCount();
		
		for (int l=0; l<lineCount; l++)
		{
			XtLineInfo lineInfo = survey.getLine (l);
			
			String lineName = lineInfo.getName();
			
			long lineId = lineInfo.getId();
		}
		
		return survey;
	}
	
	
	/**
	 * Collects the lines in index order 0 to getLineCount - 1; a survey with no lines gives an
	 * empty list, not null.
	 */
	public static List<XtLineInfo> loadLineInfos (String studyName, String dataSetName, int fileType) throws Exception
	{
		if (environment == null) return null;
		
		String messfail = messages[19];
		
		String studySurveyName = studyName + "" + dataSetName;
		
		SurveyAccess.validate (studyName, dataSetName);
		
		XtParadigmSurvey survey = new XtParadigmSurvey (studySurveyName, fileType);
		
		boolean success = survey.isSuccess();
		
		String message = survey.getMessage();
		
		if (!success)
		{
			throw new Exception (messfail + studyName + " " + dataSetName + messages[23] + message);
		}
		
		List<XtLineInfo> lineInfos = new ArrayList<XtLineInfo>();
		
		int n = survey.getLineCount();
		
		for (int k=0; k<n; k++)
		{
			XtLineInfo li = survey.getLine (k);
			
			String name = li.getName();
			
			lineInfos.add(li);
		}
		
		return lineInfos;
	}

	
	/**
	 * Same open-and-check sequence as loadLineInfos with other message prefixes; it prints each
	 * line's name and id and the record count to standard output before returning the records.
	 */
	public static XtParadigmFileRecList loadFileRecords (String studyName, String dataSetName, int fileType) throws Exception
	{
		if (environment == null) return null;

		String messageFail = messages[27];
		
		String studySurveyName = studyName + "" + dataSetName;
		
		SurveyAccess.validate (studyName, dataSetName);
		
		XtParadigmSurvey survey = new XtParadigmSurvey (studySurveyName, fileType);
		
		boolean success = survey.isSuccess();
		
		String message = survey.getMessage();
		
		if (!success)
		{
			throw new Exception (messageFail + studyName + " " + dataSetName + messages[2] + message);
		}
		
		int lineCount = survey.getLineCount();
		
		for (int l=0; l<lineCount; l++)
		{
			XtLineInfo lineInfo = survey.getLine (l);
			
			String lineName = lineInfo.getName();
			
			long lineId = lineInfo.getId();
			
			System.out.println (lineName);
			System.out.println (lineId);
		}
		
		XtParadigmFileRecList records = survey.getFileRecords();
		
		int nRecords = records.size();
		
		System.out.println (messages[3] + nRecords);
		
		return records;
	}

	/**
	 * No instance state exists, so constructing one only overwrites the shared static user name.
	 */
	EchosEnvironment (String user)
	{
		echosUser = user;
	}
	
	
	public static boolean hasEnvironment ()
	{
		if (environment == null) return false;
		
		return true;
	}
	
	/**
	 * Returns false with no dialog when EnvironmentChecker rejects the variable named by
	 * messages[33]; otherwise a failed initialize shows exactly one error dialog.
	 */
	public static boolean ensureReady ()
	{
		String mess = messages[33];
		
		boolean loaded = EnvironmentChecker.checkEnvironmentVariable (mess);
		
		if (!loaded) return false;
		
		boolean initialized = initialize ();
		
		if (!initialized)
		{
			Exception ex = getInitError ();
			
			boolean loadFailed = !isLoaded();
			
			boolean initFailed = !isInitialized();
			
			String message = messages[16];
			
			// Later assignments win, so the init-failure text replaces the load-failure text,
			// which replaces the default.
			if (loadFailed) message = messages[34];
			
			if (initFailed) message = messages[35];
			
			String emess = "";
			
			if (ex != null) emess = ex.getMessage();
			
			// The stored exception's message becomes the dialog title.
			JOptionPane.showMessageDialog(null, message, emess, JOptionPane.ERROR_MESSAGE);
			
			return false;
		}
		
		return initialized;
	}
	
	
	/**
	 * Returns true at once while environment is set. A blank user or an unsupported architecture
	 * shows a dialog but records no initError, so a later call tries again.
	 */
	public static boolean initialize ()
	{
		if (initError != null) return false;
		
		if (environment != null) return true;
		
		try
		{
			String userName = SharedApplicationData.singleton().getEchosUser ();
			
			// The value is read again afterwards because the prompt stores its result in
			// SharedApplicationData instead of returning it.
			if (userName.equals (""))
			{
				EchosUserDialog.promptEchosUser();
			}
			
			userName = SharedApplicationData.singleton().getEchosUser ();
			
			if (userName.equals (""))
			{
				JOptionPane.showMessageDialog(null, messages[0], messages[1], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// The architecture comes from an environment variable; a missing variable and a value
			// outside the five accepted ones each end with a dialog.
			String architecture = System.getenv (messages[18]);
			
			if (architecture == null)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(messages[4]);
				sb.append(messages[14]);
				sb.append(messages[10]);
				sb.append(messages[6]);
				
				String message = sb.toString();
				JOptionPane.showMessageDialog(null, message, messages[32], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			boolean supported = false;
			
			if (architecture.equals (messages[28]) || architecture.equals (messages[26]) || architecture.equals (messages[12]) || architecture.equals (messages[25]) || architecture.equals (messages[21]))
				supported = true;
			
			if (!supported)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(messages[8] + architecture + messages[24]);
				
				String message = sb.toString();
				JOptionPane.showMessageDialog(null, message, messages[32], JOptionPane.ERROR_MESSAGE);
				return false;
			}


			// The library path is the base folder, a fixed middle part and an
			// architecture-dependent file name; one architecture uses a separate fixed path under
			// the base folder.
			String end = messages[22] + architecture + messages[29];
			String home = ApplicationPaths.getBaseFolder();
			
			String LibLoc = home + messages[20] + end;
			
			if (architecture.equals (messages[31]))
				LibLoc = home + messages[15];
			
			
			String locale = messages[30] + end;
			
			if (architecture.equals (messages[31]))
			{
				locale = messages[13] + end;
			}
			else
			{
				if (architecture.equals (messages[17]))
				{
					locale = messages[5] + end;
				}
			}
			
			// When a file exists at the alternate path it replaces the base-folder path.
			File f = new File (locale);
			if (f.exists())
			{
				LibLoc = f.getAbsolutePath();
			}
			
			try
			{
				File f2 = new File (LibLoc);
				// A missing file is reported as a plain Exception before System.load is tried.
				if (!f2.exists())
				{
					throw new Exception (messages[7] + LibLoc);
				}
				
				System.load(LibLoc);
			}
			catch (UnsatisfiedLinkError ex)
			{
				linkError = ex;
				String emess = ex.getMessage();
				throw new Exception (messages[11] + emess);
			}
			// loaded becomes true only here, after System.load succeeded.
			loaded = true;
		
			echosUser = userName;
			
			environment = new XtParadigmEnvironment();
			
			XtStringList echosParams = new XtStringList();
			
			echosParams.add("");
			echosParams.add("");
			echosParams.add("");
			echosParams.add("");
			
			Result drvResult = environment.init (echosParams);
			
			// A non-zero code becomes an exception, so initError is set even though environment
			// was already assigned, and later initialize calls return false.
			if (drvResult.getCode() != 0)
			{
				String mess = drvResult.getMessage();
				
				throw new Exception (messages[9] + mess);
			}
			
			// The session begins only after the native environment initialized.
			EchosSession.begin (echosUser);
		}
		catch (Exception e)
		{
			// Every exception from the body, including the rethrown link error, is recorded here.
			initError = e;
			return false;
		}
		
		return true;
	}
	
	public static Exception getInitError ()
	{
		return initError;
	}
	
	/**
	 * Scans linearly, comparing the int argument widened to long, and returns the first match's
	 * value, or an empty string when no line matches.
	 */
	public static String findLineText (int lineId, XtParadigmSurvey survey) throws Exception
	{
		String lineText = "";
		
		int lineCount = survey.getLineCount();
		
		for (int l=0; l<lineCount; l++)
		{
			XtLineInfo lineInfo = survey.getLine (l);
			
			long id = lineInfo.getId();
			
			if (id == lineId)
			{
				lineText = lineInfo.getValue();
				break;
			}
		}
		
		return lineText;
	}

}
