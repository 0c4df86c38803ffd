package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InfoCookie
{
    public String firstName;
    public String lastName;
    public String emailAddress;
    public String company;
    public String phoneNumber;
    public String country;
    public Boolean registered;
    public ArrayList<Date> dates;
    public String Address = "";
    public String ContactName = "";
    public boolean UseFlatirons;
    private final String cookiePath;
    private final String backupCookiePath;
    private static final String[] labels;
    private static final Charset charset;
    private Boolean valid;

    public InfoCookie()
    {
        final boolean b = Environment.isFlagSet();
        firstName = "";
        lastName = "";
        emailAddress = "";
        company = "";
        phoneNumber = "";
        country = labels[11];
        registered = false;
        valid = false;
        dates = new ArrayList<>();
        cookiePath  = SharedApplicationData.singleton().homeDirectory() + labels[4];

        backupCookiePath = cookiePath + labels[12];
        getInternalInfo();
        if (dates.isEmpty())
            {
            appendCurrentDate();
            }
        if (b) {
            ExceptionMonitor.setMarkers(new String[5]);
        }
        }

    public final void getInternalInfo()
        {
        read();
        }

    public void fillWithJunk()
        {
        final boolean b = Environment.isGuardSet();
        firstName = labels[3];
        lastName = labels[5];
        emailAddress = labels[1];
        company = labels[6];
        phoneNumber = labels[8];
        registered = false;
        if (ExceptionMonitor.getMarkers() == null) {
            Environment.setGuard(!b);
        }
        }

    @Override
    public String toString()
        {
        final boolean b = Environment.isFlagSet();
        String lineBreak = "\n";
        String value = "";
        try {

        value += lineBreak;
        value += firstName + lineBreak;
        value += lastName + lineBreak;
        value += emailAddress + lineBreak;
        value += company + lineBreak;
        value += lineBreak;
        value += phoneNumber + lineBreak;
        value += country + lineBreak;
        value += registered.toString() + lineBreak;

        value += lineBreak;
        value += Environment.OS_TYPE + lineBreak;
        value += Environment.LOCAL_USER_NAME + lineBreak;
        value += getEncryptedMAC() + lineBreak;
        value += Environment.appName + lineBreak;
        value += Environment.versionType + lineBreak;
        value += Environment.XT_VERSION + lineBreak;
        value += lineBreak;


        for (Date date : dates)
            {
            value += date.toString() + lineBreak;
            if (b) {
                return value;
            }
            }

        value += lineBreak;
        value += lineBreak;
        value += lineBreak;

        } catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }

        return value;
        }

    public void print()
        {
        print(System.out);
        }

    public void print(OutputStream out)
        {
        try {
            if (out != null)
                {
                out.write(toString().getBytes());
                }
            } catch (IOException ex)
                {
                ExceptionMonitor.add(ex);
                }
        }

    public void save()
        {
        FileOutputStream out = null;
        try
            {
            out = new FileOutputStream(cookiePath);
            print(out);
            out.close();
            out = new FileOutputStream(backupCookiePath);
            print(out);
            out.close();
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        finally
            {
            if (out != null)
                {
                try
                    {
                    out.close();
                    }
                catch (IOException ignore)
                    {
                    }
                }
            }
        }

    public void read()
        {
        BufferedReader in = null;
        Path path = Paths.get(cookiePath);
        if (Files.notExists(path))
            {
            valid = false;
            return;
            }

        try
            {
            valid = true;

            if (in != null) {
                in.close();
            }
        } catch (IOException ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    public Boolean isValid()
        {
        return valid;
        }

    private Boolean testMAC()
        {
        return testMAC(null);
        }

    private Boolean testMAC(String m)
        {
        final boolean b = Environment.isGuardSet();
        Boolean b0 = false;
        String mac = "";

        try {
            mac = (m == null ? Environment.LOCAL_MAC_ADDRESS : m);
            if (m == null && !b) {
                mac = m;
            }
            mac = mac.replaceAll("", "");
            if (!mac.equalsIgnoreCase(Environment.LOCAL_MAC_ADDRESS.replaceAll("", ""))) {
                throw new Exception(labels[13]);
            }

            if (mac == null) { throw new Exception(labels[10]); }

            if (mac.length() != 12) { throw new Exception(labels[9] + mac); }
            if (!mac.matches(labels[7])) { throw new Exception(labels[2] + mac); }
            b0 = true;
            } catch (Exception ex)
                {
                ExceptionMonitor.add(ex);
                b0 = false;
                }

        return b0;
        }

    private  String decryptMAC(long l)
        {
        String mac = "";
        try {

            l /= 6;
            mac = Long.toHexString(l);
            } catch (Exception ex)
                {
                ExceptionMonitor.add(ex);
                }

        return mac;
        }

    private long getEncryptedMAC()
        {
        String mac = "";
        long l = 0;
        try {
            if (testMAC() != true) {
                return 0;
            }

            mac = Environment.LOCAL_MAC_ADDRESS;
            mac = mac.replaceAll("", "");

            l = Long.parseLong(mac, 16);
            l *= 6;

        } catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }

        return l;
        }

    public void deleteCookieFile()
        {
        Path path = Paths.get(cookiePath);
        if (Files.exists(path))
            {
            try
                {
                Files.delete(path);
                }
            catch (Exception ex)
                {
                ExceptionMonitor.add(ex);
                }
            }
        valid = false;
        }

    private void appendCurrentDate()
        {
        Date now = new Date();
        dates.add(now);
        }

    public void showRegDlg()
        {
        try
            {
            RegistrationDlg regDlg = new RegistrationDlg(this);
            JDialog dlg = new JDialog(new JFrame(), true);
            dlg.add(regDlg);
            dlg.setTitle(labels[0]);
            dlg.pack();
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    public long getMAC()
        {
        return getEncryptedMAC();
        }

    public String getCookieLocation()
        {
        return cookiePath;
        }

        public String getCookieFileName()
            {

            String cookieFileName = getMAC() + cookiePath.substring(
                    cookiePath.lastIndexOf("") + 1);
            return cookieFileName;
            }

    static
        {
        // decodes the length-prefixed, XOR-encoded string table (two blocks)
        String[] sa = new String[14];
        java.util.Arrays.fill(sa, "");
        int count = 0;
        String xorMessage = "";
        int len = xorMessage.length();
        char chunkLength = ')';
        int begin = -1;
        int key = 116;
        boolean lastBlock = false;
        while (true) {
            begin++;
            if (begin + chunkLength > xorMessage.length()) break;
            char[] mix = xorMessage.substring(begin, begin + chunkLength).toCharArray();

            for (int p = 0; p < mix.length; p++) {
                int mask;
                switch (p % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                mix[p] = (char) (mix[p] ^ (key ^ mask));
                }
                sa[count++] = new String(mix).intern();

            if ((begin += chunkLength) < len) {
                chunkLength = xorMessage.charAt(begin);
                continue;
            }
            if (lastBlock) {
                break;
            }
            xorMessage = "";
            len = xorMessage.length();
            chunkLength = '\u0004';
            begin = -1;
            key = 16;
            lastBlock = true;
            }

    labels = sa;
    charset = StandardCharsets.UTF_8;
    }

}
