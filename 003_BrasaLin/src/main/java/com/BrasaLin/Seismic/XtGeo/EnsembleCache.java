package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.ITraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EnsembleCache
{
  protected ITraceInterpolator interpolator = new CubicTraceInterpolator();
  protected String fileName;
  protected int traceCapacity;
  protected int traceSequence = 0;
  protected ByteBuffer headerBuffer = ByteBuffer.allocate(300);
  protected EnsembleHeaderDictionary dictionary;
  protected ByteBuffer dictionaryBuffer;
  protected int dictionaryBufferSize = 0;
  protected int[] headerIndices;
  protected double[] maxValues = new double[300];
  protected double[] minValues = new double[300];
  protected int recordSize, headerBytes, sampleBytes, prefixBytes;
  protected int bufferCapacity = 0;
  protected ByteBuffer recordBuffer;
  protected boolean traceHeadersEnabled = false;
  protected int headerSlots = 0;
  protected int headerSlotCount = 0;
  protected int headerBufferSize = 0;
  protected ByteBuffer traceHeaderBuffer;
  protected int headerKey1 = -9999, headerKey2 = -9999, headerKey3 = -9999;
  protected String entryName = "";
  protected String extraName = "", extraValue = "", entryValue = "";
  protected String format = "";
  protected String pattern = "";
  protected float sampleBuffer[] = new float[100];

  public void initTraceHeaders(String headerName, String headerValue, int capacity)
  {
    RefractionModel[] layers = getRefractionLayers();
    entryName = headerName;
    entryValue = headerValue;
    traceHeadersEnabled = true;
    headerSlots = capacity;
    headerSlotCount = 0;
    headerBufferSize = 20 * headerSlots;
    traceHeaderBuffer = ByteBuffer.allocate(headerBufferSize);
    if (layers != null)
      RefractionModel.setRefractionLayers(new RefractionModel[3]);

  }

  public EnsembleCache(String fileName, int capacity)
  {
    try
    {
      this.fileName = fileName;
      traceCapacity = Math.max(capacity, 100);
      Tools_FileSystem.deleteFile(fileName);

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void flushHeader()
  {
    RefractionModel[] layers = getRefractionLayers();
    try
    {
      headerBuffer.putInt(0, 5445789);
      headerBuffer.putInt(4, 1000);
      headerBuffer.putInt(8, 1001);
      headerBuffer.putInt(12, traceCapacity);
      headerBuffer.putInt(16, traceSequence);
      headerBuffer.putInt(20, dictionary.size());
      headerBuffer.putInt(24, headerSlots);
      headerBuffer.putInt(28, headerKey1);
      headerBuffer.putInt(32, headerKey2);
      headerBuffer.putInt(36, headerKey3);
      headerBuffer.putDouble(100, -9999);
      headerBuffer.putDouble(108, 9999);
      headerBuffer.putDouble(116, 1E10);
      RandomAccessFile raf =
          new RandomAccessFile(fileName, strings[1]);
      try
      {
        raf.seek(0);
        raf.write(headerBuffer.array(), 0, 300);
        if (headerSlots > 0)
        {
          raf.seek(300 + 50 * dictionary.size());
          raf.write(traceHeaderBuffer.array(), 0, headerBufferSize);
        }
      }
      catch (Exception ex)
      {
        throw wrapError(ex);
      }
      raf.close();
      for (int i = 0; i < dictionary.size(); ++i)
      {
        EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
        String db =
            String.format(strings[2], entry.Table, entry.Column, minValues[i], maxValues[i]);
        try
        {
          java.lang.System.out.println(db);
          if (layers != null)
            return;
        }
        catch (Exception ex)
        {
          throw wrapError(ex);
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void writeEnsemble(Ensemble ensemble, int key1, int key2, int key3)
  {
    RefractionModel[] layers = getRefractionLayers();
    try
    {
      try
      {
        if (dictionary == null)
          initDictionary(ensemble);
      }
      catch (Exception ex)
      {
        throw wrapError(ex);
      }
      try
      {
        if (!dictionary.compare(ensemble.dictionary()))
          throw new Exception(strings[3]);
      }
      catch (Exception ex)
      {
        throw wrapError(ex);
      }
      int traceCount = ensemble.traceCount();
      if (traceHeadersEnabled)
      {
        int offset = 20 * headerSlotCount;
        traceHeaderBuffer.putInt(offset + 0, key1);
        traceHeaderBuffer.putInt(offset + 4, key2);
        traceHeaderBuffer.putInt(offset + 8, key3);
        traceHeaderBuffer.putInt(offset + 12, traceCount);
        traceHeaderBuffer.putInt(offset + 16, traceSequence);
        ++headerSlotCount;
      }
      if (traceCount < 1)
        return;
      int t = traceCount * recordSize;
      try
      {
        if (t > bufferCapacity)
        {
          bufferCapacity = t + 300 * recordSize;
          recordBuffer = ByteBuffer.allocate(bufferCapacity);
          recordBuffer.order(ByteOrder.nativeOrder());
        }
      }
      catch (Exception ex)
      {
        throw wrapError(ex);
      }
      traceLoop:
      for (int traceIdx = 0; traceIdx < traceCount; ++traceIdx)
      {
        EnsembleTrace trace = ensemble.trace(traceIdx);
        int offset = traceIdx * recordSize;
        offset += 20;
        if (layers != null)
          return;
        int sampleCount = 0;
        for (; sampleCount < dictionary.size(); ++sampleCount)
        {
          int headerIdx = headerIndices[sampleCount];
          double headerValue = trace.header().getDouble(headerIdx);
          try
          {
            recordBuffer.putDouble(offset + sampleCount * 8, headerValue);
            minValues[sampleCount] = Math.min(minValues[sampleCount], headerValue);
            maxValues[sampleCount] = Math.max(maxValues[sampleCount], headerValue);
            if (layers != null)
              break;
            if (layers == null)
              continue;
          }
          catch (Exception ex)
          {
            throw wrapError(ex);
          }
          break;
        }
        try
        {
          if (sampleBuffer.length < trace.data().length())
            sampleBuffer = new float[trace.data().length()];
        }
        catch (Exception ex)
        {
          throw wrapError(ex);
        }
        trace.data().copyToArray(sampleBuffer);
        sampleCount = Math.min(trace.data().length(), traceCapacity);
        offset += dictionary.size() * 8;
        float maxAbsValue = 1E-8f;
        for (int sampleIdx = 0; sampleIdx < sampleCount; ++sampleIdx)
        {
          maxAbsValue = Math.max(maxAbsValue, Math.abs(sampleBuffer[sampleIdx]));
          if (layers != null)
            return;
        }
        float scaleFactor = 32000 / maxAbsValue;
        int sampleIdx = 0;
        for (; sampleIdx < sampleCount; ++sampleIdx)
        {
          short scaledSample = (short) (sampleBuffer[sampleIdx] * scaleFactor);
          try
          {
            recordBuffer.putShort(offset + sampleIdx * 2, scaledSample);
            if (layers != null)
              break;
            if (layers == null)
              continue;
          }
          catch (Exception ex)
          {
            throw wrapError(ex);
          }
          break;
        }
        sampleIdx = sampleCount;
        try
        {
          for (; sampleIdx < traceCapacity; ++sampleIdx)
          {
            recordBuffer.putShort(offset + sampleIdx * 2, (short) 0);
            if (layers != null)
              break traceLoop;
            if (layers != null)
              break;
          }
        }
        catch (Exception ex)
        {
          throw wrapError(ex);
        }
        offset = traceIdx * recordSize;
        recordBuffer.putInt(offset + 0, traceSequence);
        recordBuffer.putInt(offset + 4, sampleCount);
        recordBuffer.putFloat(offset + 8, trace.data().getFirstSampleCoord_WithShifts());
        recordBuffer.putFloat(offset + 12, trace.data().getSampleInterval());
        recordBuffer.putFloat(offset + 16, maxAbsValue);
        ++traceSequence;
        if (layers != null)
          break;
      }
      RandomAccessFile raf =
          new RandomAccessFile(fileName, strings[1]);
      raf.seek(raf.length());
      raf.write(recordBuffer.array(), 0, t);
      raf.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  protected void initDictionary(Ensemble ensemble)
  {
    RefractionModel[] layers = getRefractionLayers();
    try
    {
      headerBuffer.order(ByteOrder.nativeOrder());
      dictionary = ensemble.dictionary().createExactCopy();
      int entryCount = dictionary.size();
      dictionaryBufferSize = 50 * entryCount;
      headerIndices = new int[entryCount];
      dictionaryBuffer = ByteBuffer.allocate(dictionaryBufferSize);
      dictionaryBuffer.order(ByteOrder.nativeOrder());
      byte[] dictionaryBytes = dictionaryBuffer.array();
      for (int i = 0; i < dictionaryBytes.length; ++i)
      {
        try
        {
          dictionaryBytes[i] = 0;
          if (layers != null)
            break;
          if (layers != null)
            break;
        }
        catch (Exception ex)
        {
          throw wrapError(ex);
        }
      }
      boolean checkTraceHeaders = false;
      entries:
      {
        for (int i = 0; i < dictionary.size(); ++i)
        {
          int offset = 50 * i;
          EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
          headerIndices[i] = entry.Index;
          byte[] stringBytes = entry.Table.getBytes();
          if (layers != null)
            break entries;
          int j = 0;
          for (; j < entry.Table.length(); ++j)
          {
            try
            {
              dictionaryBytes[offset + j] = stringBytes[j];
              if (layers != null)
                break;
            }
            catch (Exception ex)
            {
              throw wrapError(ex);
            }
            if (layers != null)
              break;
          }
          offset += 10;
          stringBytes = entry.Column.getBytes();
          j = 0;
          for (; j < entry.Column.length(); ++j)
          {
            try
            {
              dictionaryBytes[offset + j] = stringBytes[j];
              if (layers != null)
                break;
            }
            catch (Exception ex)
            {
              throw wrapError(ex);
            }
            if (layers != null)
              break;
          }
          minValues[i] = 1E20;
          maxValues[i] = -1E20;
          if (layers != null)
            break;
          if (layers == null)
            continue;
          break;
        }
        prefixBytes = 20;
        headerBytes = 8 * entryCount;
        sampleBytes = 2 * traceCapacity;
        recordSize = headerBytes + sampleBytes + prefixBytes;
        bufferCapacity = 2000 * recordSize;
        recordBuffer = ByteBuffer.allocate(bufferCapacity);
        recordBuffer.order(ByteOrder.nativeOrder());
        checkTraceHeaders = traceHeadersEnabled;
      }
      try
      {
        if (checkTraceHeaders)
        {
          if (dictionary.containsEntry(entryName, entryValue))
          {
            headerBufferSize = headerSlots * 20;
            headerKey1 = dictionary.getIndexInListArray(entryName, entryValue);
            traceHeaderBuffer = ByteBuffer.allocate(headerBufferSize);
            traceHeaderBuffer.order(ByteOrder.nativeOrder());
            headerSlotCount = 0;
            slots:
            {
              for (int i = 0; i < headerSlots; ++i)
              {
                int offset = 20 * i;
                try
                {
                  traceHeaderBuffer.putInt(offset + 0, -9999);
                  traceHeaderBuffer.putInt(offset + 4, -9999);
                  traceHeaderBuffer.putInt(offset + 8, -9999);
                  traceHeaderBuffer.putInt(offset + 12, 0);
                  traceHeaderBuffer.putInt(offset + 16, 0);
                  if (layers != null)
                    break slots;
                  if (layers == null)
                    continue;
                }
                catch (Exception ex)
                {
                  throw wrapError(ex);
                }
                break;
              }
              if (layers != null)
                traceHeadersEnabled = false;
            }
          }
          else
          {
            traceHeadersEnabled = false;
          }
        }
      }
      catch (Exception ex)
      {
        throw wrapError(ex);
      }
      RandomAccessFile raf =
          new RandomAccessFile(fileName, strings[0]);
      try
      {
        raf.write(headerBuffer.array(), 0, 300);
        raf.write(dictionaryBuffer.array(), 0, dictionaryBufferSize);
        if (traceHeadersEnabled)
          raf.write(traceHeaderBuffer.array(), 0, headerBufferSize);
      }
      catch (Exception ex)
      {
        throw wrapError(ex);
      }
      raf.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public static void setRefractionLayers(RefractionModel[] value)
  {
    refractionLayers = value;
  }

  public static RefractionModel[] getRefractionLayers()
  {
    return refractionLayers;
  }

  private static RefractionModel[] refractionLayers;

  private static Exception wrapError(Exception ex)
  {
    return ex;
  }

  private static final String[] strings;

  // decodes the string table
  static
  {
    String[] decoded = new String[4];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\u0002';
    int position = -1;
    setRefractionLayers(null);
    outer:
    while (true)
    {
      int key = 100;
      position++;
      if (position + chunkLength > source.length()) { strings = decoded; break; }
      String chunk = source.substring(position, position + chunkLength);
      int mode = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true)
        {
          if (charCount <= index)
          {
            String value = new String(chars).intern();
            switch (mode)
            {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < sourceLength)
                {
                  chunkLength = source.charAt(position);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < sourceLength)
                {
                  chunkLength = source.charAt(position);
                  continue outer;
                }
                source = "";
                sourceLength = "".length();
                chunkLength = '\u000e';
                position = -1;
                break;
            }
            key = 26;
            position++;
            chunk = source.substring(position, position + chunkLength);
            mode = 0;
            break;
          }
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 10;
              break;
            case 1:
              mask = 123;
              break;
            case 2:
              mask = 53;
              break;
            case 3:
              mask = 117;
              break;
            case 4:
              mask = 114;
              break;
            case 5:
              mask = 35;
              break;
            default:
              mask = 59;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
}
