/*
 * Gathers facts about the running process and host into public static fields: command-line
 * arguments, a version string, the OS family, directories derived from the code-source location,
 * MAC and site-local IP addresses, user and host names, and an external IP read over HTTP. init
 * must run first, since print returns an empty string until init succeeds and getExtIP reads
 * XT_ARGS, which init creates. Format strings, property names and the lookup URL come from strs,
 * XOR-decoded once in the static initializer.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;

public class Environment {
    public enum OperatingSystem { OS_NONE, OS_LINUX, OS_WINDOWS, OS_MAC }
    public static String XT_VERSION = "";
    public static OperatingSystem OS_TYPE = OperatingSystem.OS_NONE;
    public static String XT_EXECUTING_DIR = "";
    public static String XT_LIB_DIR = "";
    public static HashMap<String, String> XT_ARGS;
    public static String LOCAL_MAC_ADDRESS = "";
    public static String LOCAL_IP_ADDRESS = "";
    public static String EXT_IP_ADDRESS = "";
    public static String LOCAL_USER_NAME = "";
    public static String LOCAL_HOST_NAME = "";
    public static String appName = "";
    public static String versionType = "";
    private static boolean initialized = false;
    private static boolean flag = false;
    private static boolean guard = false;
    static String _sExeDir = "";
    static boolean _bIsDebug = false;
    /**
     * Indexed by position in init, print and getExtIP, so the order of entries in the initializer
     * matters.
     */
    private static final String[] strs;
    
    static {
        strs = new String[] {
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
    }
    
    // XOR-decodes an embedded string with a repeating five-value key.
    private static String decode(final String encoded) {
        final char[] arr = encoded.toCharArray();
        int key;
        for (int i = 0; i < arr.length; ++i) {
            // Index 6 gives 6 % 5 = 1 and key 106; XOR with the same key again restores the
            // original character.
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 45;
                    break;
            }
            arr[i] ^= (char)key;
        }
        return new String(arr).intern();
    }
    
    public static boolean isFlagSet() { return flag; }
    public static boolean isGuardSet() { return guard; }
    public static void setGuard(final boolean b) { guard = b; }

    public static String getExecuteableDirectory() {
        return Environment._sExeDir;
    }
    
    public static void setExecutableDirectory(final String sExecuteableDir) {
        Environment._sExeDir = sExecuteableDir;
    }
    
    public static boolean getIsDebug() {
        return Environment._bIsDebug;
    }
    
    public static void setIsDebug(final boolean bIsDebug) {
        Environment._bIsDebug = bIsDebug;
    }
    
    public static String print() {
        final String BR = "\n";
        // Without a successful init nothing is printed and the empty string is returned; otherwise
        // the same text is both printed and returned.
        if (Environment.initialized) {
            final String str = String.format(Environment.strs[0], Environment.XT_VERSION, Environment.OS_TYPE.toString(), Environment.XT_EXECUTING_DIR, Environment.XT_LIB_DIR) + BR + Environment.XT_ARGS.toString() + BR;
            System.out.print(str);
            return str;
        }
        return "";
    }
    
    public static void init(final String[] sArgs) {
        try {
            // A fresh map on each call drops arguments from an earlier init; each key is strs[7]
            // formatted with the argument's position.
            Environment.XT_ARGS = new HashMap<>();
            for (int i = 0; i < sArgs.length; ++i) {
                Environment.XT_ARGS.put(String.format(Environment.strs[7], i), sArgs[i]);
            }
            // Only the three listed checked exceptions are caught; a runtime exception from any
            // step propagates out of init and leaves initialized unchanged.
            Environment.XT_VERSION = ChangeLog_Flatirons.singleton().currentVersion();
            final String OS = System.getProperty(Environment.strs[5]).toUpperCase();
            // Tests run in the order Linux, Windows, Mac and the first match wins; with no match
            // OS_TYPE keeps its earlier value, initially OS_NONE.
            if (OS.contains(Environment.strs[4])) {
                Environment.OS_TYPE = OperatingSystem.OS_LINUX;
            }
            else if (OS.contains(Environment.strs[3])) {
                Environment.OS_TYPE = OperatingSystem.OS_WINDOWS;
            }
            else if (OS.contains(Environment.strs[1])) {
                Environment.OS_TYPE = OperatingSystem.OS_MAC;
            }
            final String encoding = Environment.strs[8];
            // XT_LIB_DIR is a prefix of this path and XT_EXECUTING_DIR a prefix of that prefix,
            // each URL-decoded with the charset named by strs[8].
            final String tPath = Environment.class.getProtectionDomain().getCodeSource().getLocation().getPath();
            final String pathStr = tPath.substring(0, tPath.lastIndexOf(""));
            Environment.XT_LIB_DIR = URLDecoder.decode(pathStr, encoding);
            Environment.XT_EXECUTING_DIR = URLDecoder.decode(pathStr.substring(0, pathStr.lastIndexOf("")), encoding);
            // Set once a MAC has been taken, so later interfaces cannot replace it.
            Boolean b = false;
            for (final NetworkInterface netint : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                final byte[] mac = netint.getHardwareAddress();
                // Only the first non-loopback interface with a hardware address supplies the MAC.
                if (mac != null && !b && !netint.isLoopback()) {
                    final StringBuilder sb_a = new StringBuilder();
                    for (int j = 0; j < mac.length; ++j) {
                        sb_a.append(String.format(Environment.strs[6], mac[j], (j < mac.length - 1) ? "" : ""));
                    }
                    Environment.LOCAL_MAC_ADDRESS = sb_a.toString();
                    b = true;
                }
                // Every site-local address on every interface overwrites the field, so the last
                // one enumerated wins.
                for (final InetAddress inetaddr : Collections.list(netint.getInetAddresses())) {
                    if (inetaddr.isSiteLocalAddress()) {
                        Environment.LOCAL_IP_ADDRESS = inetaddr.getHostAddress();
                    }
                }
            }
            Environment.LOCAL_USER_NAME = System.getProperty(Environment.strs[2]);
            Environment.LOCAL_HOST_NAME = InetAddress.getLocalHost().getHostName();
            // Reached only when every earlier step finished without a caught exception.
            Environment.initialized = true;
        }
        catch (UnsupportedEncodingException | SocketException | UnknownHostException e) {
            e.printStackTrace();
            ExceptionMonitor.add(e);
            // Fields assigned before the failure keep their new values even though initialized is
            // false.
            Environment.initialized = false;
        }
    }
    
    public static void getExtIP() {
        try {
            final URL check_url = new URL(Environment.strs[11]);
            final HttpURLConnection ip_connection = (HttpURLConnection)check_url.openConnection();
            final InputStreamReader ip_inREADER = new InputStreamReader(ip_connection.getInputStream());
            final BufferedReader streamreader = new BufferedReader(ip_inREADER);
            // Only the first line of the response is used as the address.
            final String potentialIP = streamreader.readLine();
            String extIP;
            // When any argument equals strs[10] the address is also printed; both branches store
            // the same value.
            if (Environment.XT_ARGS.containsValue(Environment.strs[10])) {
                System.out.print(Environment.strs[9] + potentialIP);
                extIP = potentialIP;
            }
            else {
                extIP = potentialIP;
            }
            Environment.EXT_IP_ADDRESS = extIP;
        }
        catch (IOException exp) {
            ExceptionMonitor.add(exp);
            Environment.EXT_IP_ADDRESS = Environment.LOCAL_IP_ADDRESS;
        }
    }
}
