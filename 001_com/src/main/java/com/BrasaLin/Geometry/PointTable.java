package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * =====================
 * = Point Table Class =
 * =====================
 */
public class PointTable {

    int                 count = 0;
/*
 * Point locations
 */
    double[]          xValues = null;
    double[]          yValues = null;
    double[]          zValues = null;
    float[]           scales  = null;
    boolean[]         flags   = null;
/*
 * Point labels
 */
    int[]             ids     = null;
/*
 * Coefficient arrays
 */
    float[][]         leftValues  = null;
    float[][]         baseValues  = null;
    float[][]         phases      = null;
    float[][]         amplitudes  = null;
    public float [][] derivativeA = null;
    public float [][] derivativeB = null;
    float[]           lowerBounds = null;
    float[]           upperBounds = null;
/*
 * Fourier series degree
 */
    int               degree      = 0;
/*
 * Index map allows a point to be found using its id
 */
    transient int []  indexMap = null;
    private static final String []  messages;
  static {
    String [] decoded = new String [31];
    java.util.Arrays.fill(decoded, "");
    int messageCount = decodeMessages (decoded, 0, "", '\u0015', 0x60);
    decodeMessages (decoded, messageCount, "", '\u0007', 0x7F);
    messages = decoded;
  }
/*
 * Decodes a packed string into consecutive message slots; every message after
 * the first is preceded by a character holding its length
 */
  static private int decodeMessages (String [] messages, int messageCount, String packed, int length, int mask) {
    int start = 0;
    while (true) {
      char [] chars = packed.substring (Math.min(start, packed.length()), Math.min(start + length, packed.length())).toCharArray ();
      for (int i = 0; i < chars.length; i++) {
        int a = 0;
        switch (i % 7) {
          case  0: a = 0x6;     break;
          case  1: a = 0x52;    break;
          case  2: a = 0x1E;    break;
          case  3: a = 0x36;    break;
          case  4: a = 0x37;    break;
          case  5: a = 0xA;     break;
          default: a = 0x24;    break; 
        }
        chars[i] = (char) (chars[i] ^ (mask ^ a));
      }
      messages [messageCount++] = new String (chars).intern ();
      start += length;
      if (start >= packed.length ()) return messageCount;
      length = packed.charAt (start);
      start++;
    }
  }
    
  public PointTable() {
  }

  /**
   * <h2>Allocate Point Table</h2>
   * <p>Creates a table with space for the specified number of points</p>
   * 
   * @param pointCount - the number of points in the model
   */
  public PointTable (int pointCount) {
    int lastBreath = SettingsStore.getStateCode ();
    allocate (pointCount);
    if (RefractionModel.getActiveModel () != null) {
      SettingsStore.setCurrentState (++lastBreath);
    }
  }

  /**
   * <h2>Get Degree</h2>
   * <p><b>Returns:</b> the Fourier series degree</p>
   */

  public int getDegree() {
    return degree;
  }
/**
 * <h2>Get Left Values</h2>
 * <p><b>Returns:</b> the table of Fourier series left coefficients</p>
 */
  public float [][] getLeftValues() {
    return leftValues;
  }
/**
 * <h2>Get Base Values</h2>
 * <p><b>Returns:</b> the table of Fourier series base coefficients</p>
 */
  public float [][] getBaseValues() {
    return baseValues;
  }
/**
 * <h2>Get Point Scales</h2>
 * <p><b>Returns:</b> the array of point scaling values</p>
 */
  public float [] getScales() {
    return scales;
  }
/**
 * <h2>Get Point Lower Bounds</h2>
 * <p><b>Returns:</b> the array of point lower bounds</p>
 */
  public float [] getLowerBounds() {
    return lowerBounds;
  }
/**
 * <h2>Get Point Upper Bounds</h2>
 * <p><b>Returns:</b> the array of point upper bounds</p>
 */
  public float [] getUpperBounds() {
    return upperBounds;
  }
/**
 * <h2>Get X Values</h2>
 * <p><b>Returns:</b> values of the x coordinates of the points</p>
 */
  public double [] getXValues () {
    return xValues;
  }
  
