/*
 * Builds a Swing menu of maintenance and test actions on a supplied menu bar and routes every
 * click through one ActionListener that picks a handler by comparing the event source with stored
 * item fields. Most handlers act on the current RefractionModel: they run importers and exporters
 * through its execute method, open wizards and dialogs, export per-term database tables, or print
 * geometry and project details to standard out. Other handlers split SEG-Y files into three files
 * by a per-trace code, or round-trip IBM float encoding for inspection. All label, file name,
 * format and query text comes from a static table that is filled at class load. A static project
 * array acts as a guard that several long loops check.
 */
package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Geometry.GeometryExporter;
import com.BrasaLin.Action.Import.SegyImporter2;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.StackTools;
import com.BrasaLin.Windows.Echos.EchosWizard;
import com.BrasaLin.Windows.Echos.SeisDataSource;
import com.BrasaLin.Windows.Echos.ShotDataWizard;
import com.BrasaLin.Windows.Echos.ShotRecWizard;
import com.BrasaLin.Windows.JDBC.FoldCountWidget;
import com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPane;
import com.BrasaLin.Windows.Refraction.SaveSelectionDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportConfigDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportOptionsDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportRunDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Acts as the listener for every item it creates, so each item field doubles as the key that
 * actionPerformed matches against the event source.
 */
public class MainMenu implements ActionListener {
    
    protected JMenu mainMenu;
    protected JMenuItem toggleItem;
    protected JMenuItem checkItem;
    protected JMenuItem floatTestItem;
    protected JMenuItem placeholderItem;
    protected JMenuItem importItem;
    protected JMenuItem stackItem;
    protected JMenuItem convertItem;
    protected JMenuItem stackResetItem;
    protected JMenuItem exportItem;
    protected JMenuItem matrixTestItem;
    protected JMenuItem emptyItem;
    protected JMenuItem geometryItem;
    protected JMenuItem projectInfoItem;
    protected JMenuItem segyImporterItem;
    protected JMenuItem echosWizardItem;
    protected JMenuItem shotDataWizardItem;
    protected JMenuItem shotRecWizardItem;
    protected JMenuItem javaSeisItem;
    protected JMenuItem importRunItem;
    protected JMenuItem importDialogItem;
    protected JMenuItem importConfigItem;
    protected JMenuItem saveSelectionItem;
    protected JMenuItem geometryExportItem;
    protected JMenuItem foldCountItem;
    
    protected JMenu toolsMenu;
    
