package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/*
 * This class creates a synthetic shot and receiver geometry, synthetic
 * traces from a layered velocity model, and binary first arrival picks.
 */
public class SyntheticCreator {
  protected Table_Abstract m_shotTable;      // Table of shot locations
  protected Table_Abstract m_receiverTable;  // Table of receiver locations
  protected HashMap_Integer m_shotMap;       // Hashmap of shots
  protected HashMap_Integer m_receiverMap;   // Hashmap of receivers
  protected int m_shotCount;                 // Number of shots
  protected int m_receiverCount;             // Number of Reeivers
  protected int m_shotFold;                  // Shot fold
  protected long m_traceCount;               // Number of traces
  protected double m_shotSpacing;            // Shot point spacing
  protected double m_shotLineSpacing;        // Shot line spacing
  protected double m_receiverSpacing;        // Receiver spacing
  protected double m_receiverLineSpacing;    // Receiver Line spacing
  protected int m_shotsPerLine;              // Number of shots per line
  protected int m_receiversPerLine;          // Receivers per line
  protected int m_shotLineCount;             // Number of shot lines
  protected int m_receiverLineCount;         // Number of receiver lines
  protected double m_shotOriginX;            // Shot grid origin X location
  protected double m_shotOriginY;            // Shot grid origin Y location
  protected double m_receiverOriginX;        // Receiver grid origin X loation
  protected double m_receiverOriginY;        // Receivver grid origin Y location
  protected double m_midpointX;              // Stack X center point
  protected double m_midpointY;              // Stack Y center point
  protected double m_shotSpanX;              // Horizontal extent of shot grid
  protected double m_shotSpanY;              // Vertical extent of shot grid
  protected double m_receiverSpanX;          // Horizontal extent of receivers
  protected double m_receiverSpanY;          // Vertical extent of receivers
  protected int m_traceSpread;               // Receivers per line in a shot's spread
  protected int m_traceLineSpread;           // Receiver lines in a shot's spread
  protected double m_maxTime;                // Maximum travelt time
  protected double m_h0;                     // Top layer thickness
  protected double m_h1;                     // Second layer thickness
  protected double m_h2;                     // Third layer thickness
  protected double m_v0;                     // Top layer velocity
  protected double m_v1;                     // Second layer velocity
  protected double m_v2;                     // Third layer velocity
  protected double m_v3;                     // Base layer velocity

  // Default values and magic numbers
  public static final int SHOTCOUNT = 1000;
  public static final int RECEIVERCOUNT = 2000;
  public static final int SHOTFOLD = 500;
  public static final double SHOTSPACING = 100;
  public static final double SHOTLINESPACING = 800;
  public static final double RECEIVERSPACING = 100;
  public static final double RECEIVERLINESPACING = 800;
  public static final double MAXTIME = 2000;
  public static final double MIDX = 100000;
  public static final double MIDY = 100000;
  public static final double H0 = 300;
  public static final double H1 = 300; 
  public static final double H2 = 300;
  public static final double V0 = 3000;
  public static final double V1 = 5000;
  public static final double V2 = 7000;
  public static final double V3 = 9000;

  // Text keys, decoded once when the class is loaded
  private static final String[] TEXT;