  public double [] getYValues () {
    return yValues;
  }

  /**
   * <h2>Get Point Flags</h2>
   * <p><b>Returns:</b> the array of flags associated with the points</p>
   */
  public boolean [] getFlags () {
    return flags;
  }
  
  public int [] getIds () {
    return ids;
  }
  
  /**
   * <h2>Allocate Space</h2>
   * <p>Allocates space for arrays associated with the model</p>
   * 
   * @param pointCount - the number of points in the model
   */

  final void allocate (int pointCount) {
    count      = pointCount;
    xValues    = new double  [count];
    yValues    = new double  [count];
    zValues    = new double  [count];
    scales     = new float   [count];
    ids        = new int     [count];
    flags      = new boolean [count];
    indexMap   = null;

    lowerBounds = new float [count];
    upperBounds = new float [count];
  }
  
  /**
   * <h2>Load All non-Fourier Data</h2>
   * <p>Loads the point ids, the x-y-z coordinates and the optional scale, bound and flag values.<br> 
   * <p><b>Exceptions:</b>
   * <ul><li>Exception accessing the table</li></ul>
   * 
   * @param table - a table with the point data
   * 
   * @throws Exception any exception generated within method
   */ 

  public PointTable (Table_Abstract table) throws Exception {
    int lastBreath = SettingsStore.getStateCode();
    boolean breathing = lastBreath != 0;
    try {
      // ---------------------------------
      // Get column number of each value
      // ---------------------------------
      String idName    = table.name () + messages[1];
      int    idCol     = table.column_indexOfColumn (idName); 
      int    yCol      = table.column_indexOfColumn (messages[12]); 
      int    xCol      = table.column_indexOfColumn (messages[29]); 
      int    zCol      = table.column_indexOfColumn (messages[10]);
/*
 * Optional columns; -1 when not present in the table
 */ 
      int flagCol       = -1; try { if (table.column_exists (messages[27])) flagCol = table.column_indexOfColumn (messages[2]); } catch (Exception e) { throw wrapException(e); } // point flag
      int scaleCol      = -1; if (table.column_exists (messages[18])) scaleCol      = table.column_indexOfColumn (messages[28]);
      int lowerBoundCol = -1; if (table.column_exists (messages[ 6])) lowerBoundCol = table.column_indexOfColumn (messages[30]);
      int upperBoundCol = -1; if (table.column_exists (messages[ 9])) upperBoundCol = table.column_indexOfColumn (messages[13]);   
      /*
       * ------------------------------------------
       * Load all data associated with point table
       * ------------------------------------------
       */

      int pointCount = table.row_count ();        
      allocate     (pointCount);       
      for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
        int    id   = table.getInt    (pointIndex, idCol);
        double x    = table.getDouble (pointIndex, xCol);
        double y    = table.getDouble (pointIndex, yCol);
        double z    = table.getDouble (pointIndex, zCol);
        float  scale  = 0; // set default values for optional columns
        float  lower  = 0;
        float  upper  = 0;
        boolean flag = false;
        try { if (!breathing) return; if (scaleCol      >= 0) scale = table.getFloat (pointIndex, scaleCol); }      catch (Exception e) { throw wrapException(e); } if (flagCol       >= 0) flag  = table.getBool  (pointIndex, flagCol);
        if (lowerBoundCol >= 0) lower = table.getFloat (pointIndex, lowerBoundCol);
        if (upperBoundCol >= 0) upper = table.getFloat  (pointIndex, upperBoundCol);
        xValues [pointIndex] = x;
        yValues [pointIndex] = y;
        zValues [pointIndex] = z;
        scales  [pointIndex] = scale;
        lowerBounds [pointIndex] = lower;
        upperBounds [pointIndex] = upper;
        flags   [pointIndex] = flag;
        ids     [pointIndex] = id;
      } // point count loop
    } catch (Exception ex) {
      ExceptionMonitor.add (ex);
      throw ex;
    }
  }
  /**
   * <h2>Get Index Based on Point ID</h2>
   * <p><b>Returns:</b> the row index of the point having the specified id; -1 if point not found
   */
  
  public int getIndex (int id) { // get by id
    SettingsStore.getStateCode ();
    if (indexMap == null) {
// -------------------------------------
// Allocate space for ID map
// -------------------------------------  
      
      int maxId = 0;
      for (int pointIndex = 0; pointIndex < count; pointIndex++) {
        int pointId = ids[pointIndex];
        if (pointId >= maxId) maxId = pointId;
      }
      maxId += 1;
/*
 * ---------------------------
 * Fill the map with missing values
 * ---------------------------
 */
      indexMap = new int[maxId];
      for (int i = 0; i < maxId; i++) {
        indexMap[i] = -1;
      }
/*
 * -------------------------------------
 * Fill the map with the valid id values
 * -------------------------------------
 */
      for (int pointIndex = 0; pointIndex < count; pointIndex++) {
        int pointId = ids[pointIndex];
        indexMap[pointId] = pointIndex;
      }
    }
    return id < 0 || id >= indexMap.length ? -1 : indexMap[id];
  }
