package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;

import java.io.RandomAccessFile;
import java.util.Date;

public class SegyImport extends BaseAction {

  protected String baseDirectory               = "";
  protected String outputName                  = "";
  protected String outputDirectory             = "";
  protected String workDirectory               = "";
  protected String stackType                   = STRINGS[53];
  protected boolean postStack                  = true;
  protected String segyFileName;
  protected Segy                  segy         = new Segy();
  protected long                  totalTraceCount = 0;
  protected long                  tracesProcessed = 0;

  protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

  protected GeometryModel geometry = new GeometryModel();

  protected long tracesWritten = 0;

  protected String databaseDirectory;
  protected String databaseFile;
  protected DatabaseConnection database;
  protected Table_Abstract     table;
  protected long nextTraceSequence;

  private static final String[] STRINGS;

  // decodes the string table used by this action
  static {
    String[] decoded = new String[56];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0015';
    int position = -1;
    outer: while (true) {
      int seed = 124;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String value = new String(chars).intern();
            switch (currentStage) {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
                }
                STRINGS = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue outer;
                }
                encoded = "";
                encodedLength = "".length();
                chunkLength = '\u0006';
                position = -1;
                break;
            }
            seed = 54;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
            break;
          }
          int key;
          switch (index % 7) {
            case 0:
              key = 45;
              break;
            case 1:
              key = 18;
              break;
            case 2:
              key = 69;
              break;
            case 3:
              key = 108;
              break;
            case 4:
              key = 79;
              break;
            case 5:
              key = 55;
              break;
            default:
              key = 121;
              break;
          }
          chars[index] = (char) (chars[index] ^ (seed ^ key));
          index++;
        }
      }
    }
  }

  public SegyImport() {
    super();
    actionName = STRINGS[48];
    bufferSize = 1024;
    nextTraceSequence = 1;
  }


  @Override
  protected void onParametersLoaded(){

  }



  protected boolean createTables(){
    try{
      workDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[45]);
      return true;
    } catch (Exception except) {
      ExceptionMonitor.add(except);
      this.failureReason = except.getMessage();
      this.failed = true;
      return false;
    }

  }



  protected boolean validateSegyFile(){
    try{
      if(!parameters.string_exists(STRINGS[30])){
        this.failureReason = STRINGS[31];
        this.failed = true;
        return false;
      } else {
        this.segyFileName = parameters.string_get(STRINGS[30]);
        segy.setFileName(this.segyFileName);
        if(!segy.isFileOK()){
          this.failureReason = STRINGS[15];
          this.failed = true;
          return false;
        }
      }
      totalTraceCount = segy.traceCount();
      return true;
    } catch (Exception except) {
      ExceptionMonitor.add(except);
      this.failureReason = except.getMessage();
      this.failed = true;
      return false;
    }
  }



  protected boolean validateOutputDirectory(){
    try{

      // validate base directory
      if(!parameters.string_exists(STRINGS[1])){
        this.failureReason = STRINGS[27];
        this.failed = true;
        return false;
      } else {
        baseDirectory = parameters.string_get(STRINGS[10]);
        if(!Tools_FileSystem.exists_path(baseDirectory)){
          this.failureReason = STRINGS[0];
          this.failed = true;
          return false;

        } else {

          // validate output directory
          outputDirectory = baseDirectory + "" + outputName;
          if(Tools_FileSystem.exists_path(outputDirectory)){
            this.failureReason = STRINGS[14];
            this.failed = true;
            return false;
          } else {
            return true; // success
          }

        }
      }
    } catch (Exception except) {
      ExceptionMonitor.add(except);
      this.failureReason = except.getMessage();
      this.failed = true;
      return false;
    }

  }


  protected boolean validateDictionary(){
    try{
      if(!parameters.string_exists(STRINGS[24])){
        this.failureReason = STRINGS[22];
        this.failed = true;
        return false;

      } else {

        // stack mode is valid string
        this.stackType = parameters.string_get(STRINGS[24]);
        this.postStack = stackType.equalsIgnoreCase(STRINGS[8]);

        // get the dictionary file name
        if(!parameters.string_exists(STRINGS[12])){
          this.failureReason = STRINGS[35];
          this.failed = true;
          return false;

        } else {
          String dictionaryFileName = parameters.string_get(STRINGS[12]);
          segyDictionary.setOpenFileName(dictionaryFileName);
          if(!segyDictionary.isFileNameValid()){
            this.failureReason = STRINGS[42];
            this.failed = true;
            return false;

          } else {

            // dictionary file name is valid string
            if(!segyDictionary.isValidPostStack(this.postStack)){
              this.failureReason = STRINGS[38];
              this.failed = true;
              return false;
            } else {
              return true; // success
            }
          }
        }
      }
    } catch (Exception except) {
      ExceptionMonitor.add(except);
      this.failureReason = except.getMessage();
      this.failed = true;
      return false;
    }

  }


  protected boolean validateSubDirectoryName(){
    try{
      if(!parameters.string_exists(STRINGS[7])){
        this.failureReason = STRINGS[47];
        this.failed = true;
        return false;

      } else {
        this.outputName = parameters.string_get(STRINGS[26]);
        if(this.outputName.length() <= 1){
          this.failureReason = STRINGS[21];
          this.failed = true;
          return false;
        } else {

          return true; // success

        }
      }
    } catch (Exception except) {
      ExceptionMonitor.add(except);
      this.failureReason = except.getMessage();
      this.failed = true;
      return false;
    }

  }



  @Override
  public boolean execute(IProgressMonitor monitor){

    try{


      // validate the start-up parameters
      if(!validateDictionary()) return false;
      if(!validateSegyFile()) return false;
      if(!validateSubDirectoryName()) return false;
      if(!validateOutputDirectory()) return false;

      // make the sub-directory for saving the data
      this.outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, outputName);


      ////////////////////////////////////////////////////////////
      // create the work sub-directory
      if(!createTables()) return false;
      ////////////////////////////////////////////////////////////


      ////////////////////////////////////////////////////////////
      // import the trace headers and traces
      try{
        geometry.initialize(totalTraceCount);
        this.importTraces(this.segy, monitor);
        if(postStack){
          geometry.computeGrid();
        }
      } catch (Exception except) {
        throw except;
      }

      // abort if the user cancelled the action from the progress monitor
      if(this.cancelled){
        // remove the directory tree
        Tools_FileSystem.deletePathIfExists(outputDirectory);
        this.failureReason = STRINGS[3];
        this.failed = true;
        return false;
      }


      monitor.setMessage_Level1(STRINGS[13]);

      if(postStack){
        // save the geometry
        String geometryFileName = outputDirectory + STRINGS[4];
        geometry.save(geometryFileName);
      }

      // set the file name of the data dictionary
      String dictionarySavePath = outputDirectory + STRINGS[32] + Segy_Dictionary.FILE_NAME;
      segyDictionary.setFileName(dictionarySavePath);
      ////////////////////////////////////////////////////////////

      ////////////////////////////////////////////////////////////
      // save the index file
      // define the holder for the information
      ParameterTree parameters = new ParameterTree();

      Date now = new Date();
      String testDate = now.toString();

      parameters.long_put(STRINGS[46], tracesWritten);
      parameters.string_put(STRINGS[34], STRINGS[18]);
      parameters.string_put(STRINGS[54], STRINGS[51]);
      parameters.string_put(STRINGS[55], dictionarySavePath);
      parameters.string_put(STRINGS[37], testDate );
      parameters.string_put(STRINGS[20], this.stackType);

      parameters.string_put(STRINGS[30], segyFileName);
      parameters.int_put(  STRINGS[16], segy.samplesPerTrace());
      parameters.double_put(STRINGS[33], segy.sampleInterval());

      // save the parameters to a file
      String indexFile = this.outputDirectory + STRINGS[40];
      parameters.save(indexFile);
      ////////////////////////////////////////////////////////////

      return true;
    } catch (Exception except) {
      ExceptionMonitor.add(except);
      this.failureReason = except.getMessage();
      this.failed = true;
      return false;
    }
  }


  protected void writeEnsemble(long ensembleID, Ensemble ensemble){

    try {

      Tools_Ensemble.setHeaderLong(ensemble, STRINGS[36], STRINGS[49], 0, ensembleID, 1);
      Tools_Ensemble.setHeaderLong(ensemble, STRINGS[41], STRINGS[2],  0, nextTraceSequence, 1);
      nextTraceSequence += ensemble.traceCount();

      if(database == null){

        // create the table
        table = Tools_Ensemble.createEmptyTable(ensemble, STRINGS[41]);
        databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[23]);
        databaseFile = databaseDirectory + STRINGS[29];

        // open the database for use
        database = JdbcExportHelper.createFileHandler(STRINGS[5], false, databaseFile);
        database.createTable(table);

        // create the indexes
        if(postStack) {
          database.createIndex(STRINGS[41], STRINGS[52]);
          database.createIndex(STRINGS[41], STRINGS[17]);
        } else {
          database.createIndex(STRINGS[41], STRINGS[19]);
        }
      }

      // populate table
      table.populateFromEnsemble(ensemble);
      database.insertTable(table, 0);


      if(postStack){ // if action is post-stack, update geometry record

        // get entry indices locations from the header dictionary
        int iX   = ensemble.dictionary().getEntryIndex(STRINGS[41], STRINGS[25]);
        int iY   = ensemble.dictionary().getEntryIndex(STRINGS[41], STRINGS[6]);
        int iInl = ensemble.dictionary().getEntryIndex(STRINGS[41], STRINGS[44]);
        int iXln = ensemble.dictionary().getEntryIndex(STRINGS[41], STRINGS[50]);

        for(int iTrace=0; iTrace < ensemble.traceCount(); iTrace++){
          Column_Abstract header = ensemble.trace(iTrace).header();
          double x = header.getDouble(iX);
          double y = header.getDouble(iY);
          int inl = header.getInt(iInl);
          int xln = header.getInt(iXln);

          try{
            geometry.addTrace(inl, xln, x, y);
          } catch (Exception except) {
            throw except;
          }
        }
      }

      tracesWritten += ensemble.traceCount();
    } catch (Exception except) {
      ExceptionMonitor.add(except);
    }


  } // END writeEnsemble



  protected void importTraces(Segy segy, IProgressMonitor monitor){

    try{

      if(this.cancelled)  return;

      int binOrigin;

      // set the SEGY dictionary
      this.segy.setSegyDictionary(this.segyDictionary);

      // establish the objects to store the trace and header data
      Ensemble ensemble = new Ensemble();
      segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
      ensemble.dictionary().addEntry(STRINGS[41], STRINGS[43], DataType.Int);

      // Create the list of traces to process
      binOrigin = 0;
      int binSize = 2000;
      long[] indexes = new long[binSize];
      int bufferSize = segy.bytesPerTrace() * binSize;
      java.nio.ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
      buffer.order(segy.binaryHeader().byteOrder);

      RandomAccessFile file = new RandomAccessFile(segy.fileName(), "");
      while (binOrigin < segy.traceCount() && !this.cancelled) {

        for (int m = 0; m < binSize; m++) {
          indexes[m] = binOrigin + m;
        }

        // read traces from the SEGY file
        ensemble.clearTraces(false);
        segy.populateEnsemble(ensemble, indexes, binSize, true, true);

        // compute the maximum and average amplitude values
        Tools_Ensemble.computeMaximumAmplitude(ensemble, STRINGS[39]);
        Tools_Ensemble.computeAverageAmplitude(ensemble, STRINGS[28]);

        // save the data
        this.writeEnsemble(binOrigin, ensemble);

        // next bin
        binOrigin += binSize;

        // display progress
        this.tracesProcessed += ensemble.traceCount();
        String displayMessage = String.format(STRINGS[11], Long.valueOf(this.tracesProcessed));
        monitor.setMessage_Level1(displayMessage);

        double percentDone = 100.0 * (this.tracesProcessed) / totalTraceCount;
        monitor.setPercentDone(percentDone);

      } // end of loop over bins
      file.close();

      System.out.println(String.format(STRINGS[9], Long.valueOf(tracesProcessed)));
      System.gc();

    } catch (Exception except) {
      ExceptionMonitor.add(except);
    }
  }


}
