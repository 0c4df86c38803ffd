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
import javax.swing.JOptionPane;

public class LicenseManager implements FlexlmConstants {
	private String hostName = "";
	private String port = "";
	private String userName = "";
	private String password = "";
	private String vendorName = "";
	private String productName = "";
	private String featureKey = "";
	private String serverHost = "";
	private String vendorKey = "";
	private String vendorHost = "";
	private String backupHost = "";
	private String backupKey = "";
        private String licenseFilePath = "";
	
	private boolean checkedOut = false;
	
	protected static LicenseManager instance;
	protected License license;
	public String featureName = "";
	public String featureVersion = "";
        public static Boolean fileExists;
		
	private String statusMessage = "";

	private static final String[] STRINGS;

	// Decodes the text table used by this class
	static {
		String[] decoded = new String[77];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0003';
		int pos = -1;
		decode: while (true) {
			int key = 102;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								STRINGS = decoded;
								instance = null;
								fileExists = false;
								break decode;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue decode;
								}
								data = "";
								dataLength = ""
										.length();
								chunkLength = '<';
								pos = -1;
								break;
						}
						key = 121;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 49;
							break;
						case 1:
							mask = 92;
							break;
						case 2:
							mask = 109;
							break;
						case 3:
							mask = 57;
							break;
						case 4:
							mask = 104;
							break;
						case 5:
							mask = 124;
							break;
						default:
							mask = 86;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				}
			}
		}
	}
	
	protected LicenseManager() {
               int state = LicenseDialogPanel.getState();
               // Clear the stored settings when the environment asks for it
               if (Environment.e.containsValue(STRINGS[43])){
                   clearPreferences();
               }
               if (state == 0) {
                   RefractionModel.initialize(new RefractionModel[1]);
               }
    }
    
     public void dumpSettings(String prefsBookmark) {
            try {
		System.out.println(prefsBookmark + STRINGS[41] + hostName);
                System.out.println(prefsBookmark + STRINGS[72] + port);
		System.out.println(prefsBookmark + STRINGS[8] + userName);
		System.out.println(prefsBookmark + STRINGS[63] + password);
                System.out.println(prefsBookmark + STRINGS[55] + vendorName);
		System.out.println(prefsBookmark + STRINGS[58] + productName);
                System.out.println(prefsBookmark + STRINGS[2] + featureKey);
		System.out.println(prefsBookmark + STRINGS[61] + featureKey);
		System.out.println(prefsBookmark + STRINGS[61] + featureKey);
		System.out.println(prefsBookmark + STRINGS[61] + featureKey);
		System.out.println(prefsBookmark + STRINGS[61] + featureKey);
		System.out.println(prefsBookmark + STRINGS[61] + featureKey);
		System.out.println(prefsBookmark + STRINGS[10] + licenseFilePath);
                System.out.println(prefsBookmark + STRINGS[66] + featureName);
		System.out.println(prefsBookmark + STRINGS[59] + featureVersion);
		System.out.println(prefsBookmark + STRINGS[76] + statusMessage);

            } catch (Exception e) {
                        ExceptionMonitor.add(e);
            }
    }
    
	public String getStatusMessage() {
		return this.statusMessage;
	}
	
	private void clearPreferences() {
		try {
                        Preferences prefs = Preferences.userRoot();
			prefs.put(STRINGS[38], "");
			prefs.put(STRINGS[21], "");
			prefs.put(STRINGS[23], "");
			prefs.put(STRINGS[27], "");
                        prefs.put(STRINGS[30], "");
			prefs.put(STRINGS[15], "");
                        prefs.put(STRINGS[48], "");
			prefs.put(STRINGS[18], "");
			prefs.put(STRINGS[50], "");
			prefs.put(STRINGS[17], "");
			prefs.put(STRINGS[44], "");
			prefs.put(STRINGS[1], "");
                        prefs.put(STRINGS[42], "");
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void loadSettings() {
            try {
                Preferences prefs = Preferences.userRoot();
                try {
                    this.setPort(System.getenv(STRINGS[70]));
                    this.setVendorName(System.getenv(STRINGS[20]));
                    this.setProductName(System.getenv(STRINGS[31]));
                    this.setHostName(System.getenv(STRINGS[26]));
                    this.setUserName(System.getenv(STRINGS[6]));
                    this.setPassword(System.getenv(STRINGS[45]));
                    this.setServerHost(System.getenv(STRINGS[53]));
                    this.setFeatureKey(System.getenv(STRINGS[67]));
                    this.setVendorHost(System.getenv(STRINGS[14]));
                    this.setVendorKey(System.getenv(STRINGS[62]));
                    this.setBackupKey(System.getenv(STRINGS[33]));
                    this.setBackupHost(System.getenv(STRINGS[28]));

                    //Fall back on the stored preferences when the environment does not set these
                    if(this.productName.length() == 0) {
                             this.setProductName(prefs.get(STRINGS[15], ""));
                             this.setPassword(prefs.get(STRINGS[23], ""));
                    }
                } catch(Exception e) {
                    throw wrapException(e);
                }
                try {
                    if(this.vendorName.length() == 0) {
                            this.setVendorName(prefs.get(STRINGS[30], ""));
                            this.setUserName(prefs.get(STRINGS[21], ""));
                    }
                } catch(Exception e) {
                    throw wrapException(e);
                }

                try {
                    if(this.port.length() == 0) {
                            this.setPort(prefs.get(STRINGS[27], ""));
                            this.setHostName(prefs.get(STRINGS[38], ""));
                    }
                } catch(Exception e) {
                    throw wrapException(e);
                }

                try {
                    if(this.backupKey.length() == 0) {
                            this.setBackupKey(prefs.get(STRINGS[42], ""));
                            this.setBackupHost(prefs.get(STRINGS[1], ""));
                    }
                } catch(Exception e) {
                    throw wrapException(e);
                }

                try {
                    if(this.vendorHost.length() == 0) {
                            this.setVendorHost(prefs.get(STRINGS[44], ""));
                            this.setVendorKey(prefs.get(STRINGS[17], ""));
                    }
                } catch(Exception e) {
                    throw wrapException(e);
                }

                try {
                    if(this.serverHost.length() == 0) {
                            this.setServerHost(prefs.get(STRINGS[50], ""));
                            this.setFeatureKey(prefs.get(STRINGS[18], ""));
                    }
                } catch(Exception e) {
                    throw wrapException(e);
                }

                this.setLicenseFilePath(prefs.get(STRINGS[48], ""));
            } catch(Exception e) {
                    ExceptionMonitor.add(e);
            } 
	}
	
	public void saveSettings() {
            try {
		Preferences prefs = Preferences.userRoot();
		prefs.put(STRINGS[4], hostName);
		prefs.put(STRINGS[68], userName);
		prefs.put(STRINGS[24], password);
		prefs.put(STRINGS[35], port);
		prefs.put(STRINGS[56], vendorName);
		prefs.put(STRINGS[39], productName);
		prefs.put(STRINGS[19], featureKey);
		prefs.put(STRINGS[36], vendorKey);
		prefs.put(STRINGS[51], backupHost);
		prefs.put(STRINGS[40], serverHost);
		prefs.put(STRINGS[73], vendorHost);
		prefs.put(STRINGS[60], backupKey);
		prefs.put(STRINGS[9], licenseFilePath);
            } catch(Exception e) {
                ExceptionMonitor.add(e);
            } 
	}

	public static LicenseManager getInstance() {
            try {
                try {
                        if(instance == null) {
                                instance = new LicenseManager();
                        }
                } catch(Exception e) {
                        throw wrapException(e);
                }
		return instance;
            } catch(Exception e){
                e.printStackTrace();
            }
            return null;
	}
	
	private static VendorInfo createVendorInfo() {
            try {
		return new DefaultVendorInfo();
	    }
            catch (FlexlmException e) {
                JOptionPane.showMessageDialog(new javax.swing.JFrame(),
                        e.getMessage(),
                        STRINGS[71],
                        JOptionPane.ERROR_MESSAGE);
                //Fail fast, LIcense Manager will not start
                System.exit(1);
            }
            return null;
	}
	
	public Boolean checkLicense(String featureName, IChangeLog iaChangeLog) {
            int checkState = LicenseDialogPanel.getCheckState();
            try {
                this.featureName = featureName;
		String appVersion = iaChangeLog.currentVersion();
		this.featureVersion = appVersion.substring(0, appVersion.lastIndexOf(""));
                System.out.println(STRINGS[16] + this.featureName);
		System.out.println(STRINGS[69] + appVersion);
		System.out.println(STRINGS[52] + this.featureVersion);
                
		if(PluginManager.singleton().checkConfig() && !PluginManager.singleton().overrideOK()) {
                    System.out.println(STRINGS[64]);
                    checkedOut = checkOmegaConfig();
                    if (checkState != 0) {
                        System.out.println(STRINGS[75]);
                        checkedOut = checkoutLicense();
                    }
                 } else {
                    System.out.println(STRINGS[75]);
                    checkedOut = checkoutLicense();
                 }

                if(checkedOut) {
                    return true;
		} else {
                        // Would not get a license from the omegaio or flexlm server, 
                        // now try to get one by prompting on the UI
                        LicenseDialogPanel diagPanel = new LicenseDialogPanel(this);
                        JDialog dailog = new JDialog(new javax.swing.JFrame(), true);

                        dailog.add(diagPanel);
                        dailog.setTitle(STRINGS[49] + this.featureName);
                        dailog.pack();
                        dailog.setLocationRelativeTo(null);
                        dailog.setVisible(true);
                        return diagPanel.getResult();
		}
            } catch(Exception ex) {
                ex.printStackTrace();
			
            }
            return false;
	}
       
	public Boolean checkoutLicense() {
            try {
                try {
                    if(this.featureName == null) {
                        throw new Exception(STRINGS[65]);
                    }
                } catch(FlexlmException e) {
                    throw wrapException(e);
                }
                try {
                    if(this.featureName.length() == 0) {
                        throw new Exception(STRINGS[22]);
                    }
                } catch(FlexlmException e) {
                    throw wrapException(e);
                }
                
                try {
                    if(this.featureVersion == null) {
                        throw new Exception(STRINGS[7]);
                    }
                } catch(FlexlmException e) {
                    throw wrapException(e);
                }
                try {
                    if(this.featureVersion.length() == 0) {
                        throw new Exception(STRINGS[57]);
                    }
                } catch(FlexlmException e) {
                    throw wrapException(e);
                }
                FeatureSpecifier featureSpecifier = new FeatureSpecifier(this.featureName, this.featureVersion);

                String featureString = buildFeatureString();
                
                try {
                    System.out.println(STRINGS[13] + featureString);
                    if(featureString.length() == 0) {
                        throw new Exception(STRINGS[54]);
                    }
                } catch(FlexlmException e) {
                        throw wrapException(e);
                }
                
               License newLicense = new License(featureSpecifier, featureString, createVendorInfo(), null);

                System.out.println(STRINGS[74] + featureString);
               this.checkedOut = newLicense.checkout(1);

               System.out.println(STRINGS[25]);
               System.out.println(STRINGS[29] + featureName + STRINGS[5] + newLicense.getFeatureSpecifier().getVersion() + STRINGS[3] + newLicense.getLicenseSource().getName());

               this.license = newLicense;
               return this.checkedOut;
	   }
	    catch (FlexlmException ex) {
                String errMessage = ex.getMessage();
		statusMessage = STRINGS[11] + errMessage;		            	
		return false;
            
	   } catch (Exception ex) {
            	ex.printStackTrace();
                String errMessage = ex.getMessage();
		statusMessage = STRINGS[47] + errMessage;		
		return false;
	   }
	    
	}
	
	private boolean checkOmegaConfig() {
            try {
                System.out.println(STRINGS[34]);
		//Get service client instance
		OmegaIoServer configServer = new OmegaIoServer();
				
                PluginManager.singleton().currentPlugin().setConfigService(configServer);
        	return configServer.checkConfig();
            } catch(Exception e) {
                ExceptionMonitor.add(e);
            }
            return false;
	}
	
	public String getHostName() {
		return this.hostName;
	}
	
	public void setHostName(String hostName) {
		if(hostName == null) {
                    hostName = "";
		}
                this.hostName = hostName;
	}
	
	
    public String getPort() {
		return this.port;
	}
	
	public void setPort(String port) {
		if(port == null) {
                    port = "";
		}
                this.port = port;
	}
    
    
	 public String getUserName() {
		return this.userName;
	}
	
	public void setUserName(String userName) {
		if(userName == null) {
                    userName = "";
		}
                this.userName = userName;
	}
	

	public String getVendorName() {
		return this.vendorName;
	}
	
	public void setVendorName(String vendorName) {
		if(vendorName == null) {
                    vendorName = "";
		}
                this.vendorName = vendorName;
	}
	
    public String getPassword() {
            return this.password;
    }
	
     public void setPassword(String password) {
            if(password == null) {
                password = "";
            }
            this.password = password;
    }
	
     public String getProductName() {
		return this.productName;
     }
	
     public void setProductName(String productName) {
            if(productName == null) {
                   productName = "";
            }
            this.productName = productName;
    }
    
 
    public String getLicenseFilePath() {
	return this.licenseFilePath;
    }

    public void setLicenseFilePath(String licenseFilePath) {
        if(licenseFilePath == null) {
            licenseFilePath = "";
        }
        this.licenseFilePath = licenseFilePath;
    }
	 
    public String buildFeatureString() {
        int state = LicenseDialogPanel.getState();
        String licenseInfo = "";
        //Load vendor daemon's license file if the license file exisits 
        if (licenseFilePath.length() == 0) {
            fileExists = false;
        }
        if (licenseFilePath.length() > 0 || state == 0) {
            File f = new File(licenseFilePath);
            fileExists = f.exists();
        }
        if (fileExists) { 
            licenseInfo += licenseFilePath; 
        }
        if (licenseInfo.length() > 0 && !licenseInfo.endsWith("")) {
            licenseInfo += "";
        }
        
        // The general server info is added unless the feature specific info completed the string
        boolean addServerInfo = true;
        if (this.featureName.equalsIgnoreCase(STRINGS[37])) {
        //Build server specific info
        if(featureKey.length() == 0 && serverHost.length() > 0) {
            licenseInfo += String.format(STRINGS[12], serverHost);
        }
        if(featureKey.length() > 0 && serverHost.length() > 0) {
            licenseInfo += String.format(STRINGS[46], featureKey, serverHost);
        }
        //Add the separator after the server info
        if(licenseInfo.length() > 0 && !licenseInfo.endsWith("")) {
            licenseInfo += "";
        }
    
        //Build vendor daemon license server info
        if(vendorKey.length() == 0 && vendorHost.length() > 0) {
            licenseInfo += String.format(STRINGS[0], vendorHost);
        }
        if(vendorKey.length() > 0 && vendorHost.length() > 0) {
            licenseInfo += String.format(STRINGS[32], vendorKey, vendorHost);
        }
        //Add the separator after the vendor info
        if(licenseInfo.length() > 0 && !licenseInfo.endsWith("")) {
            licenseInfo += "";
        }
    
        //Build vendor daemon license backup server info
        if(backupHost.length() == 0 && backupKey.length() > 0) {
            licenseInfo += String.format(STRINGS[0], backupKey);
        }
        addServerInfo = false;
        if(backupHost.length() > 0 && backupKey.length() > 0) {
            licenseInfo += String.format(STRINGS[32], backupHost, backupKey);
            addServerInfo = state == 0;
        }

        }
        if (addServerInfo) {
        //Build server specific info
        if(this.hostName.length() == 0 && port.length() > 0) {
            licenseInfo += String.format(STRINGS[0], port);
        }
        if(this.hostName.length() > 0 && port.length() > 0) {
            licenseInfo += String.format(STRINGS[32], this.hostName, port);
        }
        //Add the separator after the server info
        if(licenseInfo.length() > 0 && !licenseInfo.endsWith("")) {
            licenseInfo += "";
        }
    
        //Build vendor daemon license server info
        if(this.userName.length() == 0 && vendorName.length() > 0) {
            licenseInfo += String.format(STRINGS[0], vendorName);
        }
        if(this.userName.length() > 0 && vendorName.length() > 0) {
            licenseInfo += String.format(STRINGS[32], userName, vendorName);
        }
        //Add the separator after the vendor info
        if(licenseInfo.length() > 0 && !licenseInfo.endsWith("")) {
            licenseInfo += "";
        }
    
        //Build vendor daemon license backup server info
        if(this.password.length() == 0 && productName.length() > 0) {
            licenseInfo += String.format(STRINGS[0], productName);
        }
        
        if(this.password.length() > 0 && productName.length() > 0) {
            licenseInfo += String.format(STRINGS[32], password, productName);
        }
        }
        if (RefractionModel.getCurrent() != null) {
            state++;
            LicenseDialogPanel.setState(state);
        }
        return licenseInfo;
	}

   public void setServerHost(String serverHost) {
	if(serverHost == null) {
		serverHost = "";
	}
        this.serverHost = serverHost;
   }
   
   public void setFeatureKey(String featureKey) {
	if(featureKey == null) {
		featureKey = "";
	}
        this.featureKey = featureKey;
   }
   
   public void setVendorHost(String vendorHost) {
	if(vendorHost == null) {
		vendorHost = "";
	}
        this.vendorHost = vendorHost;
   }
   
   public void setBackupKey(String backupKey) {
	if(backupKey == null) {
		backupKey = "";
	}
        this.backupKey = backupKey;
   }
   
   public void setVendorKey(String vendorKey) {
	if(vendorKey == null) {
		vendorKey = "";
	}
        this.vendorKey = vendorKey;
   }
   
   public void setBackupHost(String backupHost) {
	if(backupHost == null) {
		backupHost = "";
	}
        this.backupHost = backupHost;
   }
   
   public String getFeatureKey() {
           return this.featureKey;
   }

   public String getServerHost() {
           return this.serverHost;
   }
   
   public String getVendorKey() {
           return this.vendorKey;
   }

   public String getVendorHost() {
           return this.vendorHost;
   }
   
   public String getBackupHost() {
           return this.backupHost;
   }

   public String getBackupKey() {
           return this.backupKey;
   }
   
   public License getLicense() {
       return this.license;
   }

   public boolean getCheckedOut() {
       return this.checkedOut;
   }

    private static Exception wrapException(Exception e) {
        return e;
    }
}