/**
 * <h2>xValue - X Coordinate of a Point</h2>
 * <p>Get, or set, the x coordinate of a point
 * <p><b>Parameters:</b>
 * <ul>
 * <li><i>column</i> - the row index of the point</li>
 * <li><i>value</i> - the new value of the x coordinate</li>
 * </ul>
 * <p><b>Returns:</b> the x coordinate of the point
 */
  public double getXValue (int column) {
    return xValues [column];
  }
//------------------------------------
  public void setXValue (int column, double value) {
    xValues [column] = value;
  }
/**
 * <h2>yValue - Y Coordinate of a Point</h2>
 * <p>Get, or set, the y coordinate of a point
 * <p><b>Parameters:</b>
 * <ul>
 * <li><i>column</i> - the row index of the point</li>
 * <li><i>value</i> - the new value of the y coordinate</li>
 * </ul>
 * <p><b>Returns:</b> the y coordinate of the point
 */
  public double getYValue (int column) {
    return yValues [column];
  }
//------------------------------------
  public void setYValue (int column, double value) {
    yValues [column] = value;
  }
/**
 * <h2>Get or Set the Z Value</h2>
 * <p><b>Returns:</b> the z coordinate of the point</p>
 */
  
  public double getZValue (int pointIndex) {
    return zValues [pointIndex];
  }
//------------------------------------
  public void setZValue (int pointIndex, double value) {
    zValues [pointIndex] = value;
  }
  
/**
 * <h2>Get or Set the Scale Value</h2>
 * <p><b>Returns:</b> the scale value of the point</p>
 */
  
  public float getScale (int pointIndex) {
    return scales [pointIndex];
  }
//------------------------------------
  public void setScale (int pointIndex, float value) {
    scales [pointIndex] = value;
  }  

/**
 * <h2>Get or Set the Upper Bound</h2>
 * <p><b>Returns:</b> the upper bound specified for the point</p>
 */
  
  public float getUpperBound (int pointIndex) {
    return upperBounds [pointIndex];
  }
//------------------------------------
  public void setUpperBound (int pointIndex, float value) {
    upperBounds [pointIndex] = value;
  }
/**
 * <h2>Get or Set the Lower Bound</h2>
 * <p><b>Returns:</b> the lower bound specified for the point</p>
 */
  
  public float getLowerBound (int pointIndex) {
    return lowerBounds [pointIndex];
  }
//------------------------------------
  public void setLowerBound (int pointIndex, float value) {
    lowerBounds [pointIndex] = value;
  }
  
/**
 * <h2>Id - Label assigned in the database</h2>
 * <p>Get, or set, the point label assigned in the database 
 * <p><b>Parameters:</b>
 * <ul>
 * <li><i>pointIndex</i> - the row index of the point</li>
 * <li><i>value</i> - the new value of the point id</li>
 * </ul>
 * <p><b>Returns:</b> the id of the point
 */
  
  public int getId (int pointIndex) {
    return ids [pointIndex];
  }
//------------------------------------
  public void setId (int pointIndex, int value) {
    ids [pointIndex] = value;
  }
