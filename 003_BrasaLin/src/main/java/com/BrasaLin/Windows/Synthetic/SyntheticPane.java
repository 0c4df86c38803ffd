package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointPickHandler;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Canvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SyntheticPane extends JSplitPane  implements ActionListener, GenericObjectListener.Listener { 
   
    
    protected ParameterManager sourceParams;
    protected String sourceKey;
    protected JButton sourceButton;
    
    protected ParameterManager mainParams;
    protected String mainKey;
    protected JButton mainButton;
    
    protected ParameterManager sweepParams;
    protected String sweepKey;
    protected JButton sweepButton;
    protected JButton scaleButton;
    
    protected JButton clearButton;
    protected JButton editButton;

    
    protected JButton loadButton;
    protected JButton saveButton;
    
    protected ParameterManager outputParams;
    protected String outputKey;
    protected JButton outputButton;
    
    protected PlotPanel graphPanel;
    
    protected SyntheticDataset signal;
    protected PointPickHandler collector;
    protected CurvePaintable curve;
    
    public SyntheticPane() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        sourceKey = stringTable[57];
        mainKey = stringTable[22];
        sweepKey = stringTable[19];
        outputKey = stringTable[61];
        
        this.signal = new SyntheticDataset();

        try {  

            JTabbedPane tabber = new JTabbedPane();
            LinearLayoutWidget main = LinearLayoutWidget.vert(0, null);
            
            LinearLayoutWidget root = null;
            Parameter_Grid pg;
            
            root = main.createVertical(0, stringTable[54], 0);       
            sourceParams = new ParameterManager(null);
            pg = sourceParams.create_Parameter_Grid(sourceKey, stringTable[41]);
            pg.addRow(stringTable[49], stringTable[21], stringTable[50]);
            pg.addRow(stringTable[52], stringTable[44], stringTable[28]);
            pg.addRow(stringTable[27], stringTable[11], stringTable[4]);
            pg.addRow(stringTable[2], stringTable[40], stringTable[47]);
            root.addComponent(sourceParams.editor(), 0);
            sourceButton = root.createButton(stringTable[45], this, 0);
            
            
            root = main.createVertical(0, stringTable[60], 0);       
            mainParams = new ParameterManager(null);
            pg = mainParams.create_Parameter_Grid(mainKey, stringTable[37]);
            pg.addRow(stringTable[34], stringTable[34], stringTable[53]);
            pg.addRow(stringTable[33], stringTable[33], stringTable[38]);
            pg.addRow(stringTable[0], stringTable[15], "");
            pg.addRow(stringTable[30], stringTable[56], stringTable[63]);
            pg.addRow(stringTable[24], stringTable[24], stringTable[17]);
            root.addComponent(mainParams.editor(), 0);
            mainButton = root.createButton(stringTable[20], this, 0);
      
            root = main.createVertical(0, stringTable[7], 0);       
            sweepParams = new ParameterManager(null);
            pg = sweepParams.create_Parameter_Grid(sweepKey, stringTable[37]);
            pg.addRow(stringTable[23], stringTable[62], stringTable[6]); 
            root.addComponent(sweepParams.editor(), 0);
            sweepButton = root.createButton(stringTable[43], this, 0);
            scaleButton = root.createButton(stringTable[14], this, 0);
            
            root = main;
            editButton = root.createButton(stringTable[3], this, 0);
            clearButton = root.createButton(stringTable[65], this, 0);
      
            root.addStretch(10);
            loadButton = root.createButton(stringTable[8], this, 0);
            saveButton = root.createButton(stringTable[25], this, 0);
            root.addStretch(10);

            tabber.addTab(stringTable[18], root);
            
            main = LinearLayoutWidget.vert(0, null);
            root = main.createVertical(0, stringTable[13], 0);       
            outputParams = new ParameterManager(null);
            pg = outputParams.create_Parameter_Grid(outputKey, stringTable[37]);
            pg.addRow(stringTable[26], stringTable[58], stringTable[29]);
            pg.addRow(stringTable[51], stringTable[31], stringTable[12]);
            root.addComponent(outputParams.editor(), 0);
            outputButton = root.createButton(stringTable[59], this, 0);
            
            main.addStretch(10);
            tabber.addTab(stringTable[55], main);
     
            this.setLeftComponent(tabber);
            
            graphPanel = new PlotPanel(false);
            this.setRightComponent(graphPanel);
            
            collector = new PointPickHandler();
            collector.addListener(this);
            collector.enabled = true;
            
            this.refreshGraph();
            
            bindCollector();
            
            Tools_FontChanger.changeSizeOfFont(SyntheticPane.this, -2, null, true);
        }
        
        catch (Exception ex) { ExceptionMonitor.add(ex); }            
    } 
    
    @Override public void handleGenericObjectListener(Object source, Object mode) { RefractionModel[] roundCount = getSharedItems();
        try {
            if (source == collector) {
                if (collector.drawing) return;
                if (!collector.closed) return;
                
                int n = collector.vertexCount();
                if (collector.vertexCount() < 3) return;
                
                curve = new CurvePaintable();
                curve.x = new double[n];
                curve.y = new double[n];
                
                curve.color = new Color(100, 100, 100, 100);
                
                for (int i=0; i<n; i++) try {
                   curve.x[i] = collector.vertexX(i); curve.y[i] = collector.vertexY(i);
                   if (roundCount == null) return;
                } catch(Exception ne) { throw convertException(ne); }
 
                this.refreshGraph();
            }
        } 
        
        catch (Exception ex) { ExceptionMonitor.add(ex); }      
    } 
        
    protected void bindCollector() {
        try {
            Canvas canvas = graphPanel.getCanvas();
            canvas.clearHandlers();
            canvas.redraw();
            canvas.addHandler(collector);
        }
        
        catch (Exception ex) { ExceptionMonitor.add(ex); }                
    }
    
    protected void refreshGraph() {
        try {
            Canvas canvas = graphPanel.getCanvas();
            
            try {
            canvas.clearPaintables();
            canvas.addPaintable(signal, -9999);
            
            if (curve != null) canvas.addPaintable(curve, -9999);
            } catch(Exception ne) { throw convertException(ne); }
            canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
            canvas.redraw();
        }
        
        catch (Exception ex) { ExceptionMonitor.add(ex); }                
    }
        
    @Override public void actionPerformed(ActionEvent evt) {  

        try {
            if (evt.getSource() == loadButton) {
               String fileName = Tools_Chooser.getFileName();
               if (fileName == null) return;

               signal.load(fileName);
               this.refreshGraph();                
            }
         
            if (evt.getSource() == saveButton) {
               String fileName = Tools_Chooser.getSaveFileName(stringTable[1]);
               if (fileName == null) return;

               signal.save(fileName);
               this.refreshGraph();
            }
            try {
            if (evt.getSource() == scaleButton) {
                if (curve == null) return;
                double rad = sweepParams.getGridDouble(sweepKey, stringTable[39], 0, 0, 50);
                
                signal.adjustAlongCurve(curve, rad);
                this.refreshGraph();
            }
            } catch(Exception ne) { throw convertException(ne); }
                   
            if (evt.getSource() == sweepButton) {
                double value = sweepParams.getGridDouble(sweepKey, stringTable[23], 0, 0, 50);
                
                signal.applyLevel(value);
                this.refreshGraph();
            }
            
            if (evt.getSource() == outputButton) {
                double frameSize =  outputParams.getGridDouble(outputKey, stringTable[10], 2000, 500, 5000);
                double minDepth = 0.001 *  outputParams.getGridDouble(outputKey, stringTable[16], 2000, 500, 5000);

                signal.addSurfaceWaves(stringTable[66], frameSize, minDepth, 25, 50, 1111);
                this.refreshGraph();
            }            
            
          
            try {
            if (evt.getSource() == editButton) {
                if (curve == null) return;
                
                String h = javax.swing.JOptionPane.showInputDialog(null, stringTable[9], stringTable[35],
                                       javax.swing.JOptionPane.PLAIN_MESSAGE);
                if (h == null) return;             
      
                double dv = Tools_Widget.extractDouble(h, 2000, 1000, 6000);
                signal.clearAwayFromCurve(curve, dv);
                this.refreshGraph();
                return;
            }          
            } catch(Exception ne) { throw convertException(ne); }
            
            if (evt.getSource() == clearButton) {
                this.curve = null;
                this.refreshGraph();
                return;
            }
            
            if (evt.getSource() == mainButton) {
                double minHeight =  mainParams.getGridDouble(mainKey, stringTable[5], 0, 0, 20000);
                double maxHeight =  mainParams.getGridDouble(mainKey, stringTable[42], minHeight + 10, minHeight + 5, minHeight + 100000);
                
                double minDepth =  mainParams.getGridDouble(mainKey, stringTable[64], 0, 0, 6000);
                double maxDepth =  mainParams.getGridDouble(mainKey, stringTable[46], minDepth + 10, minDepth + 10, 226000);
                    
                double surf =  mainParams.getGridDouble(mainKey, stringTable[24], 2000, 1000, 6000);
                
                signal.createLayeredModel(minHeight, maxHeight, minDepth, maxDepth, surf);
                this.refreshGraph();
            }
            
            if (evt.getSource() == sourceButton) {
                double r = sourceParams.getGridDouble(sourceKey, stringTable[67], 5000, 1000, 20000);
                double dx = sourceParams.getGridDouble(sourceKey, stringTable[48], 3000, 600, 20000);
                double f1 = sourceParams.getGridDouble(sourceKey, stringTable[32], 1500, 1000, 5000);
                double f2 = sourceParams.getGridDouble(sourceKey, stringTable[36], 5000, 1000, 5000);
                
                signal.createFromSource(r, dx, f1, f2);
                this.refreshGraph();
            }
        }
        
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    private static Exception convertException(Exception ex) { return ex; }
    
    private static RefractionModel[] sharedItems;
    
    public static void setSharedItems(RefractionModel[] v) { SyntheticPane.sharedItems = v; }
    
    public static RefractionModel[] getSharedItems() { return sharedItems; }
    private static final String[] stringTable;

    // Decodes the string table from two length-prefixed blobs, each with its own XOR key.
    static {
     String[] table = new String[68];
     java.util.Arrays.fill(table, "");
     int count = 0;
     String blob = "";
     int blobLength = "".length();
     setSharedItems(new RefractionModel[2]);
     char chunkLength = '\u0004';
     int pos = -1;
     int key = 127;
     boolean secondBlob = false;
     while (true) {
      pos++;
      if (pos + chunkLength > blob.length()) break;
      char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
       int mask;
       switch (index % 7) {
        case 0: mask = 70; break;
        case 1: mask = 69; break;
        case 2: mask = 98; break;
        case 3: mask = 20; break;
        case 4: mask = 111; break;
        case 5: mask = 101; break;
        default: mask = 43; break;
       }
       chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      table[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < blobLength) {
       chunkLength = blob.charAt(pos);
       continue;
      }
      if (secondBlob) break;
      secondBlob = true;
      blob = "";
      blobLength = "".length();
      chunkLength = '!';
      pos = -1;
      key = 81;
     }
     stringTable = table;
    }
}
