/*
 * Converts trace record identities to and from a small XML document and uses the parsed identity
 * to locate trace data. writeRecordXml and buildRecordXml serialise a record's project, survey,
 * trace key, line name and indices as attributes of one root element. parseSurveyHeader,
 * loadTraceFile and findTraceFile read those attributes back, and the last two start the Echos
 * environment, open the named survey and pick the file record whose trace key matches.
 * bindGatherAttributes and copyGatherToEnsemble then map gather header values and samples into an
 * Ensemble by column name, and copyTracesToEnsemble reads keyed traces from an opened trace file.
 * Every tag, attribute name and error message comes from the static STRINGS table.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.ColumnSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless holder of static helpers; the only shared state is the string table and the constants
 * taken from it, all fixed once by the static initialiser.
 */
public class EchosTraceXml {
   /**
    * Lookup table of element names, attribute names and error message texts, indexed by fixed slot
    * numbers throughout the class; filled once in the static block and never changed afterwards.
    */
   private static final String[] STRINGS;
   /**
    * Tag name the parsers compare against when they scan the document's top-level children for the
    * record element.
    */
   public static final String ELEMENT_TAG;
   public static final String ATTR_PROJECT;
   public static final String ATTR_SURVEY_NAME;
   public static final String ATTR_INDEX;
   public static final String ATTR_ENSEMBLE_INDEX;
   public static final String ATTR_TRACE_KEY;
   public static final String ATTR_LINE_NAME;

