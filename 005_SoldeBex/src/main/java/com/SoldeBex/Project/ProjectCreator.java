package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator {
   public boolean ready;
   public ArrayList<String> messages;
   protected String sourcePath;
   protected String projectName;
   protected String projectFileName;
   protected String displayName;
   protected String projectDir;
   protected boolean compressEnabled;
   protected float recordLength;
   protected CubicTraceInterpolator traceInterpolator;
   protected float[] resampledData;
   protected int decimationFactor;
   protected Logger logger;
   protected Grid3D_Conversion gridConverter;
   protected String binSize;
   protected String geometryType;
   protected Tools_Ensemble ensembleTools;
   protected boolean noiseKillEnabled;
   protected float noiseLevelLow;
   protected float noiseLevelHigh;
   protected Table_Abstract shotTableData;
   protected TableParser shotTableParser;
   protected Table_Abstract receiverTableData;
   protected TableParser receiverTableParser;
   protected Table_Abstract projectTable;
   protected int intColumn;
   protected int nameColumn;
   protected int pathColumn;
   protected TraceTable_Huge traceTable;
   protected String traceTableDir;
   protected long appendedTraceCount;
   protected int traceLimit;
   protected long traceLimitLong;
   protected SparseCmpGatherManager sparseGatherManager;
   protected int samplesPerTrace;
   protected int paddedSamples;
   protected float sampleInterval;
   protected float outputSampleInterval;
   protected int blockSize;
   protected int blockCount;
   protected int blockBytes;
   protected int recordBytes;
   protected String compressionPath;
   protected String compressionFilePath;
   protected long compressedRecordCount;
   protected float[] traceBuffer;
   private static ExceptionMonitor[] exceptionMonitors;
   private static final String[] stringTable;

   public boolean valid() {
      return this.ready;
   }

   public ArrayList<String> errorReasons() {
      return this.messages;
   }

   public Table_Abstract shotTable() {
      return this.shotTableData;
   }

   public TableParser shotParser() {
      return this.shotTableParser;
   }

   public Table_Abstract receiverTable() {
      return this.receiverTableData;
   }

   public TableParser receiverParser() {
      return this.receiverTableParser;
   }

   public ProjectCreator(Logger logger, String sourcePath, String projectName, String displayName, boolean compress, float recordLength, int samplesPerTrace, float sampleInterval, EnsembleHeaderDictionary dictionary, boolean alternateGrid, boolean alternateGeometry, boolean unusedOption, float outputSampleInterval) throws Exception {
      ExceptionMonitor[] monitors = getExceptionMonitors();
      this.ready = false;
      this.messages = new ArrayList<>();
      this.compressEnabled = false;
      this.recordLength = 2000.0F;
      this.traceInterpolator = new CubicTraceInterpolator();
      this.decimationFactor = 1;
      this.gridConverter = new Grid3D_Conversion();
      this.binSize = stringTable[10];
      this.geometryType = stringTable[109];
      this.ensembleTools = new Tools_Ensemble();
      this.noiseKillEnabled = false;
      this.noiseLevelLow = 100.0F;
      this.noiseLevelHigh = 10.0F;
      this.shotTableData = new Table_Memory();
      this.receiverTableData = new Table_Memory();
      this.projectTable = new Table_Memory();
      this.traceTableDir = "";
      this.appendedTraceCount = 0L;
      this.traceLimit = 999;
      this.traceLimitLong = 999L;
      this.sparseGatherManager = null;
      this.blockSize = 10;
      this.compressedRecordCount = 0L;

      try {
         this.outputSampleInterval = outputSampleInterval;
         this.outputSampleInterval = Math.max(2.0F, this.outputSampleInterval);
         this.logger = logger;
         this.ready = false;
         this.sourcePath = sourcePath;
         this.projectName = projectName;
         this.projectFileName = this.projectName + stringTable[101];
         this.displayName = Tools_Strings.removeCrap(displayName);
         this.compressEnabled = compress;
         this.recordLength = recordLength;
         if (!Tools_FileSystem.exists_path(this.sourcePath)) {
            this.messages.add(stringTable[115] + this.sourcePath);
            this.logger.log(Level.INFO, stringTable[103] + this.sourcePath);
            return;
         }

         if (this.projectName.length() < 2) {
            this.messages.add(stringTable[67] + this.projectName);
            this.logger.log(Level.INFO, stringTable[114] + this.projectName);
            return;
         }

         String projectRoot = "";
         if (this.displayName.equalsIgnoreCase(stringTable[71])) {
            projectRoot = SharedApplicationData.staticsProjectPath();
            if (monitors != null) {
               ExceptionMonitor.setFlags(new String[2]);
               projectRoot = Tools_FileSystem.confirmSubDirectoryExists(this.sourcePath, stringTable[89]);
            }
         } else {
            projectRoot = Tools_FileSystem.confirmSubDirectoryExists(this.sourcePath, stringTable[89]);
         }

         this.projectDir = projectRoot + "" + this.projectName;
         String projectFilePath = projectRoot + "" + this.projectFileName;
         if (Tools_FileSystem.exists_path(this.projectDir) || Tools_FileSystem.exists_path(projectFilePath)) {
            this.messages.add(stringTable[51] + this.projectName);
            this.logger.log(Level.INFO, stringTable[7] + this.projectName);
            throw new Exception(stringTable[8]);
         }

         this.logger.log(Level.INFO, stringTable[68] + this.projectDir);
         if (!this.confirmHeader(dictionary, stringTable[69], stringTable[117])) {
            return;
         }

         if (!this.confirmHeader(dictionary, stringTable[97], stringTable[79])) {
            return;
         }

         if (!this.confirmHeader(dictionary, stringTable[97], stringTable[107])) {
            return;
         }

         if (!this.confirmHeader(dictionary, stringTable[97], stringTable[47])) {
            return;
         }

         if (!this.confirmHeader(dictionary, stringTable[14], stringTable[48])) {
            return;
         }

         if (!this.confirmHeader(dictionary, stringTable[14], stringTable[79])) {
            return;
         }

         if (!this.confirmHeader(dictionary, stringTable[14], stringTable[107])) {
            return;
         }

         if (!this.confirmHeader(dictionary, stringTable[14], stringTable[41])) {
            return;
         }

         this.logger.log(Level.INFO, stringTable[95]);
         if (!compress) {
            if (!this.confirmHeader(dictionary, stringTable[15], stringTable[31])) {
               return;
            }

            if (!this.confirmHeader(dictionary, stringTable[15], stringTable[24])) {
               return;
            }
         }

         if (compress) {
            if (!this.prepareCompressionOptions(samplesPerTrace, sampleInterval)) {
               return;
            }

            this.logger.log(Level.INFO, stringTable[90]);
         }

         this.projectDir = Tools_FileSystem.confirmSubDirectoryExists(projectRoot, this.projectFileName);
         if (!this.prepareTables()) {
            this.logger.log(Level.INFO, stringTable[46]);
            Tools_FileSystem.deletePathIfExists(this.projectDir);
            return;
         }

         if (compress && !this.prepareCompressionFile()) {
            Tools_FileSystem.deletePathIfExists(this.projectDir);
            return;
         }

         if (alternateGrid) {
            this.binSize = stringTable[81];
            if (monitors != null) {
               this.binSize = stringTable[94];
            }
         } else {
            this.binSize = stringTable[94];
         }

         double gridSize = Pecos.gridSize(this.binSize);
         this.gridConverter.setBinSize(gridSize, gridSize);
         if (alternateGeometry) {
            this.geometryType = stringTable[84];
            if (monitors != null) {
               this.geometryType = stringTable[0];
            }
         } else {
            this.geometryType = stringTable[0];
         }

         this.ready = true;
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[56] + ex.getMessage());
         throw ex;
      }
   }

   public void prepareReceiverMarineOptions(double spacing, int factor) {
      try {
         this.decimationFactor = factor;
         this.receiverTableParser.marineMode = true;
         this.receiverTableParser.marineSpacing = spacing;
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[3] + ex.getMessage());
      }

   }

   public void prepareSparseCmpOptions(double first, double second) {
      try {
         String sparseDir = Tools_FileSystem.confirmSubDirectoryExists(this.projectDir, stringTable[1]);
         this.sparseGatherManager = new SparseCmpGatherManager(sparseDir);
         this.sparseGatherManager.rangeMax = 100000.0D;
         this.sparseGatherManager.rangeMin = 0.0D;
         this.sparseGatherManager.prepare(first, second);
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[3] + ex.getMessage());
      }

   }

   public void abort() {
      try {
         System.out.println(stringTable[64]);
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[21] + ex.getMessage());
      }

   }

   public void done() {
      try {
         this.logger.log(Level.INFO, stringTable[16]);
         System.out.println(stringTable[91]);
         if (!this.ready) {
            System.out.println(stringTable[55]);
            return;
         }

         this.ready = false;
         String formatTag = stringTable[106];
         if (this.compressEnabled) {
         }

         System.out.println(stringTable[61]);
         this.logger.log(Level.INFO, stringTable[38]);
         this.traceTable.finishedAppending(this.logger);
         this.logger.log(Level.INFO, stringTable[87]);
         this.traceTable = null;
         new TraceTable_Huge_Wrapper(this.traceTableDir);
         this.logger.log(Level.INFO, stringTable[20]);
         this.projectTable.saveToPath(this.projectDir);
         String binaryDir = Tools_FileSystem.confirmSubDirectoryExists(this.projectDir, stringTable[116]);
         this.shotTableData.saveBinary(binaryDir + stringTable[74]);
         this.receiverTableData.saveBinary(binaryDir + stringTable[54]);
         this.projectTable.saveBinary(binaryDir + stringTable[92]);
         this.logger.log(Level.INFO, stringTable[50]);
         System.out.println(stringTable[96]);
         String gridPath = this.projectDir + stringTable[29];
         this.gridConverter.save(gridPath);
         System.out.println(stringTable[30]);
         ParameterTree parameters = new ParameterTree();
         Date now = new Date();
         String createdAt = now.toString();
         parameters.string_put(stringTable[37], formatTag);
         parameters.string_put(stringTable[85], this.binSize);
         parameters.string_put(stringTable[98], this.geometryType);
         parameters.bool_put(stringTable[75], true);
         parameters.bool_put(stringTable[57], true);
         parameters.bool_put(stringTable[18], true);
         parameters.bool_put(stringTable[17], this.compressEnabled);
         parameters.int_put(stringTable[86], this.shotTableData.row_count());
         parameters.int_put(stringTable[40], this.receiverTableData.row_count());
         parameters.long_put(stringTable[108], this.appendedTraceCount);
         parameters.string_put(stringTable[45], this.displayName);
         parameters.string_put(stringTable[76], createdAt);
         parameters.string_put(stringTable[11], ChangeLog_Flatirons.singleton().currentVersion());
         String parametersPath = this.projectDir + stringTable[83];
         parameters.save(parametersPath);
         System.out.println(stringTable[25]);
         parameters.print(0);
         this.logger.log(Level.INFO, stringTable[59]);
         String shotConflictsPath = this.projectDir + stringTable[12];
         this.shotTableParser.saveConflicts(shotConflictsPath);
         String receiverConflictsPath = this.projectDir + stringTable[88];
         this.receiverTableParser.saveConflicts(receiverConflictsPath);
         if (this.sparseGatherManager != null) {
            this.sparseGatherManager.flush(true);
         }

         this.logger.log(Level.INFO, stringTable[26]);
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[42] + ex.getMessage());
      }

   }

   protected void marineDecimation(Ensemble ensemble) {
      ExceptionMonitor[] monitors = getExceptionMonitors();

      try {
         int originalCount = ensemble.traceCount();
         int firstIndex = ensemble.dictionary().getEntryIndex(stringTable[58], stringTable[100]);
         int secondIndex = ensemble.dictionary().getEntryIndex(stringTable[14], stringTable[113]);
         int killIndex = ensemble.dictionary().addEntry(stringTable[6], stringTable[2], DataType.Bool);

         for(int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
            EnsembleTrace trace = ensemble.trace(traceIndex);
            double firstValue = trace.header().getDouble(firstIndex);
            double secondValue = trace.header().getDouble(secondIndex);
            int secondStep = (int)(0.5D + secondValue / this.receiverTableParser.marineSpacing);
            int firstStep = (int)(0.5D + firstValue / this.receiverTableParser.marineSpacing);
            int secondRemainder = secondStep % this.decimationFactor;
            if (monitors != null) {
               return;
            }

            // Keep only traces that fall on the decimated grid
            boolean keep = secondRemainder == 0 && firstStep % this.decimationFactor == 0;
            if (!keep) {
               trace.header().putBool(killIndex, true);
            } else {
               trace.header().putBool(killIndex, false);
               trace.header().putDouble(firstIndex, (double)firstStep * this.receiverTableParser.marineSpacing);
               trace.header().putDouble(secondIndex, (double)secondStep * this.receiverTableParser.marineSpacing);
            }

            if (monitors != null) {
               break;
            }
         }

         ensemble.removeKilledTraces();
         int remainingCount = ensemble.traceCount();
         int removedCount = originalCount - remainingCount;
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[77] + ex.getMessage());
      }

   }

   protected void appendData(Ensemble ensemble) {
      ExceptionMonitor[] monitors = getExceptionMonitors();

      try {
         if (ensemble.traceCount() < 1) {
            return;
         }

         if (this.compressedRecordCount != this.appendedTraceCount) {
            this.ready = false;
            return;
         }

         int totalBytes = ensemble.traceCount() * this.recordBytes;
         ByteBuffer buffer = ByteBuffer_Shared.buffer(1, totalBytes);
         byte[] bytes = buffer.array();

         for(int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
            EnsembleTrace trace = ensemble.trace(traceIndex);
            FloatArrayWrapper data = trace.data();
            if (monitors != null) {
               return;
            }

            if (this.traceBuffer.length < data.length()) {
               this.traceBuffer = new float[data.length()];
            }

            data.copyToArray(this.traceBuffer);
            this.traceInterpolator.prepareInput(this.traceBuffer, 0.0F, this.sampleInterval);
            this.traceInterpolator.interpolate(this.resampledData, 0.0F, this.outputSampleInterval);
            int offset = traceIndex * this.recordBytes;
            float traceHeader = 0.0F;
            buffer.putFloat(offset, traceHeader);
            offset += 4;

            for(int block = 0; block < this.blockCount; ++block) {
               float peak = 1e-20F;

               for(int sample = 0; sample < this.blockSize; ++sample) {
                  float value = this.resampledData[sample + block * this.blockSize];
                  peak = Math.max(peak, Math.abs(value));
                  if (monitors != null) {
                     break;
                  }
               }

               // Each block is stored as a float scale followed by one byte per sample
               float scale = 125.0F / peak;
               buffer.putFloat(offset, scale);

               offset += 4;

               for(int sample = 0; sample < this.blockSize; ++sample) {
                  float value = this.resampledData[sample + block * this.blockSize];
                  bytes[offset++] = (byte)((int)(scale * value));
                  if (monitors != null) {
                     break;
                  }
               }

               if (monitors != null) {
                  break;
               }
            }

            ++this.compressedRecordCount;
            if (monitors != null) {
               break;
            }
         }

         RandomAccessFile file = new RandomAccessFile(this.compressionFilePath, stringTable[99]);
         long fileLength = file.length();
         file.seek(fileLength);
         file.write(buffer.array(), 0, totalBytes);
         fileLength = file.length();
         long expectedLength = 100L + this.compressedRecordCount * this.recordBytes;
         if (expectedLength != fileLength) {
            System.out.println(stringTable[105]);
         }

         file.close();
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[39] + ex.getMessage());
         this.ready = false;
      }

   }

   protected boolean prepareCompressionOptions(int samples, float interval) {
      try {
         if (samples < 5) {
            this.logger.log(Level.INFO, stringTable[104]);
            this.messages.add(stringTable[73]);
            return false;
         } else {
            this.samplesPerTrace = samples;
            this.traceBuffer = new float[this.samplesPerTrace];
            this.sampleInterval = interval;
            if (this.sampleInterval < 0.1F) {
               this.sampleInterval = 0.1F;
            }

            this.paddedSamples = (int)(0.5D + this.recordLength / this.outputSampleInterval);
            this.blockCount = this.paddedSamples / this.blockSize;
            this.blockCount = Math.max(this.blockCount, 1);
            this.paddedSamples = this.blockSize * this.blockCount;
            this.resampledData = new float[this.paddedSamples];
            this.blockBytes = 4 + this.blockSize;
            this.recordBytes = 4 + this.blockBytes * this.blockCount;
            return true;
         }
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[9] + ex.getMessage());
         this.messages.add(ex.getMessage());
         return false;
      }
   }

   protected boolean prepareCompressionFile() {
      ExceptionMonitor[] monitors = getExceptionMonitors();

      try {
         String compressionDir = Tools_FileSystem.confirmSubDirectoryExists(this.projectDir, stringTable[23]);
         this.compressionPath = compressionDir + "" + this.projectName + stringTable[32];
         this.compressionFilePath = this.compressionPath + stringTable[22];
         RandomAccessFile file = new RandomAccessFile(this.compressionFilePath, stringTable[93]);
         int row = this.projectTable.row_increment();
         this.projectTable.putInt(row, this.intColumn, 1000);
         String baseName = "";
         if (this.projectName.endsWith(stringTable[33])) {
            int baseLength = this.projectName.length() - stringTable[101].length();
            baseName = this.projectName.substring(0, baseLength);
            if (monitors != null) {
               baseName = this.projectName;
            }
         } else {
            baseName = this.projectName;
         }

         this.projectTable.putString(row, this.nameColumn, baseName + stringTable[66]);
         this.projectTable.putString(row, this.pathColumn, compressionDir);
         // Fixed 100-byte file header
         ByteBuffer header = ByteBuffer.allocate(100);
         int fileMagic = 420024;
         byte fieldSize = 4;
         byte offset = 0;
         header.putInt(offset, fileMagic);
         offset += fieldSize;
         header.putInt(offset, 1000);
         offset += fieldSize;
         header.putFloat(offset, this.outputSampleInterval);
         offset += fieldSize;
         header.putInt(offset, this.blockSize);
         offset += fieldSize;
         header.putInt(offset, this.blockCount);
         file.write(header.array(), 0, 100);

         file.close();
         return true;
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[111] + ex.getMessage());
         this.messages.add(ex.getMessage());
         return false;
      }
   }

   public void killNoisyTraces(float lowLevel, float highLevel) {
      try {
         this.noiseKillEnabled = true;
         this.noiseLevelHigh = Math.max(highLevel, 0.5F);
         this.noiseLevelHigh = Math.min(this.noiseLevelHigh, 90.0F);
         this.noiseLevelLow = Math.max(lowLevel, 50.0F);
         this.noiseLevelLow = Math.min(this.noiseLevelLow, 500.0F);
      } catch (Exception ex) {
      }

   }

   public void mergeEnsemble(Ensemble ensemble) {
      try {
         if (!this.ready) {
            this.logger.log(Level.INFO, stringTable[28]);
            return;
         }

         if (this.compressEnabled) {
            if (this.receiverTableParser.marineMode && this.decimationFactor >= 2) {
               this.marineDecimation(ensemble);
            }
         }

         if (this.compressEnabled) {
            Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[62], 0, 1000, 0);
            Tools_Ensemble.setHeaderLong(ensemble, stringTable[15], stringTable[34], 0, this.appendedTraceCount, 1L);
            this.appendData(ensemble);
         }

         Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[49], 0, 0, 0);
         Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[65], 0, 0, 0);
         if (!ensemble.dictionary().containsEntry(stringTable[15], stringTable[53])) {
            Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[44], 0, -9999, 0);
         }

         Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[5], 0, -9999, 0);
         Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[27], 0, -9999, 0);
         Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[63], 0, -9999, 0);
         Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[13], 0, -9999, 0);
         Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[70], 0, -9999, 0);
         Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[4], 0, -9999, 0);
         Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[36], 0, -9999, 0);
         Tools_Ensemble.setHeaderValue(ensemble, stringTable[15], stringTable[102], 0, -9999, 0);
         if (PluginManager.singleton().currentPlugin() != null) {
            PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ensemble);
         }

         if (this.noiseKillEnabled) {
            try {
               this.ensembleTools.computeNoiseLevel(ensemble, false, true, this.noiseLevelLow, this.noiseLevelHigh, true);
            } catch (Exception ex) {
            }
         }

         this.shotTableParser.active = true;
         this.receiverTableParser.active = true;
         this.shotTableParser.handleEnsemble(ensemble);
         this.receiverTableParser.handleEnsemble(ensemble);
         Tools_Ensemble.computeInlineCrossline(ensemble, this.gridConverter);
         if (this.traceTable == null) {
            ensemble.dictionary().addEntry(stringTable[15], stringTable[44], DataType.Float);
            ensemble.dictionary().addEntry(stringTable[15], stringTable[62], DataType.Int);
            ensemble.dictionary().addEntry(stringTable[15], stringTable[34], DataType.Long);
            this.traceTable = new TraceTable_Huge(this.traceTableDir, stringTable[15], ensemble, 6);
         }

         int appended = this.traceTable.appendEnsemble(ensemble);
         if (appended != ensemble.traceCount()) {
            System.out.println(stringTable[112]);
         }

         try {
            if (this.sparseGatherManager != null) {
               Tools_Ensemble.setHeaderLong(ensemble, stringTable[15], stringTable[72], 0, this.appendedTraceCount, 1L);
               this.sparseGatherManager.append(ensemble);
            }
         } catch (Exception ex) {
         }

         this.appendedTraceCount += (long)appended;
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[80] + ex.getMessage());
      }

   }

   protected boolean prepareTables() {
      getExceptionMonitors();

      try {
         this.projectTable.setName(stringTable[43]);
         this.intColumn = this.projectTable.column_append(stringTable[62], DataType.Int);
         this.nameColumn = this.projectTable.column_append(stringTable[35], DataType.Text);
         this.pathColumn = this.projectTable.column_append(stringTable[78], DataType.Text);
         this.traceTableDir = Tools_FileSystem.confirmSubDirectoryExists(this.projectDir, stringTable[110]);
         this.receiverTableData.setName(stringTable[14]);
         this.receiverTableParser = new TableParser(this.receiverTableData);
         this.shotTableData.setName(stringTable[97]);
         this.shotTableParser = new TableParser(this.shotTableData);
         return true;
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[82] + ex.getMessage());
         this.messages.add(ex.getMessage());
         if (ExceptionMonitor.getFlags() == null) {
            setExceptionMonitors(new ExceptionMonitor[4]);
         }

         return false;
      }
   }

   protected boolean confirmHeader(EnsembleHeaderDictionary dictionary, String group, String name) {
      try {
         if (dictionary.containsEntry(group, name)) {
            return true;
         } else {
            this.messages.add(stringTable[52] + group + "" + name);
            this.logger.log(Level.INFO, stringTable[60] + group + "" + name);
            return false;
         }
      } catch (Exception ex) {
         this.logger.log(Level.INFO, stringTable[19] + ex.getMessage());
         this.messages.add(ex.getMessage());
         return false;
      }
   }

   public static void setExceptionMonitors(ExceptionMonitor[] monitors) {
      exceptionMonitors = monitors;
   }

   public static ExceptionMonitor[] getExceptionMonitors() {
      return exceptionMonitors;
   }

   // Decodes the class's string table.
   static {
      String[] decoded = new String[118];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0002';
      setExceptionMonitors(null);
      int position = -1;
      nextChunk:
      while (true) {
         int key = 13;
         position++;
         if (position + chunkLength > packedLength) { stringTable = decoded; break; }
         String chunk = packed.substring(position, position + chunkLength);
         int stage = -1;
         while (true) {
            int currentStage = stage;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int charKey = key;
            int index = 0;
            while (true) {
               if (charCount <= index) {
                  String value = new String(chars).intern();
                  switch (currentStage) {
                     case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(position);
                           break;
                        }
                        stringTable = decoded;
                        break nextChunk;
                     default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(position);
                           continue nextChunk;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u000e';
                        position = -1;
                        break;
                  }
                  key = 110;
                  position++;
                  chunk = packed.substring(position, position + chunkLength);
                  stage = 0;
                  break;
               }
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 22;
                     break;
                  case 1:
                     mask = 61;
                     break;
                  case 2:
                     mask = 79;
                     break;
                  case 3:
                     mask = 121;
                     break;
                  case 4:
                     mask = 75;
                     break;
                  case 5:
                     mask = 40;
                     break;
                  default:
                     mask = 37;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (charKey ^ mask));
               index++;
            }
         }
      }
   }
}
