package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcCsvExporter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

// TraceTableImport is a concrete implementation of the BaseAction class.
//
//     The TraceTableImport class is used to import trace tables.
//
public class TraceTableImport extends BaseAction
{
    // TraceTableImport-specific fields.

    protected String inputRoot = "";
    protected String outputSuffix = "";
    protected String outputDirectory = "";
    protected String tracesDirectory = "";
    protected String inputFile = null;

    protected String gridSizeName = "";
    protected String modeName = "";

    // Grid fields.

    protected Grid3D_Conversion grid = new Grid3D_Conversion();

    // Links table fields.

    protected Table_Abstract linkTable = new Table_Memory();
    protected int linkIdColumn;
    protected int linkFromColumn;
    protected int linkToColumn;
    protected int linkLengthColumn;
    protected int linkLanesColumn;

    // NamedLinks table fields.

    protected Table_Abstract namedLinkTable = new Table_Memory();
    protected int namedLinkIdColumn;
    protected int namedLinkFromColumn;
    protected int namedLinkToColumn;
    protected int namedLinkLengthColumn;
    protected int namedLinkLanesColumn;
    protected int namedLinkNameColumn;

    // Segments table fields.

    protected Table_Abstract segmentTable = new Table_Memory();
    protected int segmentLinkColumn;
    protected int segmentFromColumn;
    protected int segmentToColumn;
    protected int segmentLanesColumn;
    protected int segmentLengthColumn;

    // Paths table fields.

    protected Table_Abstract pathTable = new Table_Memory();
    protected int pathIdColumn;
    protected int pathFromColumn;
    protected int pathToColumn;
    protected int pathLanesColumn;
    protected int pathLengthColumn;

    // Node table fields.

    protected Table_Abstract nodeTable = new Table_Memory();
    protected HashMap_Integer nodeIndexByIdMap = new HashMap_Integer();
    protected HashMap_Integers<Integer> nodePairMap = new HashMap_Integers();
    protected int nodeIdColumn;
    protected int nodeRefColumn;
    protected int nodeLinkColumn;
    protected int nodeLanesColumn;
    protected int nodeLonColumn;
    protected int nodeLatColumn;
    protected int nodeWeightColumn;

    // Vertex table fields.

    protected Table_Abstract vertexTable = new Table_Memory();
    protected HashMap_Integer vertexIndexMap = new HashMap_Integer();
    protected HashMap_Integers<Integer> vertexPairMap = new HashMap_Integers();
    protected int vertexIdColumn;
    protected int vertexRefColumn;
    protected int vertexLinkColumn;
    protected int vertexLanesColumn;
    protected int vertexLonColumn;
    protected int vertexLatColumn;
    protected int vertexWeightColumn;

    // Traces enumeration and table fields.

    protected Table_Abstract traceRowBuffer = new Table_Memory();
    protected int traceIdColumn;
    protected int traceFromColumn;
    protected int traceToColumn;
    protected int traceStartColumn;
    protected int traceEndColumn;
    protected int traceWeightColumn;
    protected int traceCount = 0;
    protected int traceIdCounter = 999;
    protected TraceTable_Huge traceTableWriter;

    // Encoded string table, decoded once when the class is loaded.

    private static final String[] STRINGS = decodeStrings();

    // Constructor.
    //
    //   Create a new instance of the TraceTableImport class.
    //
    public TraceTableImport()
    {
        actionName = STRINGS[71];
        actionType = 1024;
    }

    // Overridden method: init.
    //
    //   Nothing needs to be initialized for this action.
    //
    @Override
    protected void onParametersLoaded()
    {
    }

