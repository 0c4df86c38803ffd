/*
 * Checks whether one fixed environment variable is set and, if it is not, tells the user in a
 * modal message box. The variable name and the message fragments come from the strings table built
 * at class load. The argument is only spliced into the message and is never looked up itself.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvironmentChecker
{
  private static final String strings[];
  static
  {
    int N = 6;
    String[] decoded = new String[N];
    java.util.Arrays.fill(decoded, "");
    int n = 0;
    String s = "";
    int k = "".length();
    int i = -1, j = 30, l, q;
    char c = '\t';
    boolean secondPass = false;
    // Each chunk is prefixed by its length; two sources are decoded in turn.
    while (true)
    {
      ++i;
      char[] charArray;
      charArray = (i + c <= s.length() ? s.substring(i, i + c) : "").toCharArray();
      l = charArray.length;
      for (q=0; q<l; ++q)
        charArray[q] ^= j^(q%7==0? 0x40 : q%7==1? 0x52 : q%7==2? 0xf : q%7==3? 0x71 : q%7==4? 0x7d : q%7==5? 0x59 : 0x5f);
      decoded[n++] = new String(charArray).intern();
      i += c;
      if (i < k)
      {
        c = s.charAt(i);
        continue;
      }
      if (secondPass)
        break;
      s = "";
      k = "".length();
      i = -1;
      j = 115;
      c = '@';
      secondPass = true;
    }
    strings = decoded;
  }
  
  public static boolean
  checkEnvironmentVariable(String qxEnvironmentVariable)
  {
    // Starts as true, so an exception while reading or reporting is logged to ExceptionMonitor and
    // still returns true. Only a null getenv result yields false.
    boolean result = true;
    
    try
    {
      String 
      envName = strings[0],
      envValue;
      
      // getenv returns null only for an unset variable, so a variable set to an empty value counts
      // as present.
      envValue = System.getenv(envName);
  
      if (envValue == null)
      {
        result = false;
        
        // The environment variable has not been set!
        StringBuilder sb = new StringBuilder();
        sb.append(strings[2]);
        sb.append(strings[5] + qxEnvironmentVariable + strings[4]);
        sb.append(strings[3]);
        sb.append(strings[1]);
        
        JOptionPane.showMessageDialog(null, sb.toString());
      }    
    } 
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    
    return result;
  }
}