   static {
      // Fifty slots, each preset by the fill so that a slot no chunk reaches still holds a
      // non-null String.
      String[] table = new String[50];
      java.util.Arrays.fill(table, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // Length of the first chunk; after each chunk the character that follows it supplies the
      // next chunk's length.
      char chunkLength = '\u0018';
      int pos = -1;
      // Key for the first packed string; the second pass switches to a different key and starting
      // chunk length.
      int key = 121;
      // Limits the loop to two passes: once the second packed string is used up, the loop exits.
      boolean secondPart = false;

      // Each packed chunk is preceded by its length and XOR-decoded with the current key
      while(true) {
         ++pos;
         // Stops as soon as the next chunk would run past the end of the current packed string, so
         // a short or empty string ends that pass.
         if (pos + chunkLength > packed.length()) break;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

         for(int j = 0; j < chars.length; ++j) {
            // The mask applied depends on the character's position modulo 7, so the same character
            // decodes differently in different positions.
            switch(j % 7) {
            case 0:
               chars[j] = (char)(chars[j] ^ key ^ 21);
               break;
            case 1:
               chars[j] = (char)(chars[j] ^ key ^ 11);
               break;
            case 2:
               chars[j] = (char)(chars[j] ^ key ^ 13);
               break;
            case 3:
               chars[j] = (char)(chars[j] ^ key ^ 60);
               break;
            case 4:
               chars[j] = (char)(chars[j] ^ key ^ 55);
               break;
            case 5:
               chars[j] = (char)(chars[j] ^ key ^ 47);
               break;
            default:
               chars[j] = (char)(chars[j] ^ key ^ 5);
            }
         }

         // Interning makes the resulting tag and attribute names share one instance for each
         // distinct value.
         table[count++] = (new String(chars)).intern();
         // Moves past the chunk; if characters remain, the one at the new position is read as the
         // next chunk length, which is why pos starts at -1 and is advanced before each slice.
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

         if (secondPart) {
            break;
         }

         // Resets the cursor and key so the second packed string is sliced the same way, appending
         // to the table after the entries from the first pass.
         packed = "";
         packedLength = "".length();
         chunkLength = '&';
         pos = -1;
         key = 108;
         secondPart = true;
      }

      // The named constants are pulled from fixed slots, so the order in which chunks were packed
      // decides which text each constant holds.
      STRINGS = table;
      ELEMENT_TAG = table[22];
      ATTR_PROJECT = table[29];
      ATTR_SURVEY_NAME = table[21];
      ATTR_INDEX = table[20];
      ATTR_ENSEMBLE_INDEX = table[11];
      ATTR_TRACE_KEY = table[33];
      ATTR_LINE_NAME = table[46];
   }

   /**
    * Takes the trace key, line name and ensemble index from the file record and passes them, with
    * the caller's project, survey and entry index, to buildRecordXml. Any exception is logged to
    * ExceptionMonitor and then rethrown unchanged.
    */
   public static String writeRecordXml(XtParadigmFileRec fileRec, String projectName, String surveyName, int entryIndex) throws Exception {
      try {
         long traceKey = fileRec.getTraceKey();
         String lineName = fileRec.getLineName();
         int ensembleIndex = fileRec.getEnsembleIndex();
         return buildRecordXml(traceKey, lineName, projectName, surveyName, ensembleIndex, entryIndex);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * Builds a fresh DOM document with one root element, sets six attributes on it (numbers written
    * in decimal through toString) and returns the serialised text. An exception from document
    * creation or writing is logged and rethrown.
    */
   public static String buildRecordXml(long traceKey, String lineName, String projectName, String surveyName, int ensembleIndex, int entryIndex) throws Exception {
      try {
         Document doc = Tools_XML.createDocument();
         Element root = doc.createElement(STRINGS[39]);
         doc.appendChild(root);
         root.setAttribute(STRINGS[18], projectName);
         root.setAttribute(STRINGS[27], surveyName);
         root.setAttribute(STRINGS[2], Long.toString(traceKey));
         root.setAttribute(STRINGS[16], lineName);
         root.setAttribute(STRINGS[3], Integer.toString(entryIndex));
         root.setAttribute(STRINGS[4], Integer.toString(ensembleIndex));
         return Tools_XML.writeDocumentToString(doc);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * Recovers a record identity from XML without throwing: every failure is logged and swallowed.
    * The six header fields are assigned together only after every attribute check and number parse
    * succeeds, so on any failure the caller gets the header exactly as its constructor left it.
    */
   public static SurveyHeader parseSurveyHeader(String xml) {
      int[] flags = EchosInterfaceJNI.getFlags();
      SurveyHeader header = new SurveyHeader();

      try {
         Document doc = Tools_XML.readDocumentFromString(xml);
         Element root = null;
         // Scans only the document's direct children and does not stop at the first match, so if
         // several top-level elements carry the tag, the last one wins.
         findRoot: {
            if (doc.hasChildNodes()) {
               NodeList children = doc.getChildNodes();
               int count = children.getLength();

               for(int i = 0; i < count; ++i) {
                  Node child = children.item(i);
                  if (flags == null) {
                     break findRoot;
                  }

                  if (child instanceof Element) {
                     Element element = (Element)child;
                     if (element.getNodeName().equals(ELEMENT_TAG)) {
                        root = element;
                     }
                  }
               }
            }

            if (root == null) {
               throw new Exception(STRINGS[44]);
            }
         }

         String projectName = "";
         String surveyName = "";
         String entryStr = "";
         String ensembleStr = "";
         String keyStr = "";
         String lineName = "";
         // -1 stands for "no ensemble index" because, unlike the other attributes, this one is
         // optional and its absence is not an error.
         int ensembleIndex = -1;
         int entryIndex = 0;
         long traceKey = 0L;
         if (root.hasAttribute(ATTR_PROJECT)) {
            projectName = root.getAttribute(ATTR_PROJECT);
         } else {
            throw new Exception(STRINGS[41]);
         }

         if (root.hasAttribute(ATTR_SURVEY_NAME)) {
            surveyName = root.getAttribute(ATTR_SURVEY_NAME);
         } else {
            throw new Exception(STRINGS[31]);
         }

         if (root.hasAttribute(ATTR_INDEX)) {
            entryStr = root.getAttribute(ATTR_INDEX);
         } else {
            throw new Exception(STRINGS[38]);
         }

         if (root.hasAttribute(ATTR_ENSEMBLE_INDEX)) {
            ensembleStr = root.getAttribute(ATTR_ENSEMBLE_INDEX);
            // Parsed immediately, so a non-numeric ensemble index fails here, before the required
            // trace key and line name are checked.
            ensembleIndex = Integer.parseInt(ensembleStr);
         }

         if (root.hasAttribute(ATTR_TRACE_KEY)) {
            keyStr = root.getAttribute(ATTR_TRACE_KEY);
         } else {
            throw new Exception(STRINGS[38]);
         }

         if (root.hasAttribute(ATTR_LINE_NAME)) {
            lineName = root.getAttribute(ATTR_LINE_NAME);
         } else {
            throw new Exception(STRINGS[26]);
         }

         // Numeric parsing is left until all required attributes are known to exist; for example
         // trace key "42" and index "3" become 42L and 3, while "4x" raises NumberFormatException,
         // which the catch below logs.
         traceKey = Long.parseLong(keyStr);
         entryIndex = Integer.parseInt(entryStr);
         header.surveyName = surveyName;
         header.projectName = projectName;
         header.lineName = lineName;
         header.entryIndex = entryIndex;
         header.traceKey = traceKey;
         header.ensembleIndex = ensembleIndex;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

      return header;
   }

   /**
    * Does the same attribute parsing as parseSurveyHeader but throws on failure. It then starts
    * the Echos environment, opens the survey named in the XML and wraps the matching file record
    * in a new EchosTrace bound to the given column set. Each failure is logged to ExceptionMonitor
    * before being rethrown.
    */
   public static EchosTrace loadTraceFile(String xml, ColumnSet columnSet) throws Exception {
      int[] flags = EchosInterfaceJNI.getFlags();

      try {
         EchosTrace trace = null;
         Document doc = Tools_XML.readDocumentFromString(xml);
         Element root = null;
         findRoot: {
            if (doc.hasChildNodes()) {
               NodeList children = doc.getChildNodes();
               int count = children.getLength();

               for(int i = 0; i < count; ++i) {
                  Node child = children.item(i);
                  if (flags == null) {
                     break findRoot;
                  }

                  if (child instanceof Element) {
                     Element element = (Element)child;
                     if (element.getNodeName().equals(ELEMENT_TAG)) {
                        root = element;
                     }
                  }
               }
            }

            if (root == null) {
               throw new Exception(STRINGS[44]);
            }
         }

         String projectName = "";
         String surveyName = "";
         String traceKey = "";
         String lineKey = "";
         String recordNumber = "";
         // The ensemble index stays -1 when the attribute is absent and is passed on that way to
         // the EchosTrace constructor.
         int ensembleIndex = -1;
         int entryIndex = 0;
         long traceKeyVal = 0L;
         if (root.hasAttribute(ATTR_PROJECT)) {
            projectName = root.getAttribute(ATTR_PROJECT);
         } else {
            throw new Exception(STRINGS[41]);
         }

         if (root.hasAttribute(ATTR_SURVEY_NAME)) {
            surveyName = root.getAttribute(ATTR_SURVEY_NAME);
         } else {
            throw new Exception(STRINGS[31]);
         }

         if (root.hasAttribute(ATTR_INDEX)) {
            recordNumber = root.getAttribute(ATTR_INDEX);
         } else {
            throw new Exception(STRINGS[38]);
         }

         if (root.hasAttribute(ATTR_TRACE_KEY)) {
            traceKey = root.getAttribute(ATTR_TRACE_KEY);
         } else {
            throw new Exception(STRINGS[38]);
         }

         if (root.hasAttribute(ATTR_ENSEMBLE_INDEX)) {
            String ensembleStr = root.getAttribute(ATTR_ENSEMBLE_INDEX);
            ensembleIndex = Integer.parseInt(ensembleStr);
         }

         if (root.hasAttribute(ATTR_LINE_NAME)) {
            lineKey = root.getAttribute(ATTR_LINE_NAME);
         } else {
            throw new Exception(STRINGS[26]);
         }

         traceKeyVal = Long.parseLong(traceKey);
         entryIndex = Integer.parseInt(recordNumber);
         // The environment has to be up before openSurvey is called; when it cannot start, the
         // three status queries below pick the message text.
         boolean envReady = EchosEnvironment.initialize();
         if (!envReady) {
            Exception initErr = EchosEnvironment.getInitError();
            boolean loaded = EchosEnvironment.isLoaded();
            boolean initialized = EchosEnvironment.isInitialized();
            String reason = STRINGS[12];
            if (!loaded) {
               reason = STRINGS[25];
            }

            // Checked after the loaded test, so when the library is neither loaded nor
            // initialised, the not-initialised message is the one that is reported.
            if (!initialized) {
               reason = STRINGS[48];
            }

            String detail = "";
            // The underlying initialisation error's message is appended when one exists; otherwise
            // the detail part stays empty.
            if (initErr != null) {
               detail = initErr.getMessage();
            }

            throw new Exception(reason + STRINGS[43] + detail);
         }

         // The entry index from the XML is passed to openSurvey together with the names; a null
         // result means no such survey could be opened.
         XtParadigmSurvey survey = EchosEnvironment.openSurvey(surveyName, projectName, entryIndex);
         if (survey == null) {
            throw new Exception(STRINGS[40] + surveyName + "" + projectName);
         }

         XtParadigmFileRec targetRec = null;
         XtParadigmFileRecList reclist = survey.getFileRecs();
         int recCount = reclist.size();

         // Linear search that stops at the first record whose key equals the parsed key; for
         // example, with record keys [7, 42, 42] and key 42, index 1 is chosen.
         for(int j = 0; j < recCount; ++j) {
            XtParadigmFileRec rec = reclist.get(j);
            long recKey = rec.getTraceKey();
            rec.getLineName();
            if (recKey == traceKeyVal) {
               targetRec = rec;
               break;
            }
         }

         // No record with that key: the message names the key, the survey and the project.
         if (targetRec == null) {
            throw new Exception(STRINGS[0] + traceKeyVal + STRINGS[1] + surveyName + "" + projectName);
         }

         XtParadigmTraceFile traceFile = new XtParadigmTraceFile(targetRec);
         trace = new EchosTrace(columnSet, traceFile, surveyName, projectName, lineKey, traceKeyVal, entryIndex, ensembleIndex);
         return trace;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * Resolves the XML to a trace file without building an EchosTrace, and does not read the
    * ensemble index. Unlike the scanning parsers, it finds its root with getElementById under the
    * same slot used for ELEMENT_TAG. Missing attributes, a failed environment start, an unopened
    * survey or an unmatched key all throw after being logged.
    */
   public static XtParadigmTraceFile findTraceFile(String xml) throws Exception {
      int[] flags = EchosInterfaceJNI.getFlags();

      try {
         Document doc = Tools_XML.readDocumentFromString(xml);
         // DOM getElementById matches only elements whose attribute is declared as an ID type, so
         // a null result here leads straight to the exception below.
         Element root = doc.getElementById(STRINGS[22]);
         if (root == null) {
            throw new Exception(STRINGS[14]);
         }

         String projectName = "";
         String surveyName = "";
         String entryStr = "";
         String keyStr = "";
         String lineName = "";
         int entryIndex = 0;
         long traceKey = 0L;
         if (root.hasAttribute(ATTR_PROJECT)) {
            projectName = root.getAttribute(ATTR_PROJECT);
            if (flags == null) {
               throw new Exception(STRINGS[9]);
            }
         } else {
            throw new Exception(STRINGS[9]);
         }

         if (root.hasAttribute(ATTR_SURVEY_NAME)) {
            surveyName = root.getAttribute(ATTR_SURVEY_NAME);
         } else {
            throw new Exception(STRINGS[10]);
         }

         if (root.hasAttribute(ATTR_INDEX)) {
            entryStr = root.getAttribute(ATTR_INDEX);
         } else {
            throw new Exception(STRINGS[7]);
         }

         if (root.hasAttribute(ATTR_TRACE_KEY)) {
            keyStr = root.getAttribute(ATTR_TRACE_KEY);
         } else {
            throw new Exception(STRINGS[38]);
         }

         if (root.hasAttribute(ATTR_LINE_NAME)) {
            lineName = root.getAttribute(ATTR_LINE_NAME);
         } else {
            throw new Exception(STRINGS[42]);
         }

         traceKey = Long.parseLong(keyStr);
         entryIndex = Integer.parseInt(entryStr);
         // Same start-up and reason selection as in loadTraceFile, but with this method's own
         // message slots.
         boolean envReady = EchosEnvironment.initialize();
         if (!envReady) {
            Exception initErr = EchosEnvironment.getInitError();
            boolean loaded = EchosEnvironment.isLoaded();
            boolean initialized = EchosEnvironment.isInitialized();
            String reason = STRINGS[30];
            if (!loaded) {
               reason = STRINGS[19];
            }

            if (!initialized) {
               reason = STRINGS[35];
            }

            String detail = "";
            if (initErr != null) {
               detail = initErr.getMessage();
            }

            throw new Exception(reason + STRINGS[23] + detail);
         }

         XtParadigmSurvey survey = EchosEnvironment.openSurvey(surveyName, projectName, entryIndex);
         if (survey == null) {
            throw new Exception(STRINGS[49] + surveyName + "" + projectName);
         }

         XtParadigmFileRec targetRec = null;
         XtParadigmFileRecList reclist = survey.getFileRecs();
         int recCount = reclist.size();

         // The first record whose trace key matches is taken and later duplicates are ignored.
         for(int i = 0; i < recCount; ++i) {
            XtParadigmFileRec rec = reclist.get(i);
            long recKey = rec.getTraceKey();
            rec.getLineName();
            if (recKey == traceKey) {
               targetRec = rec;
               break;
            }
         }

         if (targetRec == null) {
            throw new Exception(STRINGS[36] + traceKey + STRINGS[6] + surveyName + "" + projectName);
         }

         XtParadigmTraceFile traceFile = new XtParadigmTraceFile(targetRec);
         return traceFile;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * For each column in the set, looks up the gather header with the same name and stores its
    * index, its value type and whether it was found. A column counts as bound when the index is
    * zero or more. The only value the method can return is true, and with zero columns it returns
    * at once.
    */
   public static boolean bindGatherAttributes(XtParadigmTfGather gather, ColumnSet columnSet) throws Exception {
      int[] flags = EchosInterfaceJNI.getFlags();

      // Null arguments are rejected before any column is touched, so a failed call leaves the
      // column set unchanged.
      if (gather == null) {
         throw new Exception(STRINGS[34]);
      } else if (columnSet == null) {
         throw new Exception(STRINGS[28]);
      } else {
         int numColumns = columnSet.getColumnCount();
         int i = 0;

         while(true) {
            boolean isBound;
            if (i < numColumns) {
               ColumnSet.ColumnEntry col = columnSet.getColumn(i);
               int idx = gather.getHeaderIndex(col.name);
               col.gatherIndex = idx;
               col.valueType = gather.getHeaderType(col.name);
               isBound = idx >= 0;
               col.bound = isBound;
               ++i;
               if (flags != null) {
                  continue;
               }
            }

            return true;
         }
      }
   }

   /**
    * Appends one ensemble trace per gather trace, filling headers from bound columns and, when
    * requested, samples read from the gather. Argument checks run in a fixed order and each throws
    * its own message. After all traces are added, azimuth and offset are computed over the whole
    * ensemble.
    */
   public static boolean copyGatherToEnsemble(ColumnSet columnSet, XtParadigmTfGather gather, Ensemble ensemble, boolean onlyHeaders, boolean onlySamples, SampleSpec sampleSpec, int nSamplesIn, float[] samples) throws Exception {
      int[] flags = EchosInterfaceJNI.getFlags();

      if (gather == null) {
         throw new Exception(STRINGS[45]);
      } else if (ensemble == null) {
         throw new Exception(STRINGS[15]);
      } else if (sampleSpec == null && onlySamples) {
         throw new Exception(STRINGS[37]);
      } else {
         // Binding has to come before the trace loop, because the header copy below relies on each
         // column's gatherIndex and valueType set by bindGatherAttributes.
         if (onlyHeaders) {
            columnSet.bindDictionary(ensemble.dictionary());
            bindGatherAttributes(gather, columnSet);
         }

         int numColumns = columnSet.getColumnCount();
         int gatherSamples = gather.getSampleCount();
         // Sample copying needs three things to agree: the caller's count, the gather's count and
         // the buffer length. For example, with a gather of 500 samples, nSamplesIn must be 500
         // and samples.length must be 500.
         if (onlySamples && nSamplesIn != gatherSamples) {
            throw new Exception(STRINGS[24]);
         } else if (onlySamples && samples == null) {
            throw new Exception(STRINGS[32]);
         } else if (onlySamples && samples.length != gatherSamples) {
            throw new Exception(STRINGS[13]);
         } else {
            int traceCount = gather.getTraceCount();

            for(int t = 0; t < traceCount; ++t) {
               // A new trace is appended for every gather trace even when neither copy flag is
               // set, so the trace count of the ensemble grows by traceCount on each call.
               EnsembleTrace enstrace = ensemble.addTrace();
               FloatArrayWrapper data = enstrace.data();
               Column_Abstract header = enstrace.header();
               if (flags == null) {
                  return onlyHeaders;
               }

               if (onlyHeaders) {
                  for(int c = 0; c < numColumns; ++c) {
                     ColumnSet.ColumnEntry col = columnSet.getColumn(c);
                     // A column with no matching gather header, or with a type other than int,
                     // float or double, receives its default value, written as a double.
                     if (col.gatherIndex >= 0) {
                        if (col.valueType == ValueType.XtTypeInt) {
                           int v = gather.getInt(t, col.gatherIndex);
                           header.putInt(col.column, v);
                        } else if (col.valueType == ValueType.XtTypeFloat) {
                           float v = gather.getFloat(t, col.gatherIndex);
                           header.putFloat(col.column, v);
                        } else if (col.valueType == ValueType.XtTypeDouble) {
                           double v = gather.getDouble(t, col.gatherIndex);
                           header.putDouble(col.column, v);
                        } else {
                           header.putDouble(col.column, col.defaultValue);
                        }
                     } else {
                        header.putDouble(col.column, col.defaultValue);
                     }
                  }
               }

               if (onlySamples) {
                  float firstSample = 0.0F;
                  float interval = (float)gather.getSampleInterval();
                  // Reads one gather trace into the shared sample spec, then copies it out element
                  // by element into the caller's buffer, which is reused for every trace.
                  gather.readSamples(t, sampleSpec, gatherSamples);

                  for(int i = 0; i < gatherSamples; ++i) {
                     float v = TraceMath.getSample(sampleSpec, i);
                     samples[i] = v;
                  }

                  data.insertArray(samples, gatherSamples);
                  // Every trace's first sample coordinate is set to zero; only the interval comes
                  // from the gather.
                  data.setFirstSampleCoord(firstSample);
                  data.setSampleInterval(interval);
               }
            }

            Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            return true;
         }
      }
   }

   /**
    * Makes sure the trace file is open, then reads every requested trace key that falls within the
    * file's trace count into one reused sample buffer and header object. A null traceKeys array
    * throws a NullPointerException at the clamp below, which is logged and rethrown like any other
    * failure.
    */
   public static boolean copyTracesToEnsemble(XtParadigmTraceFile traceFile, ColumnSet columnSet, Ensemble ensemble, long[] traceKeys, int numTraces, boolean onlyHeaders, boolean onlySamples, float[] samples) throws Exception {
      int[] flags = EchosInterfaceJNI.getFlags();

      try {
         if (traceFile == null) {
            throw new Exception(STRINGS[47]);
         }

         long t0 = System.nanoTime();
         // Both flags are narrowed to the cases that can actually be served: headers need a column
         // set, and samples need a positive sample count and a buffer.
         onlyHeaders = onlyHeaders && columnSet != null;
         int numSamples = traceFile.getSampleCount();
         onlySamples = onlySamples && numSamples > 0 && samples != null;
         boolean ok = true;
         float sampMin = 0.0F;
         // The count is clamped to the number of keys supplied; for example, numTraces 10 with 4
         // keys reads at most 4 traces.
         numTraces = Math.min(numTraces, traceKeys.length);
         // Status 0 is treated as not open, so the file is opened only in that case; an open
         // failure throws with the file's last error text appended.
         boolean isOpen = traceFile.getStatus() != 0;
         if (!isOpen) {
            ok = traceFile.open();
            if (!ok) {
               String err = traceFile.getLastError();
               throw new Exception(STRINGS[17] + err);
            }
         }

         long maxTrace = traceFile.getTraceCount();
         XtTraceHeader hdr0 = new XtTraceHeader(traceFile);
         SampleSpec sampleSpec = TraceMath.allocateSamples(numSamples);
         traceFile.setReadOption(STRINGS[5]);
         traceFile.setReadMode(STRINGS[8]);

         for(int i = 0; i < numTraces; ++i) {
            long traceKey = traceKeys[i];
            if (flags == null) {
               return traceKey != 0L;
            }

            // Keys outside the range from 0 to maxTrace - 1 are skipped without error; for
            // example, with 100 traces, keys -1 and 100 are ignored while 99 is read.
            if (traceKey >= 0L && traceKey < maxTrace) {
               traceFile.readTrace(sampleSpec, numSamples, 0, hdr0, traceKey);
            }
         }

         return true;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   public void applyEnsembleOptions(Ensemble ensemble, int[] sortInfo, int flags, boolean ignoreSort, boolean interlace) throws Exception {
   }
}