/**
 * <h2>flag -</h2>
 * <p>Get, or set, the flag associated with the point
 * <p><b>Parameters:</b>
 * <ul>
 * <li><i>pointIndex</i> - the row index of the point</li>
 * <li><i>value</i> - the new value of the flag</li>
 * </ul>
 * <p><b>Returns:</b> the flag corresponding to the point
 */
  
  public boolean getFlag (int pointIndex) {
    return flags [pointIndex];
  }
//------------------------------------
  public void setFlag (int pointIndex, boolean value) {
    flags [pointIndex] = value;
  }
/**
 * <h2>Get Point Count</h2>
 * <p><b>Returns:</b> the number of points in the model
 */
  public int getCount () {
    return count;
  }

  /**
   * <h2>Fourier Series Left Value</h2>
   * <p>Get, or set, the value of the left coefficient of the Fourier series of a point
   * <p><b>Parameters:</b>
   * <ul>
   * <li><i>degreeIndex</i> - the index of the coefficient in the Fourier series (base 0)</li>
   * <li><i>pointIndex</i> - the referenced point index</li>
   * <li><i>value</i> - the new value of the left coefficient</li>
   * </ul>
   * <p><b>Returns:</b> the value of the left coefficient
   */
  public float getLeftValue (int degreeIndex, int pointIndex) {
    return leftValues [pointIndex][degreeIndex];
  }
//------------------------------------
  public void setLeftValue (int degreeIndex, int pointIndex, float value) {
    leftValues [pointIndex][degreeIndex] = value;
  }

  /**
   * <h2>Fourier Series Base Value</h2>
   * <p>Get, or set, the value of the base coefficient of the Fourier series of a point
   * <p><b>Parameters:</b>
   * <ul>
   * <li><i>degreeIndex</i> - the index of the coefficient in the Fourier series (base 0)</li>
   * <li><i>pointIndex</i> - the referenced point index</li>
   * <li><i>value</i> - the new value of the base coefficient</li>
   * </ul>
   * <p><b>Returns:</b> the value of the base coefficient
   */
  public float getBaseValue (int degreeIndex, int pointIndex) {
    return baseValues [pointIndex][degreeIndex];
  }
