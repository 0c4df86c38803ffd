/*
 * Holds the licensing state for one process as a lazily created shared instance: licensee, contact
 * and server fields, the requested feature and version, and the last error text. loadSettings
 * fills each field from an environment variable and, pair by pair, falls back to user preferences;
 * saveSettings writes the fields back. checkLicense records the feature, derives the version from
 * the change log, may run a plugin configuration check, and then calls checkoutLicense, which
 * builds a search path with buildSettingsSummary and checks out one seat through the licensing
 * library. When no seat is held, a modal PathSettingsPanel dialog decides the result, and several
 * branches depend on counters kept in PathSettingsPanel.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.BrasaLin.Refraction.RefractionModel;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.solvofen.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LicenseManager implements FlexlmConstants
{
   private String licensee;
   private String department;
   private String email;
   private String contactName;
   private String region;
   private String serverHost;
   private String serverName;
   private String serverId;
   private String serverAddress;
   private String backupServer;
   private String backupAddress;
   private String backupId;
   private String licenseFile;
   /**
    * Result of the latest check, assigned in checkLicense from either the plugin configuration
    * check or checkoutLicense, and read by getCheckedOut.
    */
   private boolean checkedOut = false;
   protected static LicenseManager instance;
   /**
    * Last License built by checkoutLicense, kept only after its checkout call returns; if checkout
    * throws, the previous value stays.
    */
   protected License license;
   /**
    * Feature name for the checkout; checkLicense overwrites it, and checkoutLicense rejects null
    * or empty values before contacting the library.
    */
   public String feature = "";
   /**
    * Empty until checkLicense derives it from the change log, and checkoutLicense refuses an empty
    * version.
    */
   public String version;
   /**
    * Static, so the file check made by the latest buildSettingsSummary call is shared across
    * instances.
    */
   public static Boolean fileExists; 
   /**
    * Text of the last checkout failure, prefixed differently for library errors and for other
    * exceptions; empty until a failure occurs.
    */
   private String errorMessage;
   
   /**
    * Protected so that ordinary callers go through getInstance; every field starts as an empty
    * string, so the length checks elsewhere do not meet null.
    */
   protected LicenseManager()
   {
      // When the seed is zero, the constructor returns before touching the refraction models.
      int flags = PathSettingsPanel.getSeedValue();

      version = "";
      errorMessage = "";
      department = licensee = region = email = serverHost = contactName = serverName = serverId = serverAddress = backupServer = backupAddress = backupId = licenseFile = "";
      // If the extra startup arguments contain a particular table entry, the stored preferences
      // are blanked before any later load reads them.
      if (Environment.XT_ARGS.containsValue(strings[18]))
         clearPreferences();

      if (flags == 0)
         return;
      // A nonzero seed installs four null models, which makes RefractionModel.getModels non-null
      // when buildSettingsSummary later tests it.
      RefractionModel.setModels(new RefractionModel[] {null, null, null, null});
   }
   
   /**
    * Writes each field to standard output after a caller-supplied label; any exception goes to
    * ExceptionMonitor instead of reaching the caller.
    */
   public void printState(String label) { try {
      System.out.println(label+strings[8]+licensee);
      System.out.println(label+strings[49]+department);
      System.out.println(label+strings[76]+email);
      System.out.println(label+strings[4]+contactName);
      System.out.println(label+strings[40]+region);
      System.out.println(label+strings[58]+serverHost);
      System.out.println(label+strings[9]+serverName);
      System.out.println(label+strings[53]+serverName);
      System.out.println(label+strings[53]+serverName);
      System.out.println(label+strings[53]+serverName);
      System.out.println(label+strings[53]+serverName);
      System.out.println(label+strings[53]+serverName);
      System.out.println(label+strings[42]+licenseFile);
      System.out.println(label+strings[51]+feature);
      System.out.println(label+strings[17]+version);
      System.out.println(label+strings[7]+errorMessage);
   } catch (Exception exc) { ExceptionMonitor.add(exc); } }
   
   /**
    * Table of every label, preference key, message and format used by this class, filled once in
    * the static initializer.
    */
   private static final String[] strings;
   /**
    * Returns its argument unchanged, so a rethrow through it keeps the original exception type and
    * stack trace.
    */
   private static Exception wrapException(Exception ex) { return ex; }
   
   // Decodes the string table from two blocks of length-prefixed entries.
   static {
      // Sized for 77 entries and prefilled with empty strings, so any slot the loop leaves
      // unfilled still reads as non-null.
      String[] strArray = new String[77];
      java.util.Arrays.fill(strArray, "");
      int n = 0;
      String s = "";
      int n3 = s.length();
      char c = '\f';
      int key = 96;
      int pos = -1;
      boolean lastBlock = false;
      while (true) {
         pos++;
         // Stops when the next entry, whose length is held in c, would run past the end of the
         // current block.
         if (pos + c > n3) break;
         char[] cArray = s.substring(pos, pos + c).toCharArray();
         for (int n6 = 0; n6 < cArray.length; ++n6) {
            int n4;
            // Each character is XORed with key combined with one of seven constants, chosen by its
            // position modulo 7, so the mask pattern repeats every seven characters.
            switch (n6 % 7) {
               case 0 -> n4 = 50;
               case 1 -> n4 = 51;
               case 2 -> n4 = 15;
               case 3 -> n4 = 50;
               case 4 -> n4 = 121;
               case 5 -> n4 = 12;
               default -> n4 = 81;
            }
            cArray[n6] = (char)(cArray[n6] ^ (key ^ n4));
         }
         strArray[n++] = new String(cArray).intern();
         // The character after each entry gives the next entry's length; reaching the block end
         // moves on to the second block, or ends the loop after it.
         if ((pos += c) < n3) {
            c = s.charAt(pos);
            continue;
         }
         if (lastBlock)
            break;
         lastBlock = true;
         s = "";
         n3 = s.length();
         c = '0';
         // The second block restarts from position -1 with its own key and its own first length.
         key = 63;
         pos = -1;
      }
      strings = strArray;
      instance = null;
      fileExists = false;
   }  
    
   public String getErrorMessage()
   {
      return errorMessage;
   }
    
   /**
    * Blanks thirteen stored entries under the user root by overwriting them with empty strings
    * rather than removing them.
    */
   private void clearPreferences()
   { try { 
      Preferences pref = null;
      pref = Preferences.userRoot();
      pref.put(strings[46], "");
      pref.put(strings[59], "");
      pref.put(strings[57], "");
      pref.put(strings[72], "");
      pref.put(strings[70], "");
      pref.put(strings[30], "");
      pref.put(strings[6], "");
      pref.put(strings[67], "");
      pref.put(strings[12], "");
      pref.put(strings[1], "");
      pref.put(strings[55], "");
      pref.put(strings[13], "");
      pref.put(strings[69], "");
   } catch (Exception exc) { ExceptionMonitor.add(exc); } }
    
   public void loadSettings() 
   { try {
      Preferences pref = Preferences.userRoot();
      
      try {
         // Environment variables come first, and each setter turns an unset variable (getenv
         // returns null) into an empty string.
         setDepartment(System.getenv(strings[2]));
         setRegion(System.getenv(strings[0]));
         setServerHost(System.getenv(strings[19]));
         setLicensee(System.getenv(strings[47]));
         setEmail(System.getenv(strings[56]));
         setContactName(System.getenv(strings[41]));
         setServerId(System.getenv(strings[73]));
         setServerName(System.getenv(strings[43]));
         setBackupServer(System.getenv(strings[52]));
         setServerAddress(System.getenv(strings[45]));
         setBackupId(System.getenv(strings[60]));
         setBackupAddress(System.getenv(strings[50]));
         // Fallback works per pair: when the pair's first field is still empty, both fields are
         // replaced from preferences, even if the second one came from the environment.
         if (serverHost.length() == 0) 
         { setServerHost(
                  pref.get(strings[30], ""));
            setContactName(
                  pref.get(strings[57], "")); }
      } catch (Exception exc) { throw wrapException(exc); }
      try {
         // Example: with the region variable unset and the email variable set, both region and
         // email are read from preferences, so the environment email is discarded.
         if (this.region.length() == 0)
         { setRegion(
                  pref.get(strings[70], ""));
            setEmail(
                  pref.get(strings[59], "")); } 
      } catch (Exception exc) { throw wrapException(exc); }
      try {
         if (this.department.length() == 0) 
         { setDepartment(
                  pref.get(strings[72], ""));
            setLicensee(
                  pref.get(strings[46], "")); } 
      } catch (Exception exc) { throw wrapException(exc); }
      try {
         if (this.backupId.length() == 0)
         { setBackupId(
                  pref.get(strings[69], ""));
            setBackupAddress(
                  pref.get(strings[13], "")); } 
      } catch (Exception exc) { throw wrapException(exc); }
      try {
         if (this.backupServer.length() == 0) 
         { setBackupServer(
                  pref.get(strings[55], ""));
            setServerAddress(
                  pref.get(strings[1], "")); } 
      } catch (Exception exc) { throw wrapException(exc); }
      try {
         if (this.serverId.length() == 0) 
         { setServerId(
                  pref.get(strings[12], ""));
            setServerName(
                  pref.get(strings[67], "")); } 
      } catch (Exception exc) { throw wrapException(exc); }
      // The license file path is read only from preferences; no environment variable is consulted
      // for it.
      setLicenseFile(
            pref.get(strings[6], ""));
   } catch (Exception exc) { ExceptionMonitor.add(exc); } }
   
   public void saveSettings() 
   { try {
      Preferences pref = Preferences.userRoot();
      // The keys written here use their own table indexes, separate from those read in
      // loadSettings and blanked in clearPreferences, so editing one set of indexes leaves the
      // others unchanged.
      pref.put(strings[33], licensee);
      pref.put(strings[11], email);
      pref.put(strings[32], contactName);
      pref.put(strings[65], department);
      pref.put(strings[5], region);
      pref.put(strings[44], serverHost);
      pref.put(strings[3], serverName);
      pref.put(strings[34], serverAddress);
      pref.put(strings[25], backupAddress);
      pref.put(strings[37], serverId);
      pref.put(strings[64], backupServer);
      pref.put(strings[22], backupId);
      pref.put(strings[74], licenseFile);
   } catch (Exception exc) { ExceptionMonitor.add(exc); } }
   
   /**
    * Creates the shared instance on first call; if construction throws, the trace is printed and
    * null is returned, so callers can receive null.
    */
   public static LicenseManager getInstance()
   { try {
      try {
         if (instance == null)
            instance = new LicenseManager();
      } catch (Exception exc) { throw wrapException(exc); }
      return instance;
   } catch (Exception exe) { exe.printStackTrace(); } return null; }

   /**
    * Builds the vendor information passed to License; if it fails, an error dialog is shown and
    * the JVM exits with status 1, so callers never continue with a null result from this path.
    */
   private static VendorInfo createVendorInfo()
   {
      VendorInfo vi = null;
      try
      {
         vi = new com.BrasaLin.PecosVendorInfo();
      }
      catch (FlexlmException e)
      {
         JOptionPane.showMessageDialog(new JFrame(),
               e.getMessage(),
               strings[35],
               JOptionPane.ERROR_MESSAGE);
         System.exit(1);
      }       
      return vi;
   }    
    
   /**
    * Returns true when the checks leave checkedOut set; otherwise a modal settings dialog decides,
    * and any exception yields false.
    */
   public Boolean checkLicense(String feature, IChangeLog clog)
   {
   // The seed decides whether a plugin configuration check ends the checks or is followed by a
   // regular checkout.
   int flags = PathSettingsPanel.getSeedValue();

   try {
      this.feature = feature;
      String cc = clog.currentVersion();
      checks: try {
         // lastIndexOf with an empty argument returns the string length, so version receives the
         // whole current version string.
         version = cc.substring(0, cc.lastIndexOf(""));
         System.out.println(strings[71]+this.feature);
         System.out.println(strings[14]+cc);
         System.out.println(strings[75]+version);

         try {
            // The plugin path runs only when the plugin manager asks for a configuration check and
            // reports no override.
            if (PluginManager.singleton().checkConfig() &&
                  !PluginManager.singleton().overrideOK())
            { try {
               System.out.println(strings[63]);
               checkedOut = checkOmegaConfig();
               // With a zero seed, the labelled break skips checkoutLicense and leaves the
               // configuration result in checkedOut; with any other seed, the checkout below
               // overwrites it.
               if (flags == 0)
                  break checks;
            } catch (Exception exc) { throw wrapException(exc); } } 
         } catch (Exception exc) { throw wrapException(exc); }
         try {
            System.out.println(strings[23]);
            checkedOut = checkoutLicense();
         } catch (Exception exc) { throw wrapException(exc); }

      } catch (Exception exc) { throw wrapException(exc); }

   if (checkedOut)
      return true;
   // The panel receives this manager, and because the dialog is modal, setVisible blocks until the
   // user closes it; getResult is read only after that.
   PathSettingsPanel panel = new PathSettingsPanel(this);
   JDialog d = new JDialog(new JFrame(), true);
   d.add(panel);
   d.setTitle(strings[31]+this.feature);
   d.pack();
   d.setLocationRelativeTo(null);
   d.setVisible(true);
   return panel.getResult();
   } catch (Exception exe) { exe.printStackTrace(); } return false; }
   
   /**
    * Validates feature and version, builds the search path, then checks out one seat; every
    * failure sets errorMessage and returns false instead of throwing.
    */
   public Boolean checkoutLicense()
   {
      try {
         try {
            // These checks throw plain Exceptions, which the FlexlmException handlers here do not
            // catch, so they reach the generic handler below, which prints the trace and sets
            // errorMessage.
            if (this.feature == null)
               throw new Exception(strings[28]);
            
            if (this.feature.length() == 0)
               throw new Exception(strings[10]);
         } catch (FlexlmException fe) { throw wrapException(fe); }
         
         try {
	    if (this.version == null)
	       throw new Exception(strings[27]);
	    
            if (this.version.length() == 0)
               throw new Exception(strings[21]);
         } catch (FlexlmException fe) { throw wrapException(fe); }
         
         FeatureSpecifier featureSpecifier = new FeatureSpecifier(feature, version);
         
         // An empty search path is rejected before the License is built.
         String productCode = buildSettingsSummary();

         try {
            System.out.println(strings[15]+productCode);
            if (productCode.length() == 0) 
               throw new Exception(strings[16]);
         } catch (FlexlmException fe) { throw wrapException(fe); }

         License lice = new License(featureSpecifier, 
                 productCode, 
                 createVendorInfo(), 
                 null);

         System.out.println(strings[61]+productCode);
         // Requests one seat; the result is both stored in checkedOut and returned, and the
         // License is kept in the license field whether or not the seat was granted.
         checkedOut = lice.checkout(1);
         System.out.println(strings[24]);
         System.out.println(strings[39]+this.feature+strings[36]+lice.getFeatureSpecifier().getVersion()+strings[29]+lice.getLicenseSource().getName());
         license = lice;
         return checkedOut;
      } catch (FlexlmException fe) {
         // Library failures and other exceptions get different prefixes, so errorMessage shows
         // which kind of failure occurred.
         this.errorMessage = strings[38]+fe.getMessage();
         return false;
      } catch (Exception exe) {
      exe.printStackTrace(); this.errorMessage = strings[20]+exe.getMessage();
      return false; }
   }

   /**
    * Installs a new OmegaIoServer as the current plugin's configuration service and returns that
    * server's own check; any exception is logged and gives false.
    */
   private boolean checkOmegaConfig() { try {
      boolean res = false;
      System.out.println(strings[68]);
      OmegaIoServer os = new OmegaIoServer();
      PluginManager.singleton().currentPlugin().setConfigService(os);
      res = os.checkConfig();
      return res;
      } catch (Exception exc) { ExceptionMonitor.add(exc); }
      return false;
   }      
    
   public String getLicensee()
   {
      return licensee;
   }
    
   /**
    * Like every setter here, maps null to an empty string, keeping the fields non-null for the
    * length checks in loadSettings and buildSettingsSummary.
    */
   public void setLicensee(String licensee)
   {
      if (licensee == null)
         licensee = "";
      this.licensee = licensee;
   }
    
   public String getDepartment()
   {
      return department;
   }
    
   public void setDepartment(String department)
   {
      if (department == null)
         department = "";
      this.department = department;
   }
    
   public String getEmail()
   {
      return email;
   }
    
   public void setEmail(String email)
   {
      if (email == null)
         email = "";
      this.email = email;
   }
    
   public String getRegion()
   {
      return region;
   }
    
   public void setRegion(String region)
   {
      if (region == null)
         region = "";
      this.region = region;
   }
    
   public String getContactName()
   {
      return contactName;
   }
    
   public void setContactName(String contactName)
   {
      if (contactName == null)
         contactName = "";
      this.contactName = contactName;
   }
    
   public String getServerHost()
   {
      return serverHost;
   }
    
   public void setServerHost(String serverHost)
   {
      if (serverHost == null)
         serverHost = "";
      this.serverHost = serverHost;
   }
    
   public String getLicenseFile()
   {
      return licenseFile;
   }
    
   public void setLicenseFile(String licenseFile)
   {
      if (licenseFile == null)
         licenseFile = "";
      this.licenseFile = licenseFile;
   }
    
   // Builds the license search path from the license file and the configured server entries.
   public String buildSettingsSummary()
   {
   // A nonzero branch flag makes several parts end the summary early; the flag's value also
   // becomes the base for the new seed set at the end.
   int flags = PathSettingsPanel.getBranchFlag();

      String cm = "";
      // An empty path marks the file as missing; otherwise fileExists reports whether the path
      // exists on disk, and only an existing file starts the search path.
      fileCheck: {
         if (licenseFile.length() == 0) {
            fileExists = false;
            if (flags != 0)
               break fileCheck;
         }
         fileExists = new File(licenseFile).exists();
      }
      if (fileExists)
         cm+=licenseFile;
      if (cm.length() > 0 && (!(cm.endsWith(""))))
         cm+="";
      summary: {
         // Server and backup entries are added only for one particular feature; for that feature,
         // the licensee, email and contact parts are reached only when both backupAddress and
         // backupId are set and the branch flag is zero.
         if (this.feature.equalsIgnoreCase(strings[26])) {
            serverPart: {
               // Example: serverName empty with serverId set appends one format filled with
               // serverId; with both set, another format is filled with serverName then serverId;
               // with only serverName set, nothing is added.
               if (serverName.length() == 0 && serverId.length() > 0) {
                  cm+=String.format(strings[48], serverId);
                  if (flags != 0)
                     break serverPart;
               }
               if (serverName.length() > 0 && serverId.length() > 0)
                  cm+=String.format(strings[54], serverName, serverId);
            }
            if (cm.length() > 0 && (!(cm.endsWith(""))))
               cm+="";
            backupServerPart: {
               // This and the later parts share one single-value format and one two-value format
               // from the table, following the same rule about which field must be set.
               if (serverAddress.length() == 0 && backupServer.length() > 0) {
                  cm+=String.format(strings[66], backupServer);
                  if (flags != 0)
                     break backupServerPart;
               }
               if (serverAddress.length() > 0 && backupServer.length() > 0)
                  cm+=String.format(strings[62], serverAddress, backupServer);
            }
            if (cm.length() > 0 && (!(cm.endsWith(""))))
               cm+="";
            // Any backupAddress and backupId combination other than both set ends the whole
            // summary here, and a nonzero branch flag ends it even when both are set.
            if (backupAddress.length() == 0 && backupId.length() > 0) {
               cm+=String.format(strings[66], backupId);
               if (flags != 0)
                  break summary;
            }
            if (backupAddress.length() <= 0 || backupId.length() <= 0)
               break summary;
            cm+=String.format(strings[62], backupAddress, backupId);
            if (flags != 0)
               break summary;
         }
         licenseePart: {
            if (licensee.length() == 0 && department.length() > 0) {
               cm+=String.format(strings[66], department);
               if (flags != 0)
                  break licenseePart;
            }
            if (licensee.length() > 0 && department.length() > 0)
               cm+=String.format(strings[62], licensee, department);
         }
         if (cm.length() > 0 && (!(cm.endsWith(""))))
            cm+="";
         emailPart: {
            if (email.length() == 0 && region.length() > 0) {
               cm+=String.format(strings[66], region);
               if (flags != 0)
                  break emailPart;
            }
            if (email.length() > 0 && region.length() > 0)
               cm+=String.format(strings[62], email, region);
         }
         if (cm.length() > 0 && (!(cm.endsWith(""))))
            cm+="";
         // The contact part comes last, so its break only skips the remaining two-value check of
         // the same part.
         if (contactName.length() == 0 && serverHost.length() > 0) {
            cm+=String.format(strings[66], serverHost);
            if (flags != 0)
               break summary;
         }
         if (contactName.length() > 0 && serverHost.length() > 0)
            cm+=String.format(strings[62], contactName, serverHost);
      }

      // While the refraction models are non-null, the seed becomes the branch flag plus one; for
      // example, a branch flag of 0 sets the seed to 1 for the next constructor or checkLicense
      // call.
      if (RefractionModel.getModels() != null) {
         flags++;
         PathSettingsPanel.setSeedValue(flags);
      }
      return cm; }

    
   /**
    * Null-safe like the other setters, which loadSettings relies on when an environment variable
    * is unset.
    */
   public void setServerId(String serverId)
   {
      if (serverId == null)
         serverId = "";
      this.serverId = serverId;
   }
    
   public void setServerName(String serverName)
   {
      if (serverName == null)
         serverName = "";
      this.serverName = serverName;
   }
    
   public void setBackupServer(String backupServer)
   {
      if (backupServer == null)
         backupServer = "";
      this.backupServer = backupServer;
   }
    
   public void setServerAddress(String serverAddress)
   {
      if (serverAddress == null)
         serverAddress = "";
      this.serverAddress = serverAddress;
   }
    
   public void setBackupId(String backupId)
   {
      if (backupId == null)
          backupId = "";
      this.backupId = backupId;
   }
    
   public void setBackupAddress(String backupAddress)
   {
      if (backupAddress == null)
          backupAddress = "";
      this.backupAddress = backupAddress;
   }
    
   public String getServerName()
   {
      return serverName;
   }
    
   public String getServerId()
   {
      return serverId;
   }
    
   public String getServerAddress()
   {
      return serverAddress;
   }
    
   public String getBackupServer()
   {
      return backupServer;
   }
    
   public String getBackupAddress()
   {
      return backupAddress;
   }
    
   public String getBackupId()
   {
      return backupId;
   }
    
   /**
    * Null until a checkout call in checkoutLicense returns normally.
    */
   public License getLicense()
   {
      return license;
   }
    
   /**
    * Reports the stored state from the last check without contacting the library again.
    */
   public boolean getCheckedOut()
   {
      return checkedOut;
   }
}
