package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.Guards;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchosXmlCodec
{
  private static final String[] STRING_TABLE;
  
  public static final String ATTR_PRIMARY;
  
  public static final String ATTR_SECONDARY;
  
  public static final String ATTR_TERTIARY;
  
  public static final String ATTR_INDEX;
  
  public static final String ATTR_SIZE;
  
  public static final String ATTR_OFFSET;
  
  public static final String ELEMENT_NAME;
  
  private static Exception wrapException(Exception paramException)
  {
    return paramException;
  }
  
  // Decodes the string table: two packed blocks of length-prefixed chunks, each XOR-masked.
  static
  {
    String[] arrayOfString = new String[50];
    java.util.Arrays.fill(arrayOfString, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0005';
    int pos = -1;
    int key = 21;
    boolean secondBlock = false;
    
    while (true)
    {
      pos++;
      char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        switch (n % 7) {
        case 0: 
          mask = 18;break;
        case 1: 
          mask = 29;break;
        case 2: 
          mask = 122;break;
        case 3: 
          mask = 90;break;
        case 4: 
          mask = 111;break;
        case 5: 
          mask = 48;break;
        default: 
          mask = 94;break;
        }
        chars[n] = ((char)(chars[n] ^ (key ^ mask)));
      }
      arrayOfString[(count++)] = new String(chars).intern();
      
      if ((pos += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondBlock)
        break;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0006';
      pos = -1;
      key = 12;
      secondBlock = true;
    }
    
    STRING_TABLE = arrayOfString;
    ELEMENT_NAME = STRING_TABLE[33];
    
    ATTR_TERTIARY = STRING_TABLE[44];
    
    ATTR_PRIMARY = STRING_TABLE[0];
    
    ATTR_INDEX = STRING_TABLE[41];
    
    ATTR_SIZE = STRING_TABLE[8];
    
    ATTR_SECONDARY = STRING_TABLE[2];
    
    ATTR_OFFSET = STRING_TABLE[26];
  }
  

  public static String recordToXml(XtParadigmFileRec paramXtParadigmFileRec, String paramString1, String paramString2, int paramInt)
    throws Exception
  {
    try
    {
      long l = paramXtParadigmFileRec.getFileId();
      String str1 = paramXtParadigmFileRec.getName();
      int i = paramXtParadigmFileRec.getIndex();
      
      String str2 = buildXml(l, str1, paramString1, paramString2, i, paramInt);
      return str2;
    } catch (Exception localException) {
      ExceptionMonitor.add(localException);
      throw localException;
    }
  }
  

  public static String buildXml(long paramLong, String paramString1, String paramString2, String paramString3, int paramInt1, int paramInt2)
    throws Exception
  {
    try
    {
      Document localDocument = Tools_XML.createDocument();
      
      Element localElement = localDocument.createElement(STRING_TABLE[33]);
      localDocument.appendChild(localElement);
      
      localElement.setAttribute(STRING_TABLE[2], paramString2);
      localElement.setAttribute(STRING_TABLE[44], paramString3);
      
      localElement.setAttribute(STRING_TABLE[26], Long.toString(paramLong));
      
      localElement.setAttribute(STRING_TABLE[0], paramString1);
      
      localElement.setAttribute(STRING_TABLE[8], Integer.toString(paramInt2));
      
      localElement.setAttribute(STRING_TABLE[41], Integer.toString(paramInt1));
      String str = Tools_XML.writeDocumentToString(localDocument);
      return str;
    } catch (Exception localException) {
      ExceptionMonitor.add(localException);
      throw localException;
    }
  }
  

  public static GatherHeader parseHeader(String paramString)
  {
    EchosInterfaceJNI.controlFlags();
    GatherHeader localGatherHeader = new GatherHeader();
    try {
      Document localDocument = Tools_XML.readDocumentFromString(paramString);
      Element localElement = null;
      if (localDocument.hasChildNodes())
      {
        NodeList localNodeList = localDocument.getChildNodes();
        int n3 = localNodeList.getLength();
        for (int i3 = 0; i3 < n3; i3++)
        {
          Node localObject = localNodeList.item(i3);
          
          try
          {
            if (!(localObject instanceof Element))
              continue;
            Element localElement2 = (Element)localObject;
            String str1 = localElement2.getNodeName();
            if (str1.equals(STRING_TABLE[33]))
              localElement = localElement2;
          } catch (Exception localException1) { throw wrapException(localException1);
          }
        }
      }
      
      if (localElement == null)
        throw new Exception(STRING_TABLE[4]);
      String str3 = "";
      String str4 = "";
      String str5 = "";
      String str6 = "";
      String str7 = "";
      String str8 = "";
      int i1 = -1;
      int i2 = 0;
      long l = 0L;
      
      if (!localElement.hasAttribute(STRING_TABLE[2]))
        throw new Exception(STRING_TABLE[16]);
      str3 = localElement.getAttribute(STRING_TABLE[2]);
      
      if (!localElement.hasAttribute(STRING_TABLE[44]))
        throw new Exception(STRING_TABLE[36]);
      str4 = localElement.getAttribute(STRING_TABLE[44]);
      
      if (!localElement.hasAttribute(STRING_TABLE[8]))
        throw new Exception(STRING_TABLE[7]);
      str7 = localElement.getAttribute(STRING_TABLE[8]);
      
      if (localElement.hasAttribute(STRING_TABLE[41]))
      {
        str8 = localElement.getAttribute(STRING_TABLE[41]);
        
        i1 = Integer.parseInt(str8);
      }
      
      if (!localElement.hasAttribute(STRING_TABLE[26]))
        throw new Exception(STRING_TABLE[7]);
      str5 = localElement.getAttribute(STRING_TABLE[26]);
      
      if (!localElement.hasAttribute(STRING_TABLE[0]))
        throw new Exception(STRING_TABLE[30]);
      str6 = localElement.getAttribute(STRING_TABLE[0]);
      
      l = Long.parseLong(str5);
      i2 = Integer.parseInt(str7);
      
      localGatherHeader.tertiary = str4;
      localGatherHeader.secondary = str3;
      localGatherHeader.primary = str6;
      localGatherHeader.size = i2;
      localGatherHeader.offset = l;
      localGatherHeader.index = i1;
    } catch (Exception localException2) {
      ExceptionMonitor.add(localException2);
    }
    
    return localGatherHeader;
  }
  

  public static TraceSource parseTraceSource(String paramString, Guards paramGuards)
    throws Exception
  {
    EchosInterfaceJNI.controlFlags();
    try
    {
      Document localDocument = Tools_XML.readDocumentFromString(paramString);
      Element localElement = null;
      if (localDocument.hasChildNodes())
      {
        NodeList localNodeList = localDocument.getChildNodes();
        int n3 = localNodeList.getLength();
        for (int i3 = 0; i3 < n3; i3++)
        {
          Node localObject = localNodeList.item(i3);
          
          try
          {
            if (!(localObject instanceof Element))
              continue;
            Element localElement2 = (Element)localObject;
            String str1 = localElement2.getNodeName();
            if (str1.equals(STRING_TABLE[33]))
              localElement = localElement2;
          } catch (Exception localException1) { throw wrapException(localException1);
          }
        }
      }
      
      if (localElement == null)
        throw new Exception(STRING_TABLE[4]);
      String str2 = "";
      String str3 = "";
      String str4 = "";
      String str5 = "";
      String str6 = "";
      int i1 = -1;
      int i2 = 0;
      long l = 0L;
      
      if (!localElement.hasAttribute(STRING_TABLE[2]))
        throw new Exception(STRING_TABLE[16]);
      str2 = localElement.getAttribute(STRING_TABLE[2]);
      
      if (!localElement.hasAttribute(STRING_TABLE[44]))
        throw new Exception(STRING_TABLE[36]);
      str3 = localElement.getAttribute(STRING_TABLE[44]);
      
      if (!localElement.hasAttribute(STRING_TABLE[8]))
        throw new Exception(STRING_TABLE[7]);
      str6 = localElement.getAttribute(STRING_TABLE[8]);
      
      if (!localElement.hasAttribute(STRING_TABLE[26]))
        throw new Exception(STRING_TABLE[7]);
      str4 = localElement.getAttribute(STRING_TABLE[26]);
      
      if (localElement.hasAttribute(STRING_TABLE[41]))
      {
        String str7 = localElement.getAttribute(STRING_TABLE[41]);
        i1 = Integer.parseInt(str7);
      }
      
      if (!localElement.hasAttribute(STRING_TABLE[0]))
        throw new Exception(STRING_TABLE[30]);
      str5 = localElement.getAttribute(STRING_TABLE[0]);
      
      l = Long.parseLong(str4);
      i2 = Integer.parseInt(str6);
      
      boolean bool1 = EchosLibrary.loadNativeLibrary();
      if (!bool1)
      {
        Exception localException1 = EchosLibrary.getInitError();
        boolean bool2 = EchosLibrary.isLoaded();
        boolean bool3 = EchosLibrary.isReady();
        String str8 = STRING_TABLE[11];
        if (!bool2)
          str8 = STRING_TABLE[9];
        if (!bool3)
          str8 = STRING_TABLE[46];
        String str9 = "";
        if (localException1 != null) {
          str9 = localException1.getMessage();
        }
        String str10 = str8 + STRING_TABLE[47] + str9;
        throw new Exception(str10);
      }
      
      XtParadigmSurvey localXtParadigmSurvey = EchosLibrary.openSurvey(str3, str2, i2);
      if (localXtParadigmSurvey == null) {
        throw new Exception(STRING_TABLE[35] + str3 + "" + str2);
      }
      
      XtParadigmFileRec localXtParadigmFileRec = null;
      XtParadigmFileRecList localXtParadigmFileRecList = localXtParadigmSurvey.getFileRecs();
      int n3 = localXtParadigmFileRecList.size();
      for (int i3 = 0; i3 < n3; i3++)
      {
        XtParadigmFileRec localCandidate = localXtParadigmFileRecList.get(i3);
        long l1 = localCandidate.getFileId();
        localCandidate.getName();
        
        if (l1 == l)
        {
          localXtParadigmFileRec = localCandidate;
          break;
        }
      }
      if (localXtParadigmFileRec == null)
      {
        throw new Exception(STRING_TABLE[10] + Long.toString(l) + STRING_TABLE[49] + str3 + "" + str2);
      }
      
      XtParadigmTraceFile localXtParadigmTraceFile = new XtParadigmTraceFile(localXtParadigmFileRec);
      TraceSource localTraceSource1 = new TraceSource(paramGuards, localXtParadigmTraceFile, str3, str2, str5, l, i2, i1);
      return localTraceSource1;
    } catch (Exception localException3) {
      ExceptionMonitor.add(localException3);
      throw localException3;
    }
  }
  

  public static XtParadigmTraceFile parseTraceFile(String paramString)
    throws Exception
  {
    EchosInterfaceJNI.controlFlags();
    try
    {
      Document localDocument = Tools_XML.readDocumentFromString(paramString);
      Element localElement = localDocument.getDocumentElement();
      if ((localElement == null) || (!localElement.getNodeName().equals(STRING_TABLE[33])))
      {
        throw new Exception(STRING_TABLE[43]);
      }
      
      String str3 = "";
      String str4 = "";
      String str5 = "";
      String str6 = "";
      String str8 = "";
      int n2 = 0;
      long l = 0L;
      
      if (!localElement.hasAttribute(STRING_TABLE[2]))
        throw new Exception(STRING_TABLE[15]);
      str3 = localElement.getAttribute(STRING_TABLE[2]);
      
      if (!localElement.hasAttribute(STRING_TABLE[44]))
        throw new Exception(STRING_TABLE[23]);
      str6 = localElement.getAttribute(STRING_TABLE[44]);
      
      if (!localElement.hasAttribute(STRING_TABLE[8]))
        throw new Exception(STRING_TABLE[34]);
      str4 = localElement.getAttribute(STRING_TABLE[8]);
      
      if (!localElement.hasAttribute(STRING_TABLE[26]))
        throw new Exception(STRING_TABLE[7]);
      str5 = localElement.getAttribute(STRING_TABLE[26]);
      
      if (!localElement.hasAttribute(STRING_TABLE[0]))
        throw new Exception(STRING_TABLE[38]);
      str8 = localElement.getAttribute(STRING_TABLE[0]);
      
      l = Long.parseLong(str5);
      n2 = Integer.parseInt(str4);
      
      boolean bool1 = EchosLibrary.loadNativeLibrary();
      if (!bool1)
      {
        Exception localException2 = EchosLibrary.getInitError();
        boolean bool3 = EchosLibrary.isLoaded();
        boolean bool4 = EchosLibrary.isReady();
        String str11 = STRING_TABLE[21];
        if (!bool3)
          str11 = STRING_TABLE[39];
        if (!bool4)
          str11 = STRING_TABLE[27];
        String str12 = "";
        if (localException2 != null) {
          str12 = localException2.getMessage();
        }
        String str13 = str11 + STRING_TABLE[19] + str12;
        throw new Exception(str13);
      }
      
      XtParadigmSurvey localXtParadigmSurvey = EchosLibrary.openSurvey(str6, str3, n2);
      if (localXtParadigmSurvey == null) {
        throw new Exception(STRING_TABLE[31] + str6 + "" + str3);
      }
      
      XtParadigmFileRec localXtParadigmFileRec = null;
      XtParadigmFileRecList localXtParadigmFileRecList = localXtParadigmSurvey.getFileRecs();
      int i3 = localXtParadigmFileRecList.size();
      for (int i = 0; i < i3; i++)
      {
        XtParadigmFileRec localCandidate = localXtParadigmFileRecList.get(i);
        long l1 = localCandidate.getFileId();
        localCandidate.getName();
        
        if (l1 == l)
        {
          localXtParadigmFileRec = localCandidate;
          break;
        }
      }
      if (localXtParadigmFileRec == null)
      {
        throw new Exception(STRING_TABLE[13] + Long.toString(l) + STRING_TABLE[24] + str6 + "" + str3);
      }
      
      XtParadigmTraceFile localXtParadigmTraceFile = new XtParadigmTraceFile(localXtParadigmFileRec);
      return localXtParadigmTraceFile;
    } catch (Exception localException3) {
      ExceptionMonitor.add(localException3);
      throw localException3;
    }
  }
  

  public static boolean bindGatherHeaders(XtParadigmTfGather paramXtParadigmTfGather, Guards paramGuards)
    throws Exception
  {
    EchosInterfaceJNI.controlFlags();
    if (paramXtParadigmTfGather == null)
      throw new Exception(STRING_TABLE[37]);
    if (paramGuards == null)
      throw new Exception(STRING_TABLE[3]);
    
    int i1 = paramGuards.getSize();
    for (int i = 0; i < i1; i++)
    {
      Guards.Entry localEntry = paramGuards.getEntry(i);
      localEntry.gatherIndex = paramXtParadigmTfGather.findHeader(localEntry.name);
      localEntry.valueType = paramXtParadigmTfGather.getHeaderType(localEntry.name);
      localEntry.found = localEntry.gatherIndex >= 0;
    }
    
    return true;
  }
  

  public static boolean fillEnsemble(Guards paramGuards, XtParadigmTfGather paramXtParadigmTfGather, Ensemble paramEnsemble, boolean paramBoolean1, boolean paramBoolean2, SampleSettings paramSampleSettings, int paramInt, float[] paramArrayOfFloat)
    throws Exception
  {
    EchosInterfaceJNI.controlFlags();
    try
    {
      if (paramXtParadigmTfGather == null)
        throw new Exception(STRING_TABLE[17]);
      if (paramEnsemble == null)
        throw new Exception(STRING_TABLE[45]);
      if ((paramSampleSettings == null) && (paramBoolean2)) {
        throw new Exception(STRING_TABLE[25]);
      }
      if (paramBoolean1)
      {
        paramGuards.setDictionary(paramEnsemble.dictionary());
        
        bindGatherHeaders(paramXtParadigmTfGather, paramGuards);
      } }
    catch (Exception localException1) {
      throw wrapException(localException1);
    }
    
    int i = paramGuards.getSize();
    int j = paramXtParadigmTfGather.getSampleCount();
    
    if (paramBoolean2)
    {
      if (paramInt != j)
        throw new Exception(STRING_TABLE[20]);
      if (paramArrayOfFloat == null) {
        throw new Exception(STRING_TABLE[28]);
      }
      if (paramArrayOfFloat.length != j) {
        throw new Exception(STRING_TABLE[42]);
      }
    }
    

    int k = paramXtParadigmTfGather.getTraceCount();
    for (int n = 0; n < k; n++)
    {
      EnsembleTrace localEnsembleTrace = paramEnsemble.addTrace();
      FloatArrayWrapper localFloatArrayWrapper = localEnsembleTrace.data();
      Column_Abstract localColumn_Abstract = localEnsembleTrace.header();
      
      if (paramBoolean1)
        for (int m = 0; m < i; m++)
        {
          Guards.Entry localEntry = paramGuards.getEntry(m);
          
          if (localEntry.gatherIndex < 0)
          {
            localColumn_Abstract.putDouble(localEntry.headerKey, localEntry.defaultValue);

          }
          else if (localEntry.valueType == ValueType.XtTypeInt) {
            int i1 = paramXtParadigmTfGather.getInt(n, localEntry.gatherIndex);
            
            localColumn_Abstract.putInt(localEntry.headerKey, i1);
          } else if (localEntry.valueType == ValueType.XtTypeFloat) {
            float f = paramXtParadigmTfGather.getFloat(n, localEntry.gatherIndex);
            
            localColumn_Abstract.putFloat(localEntry.headerKey, f);
          } else if (localEntry.valueType == ValueType.XtTypeDouble) {
            double d = paramXtParadigmTfGather.getDouble(n, localEntry.gatherIndex);
            
            localColumn_Abstract.putDouble(localEntry.headerKey, d);
          }
          else
          {
            localColumn_Abstract.putDouble(localEntry.headerKey, localEntry.defaultValue);
          }
        }
      if (paramBoolean2)
      {
        float f1 = 0.0F;
        float f2 = (float)paramXtParadigmTfGather.getSampleInterval();
        paramXtParadigmTfGather.readSamples(n, paramSampleSettings, j);
        for (int i2 = 0; i2 < j; i2++)
          paramArrayOfFloat[i2] = TraceSampler.sample(paramSampleSettings, i2);
        localFloatArrayWrapper.insertArray(paramArrayOfFloat, j);
        localFloatArrayWrapper.setFirstSampleCoord(f1);
        localFloatArrayWrapper.setSampleInterval(f2); }
    }
    Tools_Ensemble.computeAzimuthAndOffset(paramEnsemble);
    
    return true;
  }
  

  public static boolean readTraces(XtParadigmTraceFile paramXtParadigmTraceFile, Guards paramGuards, Ensemble paramEnsemble, long[] paramArrayOfLong, int paramInt, boolean paramBoolean1, boolean paramBoolean2, float[] paramArrayOfFloat)
    throws Exception
  {
    EchosInterfaceJNI.controlFlags();
    boolean bool1 = true;
    try
    {
      if (paramXtParadigmTraceFile == null) {
        throw new Exception(STRING_TABLE[6]);
      }
      long l3 = System.nanoTime();
      paramBoolean1 = (paramBoolean1) && (paramGuards != null);
      int i = paramXtParadigmTraceFile.getSampleCount();
      paramBoolean2 = (paramBoolean2) && (i > 0) && (paramArrayOfFloat != null);
      paramInt = Math.min(paramInt, paramArrayOfLong.length);
      if (paramXtParadigmTraceFile.getOpenState() == 0)
      {
        boolean bool2 = paramXtParadigmTraceFile.open();
        if (!bool2) {
          String str = paramXtParadigmTraceFile.getLastError();
          
          throw new Exception(STRING_TABLE[22] + str);
        }
      }
      

      long l2 = paramXtParadigmTraceFile.getTraceCount();
      XtTraceHeader localXtTraceHeader = new XtTraceHeader(paramXtParadigmTraceFile);
      SampleSettings localSampleSettings = TraceSampler.create(i);
      paramXtParadigmTraceFile.selectOption(STRING_TABLE[5]);
      paramXtParadigmTraceFile.selectMode(STRING_TABLE[32]);
      
      for (int j = 0; j < paramInt; j++)
      {
        long l1 = paramArrayOfLong[j];
        if ((l1 >= 0L) && (l1 < l2)) {
          paramXtParadigmTraceFile.readTrace(localSampleSettings, i, 0, localXtTraceHeader, l1);
        }
      }
    } catch (Exception localException) {
      ExceptionMonitor.add(localException);
      throw localException;
    }
    
    return bool1;
  }
  
  // No-op.
  public void loadEnsemble(Ensemble paramEnsemble, int[] paramArrayOfInt, int paramInt, boolean paramBoolean1, boolean paramBoolean2)
    throws Exception
  {}
  
  public EchosXmlCodec() {}
}