//------------------------------------
  public void setBaseValue (int degreeIndex, int pointIndex, float value) {
    baseValues [pointIndex][degreeIndex] = value;
  }
  /**
   * <h2>Evaluate a Coefficient</h2>
   * <p>Returns the base coefficient, or, when requested, the base coefficient plus the
   * term <i>amplitude</i>&middot;cos(2(<i>arg</i> - <i>phase</i>)).
   * <p><b>Parameters:</b>
   * <ul>
   * <li><i>degreeIndex</i> - the index of the coefficient in the series (base 0)</li>
   * <li><i>pointIndex</i> - the referenced point index</li>
   * <li><i>arg</i> - the input angle, in radians</li>
   * <li><i>derivative</i> - if <b>true</b> adds the sinusoidal term, if <b>false</b> returns the base coefficient</li>
   * <li><i>normalize</i> - not used</li>
   * </ul>
   * <p><b>Returns:</b> the value of the coefficient
   */
  public float evaluate (int degreeIndex, int pointIndex, double arg, boolean derivative, boolean normalize) {
    if (!derivative) return baseValues[pointIndex][degreeIndex];
    else {
      float baseValue = baseValues[pointIndex][degreeIndex];
      float phase     = phases    [pointIndex][degreeIndex];
      float amplitude = amplitudes[pointIndex][degreeIndex];
/*
 * A free term and a sinusoidal one
 */
      double delta = amplitude * Math.cos (2* (arg - phase));
      return baseValue + (float) delta;
    }
  }
  /**
   * <h2>Load Fourier Series Coefficients</h2>
   * <p>Copies the coefficients of the listed points into the table; the coefficient arrays
   * are reallocated when the degree changes
   * <p><b>Exceptions:</b>
   * <ul>
   *      <li>Null input array for table row labels</li>
   *      <li>Any null argument corresponding with input array</li>
   *      <li>Table row count does not match coefficient array dimensions</li>
   *      <li>Row not present in table</li>
   * </ul>
   * 
   */

  public void loadTable (int degree, int [] ids,
      float [][] leftValues, 
      float [][] baseValues, 
      float [][] phases, 
      float [][] amplitudes, 
      float [][] derivativeA, 
      float [][] derivativeB)  throws Exception {
    int lastBreath = SettingsStore.getCurrentState ();
    boolean breathing = lastBreath == 0;
    try {
    try { if (ids              == null) throw new Exception (messages[22]); } catch (Exception e) { throw wrapException(e); }
    try { if (leftValues       == null) throw new Exception (messages[5]);   } catch (Exception e) { throw wrapException(e); }
    try { if (baseValues       == null) throw new Exception (messages[16]);  } catch (Exception e) { throw wrapException(e); }
    try { if (phases           == null) throw new Exception (messages[3]);   } catch (Exception e) { throw wrapException(e); }
    try { if (amplitudes       == null) throw new Exception (messages[7]);   } catch (Exception e) { throw wrapException(e); }
    try { if (derivativeA      == null) throw new Exception (messages[0]);   } catch (Exception e) { throw wrapException(e); }
    try { if (derivativeB      == null) throw new Exception (messages[21]);  } catch (Exception e) { throw wrapException(e); }
    int count1 = ids.length;
    try { if (count1 != count) throw new Exception (messages[17] + Integer.toString (count) + messages[26] + Integer.toString (count1)); } catch (Exception e) { throw wrapException(e); }
    /*
     * ---------------------------------
     * Allocate the coefficient arrays
     * ---------------------------------
     */
    try { if (this.degree != degree || this.leftValues == null) {
      this.degree       = degree;
      this.leftValues  = new float[count][this.degree + 1];
      this.baseValues  = new float[count][this.degree + 1];
      this.phases      = new float[count][this.degree + 1];
      this.amplitudes  = new float[count][this.degree + 1];
      this.derivativeA = new float[count][this.degree + 1];
      this.derivativeB = new float[count][this.degree + 1];
    }} catch (Exception e) { throw wrapException(e); }
    /*
 * ---------------------------------------------
 * Fill the arrays with the Fourier coefficients
 * ---------------------------------------------
 */
    for (int pointIndex1 = 0; pointIndex1 < count1; pointIndex1++) {
      int id = ids[pointIndex1];
      int pointIndex = getIndex (id);
      if (!breathing) return;
      try { if (pointIndex < 0) throw new Exception (messages[20] + Integer.toString (id)); } catch (Exception e) { throw wrapException(e); }
      for (int degreeIndex = 0; degreeIndex <= degree; degreeIndex++) {
        float leftCoeff       = leftValues       [pointIndex1][degreeIndex];
        float baseCoeff       = baseValues       [pointIndex1][degreeIndex];
        float phaseCoeff      = phases           [pointIndex1][degreeIndex];
        float amplitudeCoeff  = amplitudes       [pointIndex1][degreeIndex];
        float derivativeACoeff = derivativeA     [pointIndex1][degreeIndex];
        float derivativeBCoeff = derivativeB     [pointIndex1][degreeIndex];
        try { this.leftValues [pointIndex][degreeIndex] = leftCoeff; } catch (Exception e) { throw wrapException(e); }
        this.baseValues       [pointIndex][degreeIndex] = baseCoeff;
        this.phases           [pointIndex][degreeIndex] = phaseCoeff;
        this.amplitudes       [pointIndex][degreeIndex] = amplitudeCoeff;
        this.derivativeA      [pointIndex][degreeIndex] = derivativeACoeff;
        this.derivativeB      [pointIndex][degreeIndex] = derivativeBCoeff;
      }
    }
    } catch (Exception ex) {
      ExceptionMonitor.add (ex);
      throw ex;
    }
  }


  /**
   * <h2>Get Base Coefficients</h2>
   * <p>Fill the input buffer with the values of the base coefficient of the Fourier series for a
   * specified degree
   * <p><b>Exceptions:</b>
   * <ul><li>Requested size of coefficient array does not match contents of table</li>
   *     <li>Requested Fourier series degree does not match model
   *     <li>Sample coordinate does not match corresponding coordinate of point in table</li>
   *     <li>Sample row not present in table</li>
   * </ul>
   * 
   * @param degree - the degree of the Fourier series
   * @param ids - the array of labels corresponding to the total number of points in the buffer;
   * labels correspond with rows in the point table
   * @param baseCoeffs - the buffer for the output base coefficients of the Fourier series
   * @param px - the sample x coordinates
   * @param py - the sample y coordinates
   * 
   * @throws Exception miscellaneous exceptions associated with coefficient retrieval
   */

  public void fillBaseValues (int degree, int [] ids, float [][] baseCoeffs, double [] px, double [] py) throws Exception {
    int lastBreath = SettingsStore.getCurrentState ();
    boolean breathing = lastBreath == 0;
    int count1 = ids.length;
    try { if (count1 != count) throw new Exception (messages[8] + Integer.toString (count1) + messages[14] + Integer.toString (count)); } catch (Exception e) { throw wrapException(e); }
    try { if (this.degree != degree) throw new Exception (messages[23]); } catch (Exception e) { throw wrapException(e); }
    for (int i = 0; i < count1; i++) {
      int id = ids[i];
      int pointIndex = getIndex (id); // the id is always specified and the x,y values are matched against the stored values
      try { if (pointIndex < 0) throw new Exception (messages[4] + Integer.toString (id)); } catch (Exception e) { throw wrapException(e); }
      double x = px[i];
      double y = py[i];
      try { if (x != xValues[pointIndex] || y != yValues[pointIndex]) throw new Exception (messages[25]); } catch (Exception e) { throw wrapException(e); }
      for (int degreeIndex = 0; degreeIndex <= degree; degreeIndex++) {
        float baseCoeff = baseValues[pointIndex][degreeIndex];
        try { baseCoeffs[i][degreeIndex] = baseCoeff; } catch (Exception e) { throw wrapException(e); }
        if (!breathing) return;
      }
      if (!breathing) return;
    }
  }

  /**
   * <h2>Get Left Coefficients</h2>
   * <p>Fill the input buffer with the values of the left zero-based coefficients of the truncated
   * Fourier series
   * <p>Exceptions:
   * <ul><li>Requested size of coefficient array does not match contents of table</li>
   *     <li>Requested Fourier series degree does not match model
   *     <li>Sample coordinate does not match corresponding coordinate of point in table</li>
   *     <li>Sample row not present in table</li>
   * </ul>
   * 
   * @param degree - the degree of the Fourier series
   * @param ids - the array of labels corresponding to the total number of points in the buffer;
   * labels correspond with rows in the point table
   * @param leftCoeffs - the buffer for the output left coefficients of the Fourier series
   * @param px - the sample x coordinates
   * @param py - the sample y coordinates
   * 
   * @throws Exception miscellaneous exceptions associated with coefficient retrieval
   */
  public void fillLeftValues (int degree, int [] ids, float [][] leftCoeffs, double [] px, double [] py) throws Exception {
    int lastBreath = SettingsStore.getCurrentState ();
    boolean breathing = lastBreath == 0;
    int count1 = ids.length;
    try { if (count1 != count) throw new Exception (messages[19] + Integer.toString (count1) + messages[15] + Integer.toString (count)); } catch (Exception e) { throw wrapException(e); }
    try { if (this.degree != degree) throw new Exception (messages[24]); } catch (Exception e) { throw wrapException(e); }
    for (int i = 0; i < count1; i++) {
      int id = ids[i];
      int pointIndex = getIndex (id);
      try { if (pointIndex < 0) throw new Exception (messages[4] + Integer.toString (id)); } catch (Exception e) { throw wrapException(e); }
      double x = px[i];
      double y = py[i];
      try { if (x != xValues[pointIndex] || y != yValues[pointIndex]) throw new Exception (messages[11]); } catch (Exception e) { throw wrapException(e); }
      for (int degreeIndex = 0; degreeIndex <= degree; degreeIndex++) {
        float leftCoeff = leftValues[pointIndex][degreeIndex];
        try { leftCoeffs[i][degreeIndex] = leftCoeff; } catch (Exception e) { throw wrapException(e); }
        if (!breathing) return;
      }
      if (!breathing) return;
    }
  }
  /**
   * <h2>Increment All Base Coefficients</h2>
   * <p>Shift all the values of the specified base coefficient by a specified amount
   * 
   * @param column - the designated column; corresponds with Fourier series degree
   * @param value - the value to shift
   * 
   * @throws Exception miscellaneous exceptions associated with coefficient shift
   */
  public void shiftBaseValues (int column, double value) throws Exception {
    int lastBreath = SettingsStore.getCurrentState ();
    boolean breathing = lastBreath == 0;
    try {
    for (int pointIndex = 0; pointIndex < count; pointIndex++) {
      try { baseValues[pointIndex][column] = baseValues[pointIndex][column] + (float) value; } catch (Exception e) { throw wrapException(e); }
      if (!breathing) return;
    }} catch (Exception ex) {
      ExceptionMonitor.add (ex);
      throw ex;
    }
  }

  /**
   * <h2>Enforce Monotonic Base Coefficients</h2>
   * <p>Raises every base coefficient from index 2 on that is less than its predecessor plus one
   * to exactly its predecessor plus one.
   * <p><b>Returns:</b> <b>true</b>, if any coefficient was changed; <b>false</b> 
   * otherwise
   * 
   * @throws Exception miscellaneous exceptions associated with coefficient adjustment
   *
   */
  public boolean enforceMonotonic () throws Exception {
    int lastBreath = SettingsStore.getCurrentState ();
    boolean breathing = lastBreath == 0;
    boolean s=false;
    try {
    for (int pointIndex = 0; pointIndex < count; pointIndex++) {
      if (!breathing) return false;
      for (int degreeIndex = 2; degreeIndex <= degree; degreeIndex++) {
        // compared in double precision, raised in float precision
        if ((double) baseValues[pointIndex][degreeIndex] < (double) baseValues[pointIndex][degreeIndex-1] + 1.0) {
          baseValues[pointIndex][degreeIndex] = baseValues[pointIndex][degreeIndex-1] + 1.0F;
          s=true;
        }
      }
    }}
    catch (Exception ex) {
      ExceptionMonitor.add (ex);
      throw ex;
    }
    return s;
  }
  /**
   * <h2>Clear the Derivative Coefficient b</h2>
   * 
   * <p><b>Exceptions:</b>
   * <ul><li>Miscellaneous exceptions associated with clearing the coefficients</li></ul>
   */
  public void clearDerivativeB () throws Exception {
    int lastBreath = SettingsStore.getCurrentState ();
    boolean breathing = lastBreath == 0;
    try {
    for (int degreeIndex = 0; degreeIndex <= degree && breathing; degreeIndex++) {
      for (int pointIndex = 0; pointIndex < count; pointIndex++) {
        try { derivativeB[pointIndex][degreeIndex] = 0; } catch (Exception e) { throw wrapException(e); }
      }
    }} catch (Exception ex) {
      ExceptionMonitor.add (ex);
      throw ex;
    }
  }
  /**
   * <h2>Clear the Derivative Coefficient a</h2>
   * <p><b>Exceptions:</b>
   * <ul><li>Miscellaneous exceptions associated with clearing the coefficients</li></ul>
   */
  public void clearDerivativeA () throws Exception {
    int lastBreath = SettingsStore.getCurrentState ();
    boolean breathing = lastBreath == 0;
    try {
    for (int degreeIndex = 0; degreeIndex <= degree && breathing; degreeIndex++) {
      for (int pointIndex = 0; pointIndex < count; pointIndex++) {
        try { derivativeA[pointIndex][degreeIndex] = 0; } catch (Exception e) { throw wrapException(e); }
      }
    }}
    catch (Exception ex) {
      ExceptionMonitor.add (ex);
      throw ex;
    }
  }
  private static Exception wrapException (Exception e) {
    return e;
  }
}