    // Protected method: createTables.
    //
    //   Create all required tables.
    //
    protected boolean createTables()
    {
        try
        {
            // Named links table
            namedLinkTable.setName(STRINGS[28]);
            namedLinkIdColumn = namedLinkTable.column_append(STRINGS[36], DataType.Int);
            namedLinkFromColumn = namedLinkTable.column_append(STRINGS[48], DataType.Int);
            namedLinkToColumn = namedLinkTable.column_append(STRINGS[84], DataType.Int);
            namedLinkLengthColumn = namedLinkTable.column_append(STRINGS[24], DataType.Float);
            namedLinkLanesColumn = namedLinkTable.column_append(STRINGS[65], DataType.Int);
            namedLinkNameColumn = namedLinkTable.column_append(STRINGS[41], DataType.Text);

            // Links table
            linkTable.setName(STRINGS[8]);
            linkIdColumn = linkTable.column_append(STRINGS[62], DataType.Int);
            linkFromColumn = linkTable.column_append(STRINGS[1], DataType.Int);
            linkToColumn = linkTable.column_append(STRINGS[51], DataType.Int);
            linkLengthColumn = linkTable.column_append(STRINGS[85], DataType.Float);
            linkLanesColumn = linkTable.column_append(STRINGS[47], DataType.Int);

            // Segments table
            segmentTable.setName(STRINGS[76]);
            segmentLinkColumn = segmentTable.column_append(STRINGS[76], DataType.Int);
            segmentFromColumn = segmentTable.column_append(STRINGS[62], DataType.Int);
            segmentToColumn = segmentTable.column_append(STRINGS[1], DataType.Int);
            segmentLanesColumn = segmentTable.column_append(STRINGS[51], DataType.Int);
            segmentLengthColumn = segmentTable.column_append(STRINGS[85], DataType.Float);

            // Paths table
            pathTable.setName(STRINGS[2]);
            pathIdColumn = pathTable.column_append(STRINGS[76], DataType.Int);
            pathFromColumn = pathTable.column_append(STRINGS[62], DataType.Int);
            pathToColumn = pathTable.column_append(STRINGS[1], DataType.Int);
            pathLanesColumn = pathTable.column_append(STRINGS[51], DataType.Int);
            pathLengthColumn = pathTable.column_append(STRINGS[85], DataType.Float);

            // Traces table
            traceRowBuffer.setName(STRINGS[22]);
            traceIdColumn = traceRowBuffer.column_append(STRINGS[32], DataType.Int);
            traceFromColumn = traceRowBuffer.column_append(STRINGS[87], DataType.Int);
            traceToColumn = traceRowBuffer.column_append(STRINGS[44], DataType.Int);
            traceStartColumn = traceRowBuffer.column_append(STRINGS[18], DataType.Int);
            traceEndColumn = traceRowBuffer.column_append(STRINGS[57], DataType.Int);
            traceWeightColumn = traceRowBuffer.column_append(STRINGS[38], DataType.Float);

            tracesDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[59]);
            traceTableWriter = new TraceTable_Huge(tracesDirectory, STRINGS[63], traceRowBuffer, 8);

            // Vertices table
            vertexTable.setName(STRINGS[69]);
            vertexIdColumn = vertexTable.column_append(STRINGS[19], DataType.Int);
            vertexRefColumn = vertexTable.column_append(STRINGS[3], DataType.Int);
            vertexLinkColumn = vertexTable.column_append(STRINGS[74], DataType.Int);
            vertexLanesColumn = vertexTable.column_append(STRINGS[92], DataType.Int);
            vertexLonColumn = vertexTable.column_append(STRINGS[39], DataType.Double);
            vertexLatColumn = vertexTable.column_append(STRINGS[77], DataType.Double);
            vertexWeightColumn = vertexTable.column_append(STRINGS[66], DataType.Double);

            // Node table
            nodeTable.setName(STRINGS[0]);
            nodeIdColumn = nodeTable.column_append(STRINGS[56], DataType.Int);
            nodeRefColumn = nodeTable.column_append(STRINGS[20], DataType.Int);
            nodeLinkColumn = nodeTable.column_append(STRINGS[49], DataType.Int);
            nodeLanesColumn = nodeTable.column_append(STRINGS[9], DataType.Int);
            nodeLonColumn = nodeTable.column_append(STRINGS[33], DataType.Double);
            nodeLatColumn = nodeTable.column_append(STRINGS[6], DataType.Double);
            nodeWeightColumn = nodeTable.column_append(STRINGS[10], DataType.Double);

            return true;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); hasError = true; return false; }
    }

    // Protected method: checkInputPaths.
    //
    //   Check that required paths exist.
    //
    protected boolean checkInputPaths()
    {
        try
        {
            // Before carrying on, we want to see if the input path exists.

            if ( ! parameters.string_exists(STRINGS[58]))
            {
                errorMessage = STRINGS[73];
                hasError = true;
                return false;
            }

            inputRoot = parameters.string_get(STRINGS[52]);

            if ( ! Tools_FileSystem.exists_path(inputRoot))
            {
                errorMessage = STRINGS[75];
                hasError = true;
                return false;
            }

            outputDirectory = inputRoot + "" + outputSuffix;

            // Now, before carrying on, we want to see if the output path already exists.

            if (Tools_FileSystem.exists_path(outputDirectory))
            {
                errorMessage = STRINGS[27];
                hasError = true;
                return false;
            }

            return true;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); hasError = true; return false; }
    }

    // Protected method: readMode.
    //
    //   Read mode from parameter tree.
    //
    protected boolean readMode()
    {
        try
        {
            // Before carrying on, we want to see if the mode parameter exists.

            if ( ! parameters.string_exists(STRINGS[31]))
            {
                errorMessage = STRINGS[67];
                hasError = true;
                return false;
            }

            try

               { modeName = parameters.string_get(STRINGS[89]);
                 if ( ! modeName.equalsIgnoreCase(STRINGS[12]))
                     modeName = STRINGS[86];
            }

            catch (Exception ex) { throw ex; }

            return true;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); hasError = true; return false; }
    }

    // Protected method: readGridSize.
    //
    //   Read grid size from parameter tree.
    //
    protected boolean readGridSize()
    {
        try
        {
            // Before carrying on, we want to see if the grid size parameter exists.

            if ( ! parameters.string_exists(STRINGS[5]))
            {
                errorMessage = STRINGS[42];
                hasError = true;
                return false;
            }

            try

               { gridSizeName = parameters.string_get(STRINGS[5]);
                 if ( ! gridSizeName.equalsIgnoreCase(STRINGS[79]))
                     gridSizeName = STRINGS[50];
            }

            catch (Exception ex) { throw ex; }

            double binSize = Pecos.gridSize(gridSizeName);
            grid.setBinSize(binSize, binSize);

            return true;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); hasError = true; return false; }
    }

    // Protected method: readInputFile.
    //
    //   Read input file name from parameter tree.
    //
    protected boolean readInputFile()
    {
        try
        {
            // Before carrying on, we want to see if the input file parameter exists.

            if ( ! parameters.string_exists(STRINGS[14]))
            {
                errorMessage = STRINGS[17];
                hasError = true;
                return false;
            }

            inputFile = parameters.string_get(STRINGS[35]);

            if ( ! Tools_FileSystem.exists_file(inputFile))
            {
                errorMessage = STRINGS[21];
                hasError = true;
                return false;
            }

            return true;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); hasError = true; return false; }
    }

    // Protected method: readOutputSuffix.
    //
    //   Read ouput suffix from parameter tree.
    //
    protected boolean readOutputSuffix()
    {
        try
        {
            // Before carrying on, we want to see if the output suffix parameter exists.

            if ( ! parameters.string_exists(STRINGS[7]))
            {
                errorMessage = STRINGS[23];
                hasError = true;
                return false;
            }

            outputSuffix = parameters.string_get(STRINGS[37]);

            if (outputSuffix.length() > 1)
                return true;

            errorMessage = STRINGS[78];
            hasError = true;
            return false;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); hasError = true; return false; }
    }

    // Overridden method: execute.
    //
    //   Overrides the execute function of the BaseAction class.
    //
    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            // Read grid size.through the parameter tree.

            if ( ! readGridSize())
                return false;

            // Read input mode.through the parameter tree.

            if ( ! readMode())
                return false;

            // Read input file.through the parameter tree.

            if ( ! readInputFile())
                return false;

            // Read output suffix.through the parameter tree.

            if ( ! readOutputSuffix())
                return false;

            // Check input paths are valid.

            if ( ! checkInputPaths())
                return false;

            // Create all required tables.

            if ( ! createTables())
                return false;

            // Read network file.

            readNetworkFile(monitor);

            // Create the output table directories.

            String f1 = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[45]);
            String f2 = Tools_FileSystem.confirmSubDirectoryExists(f1, STRINGS[82]);
            String fullName;

            // Save all tables to their respective directories.

            pathTable.saveToPath(outputDirectory);
            segmentTable.saveToPath(outputDirectory);
            linkTable.saveToPath(outputDirectory);
            namedLinkTable.saveToPath(outputDirectory);

            nodeTable.saveToPath(f2);
            vertexTable.saveToPath(f2);

            fullName = outputDirectory + STRINGS[91];

            DatabaseConnection w1 = JdbcCsvExporter.createSource(STRINGS[53], false, fullName);

            w1.createTable(pathTable);
            w1.writeTable(pathTable, 0);
            w1.createTable(segmentTable);
            w1.writeTable(segmentTable, 0);
            w1.createTable(linkTable);
            w1.writeTable(linkTable, 0);
            w1.createTable(namedLinkTable);
            w1.writeTable(namedLinkTable, 0);

            fullName = f2 + STRINGS[26];
            w1 = JdbcCsvExporter.createSource(STRINGS[25], false, fullName);

            long startTime = System.currentTimeMillis();

              w1.createTable(nodeTable);
              w1.writeTable(nodeTable, 0);
              w1.createTable(vertexTable);
              w1.writeTable(vertexTable, 0);

            long endTime = System.currentTimeMillis();

            System.out.println(STRINGS[70] + Long.toString(endTime-startTime));

            // Now, build traces.

            buildTraces(monitor);

            // Save grid to disk.

            fullName = outputDirectory + STRINGS[60];
            grid.save(fullName);

            // Create parameter list.

            ParameterTree p = new ParameterTree();
            Date d = new Date();
            String s = d.toString();

            p.string_put(STRINGS[61], gridSizeName);
            p.string_put(STRINGS[89], modeName);
            p.bool_put(STRINGS[29], false);
            p.bool_put(STRINGS[90], true);
            p.bool_put(STRINGS[46], true);
            p.int_put(STRINGS[72], nodeTable.row_count());
            p.int_put(STRINGS[34], vertexTable.row_count());
            p.int_put(STRINGS[54], traceCount);
            p.string_put(STRINGS[68], STRINGS[88]);
            p.string_put(STRINGS[55], s);

            // Save parameter list to disk.

            fullName = outputDirectory + STRINGS[30];
            p.save(fullName);

            // Return true for success.

            return true;
        }

        catch (Exception ex) { ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); hasError = true; return false; }
    }

    // Protected method: addTracePoint.
    //
    //   Add a conversion point to traces.
    //
    protected void addTracePoint(int t1, int r1, int t2, int r2)
    {
        try
        {
            int row1;
            int row2;
            int id1;
            int id2;
            double lon1;
            double lat1;
            double lon2;
            double lat2;
            double lon;
            double lat;
            int p;
            int q;
            int traceRow;

           // Both node and vertex must exist.

           if ( ! nodePairMap.containsKey(t1, r1))
               return;

           if ( ! vertexPairMap.containsKey(t2, r2))
               return;

           // Node and vertex exist, so get locations.

           row1 = nodePairMap.get(t1, r1);
           row2 = vertexPairMap.get(t2, r2);

           id1 = nodeTable.getInt(row1, nodeIdColumn);
           id2 = vertexTable.getInt(row2, vertexIdColumn);

           lon1 = nodeTable.getDouble(row1, nodeLonColumn);
           lat1 = nodeTable.getDouble(row1, nodeLatColumn);
           lon2 = vertexTable.getDouble(row2, vertexLonColumn);
           lat2 = vertexTable.getDouble(row2, vertexLatColumn);

           // Trace Point is average of node and vertex locations.

           lon = 0.5 * (lon1 + lon2);
           lat = 0.5 * (lat1 + lat2);

           grid.setWorldLocation(lon, lat);

           p = grid.inlineCoord;
           q = grid.crosslineCoord;

           // Increment traceIdCounter and build trace record.

           traceIdCounter += 1;
           traceCount += 1;

           try

              { traceRow = traceRowBuffer.row_increment();

                traceRowBuffer.putInt(traceRow, traceIdColumn, traceIdCounter);
                traceRowBuffer.putInt(traceRow, traceFromColumn, id1);
                traceRowBuffer.putInt(traceRow, traceToColumn, id2);
                traceRowBuffer.putInt(traceRow, traceStartColumn, p);
                traceRowBuffer.putInt(traceRow, traceEndColumn, q);
                traceRowBuffer.putFloat(traceRow, traceWeightColumn, -9999.0F);

                if (traceRowBuffer.row_count() > 5000)
                {
                    traceTableWriter.appendTable(traceRowBuffer);
                    traceRowBuffer.row_clear(false);
                }
           }

           catch (Exception ex) { throw ex; }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    // Protected method: buildTraces.
    //
    //   Build traces table.
    //
    protected void buildTraces(IProgressMonitor monitor)
    {
        try
        {
            int nodeId;
            int nodeLink;
            int i;
            int n;
            int pathId;
            int pathFrom;
            int pathTo;
            int pathLanes;
            int nodeFrom;
            int nodeTo;
            int nodeLanes;
            int a;
            int b;
            int col;
            int row;
            int iadd;
            int instr;
            String infoString;

            double percentDone;

            float flenPath;
            float flenSeg;


            monitor.setMessage_Level1(STRINGS[80]);

            traceIdCounter = 999;
            traceCount = 0;

            // Put nodes into nodePairMap.

            for (i=0; i < nodeTable.row_count(); ++i)
            {
                nodeId = nodeTable.getInt(i, nodeLinkColumn);
                nodeLink = nodeTable.getInt(i, nodeRefColumn);

                 try

                    { nodePairMap.put(new Integer(i), nodeId, nodeLink);
                }

                catch (Exception ex) { throw ex; }
            }

            // Put vertices into vertexPairMap.

            for (i=0; i < vertexTable.row_count(); ++i)
            {
                nodeId = vertexTable.getInt(i, vertexLinkColumn);
                nodeLink = vertexTable.getInt(i, vertexRefColumn);

                 try

                    { vertexPairMap.put(new Integer(i), nodeId, nodeLink);
                }

                catch (Exception ex) { throw ex; }
            }

            // Iterate over all paths.

            for (i=0; i < pathTable.row_count(); ++i)
            {
                // Update progress monitor.

                percentDone = 100.0 * i;
                percentDone /= pathTable.row_count();

                monitor.setPercentDone(percentDone);

                // Get path info.

                pathId = pathTable.getInt(i, pathIdColumn);
                pathFrom = pathTable.getInt(i, pathFromColumn);
                pathTo = pathTable.getInt(i, pathToColumn);
                pathLanes = pathTable.getInt(i, pathLanesColumn);
                flenPath = pathTable.getFloat(i, pathLengthColumn);

                a = Math.round(flenPath);
                a = Math.max(a, 1);

                // Search for matching segments.

                for (n=0; n < segmentTable.row_count(); ++n)
                {
                     try

                        { b = segmentTable.getInt(n, segmentLinkColumn);

                          if (b == pathId)
                            {
                                // Get segment info.

                                nodeFrom = segmentTable.getInt(n, segmentFromColumn);
                                nodeTo = segmentTable.getInt(n, segmentToColumn);
                                nodeLanes = segmentTable.getInt(n, segmentLanesColumn);
                                flenSeg = segmentTable.getFloat(n, segmentLengthColumn);

                                b = Math.round(flenSeg);
                                b = Math.max(b, 1);

                                for (col=pathTo; col <= pathLanes; col += a)
                                {
                                    for (row=nodeTo; row <= nodeLanes; row += b)
                                    {
                                        addTracePoint(pathFrom, col, nodeFrom, row);
                                   }
                                }
                            }
                        }

                        catch (Exception ex) { throw ex; }
                }

                iadd = traceIdCounter + 1;
                instr = iadd - 1000;
                infoString = String.format(STRINGS[40], instr);

                System.out.println(infoString);

                monitor.setMessage_Level2(infoString);
           }

            // Stream any buffered traces remaining to disk.

            try

               { n = traceRowBuffer.row_count();

                 if (n > 0)
                {
                    traceTableWriter.appendTable(traceRowBuffer);
                    traceRowBuffer.row_clear(false);
                }
            }

            catch (Exception ex) { throw ex; }

            traceTableWriter.finishedAppending(null);
            traceTableWriter = null;

            monitor.setMessage_Level1(STRINGS[43]);

            TraceTable_Huge_Wrapper traceTable = new TraceTable_Huge_Wrapper(tracesDirectory);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }


    // Protected method: readNetworkFile.
    //
    //   Reads network file and creates link, named link, path, segment, node and vertex tables.
    //
    protected void readNetworkFile(IProgressMonitor monitor)
    {
        try
        {
            String inputString;
            ArrayList tokenList;
            BufferedReader inputStream = new BufferedReader(new FileReader(inputFile));

            int linkId;
            int linkFrom;
            int linkTo;
            int linkLanes;
            float linkLength;

            int pathFrom;
            int pathTo;
            int pathLanes;
            float pathLength;

            int segFrom;
            int segTo;
            int segLanes;
            float segLength;

            int vertexId;
            int nodeId;
            int vertexLane;

            int addr1;
            int addr2;
            int addr;
            int step;
            int count;
            int n;
            int row;

            double lon1;
            double lon2;
            double lat1;
            double lat2;
            double lon;
            double lat;
            double dlon;
            double dlat;
            double weight;

            float length;

            int pathId = -9999;
            int segId = -9999;
            int nodeCount = 999;
            int vertexCount = 999;

            inputString = inputStream.readLine();

            while (inputString != null && cancelled == false)
             {

                tokenList = Tools_Strings.tokenizer(inputString);

                 // Create links from links records.

                try

                   { if (tokenList.size() >= 6)
                   	     if (((String)tokenList.get(0)).equalsIgnoreCase(STRINGS[4]))
                         {
                                linkId = Integer.parseInt((String)tokenList.get(1));
                                linkFrom = Integer.parseInt((String)tokenList.get(2));
                                linkTo = Integer.parseInt((String)tokenList.get(3));
                                linkLength = Float.parseFloat((String)tokenList.get(4));
                                linkLanes = Integer.parseInt((String)tokenList.get(5));

                                row = linkTable.row_increment();

                                linkTable.putInt(row, linkIdColumn, linkId);
                                linkTable.putInt(row, linkFromColumn, linkFrom);
                                linkTable.putInt(row, linkToColumn, linkTo);
                                linkTable.putFloat(row, linkLengthColumn, linkLength);
                                linkTable.putInt(row, linkLanesColumn, linkLanes);
                          }
              }

                catch (Exception ex) { throw ex; }

                // Create named links from namedLinks records.

                try

                   { if (tokenList.size() >= 7)
                   	     if (((String)tokenList.get(0)).equalsIgnoreCase(STRINGS[83]))
                         {
                                linkId = Integer.parseInt((String)tokenList.get(1));
                                linkFrom = Integer.parseInt((String)tokenList.get(2));
                                linkTo = Integer.parseInt((String)tokenList.get(3));
                                linkLength = Float.parseFloat((String)tokenList.get(4));
                                linkLanes = Integer.parseInt((String)tokenList.get(5));

                                String linkName = ((String)tokenList.get(6));

                                row = namedLinkTable.row_increment();

                                namedLinkTable.putInt(row, namedLinkIdColumn, (int)linkId);
                                namedLinkTable.putInt(row, namedLinkFromColumn, (int)linkFrom);
                                namedLinkTable.putInt(row, namedLinkToColumn, (int)linkTo);
                                namedLinkTable.putFloat(row, namedLinkLengthColumn, linkLength);
                                namedLinkTable.putInt(row, namedLinkLanesColumn, (int)linkLanes);
                                namedLinkTable.putString(row, namedLinkNameColumn, linkName);
                          }
              }

                catch (Exception ex) { throw ex; }

                 // Initialize current pathId.

                try

                   { if (tokenList.size() >= 2)
                   	     if (((String)tokenList.get(0)).equalsIgnoreCase(STRINGS[64]))
                            pathId = Integer.parseInt((String)tokenList.get(1));
                }

                catch (Exception ex) { throw ex; }

                 // Create a path record.

                try

                   { if (tokenList.size() >= 5)
                            if (((String)tokenList.get(0)).equalsIgnoreCase(STRINGS[13]))
                         {
                                pathFrom = Integer.parseInt((String)tokenList.get(1));
                                pathTo = Integer.parseInt((String)tokenList.get(2));
                                pathLanes = Integer.parseInt((String)tokenList.get(3));
                                pathLength = Float.parseFloat((String)tokenList.get(4));

                                row = pathTable.row_increment();

                                pathTable.putInt(row, pathIdColumn, pathId);
                                pathTable.putInt(row, pathFromColumn, pathFrom);
                                pathTable.putInt(row, pathToColumn, pathTo);
                                pathTable.putInt(row, pathLanesColumn, pathLanes);
                                pathTable.putFloat(row, pathLengthColumn, pathLength);
                          }
              }

                catch (Exception ex) { throw ex; }

                 // Initialize current segId.

                try

                   { if (tokenList.size() >= 2)
                            if (((String)tokenList.get(0)).equalsIgnoreCase(STRINGS[15]))
                            segId = Integer.parseInt((String)tokenList.get(1));
                 }

                catch (Exception ex) { throw ex; }

                 // Create a segment record.

                try

                   { if (tokenList.size() >= 5)
                            if (((String)tokenList.get(0)).equalsIgnoreCase(STRINGS[16]))
                         {
                                segFrom = Integer.parseInt((String)tokenList.get(1));
                                segTo = Integer.parseInt((String)tokenList.get(2));
                                segLanes = Integer.parseInt((String)tokenList.get(3));
                                segLength = Float.parseFloat((String)tokenList.get(4));

                                row = segmentTable.row_increment();

                                segmentTable.putInt(row, segmentLinkColumn, segId);
                                segmentTable.putInt(row, segmentFromColumn, segFrom);
                                segmentTable.putInt(row, segmentToColumn, segTo);
                                segmentTable.putInt(row, segmentLanesColumn, segLanes);
                                segmentTable.putFloat(row, segmentLengthColumn, segLength);
                        }
                }

                catch (Exception ex) { throw ex; }

                 // Create vertices from vertex records, interpolating locations
                 //   along the address range at the given step.

                try

                   { if (tokenList.size() >= 10)
                        if (((String)tokenList.get(0)).equalsIgnoreCase(STRINGS[11]))
                           {
                                  vertexId = Integer.parseInt((String)tokenList.get(1));
                                  addr1 = Integer.parseInt((String)tokenList.get(2));
                                  addr2 = Integer.parseInt((String)tokenList.get(3));
                                  length = Float.parseFloat((String)tokenList.get(4));
                                  step = Math.round(length);
                                  step = Math.max(step, 1);

                                  lon1 = Double.parseDouble((String)tokenList.get(5));
                                  lat1 = Double.parseDouble((String)tokenList.get(6));
                                  lon2 = Double.parseDouble((String)tokenList.get(7));
                                  lat2 = Double.parseDouble((String)tokenList.get(8));
                                  weight = Double.parseDouble((String)tokenList.get(9));

                                  dlon = 0.0;
                                  dlat = 0.0;

                                  if (addr2 > addr1)
                                {
                                    dlon = (lon2 - lon1) / (addr2 - addr1);
                                    dlat = (lat2 - lat1) / (addr2 - addr1);
                                }

                                  count = 1 + (addr2 - addr1) / step;


                                  vertexLane = 1;

                                  for (n=0; n < count; ++n)
                                {
                                    vertexCount += 1;

                                    addr = addr1 + n * step;
                                    lon = lon1 + dlon * (addr - addr1);
                                    lat = lat1 + dlat * (addr - addr1);

                                    row = vertexTable.row_increment();

                                     try

                                        { vertexTable.putInt(row, vertexIdColumn, vertexCount);
                                          vertexTable.putInt(row, vertexRefColumn, addr);
                                          vertexTable.putInt(row, vertexLinkColumn, vertexId);
                                          vertexTable.putInt(row, vertexLanesColumn, vertexLane);
                                          vertexTable.putDouble(row, vertexLonColumn, lon);
                                          vertexTable.putDouble(row, vertexLatColumn, lat);
                                          vertexTable.putDouble(row, vertexWeightColumn, weight);
                                    }

                                    catch (Exception ex) { throw ex; }
                                }
                            }
                 }

                catch (Exception ex) { throw ex; }

                 // Create nodes from node records, interpolating locations
                 //   along the address range at the given step.

                 try

                   { if (tokenList.size() >= 10)
                            if (((String)tokenList.get(0)).equalsIgnoreCase(STRINGS[81]))
                         {
                                  nodeId = Integer.parseInt((String)tokenList.get(1));
                                  addr1 = Integer.parseInt((String)tokenList.get(2));
                                  addr2 = Integer.parseInt((String)tokenList.get(3));
                                  length = Float.parseFloat((String)tokenList.get(4));
                                  step = Math.round(length);
                                  step = Math.max(step, 1);

                                  lon1 = Double.parseDouble((String)tokenList.get(5));
                                  lat1 = Double.parseDouble((String)tokenList.get(6));
                                  lon2 = Double.parseDouble((String)tokenList.get(7));
                                  lat2 = Double.parseDouble((String)tokenList.get(8));
                                  weight = Double.parseDouble((String)tokenList.get(9));

                                  dlon = 0.0;
                                  dlat = 0.0;

                                  if (addr2 > addr1)
                                {
                                    dlon = (lon2 - lon1) / (addr2 - addr1);
                                    dlat = (lat2 - lat1) / (addr2 - addr1);
                                }

                                  count = 1 + (addr2 - addr1) / step;


                                  vertexLane = 1;

                                  for (n=0; n < count; ++n)
                                {
                                    nodeCount += 1;

                                    addr = addr1 + n * step;
                                    lon = lon1 + dlon * (addr - addr1);
                                    lat = lat1 + dlat * (addr - addr1);

                                    row = nodeTable.row_increment();

                                     try

                                        { nodeTable.putInt(row, nodeIdColumn, nodeCount);
                                          nodeTable.putInt(row, nodeRefColumn, addr);
                                          nodeTable.putInt(row, nodeLinkColumn, nodeId);
                                          nodeTable.putInt(row, nodeLanesColumn, vertexLane);
                                          nodeTable.putDouble(row, nodeLonColumn, lon);
                                          nodeTable.putDouble(row, nodeLatColumn, lat);
                                          nodeTable.putDouble(row, nodeWeightColumn, weight);
                                    }

                                    catch (Exception ex) { throw ex; }
                                }

                              }
                 }

                catch (Exception ex) { throw ex; }

                inputString = inputStream.readLine();
             }

            inputStream.close();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }


    // Private method: decodeStrings.
    //
    //   Decodes the class string table. The encoded data holds length-prefixed
    //   chunks in two blocks, each XOR-ed with its own key.
    //
    private static String[] decodeStrings()
    {
        String[] r = new String[93];
        java.util.Arrays.fill(r, "");
        int i = 0;
        String s = "";

        int size = s.length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key;
        int mode;
        String chunk;

        outer:
        for (;;)
         {
            key = 108;
            pos++;
            chunk = s.substring(Math.min(pos, s.length()), Math.min(pos + chunkLength, s.length()));
            mode = -1;

            for (;;)
             {
                char[] chars = chunk.toCharArray();

                for (int si = 0; si < chars.length; si++)
                 {
                    switch (si % 7)
                    {
                        case 0: chars[si] = (char) (chars[si] ^ (key ^ 72));
                                break;

                        case 1: chars[si] = (char) (chars[si] ^ (key ^ 42));
                                break;

                        case 2: chars[si] = (char) (chars[si] ^ (key ^ 58));
                                break;

                        case 3: chars[si] = (char) (chars[si] ^ (key ^ 123));
                                break;

                        case 4: chars[si] = (char) (chars[si] ^ (key ^ 99));
                                break;

                        case 5: chars[si] = (char) (chars[si] ^ (key ^ 112));
                                break;

                        default: chars[si] = (char) (chars[si] ^ (key ^ 24));
                                 break;
                    }
                }

                String decoded = new String(chars).intern();

                switch (mode)
                {
                    case 0:

                        r[i++] = decoded;

                        if ((pos += chunkLength) < size)
                        {
                            chunkLength = s.charAt(pos);
                            break;
                        }

                        return r;

                    default:

                        r[i++] = decoded;

                        if ((pos += chunkLength) < size)
                        {
                            chunkLength = s.charAt(pos);
                            continue outer;
                        }

                        // First block done; switch to the second block.

                        s = "";
                        size = s.length();
                        chunkLength = '\u0010';
                        pos = -1;
                        break;
                }

                key = 99;
                pos++;
                chunk = s.substring(Math.min(pos, s.length()), Math.min(pos + chunkLength, s.length()));
                mode = 0;
            }
        }
    }
}