  static {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", ""
    };
    TEXT = new String[encoded.length];
    for (int i = 0;i < encoded.length;i++) {
      char[] chars = encoded[i].toCharArray();
      for (int j = 0;j < chars.length;j++) {
        int key;
        switch (j % 5) {
          case 0:
            key = 56;
            break;
          case 1:
            key = 110;
            break;
          case 2:
            key = 75;
            break;
          case 3:
            key = 24;
            break;
          default:
            key = 38;
            break;
        }
        chars[j] = (char) (chars[j] ^ key);
      }
      TEXT[i] = new String(chars).intern();
    }
  }
  
  /*
   * Common constructor
   */
  public SyntheticCreator() {

    // Create in-memory tables for shots and receivers
    m_shotTable = new Table_Memory();
    m_receiverTable = new Table_Memory();

  }

  /*
   * Creates an input ensemble based on the inputs provided
   */
  public void createEnsemble(Ensemble ensemble,int shotID,boolean modelData) {
    try {

      // Decalre shot headers
      int LOC_shotID = ensemble.dictionary().addEntry(TEXT[11],TEXT[18],DataType.Int);
      int LOC_shotLineNum = ensemble.dictionary().addEntry(TEXT[11],TEXT[14],DataType.Int);
      int LOC_shotPointNum = ensemble.dictionary().addEntry(TEXT[11],TEXT[8],DataType.Int);
      int LOC_sX = ensemble.dictionary().addEntry(TEXT[11],TEXT[2],DataType.Double);
      int LOC_sY = ensemble.dictionary().addEntry(TEXT[11],TEXT[1],DataType.Double);
      int LOC_sZ = ensemble.dictionary().addEntry(TEXT[11],TEXT[16],DataType.Double);
      int LOC_sequence = ensemble.dictionary().addEntry(TEXT[11],TEXT[21],DataType.Int);
      int LOC_sLive = ensemble.dictionary().addEntry(TEXT[11],TEXT[10],DataType.Bool);

      // Declare receiver geometry headers
      int LOC_receiverID = ensemble.dictionary().addEntry(TEXT[7],TEXT[18],DataType.Int);
      int LOC_receiverLineNum = ensemble.dictionary().addEntry(TEXT[7],TEXT[14],DataType.Int);
      int LOC_receiverPointNum = ensemble.dictionary().addEntry(TEXT[7],TEXT[8],DataType.Int);
      int LOC_rX = ensemble.dictionary().addEntry(TEXT[7],TEXT[2],DataType.Double);
      int LOC_rY = ensemble.dictionary().addEntry(TEXT[7],TEXT[1],DataType.Double);
      int LOC_rZ = ensemble.dictionary().addEntry(TEXT[7],TEXT[16],DataType.Double);
      int LOC_rLive = ensemble.dictionary().addEntry(TEXT[7],TEXT[10],DataType.Bool);

      // Declare headers created by import
      int LOC_traceNumber = ensemble.dictionary().addEntry(TEXT[17],TEXT[20],DataType.Int);
      int LOC_midx = ensemble.dictionary().addEntry(TEXT[17],TEXT[6],DataType.Double);
      int LOC_midy = ensemble.dictionary().addEntry(TEXT[17],TEXT[19],DataType.Double);
      int LOC_xbin = ensemble.dictionary().addEntry(TEXT[17],TEXT[15],DataType.Int);
      int LOC_ybin = ensemble.dictionary().addEntry(TEXT[17],TEXT[13],DataType.Int);
      int LOC_arrivalTime = ensemble.dictionary().addEntry(TEXT[17],TEXT[9],DataType.Int);

      // Find the shot row
      int shotRow = m_shotMap.get(shotID);

      // Get known locations in the shot table
      int SHOTTBL_shotID = m_shotTable.column_indexOfColumn(TEXT[18]);
      int SHOTTBL_lineNum = m_shotTable.column_indexOfColumn(TEXT[14]);
      int SHOTTBL_pointNum = m_shotTable.column_indexOfColumn(TEXT[8]);
      int SHOTTBL_x = m_shotTable.column_indexOfColumn(TEXT[2]);
      int SHOTTBL_y = m_shotTable.column_indexOfColumn(TEXT[1]);
      int SHOTTBL_sequence = m_shotTable.column_indexOfColumn(TEXT[21]);
      int SHOTTBL_live = m_shotTable.column_indexOfColumn(TEXT[10]);

      // Get known locations in the receiver table
      int RCVTBL_receiverID = m_receiverTable.column_indexOfColumn(TEXT[18]);
      int RCVTBL_lineNum = m_receiverTable.column_indexOfColumn(TEXT[14]);
      int RCVTBL_pointNum = m_receiverTable.column_indexOfColumn(TEXT[8]);
      int RCVTBL_x = m_receiverTable.column_indexOfColumn(TEXT[2]);
      int RCVTBL_y = m_receiverTable.column_indexOfColumn(TEXT[1]);
      int RCVTBL_live = m_receiverTable.column_indexOfColumn(TEXT[10]);

      // Get information needed from the shots
      int shotIDValue = m_shotTable.getInt(shotRow,SHOTTBL_shotID);
      int shotLineNum = m_shotTable.getInt(shotRow,SHOTTBL_lineNum);
      int shotPointNum = m_shotTable.getInt(shotRow,SHOTTBL_pointNum);
      double sX = m_shotTable.getDouble(shotRow,SHOTTBL_x);
      double sY = m_shotTable.getDouble(shotRow,SHOTTBL_y);
      int shotSequenceValue = m_shotTable.getInt(shotRow,SHOTTBL_sequence);
      boolean shotLiveValue = m_shotTable.getBool(shotRow,SHOTTBL_live);

      // Find receivers for the shot
      int receiverList[] = findReceivers(shotID);

      // Generate traces for each shot/receiver pair
      for (int i = 0;i < receiverList.length;i++) {

        // Create trace
        int receiverID = receiverList[i];
        EnsembleTrace trace = ensemble.addTrace();

        // Find the receiver row
        int receiverRow = m_receiverMap.get(receiverID);

        // Get information needed from the receivers
        int receiverIDValue = m_receiverTable.getInt(receiverRow,RCVTBL_receiverID);
        int receiverLineNum = m_receiverTable.getInt(receiverRow,RCVTBL_lineNum);
        int receiverPointNum = m_receiverTable.getInt(receiverRow,RCVTBL_pointNum);
        double rX = m_receiverTable.getDouble(receiverRow,RCVTBL_x);
        double rY = m_receiverTable.getDouble(receiverRow,RCVTBL_y);
        boolean receiverLiveValue = m_receiverTable.getBool(receiverRow,RCVTBL_live);

        // Assign values to the header
        trace.header().putInt(LOC_traceNumber,1);
        trace.header().putInt(LOC_shotID,shotIDValue);
        trace.header().putInt(LOC_shotLineNum,shotLineNum);
        trace.header().putInt(LOC_shotPointNum,shotPointNum);
        trace.header().putDouble(LOC_sX,sX);
        trace.header().putDouble(LOC_sY,sY);
        trace.header().putDouble(LOC_sZ,100);
        trace.header().putInt(LOC_sequence,shotSequenceValue);
        trace.header().putBool(LOC_sLive,shotLiveValue);
        trace.header().putInt(LOC_receiverID,receiverIDValue);
        trace.header().putInt(LOC_receiverLineNum,receiverLineNum);
        trace.header().putInt(LOC_receiverPointNum,receiverPointNum);
        trace.header().putDouble(LOC_rX,rX);
        trace.header().putDouble(LOC_rY,rY);
        trace.header().putDouble(LOC_rZ,100);
        trace.header().putBool(LOC_rLive,receiverLiveValue);

        // Compute bin center and midpoint location
        double midx = (sX + rX) / 2;
        double midy = (sY + rY) / 2;
        int binx = (int) (midx / 100.0);
        int biny = (int) (midy / 100.0);
        try {
          trace.header().putDouble(LOC_midx,midx);
          trace.header().putDouble(LOC_midy,midy);
          trace.header().putInt(LOC_xbin,binx);
          trace.header().putInt(LOC_ybin,biny);
        } catch (Exception e) {
          throw e;
        }

      }

      // Compute azimuth and offset
      Tools_Ensemble.computeAzimuthAndOffset(ensemble);

      // Generate data
      int LOC_t = ensemble.dictionary().getEntryIndex(TEXT[17],TEXT[12]);

      if (modelData) {

        // Set the sample interval
        double dt = 4;

        // Create a data array
        float values[] = new float[(int) ((m_maxTime / dt) + .5)];

        // Create an array based on the velocity model
        for (int j = 0;j < ensemble.traceCount();j++) {

          // Get trace
          EnsembleTrace trace = ensemble.trace(j);

          // Get source receiver times
          double t_offset = trace.header().getDouble(LOC_t);

          // Set array to zero
          Arrays.fill(values,0);

          // Compute arrival time for simple model
          double tx0 = 1000 * t_offset / m_v0;
          for (int k = 0;k < values.length;k++) {

            // Get time difference in seconds
            float diff = (float) Math.abs(0.001 * (tx0 - k * dt));

            // Create a dampened wavelet
            float wavelet = 100.0f * (float) (Math.cos(diff / 0.007f) * Math.exp(-diff / 0.012f));

            // Add the sample
            values[k] = values[k] + wavelet;
          }

          // Geta time for multi-layered model
          double tx1 = 2.0
              * (1000 * m_h0 * Math.sqrt(m_v1 * m_v1 - m_v0 * m_v0) / (m_v1 * m_v0)) + 1000
                  * t_offset / m_v1;
          for (int k = 0;k < values.length;k++) {

            // Get time difference in seconds
            float diff = (float) Math.abs(0.001 * (tx1 - k * dt));

            // Create a dampened wavelet
            float wavelet = 100.0f * (float) (Math.cos(diff / 0.007f) * Math.exp(-diff / 0.012f));

            // Add the sample
            values[k] = values[k] + wavelet;
          }

          // Geta time for multi-layered model
          double tx2 = 2.0
              * (1000 * m_h0 * Math.sqrt(m_v2 * m_v2 - m_v0 * m_v0) / (m_v2 * m_v0)
                  + 1000 * m_h1 * Math.sqrt(m_v2 * m_v2 - m_v1 * m_v1) / (m_v2 * m_v1)) + 1000 * t_offset
                  / m_v2;
          for (int k = 0;k < values.length;k++) {

            // Get time difference in seconds
            float diff = (float) Math.abs(0.001 * (tx2 - k * dt));

            // Create a dampened wavelet
            float wavelet = 100.0f * (float) (Math.cos(diff / 0.007f) * Math.exp(-diff / 0.012f));

            // Add the sample
            values[k] = values[k] + wavelet;
          }

          // Geta time for multi-layered model
          double tx3 = 2.0
              * (1000 * m_h0 * Math.sqrt(m_v3 * m_v3 - m_v0 * m_v0) / (m_v3 * m_v0)
                  + 1000 * m_h1 * Math.sqrt(m_v3 * m_v3 - m_v1 * m_v1) / (m_v3 * m_v1)
                  + 1000 * m_h2 * Math.sqrt(m_v3 * m_v3 - m_v2 * m_v2) / (m_v3 * m_v2)) + 1000 * t_offset
                  / m_v3;
          for (int k = 0;k < values.length;k++) {

            // Get time difference in seconds
            float diff = (float) Math.abs(0.001 * (tx3 - k * dt));

            // Create a dampened wavelet
            float wavelet = 100.0f * (float) (Math.cos(diff / 0.007f) * Math.exp(-diff / 0.012f));

            // Add the sample
            values[k] = values[k] + wavelet;
          }
          
          // Compute the earliest arrival time
          double maxTime = Math.min(Math.min(tx0,tx1),Math.min(tx2,tx3));

          // Store the earliest arrival time
          trace.header().putInt(LOC_arrivalTime,(int)maxTime);

          // Store the samples
          trace.data().insertArray(values,values.length);
          trace.data().setSampleInterval((float) dt);
          trace.data().setFirstSampleCoord(0);

        }
      } else {

        // Create data
        for (int j = 0;j < ensemble.traceCount();j++) {
          EnsembleTrace trace = ensemble.trace(j);
          float values[] = new float[1];
          double t_offset = trace.header().getDouble(LOC_t);

          // Get multi-layer arrival time
          double tx0 = 1000 * t_offset / m_v0;
          double tx1 = 2.0
              * (1000 * m_h0 * Math.sqrt(m_v1 * m_v1 - m_v0 * m_v0) / (m_v1 * m_v0)) + 1000
                  * t_offset / m_v1;
          double tx2 = 2.0
              * (1000 * m_h0 * Math.sqrt(m_v2 * m_v2 - m_v0 * m_v0) / (m_v2 * m_v0)
                  + 1000 * m_h1 * Math.sqrt(m_v2 * m_v2 - m_v1 * m_v1) / (m_v2 * m_v1)) + 1000 * t_offset
                  / m_v2;
          double tx3 = 2.0
              * (1000 * m_h0 * Math.sqrt(m_v3 * m_v3 - m_v0 * m_v0) / (m_v3 * m_v0)
                  + 1000 * m_h1 * Math.sqrt(m_v3 * m_v3 - m_v1 * m_v1) / (m_v3 * m_v1)
                  + 1000 * m_h2 * Math.sqrt(m_v3 * m_v3 - m_v2 * m_v2) / (m_v3 * m_v2)) + 1000 * t_offset
                  / m_v3;

          // Compute the earliest arrival time
          double maxTime = Math.min(Math.min(tx0,tx1),Math.min(tx2,tx3));

          // Store the arrival time and a single sample
          try {
            trace.header().putInt(LOC_arrivalTime,(int)maxTime);
            trace.data().insertArray(values,1);
            trace.data().setSampleInterval(4);
            trace.data().setFirstSampleCoord(0);
          } catch (Exception e) {
            throw e;
          }
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /*
   * Creates the geometry 
   */
  public void createGeometry(ParameterTree system) {
    try {

      // Get default parameter values
      m_shotCount = system.int_get(TEXT[23],SHOTCOUNT);
      m_receiverCount = system.int_get(TEXT[29],RECEIVERCOUNT);
      m_shotFold = system.int_get(TEXT[26],SHOTFOLD);
      m_shotSpacing = system.double_get(TEXT[32],SHOTSPACING);
      m_shotLineSpacing = system.double_get(TEXT[22],SHOTLINESPACING);
      m_receiverSpacing = system.double_get(TEXT[24],RECEIVERSPACING);
      m_receiverLineSpacing = system.double_get(TEXT[27],RECEIVERLINESPACING);
      m_midpointX = system.double_get(TEXT[30],MIDX); 
            m_midpointY = system.double_get(TEXT[25],MIDY);
      m_traceCount = m_shotCount * m_shotFold;
      m_maxTime = system.double_get(TEXT[28],3000.0);

      // Set table names
      m_shotTable.setName(TEXT[11]);
      m_receiverTable.setName(TEXT[7]);
      
      // Create shot hearders
      int SHOTTBL_shotID = m_shotTable.column_append(TEXT[5],DataType.Int);
      int SHOTTBL_shotLineNum = m_shotTable.column_append(TEXT[14],DataType.Int);
      int SHOTTBL_shotPointNum = m_shotTable.column_append(TEXT[18],DataType.Int);
      int SHOTTBL_shotTypeKey = m_shotTable.column_append(TEXT[8],DataType.Int);
      int SHOTTBL_sX = m_shotTable.column_append(TEXT[2],DataType.Double);
      int SHOTTBL_sY = m_shotTable.column_append(TEXT[1],DataType.Double);
      int SHOTTBL_sZ = m_shotTable.column_append(TEXT[16],DataType.Double);
      int SHOTTBL_sequence = m_shotTable.column_append(TEXT[21],DataType.Int);
      int SHOTTBL_sLive = m_shotTable.column_append(TEXT[10],DataType.Bool);

      // Create receiver headers
      int RCVTBL_shotID = m_receiverTable.column_append(TEXT[31],DataType.Int);
      int RCVTBL_shotLineNum = m_receiverTable.column_append(TEXT[14],DataType.Int);
      int RCVTBL_shotPointNum = m_receiverTable.column_append(TEXT[18],DataType.Int);
      int RCVTBL_shotTypeKey = m_receiverTable.column_append(TEXT[8],DataType.Int);
      int RCVTBL_sX = m_receiverTable.column_append(TEXT[2],DataType.Double);
      int RCVTBL_sY = m_receiverTable.column_append(TEXT[1],DataType.Double);
      int RCVTBL_sZ = m_receiverTable.column_append(TEXT[16],DataType.Double);
      int RCVTBL_sLive = m_receiverTable.column_append(TEXT[10],DataType.Bool);

      // Get shot geometry areal footprint
      double shotNumberRatio = m_shotCount * (m_shotLineSpacing / m_shotSpacing);
      double linesPerShot = Math.sqrt(shotNumberRatio);
      m_shotsPerLine = (int) Math.sqrt(shotNumberRatio);

      // Get receiver geometry areal footprint
      double receiverNumberRatio = m_receiverCount * (m_receiverLineSpacing / m_receiverSpacing);
      double linesPerReceiver = Math.sqrt(receiverNumberRatio);
      m_receiversPerLine = (int) Math.sqrt(receiverNumberRatio);
      m_shotLineCount = (int) Math.ceil(m_shotCount / linesPerShot);
      m_receiverLineCount = (int) Math.ceil(m_receiverCount / linesPerReceiver);

      // Compute shot and receiver spreads
      m_shotSpanX = (m_shotLineCount - 1) * m_shotLineSpacing;
      m_shotSpanY = (m_shotsPerLine - 1) * m_shotSpacing;
      m_receiverSpanX = (m_receiversPerLine - 1) * m_receiverSpacing;
      m_receiverSpanY = (m_receiverLineCount - 1) * m_receiverLineSpacing;

      // Determine the most expanded aspects of the grids.
      double maxX = Math.max(m_shotSpanX,m_receiverSpanX);
      double maxY = Math.max(m_shotSpanY,m_receiverSpanY);

      // Determine the center location of the stack
      m_midpointX = (maxX / 2.0 >= m_midpointX) ? maxX / 2.0 + m_midpointX : m_midpointX;
      m_midpointY = (maxY / 2.0 >= m_midpointY) ? maxY / 2.0 + m_midpointY : m_midpointY;

      // Compute origins based on midpoint, spread, and spacing
      m_shotOriginX = m_midpointX - m_shotSpanX / 2.0;
      m_shotOriginY = m_midpointY - m_shotSpanY / 2.0;
      m_receiverOriginX = m_midpointX - m_receiverSpanX / 2.0;
      m_receiverOriginY = m_midpointY - m_receiverSpanY / 2.0;

      // Create shots
      for (int i = 0;i < m_shotCount;i++) {
        int shotNumber = i + 1000;
        int line = i / m_shotsPerLine;
        int point = i % m_shotsPerLine;
        int lineNum = line + 100;
        int pointNum = point + 100;
        double sx = m_shotOriginX + line * m_shotLineSpacing;
        double sy = m_shotOriginY + point * m_shotSpacing;
        double sz = 100;
        int sequence = i + 1;
        int row = m_shotTable.row_increment();
        try {
          m_shotTable.putInt(row,SHOTTBL_shotID,shotNumber);
          m_shotTable.putInt(row,SHOTTBL_shotLineNum,lineNum);
          m_shotTable.putInt(row,SHOTTBL_shotPointNum,pointNum);
          m_shotTable.putInt(row,SHOTTBL_shotTypeKey,1);
          m_shotTable.putDouble(row,SHOTTBL_sX,sx);
          m_shotTable.putDouble(row,SHOTTBL_sY,sy);
          m_shotTable.putDouble(row,SHOTTBL_sZ,sz);
          m_shotTable.putInt(row,SHOTTBL_sequence,sequence);
          m_shotTable.putBool(row,SHOTTBL_sLive,false);
        } catch (Exception e) {
          throw e;
        }
      }

      // Create the hash map for shots.
      m_shotMap = m_shotTable.createMapID();

      // Create the receivers
      for (int i = 0;i < m_receiverCount;i++) {
        int receiverNumber = i + 1000;
        int line = i / m_receiversPerLine;
        int point = i % m_receiversPerLine;
        int lineNum = line + 100;
        int pointNum = point + 100;
        double rx = m_receiverOriginX + point * m_receiverSpacing;
        double ry = m_receiverOriginY + line * m_receiverLineSpacing;
        double rz = 100;
        int row = m_receiverTable.row_increment();
        try {
          m_receiverTable.putInt(row,RCVTBL_shotID,receiverNumber);
          m_receiverTable.putInt(row,RCVTBL_shotLineNum,lineNum);
          m_receiverTable.putInt(row,RCVTBL_shotPointNum,pointNum);
          m_receiverTable.putInt(row,RCVTBL_shotTypeKey,1);
          m_receiverTable.putDouble(row,RCVTBL_sX,rx);
          m_receiverTable.putDouble(row,RCVTBL_sY,ry);
          m_receiverTable.putDouble(row,RCVTBL_sZ,rz);
          m_receiverTable.putBool(row,RCVTBL_sLive,false);
        } catch (Exception e) {
          throw e;
        }
      }

      // Create the hash map for receivers.
      m_receiverMap = m_receiverTable.createMapID();

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  /*
   * Seeks out the receivers for the shot ID provided.
   * 
   */
  public int[] findReceivers(int shotID) {
    try {

      // Compute the size of the receiver spread for a shot
      m_traceSpread = (int) Math.sqrt(m_shotFold * (m_receiverLineSpacing / m_receiverSpacing));
      m_traceLineSpread = (int) Math.sqrt(m_shotFold * (m_receiverSpacing / m_receiverLineSpacing));
      int receiverList[] = new int[m_shotFold];

      // Find the shot row
      int shotRow = m_shotMap.get(shotID);

      // Declare column information.
      int SHOTTBL_x = m_shotTable.column_indexOfColumn(TEXT[2]);
      int SHOTTBL_y = m_shotTable.column_indexOfColumn(TEXT[1]);

      // Get the relevant column information.
      double sX = m_shotTable.getDouble(shotRow,SHOTTBL_x);
      double sY = m_shotTable.getDouble(shotRow,SHOTTBL_y);

      // Find the nearest receiver index to the shot
      int shotRCVLineNum = (int) ((sY - m_receiverOriginY) / m_receiverLineSpacing);
      int shotRCVPointNum = (int) ((sX - m_receiverOriginX) / m_receiverSpacing);

      // Fill out the list of receivers
      int traceLineMin = shotRCVLineNum - m_traceLineSpread / 2;
      int traceLineMax = shotRCVLineNum + m_traceLineSpread / 2;
      int tracePointMin = shotRCVPointNum - m_traceSpread / 2;
      int tracePointMax = shotRCVPointNum + m_traceSpread / 2;

      // Check for overflow on the line and point directions
      if (traceLineMax >= m_receiverLineCount) {
        traceLineMin = m_receiverLineCount - m_traceLineSpread - 1;
      }
      if (tracePointMax >= m_receiversPerLine) {
        tracePointMin = m_receiversPerLine - m_traceSpread - 1;
      }

      // Check for underflow on the line and point directions
      if (traceLineMin < 0) {
        traceLineMin = 0;
      }
      if (tracePointMin < 0) {
        tracePointMin = 0;
      }

      // Check to see if total number of requested traces exceeds number of 
      // receivers
      if (m_shotFold > m_receiverCount) {
        m_shotFold = m_receiverCount;
        m_traceSpread = m_receiversPerLine;
        m_traceLineSpread = m_receiverLineCount;
        traceLineMin = 0;
        tracePointMin = 0;
      }

      // Generate trace list
      int outputCount = 0;
      for (int i = 0;i < m_shotFold;i++) {
        int dLine = i / m_traceSpread;
        int dPoint = i % m_traceSpread;
        int receiverIndex = traceLineMin + dLine;
        int receiverIndex_point = tracePointMin + dPoint;

        // Compute linearized receiver index
        int receiverNumber = receiverIndex_point + receiverIndex * m_receiversPerLine;
        if (receiverNumber < 0) throw new Exception(TEXT[0] + receiverNumber);
        if (receiverNumber >= m_receiverCount) {
          if (traceLineMin > 0) {

            // Go back a line
            receiverNumber = tracePointMin + outputCount + (traceLineMin - 1)
                * m_receiversPerLine + 1000;
            receiverList[i] = receiverNumber;
            outputCount++;
          } else if (tracePointMin > 0) {
            int line = traceLineMin + outputCount;
            if (line < m_receiverLineCount) {

              // Step back one point on the next line
              receiverList[i] = tracePointMin - 1 + line * m_receiversPerLine + 1000;
            } else {

              // Wrap around past the last line
              receiverList[i] = tracePointMax + 1 + (line - m_receiverLineCount)
                  * m_receiversPerLine + 1000;
            }
            outputCount++;
          } else {
            receiverList[i] = tracePointMax + 1 + (traceLineMin + outputCount) * m_receiversPerLine
                + 1000;
            outputCount++;
          }
        } else {
          receiverList[i] = receiverNumber + 1000;
        }
      }
      return receiverList;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return null;
  }

  /*
   * Creates a binary pick file based upon traveltime
   */
  public void createBinaryPicks(ByteBuffer buffer,FileChannel channel) throws Exception {

    try {

      // Counters for picks later than 1200, picks since last report, and reported picks
      long count = 0;
      long traceCount = 0;
      long bufferCount = 0;

      // Process shots in table order
      for (int s = 0;s < m_shotTable.row_count();s++) {

        // Get information from the shot table
        int SHOTTBL_shotID = m_shotTable.column_indexOfColumn(TEXT[5]);
        int SHOTTBL_x = m_shotTable.column_indexOfColumn(TEXT[2]);
        int SHOTTBL_y = m_shotTable.column_indexOfColumn(TEXT[1]);
        int RCVTBL_x = m_receiverTable.column_indexOfColumn(TEXT[2]);
        int RCVTBL_y = m_receiverTable.column_indexOfColumn(TEXT[1]);
        int shotID = m_shotTable.getInt(s,SHOTTBL_shotID);
        double sX = m_shotTable.getDouble(s,SHOTTBL_x);
        double sY = m_shotTable.getDouble(s,SHOTTBL_y);

        // Get receivers for the current shot
        int receivers[] = findReceivers(shotID);
        for (int i = 0;i < receivers.length;i++) {
          int receiverID = receivers[i];
          int row = m_receiverMap.get(receiverID);
          double rX = m_receiverTable.getDouble(row,RCVTBL_x);
          double rY = m_receiverTable.getDouble(row,RCVTBL_y);

          // Solve for time
          double dist = Math.sqrt((sX - rX) * (sX - rX) + (sY - rY) * (sY - rY));
          double tx0 = 1000 * dist / m_v0;
          double tx1 = 2.0
              * (1000 * m_h0 * Math.sqrt(m_v1 * m_v1 - m_v0 * m_v0) / (m_v1 * m_v0)) + 1000 * dist / m_v1;
          double tx2 = 2.0
              * (1000 * m_h0 * Math.sqrt(m_v2 * m_v2 - m_v0 * m_v0) / (m_v2 * m_v0)
                  + 1000 * m_h1 * Math.sqrt(m_v2 * m_v2 - m_v1 * m_v1) / (m_v2 * m_v1)) + 1000 * dist
                  / m_v2;
          double tx3 = 2.0
              * (1000 * m_h0 * Math.sqrt(m_v3 * m_v3 - m_v0 * m_v0) / (m_v3 * m_v0)
                  + 1000 * m_h1 * Math.sqrt(m_v3 * m_v3 - m_v1 * m_v1) / (m_v3 * m_v1)
                  + 1000 * m_h2 * Math.sqrt(m_v3 * m_v3 - m_v2 * m_v2) / (m_v3 * m_v2)) + 1000 * dist
                  / m_v3;
          double time = Math.min(Math.min(tx0,tx1),Math.min(tx2,tx3));

          // Add pick to the buffer
          if (time > 0) {
            try {
              buffer.putInt(shotID);
              buffer.putInt(receiverID);
              buffer.putFloat((float) time);
              if (time > 1200) traceCount++;
            } catch (Exception e2) {
              throw e2;
            }
            count++;

            // Report progress
            if (count > 5000000) {
              bufferCount = bufferCount + 5000000;
              System.out.println(TEXT[3] + bufferCount);
              count = count - 5000000;
            }

            // Write buffer to file
            buffer.flip();
            channel.write(buffer);
            buffer.clear();
          }
        }
      }

      // Show count of picks later than 1200
      System.out.println(TEXT[4] + traceCount);

    } catch (Exception e1) {
      throw e1;
    }

  }

  /*
   * Establishes the configuration for the velocity model to be created.
   */
  public void setVelocityModel(ParameterTree system) {

    // Create modeling parameters
    try {

      // Get parameters for the model design
      m_h0 = system.double_get(TEXT[33],300);
      m_h1 = system.double_get(TEXT[35],300);
      m_h2 = system.double_get(TEXT[36],300);
      m_v0 = system.double_get(TEXT[39],3000);
      m_v1 = system.double_get(TEXT[38],5000);
      m_v2 = system.double_get(TEXT[34],7000);
      m_v3 = system.double_get(TEXT[37],9000);

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  /*
   * Returns the number of shots 
   */
  public int shotCount() {
    return m_shotCount;
  }

  /*
   * Returns a reference to the shot table 
   */
  public Table_Abstract getShotTable() {
    return m_shotTable;
  }

  /*
   * Returns a reference to the receiver table
   */
  public Table_Abstract getReceiverTable() {
    return m_receiverTable;
  }

}