    /**
     * Attaches the main menu to the bar first, then creates items in display order. A failure part
     * way is recorded by ExceptionMonitor and leaves the later item fields null; actionPerformed
     * tolerates this because it only compares by identity.
     */
    public MainMenu(JMenuBar menuBar) {
        mainMenu = new JMenu(strings[32]);
        emptyItem = null;
        
            // Tools menu
        toolsMenu = new JMenu(strings[21]);
        
        try {
            menuBar.add(mainMenu);
            
            geometryItem = createMenuItem(mainMenu, strings[5]);
            projectInfoItem = createMenuItem(mainMenu, strings[31]);
            toggleItem = createMenuItem(mainMenu, strings[3]);
            checkItem = createMenuItem(mainMenu, "");
            placeholderItem = createMenuItem(mainMenu, "");
            importItem = createMenuItem(mainMenu, "");
            stackItem = createMenuItem(mainMenu, "");
            convertItem = createMenuItem(mainMenu, "");
            stackResetItem = createMenuItem(mainMenu, "");
            exportItem = createMenuItem(mainMenu, "");
            matrixTestItem = createMenuItem(mainMenu, "");
            segyImporterItem = createMenuItem(mainMenu, "");
            echosWizardItem = createMenuItem(mainMenu, "");
            shotDataWizardItem = createMenuItem(mainMenu, "");
            shotRecWizardItem = createMenuItem(mainMenu, "");
            javaSeisItem = createMenuItem(mainMenu, "");
            importRunItem = createMenuItem(mainMenu, "");
            importDialogItem = createMenuItem(mainMenu, "");
            importConfigItem = createMenuItem(mainMenu, "");
            saveSelectionItem = createMenuItem(mainMenu, "");
            geometryExportItem = createMenuItem(mainMenu, "");
            foldCountItem = createMenuItem(mainMenu, "");
            
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Registers this object as the item's listener. Returns null instead of throwing when creation
     * fails, so the caller stores a field that never equals an event source.
     */
    protected JMenuItem createMenuItem(JMenu parent, String name) {
        try {
            JMenuItem item = new JMenuItem(name);
            parent.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
        
        return null;
    }
    
    /**
     * Builds an exception from a table message and hands it straight to ExceptionMonitor. It is
     * caught in the same method, so nothing reaches the caller despite the throws clause.
     */
    protected void raiseError() throws Exception {
        
        try {
            throw new Exception(strings[30]);
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Constructing StackScanner is the whole action; any failure in its constructor is recorded
     * rather than propagated.
     */
    public void openStackWindow() {
        try {
            new com.BrasaLin.Stack.StackScanner();
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Copies the same 3600-byte file header to three new files, then reads traces in blocks and
     * writes each trace whose 16-bit value at byte 206 matches one of three codes. Example: 12000
     * traces are read as blocks 0–4999, 5000–9999 and 10000–11999, and the last block holds 2000
     * traces.
     */
    protected void splitSegyByType(File file) {
        // Snapshot of the shared project array, taken once. The loop tests this local, so a
        // setProjects call made later does not affect a split already running.
        RefractionModel[] currentProjects = getProjects();
        
            // Split a SEGY file into three files by trace type, each with the file header
        try {
            Segy segy = new Segy();
            segy.setFileName(file.getAbsolutePath());
            // Stops before opening any output when Segy rejects the file.
            if (segy.isFileOK() == false)
                return;
            
            System.out.println(file.getAbsolutePath());
            
            // The binary header supplies the byte order used below to read each trace's code.
            Segy_FileHeader binaryHeader = segy.binaryHeader();
            int traceLength = segy.bytesPerTrace();
            int traceCount = (int)segy.traceCount();
            int traceTypeOffset = 206;
            
            String head = "";
            String prefix0 = strings[20];
            String prefix1 = strings[9];
            String prefix3 = strings[26];
            
            String saveFileName0 = prefix0 + head + file.getName();
            String saveFileName1 = prefix1 + head + file.getName();
            String saveFileName3 = prefix3 + head + file.getName();
            
            // Size of the standard SEG-Y textual plus binary header; trace data starts right after
            // it.
            int fileHeaderLength = 3600;
            
            ByteBuffer headFoot = ByteBuffer_Shared.buffer(0, fileHeaderLength);
            
            RandomAccessFile input = new RandomAccessFile(file.getAbsolutePath(), head);
            long lreadLength = input.length() - 3600L;
            long lcount = lreadLength / traceLength;
            
            int copyInterval = 5000;
            
            // Output names are a table prefix plus the input's bare file name, with no parent
            // directory, so they resolve against the process working directory.
            RandomAccessFile output0 = new RandomAccessFile(saveFileName0, strings[16]);
            RandomAccessFile output1 = new RandomAccessFile(saveFileName1, strings[24]);
            RandomAccessFile output3 = new RandomAccessFile(saveFileName3, strings[24]);
            
                // Copy first head to all channels
            input.read(headFoot.array(), 0, fileHeaderLength);
            output0.write(headFoot.array(), 0, fileHeaderLength);
            output1.write(headFoot.array(), 0, fileHeaderLength);
            output3.write(headFoot.array(), 0, fileHeaderLength);
            
            // One buffer sized for a full block of 5000 traces is reused for every block.
            int partialLength = copyInterval * traceLength;
            ByteBuffer bytes = ByteBuffer_Shared.buffer(0, partialLength);
            bytes.order(binaryHeader.byteOrder);
            
            for (int start = 0; start < traceCount; start += copyInterval) {
                int stop = start + copyInterval - 1;
                if (currentProjects == null)
                    return;
                if (stop >= traceCount)
                    stop = traceCount - 1;
                
                // The final block is clipped by stop, so it can be shorter than copyInterval.
                int numberOfTraces = stop - start + 1;
                int readLength = numberOfTraces * traceLength;
                // Traces have a fixed length, so a trace index maps directly to a byte position
                // after the header. The long cast keeps large offsets from overflowing int.
                long jump = 3600L + (long)start * traceLength;
                
                input.seek(jump);
                input.read(bytes.array(), 0, readLength);
                
                    // Route each trace to an output by its trace type code
                int traceType;
                for (int t = 0; t < numberOfTraces; t++) {
                    int offset = t * traceLength;
                    // getShort follows the order set from the binary header, so the code is read
                    // in the file's own byte order.
                    traceType = bytes.getShort(offset + traceTypeOffset);
                    
                    // A trace whose code is none of 518, 519 or 520 goes to no output. Code 519
                    // goes to output1 and code 520 goes to output3.
                    if (traceType == 518)
                        output0.write(bytes.array(), offset, traceLength);
                    if (traceType == 520)
                        output3.write(bytes.array(), offset, traceLength);
                    if (traceType == 519)
                        output1.write(bytes.array(), offset, traceLength);
                }
            }
            
            input.close();
            output0.close();
            output1.close();
            output3.close();
            
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Runs splitSegyByType on each directory entry whose absolute path ends with a suffix from the
     * table. A path that is not a directory returns with no work done.
     */
    protected void processDirectory(String directory) {
        RefractionModel[] currentProjects = getProjects();
        
        try {
            File dir = new File(directory);
            if (dir.isDirectory() == false)
                return;
            
            // listFiles returns null when the directory cannot be listed; the loop then throws,
            // and the catch below records the exception.
            File[] files = dir.listFiles();
            for (File file : files) {
                if (currentProjects == null)
                    return;
                
                if (file.getAbsolutePath().endsWith(strings[29]))
                    splitSegyByType(file);
            }
            
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Uses a fixed directory path taken from the table.
     */
    protected void processDefaultDirectory() {
        try {
            String directory = strings[15];
            processDirectory(directory);
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Encodes a float into bytes[0..3] as a 4-byte IBM hexadecimal float (sign bit, excess-64
     * base-16 exponent, 24-bit fraction). It then decodes the bytes with Tools_ByteArray and
     * prints both values for comparison.
     */
    protected void encodeIbmFloat(float value, byte[] bytes) {
        
        try {
            boolean isNegative = false;
            
            if (value < 0) {
                isNegative = true;
                value = -value;
            }
            
            // Base-16 exponent with bias 64: log2 divided by 4 gives the power of 16, and the
            // added one keeps the fraction below 1. For 1.0 this is (int)(1 + 0 + 64) = 65; for 10
            // it is (int)(1 + 0.83 + 64) = 65.
            int exponent = (int)(1 + (Math.log(value) / Math.log(2)) / 4 + 64);
            // Scales the magnitude into the fraction range; 1.0 / 16 = 0.0625 and 10 / 16 = 0.625.
            double fraction = value / (Math.pow(16, (((double)exponent) - 64)));
            double base = 256 * 256 * 256;
            
            // Turns the fraction into a 24-bit integer; 0.0625 * 2^24 = 1048576 = 0x100000, and
            // 0.625 * 2^24 = 0xA00000.
            int fractionInt = (int)(fraction * base);
            
            // Peels the fraction off from the low byte to the high byte; 0x100000 gives b0 = 0, b1
            // = 0 and b2 = 0x10.
            int b0 = (fractionInt & 0b11111111);
            fractionInt /= 256;
            int b1 = (fractionInt & 0b11111111);
            fractionInt /= 256;
            int b2 = (fractionInt & 0b11111111);
            int b3 = (exponent);
            
            // The sign occupies the top bit of the exponent byte.
            if (isNegative)
                b3 += 128;
            
            // Big-endian layout with exponent and sign first and the lowest fraction byte last, so
            // 1.0 becomes 0x41 0x10 0x00 0x00.
            bytes[3] = (byte)(toSignedByte(b0));
            bytes[2] = (byte)(toSignedByte(b1));
            bytes[1] = (byte)(toSignedByte(b2));
            bytes[0] = (byte)(toSignedByte(b3));
            
            // With the 4-byte buffer passed by the test, this array holds exactly one value: the
            // round-trip result.
            float[] encoded = new float[bytes.length / 4];
            Tools_ByteArray.populateFloatUsingIBM(bytes, encoded);
            float decoded = encoded[0];
            
            double result = fraction * (Math.pow(16, (((double)exponent) - 64)));
            
            // value was made non-negative above, so the magnitude is printed next to the decoded
            // value.
            System.out.println(String.format(strings[4], value, decoded));
            double check = 0.0;
            
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Maps 0..255 into the signed byte range. Values below 128 pass through unchanged; for 200,
     * 256 - 200 = 56 is negated to -56, which has the same bit pattern as 200.
     */
    protected int toSignedByte(int i) {
        
        try {
            if (i < 128)
                return (byte)i;
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
            return 0;
        }
        
        return -(byte)(256 - i);
    }
    
    /**
     * Round-trips decades from 1e-5 to 1e7 in both signs through encodeIbmFloat, reusing one
     * 4-byte buffer. The results appear only on standard out.
     */
    protected void testIbmFloatEncoding() {
        
        try {
            int count = 1;
            
            float[] floats = new float[count];
            float[] encoded = new float[count];
            byte[] bytes = new byte[4 * count];
            
            encodeIbmFloat(0.00001f, bytes);
            encodeIbmFloat(0.0001f, bytes);
            encodeIbmFloat(0.001f, bytes);
            encodeIbmFloat(0.01f, bytes);
            encodeIbmFloat(0.1f, bytes);
            encodeIbmFloat(1f, bytes);
            encodeIbmFloat(10, bytes);
            encodeIbmFloat(100, bytes);
            encodeIbmFloat(1000, bytes);
            encodeIbmFloat(10000, bytes);
            encodeIbmFloat(100000, bytes);
            encodeIbmFloat(10000000, bytes);
            
            encodeIbmFloat(-0.00001f, bytes);
            encodeIbmFloat(-0.0001f, bytes);
            encodeIbmFloat(-0.001f, bytes);
            encodeIbmFloat(-0.01f, bytes);
            encodeIbmFloat(-0.1f, bytes);
            encodeIbmFloat(-1f, bytes);
            encodeIbmFloat(-10, bytes);
            encodeIbmFloat(-100, bytes);
            encodeIbmFloat(-1000, bytes);
            encodeIbmFloat(-10000, bytes);
            encodeIbmFloat(-100000, bytes);
            encodeIbmFloat(-10000000, bytes);
            
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Queries the project database once for each term number from 10 through 989. For each term
     * that returns any rows, it exports a column to a file under the project path named after the
     * table and the term.
     */
    protected void exportTables(String projectName, String tableName) {
        // Snapshot of the shared project array; the loop stops when it was null at entry.
        RefractionModel[] currentProjects = getProjects();
        
        try {
            RefractionModel projectInfo = RefractionModel.current();
            // Returns without querying when the current project is not ready.
            if (projectInfo.isReady() == false)
                return;
            
            String projectPath = projectInfo.projectPath();
            DatabaseConnection db = projectInfo.getDatabase();
            
            for (int term = 10; term < 990; term++) {
                if (currentProjects == null)
                    return;
                
                String termString = Integer.toString(term);
                // The query text is assembled from table fragments around the project name, table
                // name and term, and the result is capped at Pecos.MaxQueryRowCount rows.
                Table_Abstract termTable = db.query(tableName, strings[7] + projectName + strings[25] + tableName + strings[19] + termString + strings[28], Pecos.MaxQueryRowCount);
                if (termTable.row_count() > 0) {
                    String termText = Integer.toString(term);
                    // For table T and term 42, the name is projectPath, then a table fragment,
                    // then T42, then a table suffix.
                    String saveName = projectPath + strings[22] + tableName + "" + termText + strings[27];
                    termTable.exportColumn(saveName);
                }
            }
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    protected void placeholder() {
    }
    
    /**
     * Prints the current project's path and name, joined with table text, to standard out.
     */
    public void printProjectInfo() {
        try {
            String projectPath = RefractionModel.current().projectPath();
            String projectName = RefractionModel.current().projectName();
            String pathAndName = projectPath + strings[13] + projectName + strings[0];
            System.out.println(pathAndName);
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Prints the inline and crossline ranges of the current grid, then the origin and the world
     * coordinates of three further corners.
     */
    public void printGeometry() {
        try {
            ExecutionFlags grid = RefractionModel.current().getGrid();
            
            Range_Double inline = new Range_Double();
            Range_Double crossline = new Range_Double();
            
            // Fills both Range_Double objects in place.
            grid.getRanges(inline, crossline, 0);
            
            System.out.println(String.format(strings[10], inline.rangeMin(), inline.rangeMax()));
            System.out.println(String.format(strings[6], crossline.rangeMin(), crossline.rangeMax()));
            
            grid.inlineAngle();
            double minx = grid.originX();
            double miny = grid.originY();
            double maxx = grid.inlineBinSize() * grid.numInline();
            // Whatever the local names say, the printed pairs after the origin are world X and Y
            // at (inlineMax, crosslineMin), (inlineMin, crosslineMax) and (inlineMax,
            // crosslineMax).
            double maxy = grid.getWorldX(grid.inlineMax(), grid.crosslineMin());
            double maxcx = grid.getWorldY(grid.inlineMax(), grid.crosslineMin());
            double maxcy = grid.crosslineBinSize() * grid.numCrossline();
            double maxc2x = grid.getWorldX(grid.inlineMin(), grid.crosslineMax());
            double maxc2y = grid.getWorldY(grid.inlineMin(), grid.crosslineMax());
            double maxc3x = grid.getWorldX(grid.inlineMax(), grid.crosslineMax());
            double maxc3y = grid.getWorldY(grid.inlineMax(), grid.crosslineMax());
            
            System.out.println(String.format(strings[2], minx, miny));
            System.out.println(String.format(strings[12], maxy, maxcx));
            System.out.println(String.format(strings[1], maxc2x, maxc2y));
            System.out.println(String.format(strings[17], maxc3x, maxc3y));
            
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Compares the event source with each item field in turn; the first match runs and the rest
     * are skipped. Every branch shares the current project, fetched once up front, and any
     * exception from a handler is recorded by ExceptionMonitor.
     */
    @Override public void actionPerformed(ActionEvent event) {
        RefractionModel[] currentProjects = getProjects();
        
        try {
            RefractionModel projectInfo = RefractionModel.current();
            
            if (event.getSource() == matrixTestItem)
                com.SoldeBex.Math.ComplexMatrix_Tools.testConjugateGradientSolution();
            else if (event.getSource() == emptyItem)
                placeholder();
            else if (event.getSource() == exportItem) {
                // Export needs a ready project. After that, a cancelled prompt (null) or a
                // zero-length name ends the action quietly.
                if (projectInfo.isReady() == false)
                    return;
                
                String exportTableName = JOptionPane.showInputDialog(null, strings[18], strings[8], JOptionPane.PLAIN_MESSAGE);
                if (exportTableName == null)
                    return;
                
                if (exportTableName.length() < 1)
                    return;
                
                // The typed name is used as the project name, and the export runs for two table
                // names from the table.
                exportTables(exportTableName, strings[23]);
                exportTables(exportTableName, strings[11]);
            } else if (event.getSource() == toggleItem) {
                // Flips the shared flag and relabels the item. The constructor gives the item the
                // same label used here for the disabled state.
                boolean newMark = !projectInfo.optionEnabled;
                projectInfo.optionEnabled = newMark;
                
                if (projectInfo.optionEnabled == true) {
                    toggleItem.setText(strings[14]);
                } else
                    toggleItem.setText(strings[3]);
            } else if (event.getSource() == stackResetItem)
                StackTools.resetStack();
            else if (event.getSource() == placeholderItem)
                testIbmFloatEncoding();
            else if (event.getSource() == stackItem)
                openStackWindow();
            else if (event.getSource() == convertItem)
                processDefaultDirectory();
            else if (event.getSource() == checkItem)
                raiseError();
            else if (event.getSource() == importItem) {
                new ImportOptionsDialog();
            } else if (event.getSource() == geometryItem)
                printGeometry();
            else if (event.getSource() == projectInfoItem)
                printProjectInfo();
            else if (event.getSource() == segyImporterItem)
                projectInfo.execute(new SegyImporter2());
            else if (event.getSource() == echosWizardItem)
                new EchosWizard(projectInfo.projectName(), "", "", 0, new SeisDataSource()).runWizard();
            else if (event.getSource() == shotDataWizardItem)
                new ShotDataWizard(projectInfo.projectName(), "", "", 0, new SeisDataSource()).runWizard();
            else if (event.getSource() == shotRecWizardItem)
                new ShotRecWizard(projectInfo.projectName(), "", "", 0, new SeisDataSource()).runWizard();
            else if (event.getSource() == javaSeisItem)
                SharedApplicationData.singleton().getComponentManager().showComponent(JavaSeisInfoPane.class.getName(), "", "", true);
            else if (event.getSource() == importRunItem)
                new ImportRunDialog();
            else if (event.getSource() == importDialogItem) {
                // The dialog's result is a queue of actions, executed on the project in queue
                // order; a null queue runs nothing.
                ActionQueue queue = new ImportDialog().getResult();
                for (int i = 0; queue != null && i < queue.getActionCount(); i++)
                    projectInfo.execute(queue.getAction(i));
            } else if (event.getSource() == importConfigItem) {
                // A job starts only when the dialog left importJob set.
                ImportConfigDialog dialog = new ImportConfigDialog();
                if (dialog.importJob != null)
                    projectInfo.execute(dialog.importJob);
            } else if (event.getSource() == saveSelectionItem)
                new SaveSelectionDialog(false, true);
            else if (event.getSource() == geometryExportItem)
                projectInfo.execute(new GeometryExporter());
            else if (event.getSource() == foldCountItem)
                SharedApplicationData.singleton().getComponentManager().showComponent(FoldCountWidget.class.getName(), "", "", true);
            
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Shared by all MainMenu instances; long-running loops take a local copy and stop when it is
     * null. The static block sets it to a one-element array, so it stays non-null from class load
     * until setProjects(null) is called.
     */
    static private RefractionModel[] currentProjects;

    static public void setProjects(RefractionModel[] currentProjects_) {
        currentProjects = currentProjects_;
    }

    static public RefractionModel[] getProjects() {
        return currentProjects;
    }
    /**
     * Text table for every label, file prefix, format and query fragment used above, addressed by
     * fixed indexes and filled once by the static block.
     */
    private static final String[] strings;
    static {
        String encoded = "";
        int pos = -1;
        int encodedLength = encoded.length();
        char chunkLength = '\r';
        int key = 39;
        int count = 0;
        // The 33 slots are pre-filled so that no index used above ever holds null, even if
        // decoding yields fewer entries.
        String[] result = new String[33];
        java.util.Arrays.fill(result, "");
        // Runs during class initialisation, before any instance exists, so getProjects returns a
        // non-null array until setProjects(null) is called.
        setProjects(new RefractionModel[1]);
        r2: while (true) {
            // Guard for a source too short to hold the first chunk; the table then keeps its
            // pre-filled values.
            if (pos + 1 + chunkLength > encoded.length()) { strings = result; break; }
            String chunk = encoded.substring(++pos, pos + chunkLength);
            int mode = -1;
            // Each pass decodes one chunk: every character is XORed with the current key combined
            // with a mask chosen by position modulo 7.
            r1: while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                char ch;
                while (true) {
                    if (charCount <= index) {
                        // Interned so that equal decoded texts share one instance.
                        String decoded = (new String(chars)).intern();
                        switch (mode) {
                            case 0:
                                result[count++] = decoded;
                                // After a chunk, the character at the new position gives the
                                // length of the next chunk, and pos moves past it before slicing.
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    key = 117;
                                    pos++;
                                    chunk = encoded.substring(pos, pos + chunkLength);
                                    mode = 0;
                                    continue r1;
                                }
                                strings = result;
                                break r2;

                            default:
                                result[count++] = decoded;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    key = 39;
                                    pos++;
                                    chunk = encoded.substring(pos, pos + chunkLength);
                                    mode = -1;
                                    continue r1;
                                }
                                // Once the first source is used up, decoding restarts on a second
                                // source with key 117 and chunk length 16. Mode 0 keeps that key
                                // for later chunks until that source also ends.
                                encodedLength = (encoded = "").length();
                                chunkLength = '\u0010';
                                key = 117;
                                pos = -1;
                                pos++;
                                chunk = encoded.substring(pos, pos + chunkLength);
                                mode = 0;
                                continue r1;
                        }
                    }
                    ch = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 31;
                            break;
                        case 1:
                            mask = 126;
                            break;
                        case 2:
                            mask = 64;
                            break;
                        case 3:
                            mask = 52;
                            break;
                        case 4:
                            mask = 52;
                            break;
                        case 5:
                            mask = 111;
                            break;
                        default:
                            mask = 25;
                            break;
                    }
                    // XOR is its own inverse, so applying the same key and mask turns the encoded
                    // characters back into plain text.
                    chars[index] = (char) (ch ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

}
