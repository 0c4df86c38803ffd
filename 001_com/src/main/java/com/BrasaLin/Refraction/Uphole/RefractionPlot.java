package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.DrawContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public class RefractionPlot
  implements Drawable
{
  public boolean changed = true;
  
  public double maxValue = 1.0D;
  public ArrayList<RefractionTrace> traces = new ArrayList();
  public RefractionTrace selected;
  public double axisLimit = 1.0D;
  public double stepSize;
  public double[] valuesI;
  public double[] valuesJ;
  public Range_Double rangeI = new Range_Double(); public Range_Double rangeJ = new Range_Double();
  public double estimateI = 0.0D;
  public double estimateJ = 0.0D;
  
  public RefractionPlot() {}
  
  public void loadFull(String fileName)
  {
    String str1 = ThreadState.getState();
    try {
      if (!Tools_FileSystem.exists_file(fileName))
        return;
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      reset();
      double lastX = -99999999.0D;
      double lastY = -999992929.0D;
      String input = in.readLine();
      while (input != null) {
        if (str1 == null)
          break;
        if ((input.length() > 0) && (!input.startsWith(""))) {
          ArrayList<String> vals = Tools_Strings.tokenizer_improved(input, ',');
          if (vals.size() == 5)
          {
            double sx = Double.parseDouble((String)vals.get(0));
            double sy = Double.parseDouble((String)vals.get(1));
            double sh = Double.parseDouble((String)vals.get(2));
            double ri = Double.parseDouble((String)vals.get(3));
            double rj = Double.parseDouble((String)vals.get(4));
            
            double small = Math.sqrt((sx - lastX) * (sx - lastX) + (sy - lastY) * (sy - lastY));
            if ((this.selected == null) || (small > 5.0D)) {
              addTrace(sx, sy, sh);
              
              lastX = sx;
              lastY = sy;
            }
            
            this.selected.addPick(ri, rj);
          }
        }
        
        input = in.readLine();
      }
      if (input == null)
        this.maxValue = 10.0D;
      for (RefractionTrace tt : this.traces) {
        this.maxValue = Math.max(this.maxValue, tt.getMaxDepth());
        if (str1 == null)
          return;
      }
      setupGrid(150, this.maxValue / 20.0D);
      refreshAll();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  




  public void loadQuad(String fileName)
  {
    String str1 = ThreadState.getState();
    try {
      if (!Tools_FileSystem.exists_file(fileName))
        return;
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      reset();
      double lastX = -99999999.0D;
      double lastY = -999992929.0D;
      String input = in.readLine();
      while (input != null) {
        if (str1 == null)
          break;
        if ((input.length() > 0) && (!input.startsWith(""))) {
          ArrayList<String> vals = Tools_Strings.tokenizer_improved(input, ',');
          if (vals.size() == 4)
          {
            double sx = Double.parseDouble((String)vals.get(0));
            double sy = Double.parseDouble((String)vals.get(1));
            double ri = Double.parseDouble((String)vals.get(2));
            double rj = Double.parseDouble((String)vals.get(3));
            
            double small = Math.sqrt((sx - lastX) * (sx - lastX) + (sy - lastY) * (sy - lastY));
            if ((this.selected == null) || (small > 5.0D)) {
              addTrace(sx, sy, 0.0D);
              
              lastX = sx;
              lastY = sy;
            }
            
            this.selected.addPick(ri, rj);
          }
        }
        
        input = in.readLine();
      }
      if (input == null)
        this.maxValue = 10.0D;
      for (RefractionTrace tt : this.traces) {
        this.maxValue = Math.max(this.maxValue, tt.getMaxDepth());
        if (str1 == null)
          return;
      }
      setupGrid(150, this.maxValue / 20.0D);
      refreshAll();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  


  public void loadPoints(String fileName)
  {
    String str1 = ThreadState.getState();
    try {
      if (!Tools_FileSystem.exists_file(fileName))
        return;
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      reset();
      String input = in.readLine();
      while (input != null) {
        if (str1 == null)
          break;
        if ((input.length() > 0) && (!input.startsWith(""))) {
          ArrayList<String> vals = Tools_Strings.tokenizer_improved(input, ',');
          if (vals.size() == 2)
          {
            if (this.selected == null)
            {
              double sx = Double.parseDouble((String)vals.get(0));
              double sy = Double.parseDouble((String)vals.get(1));
              
              addTrace(sx, sy, 0.0D);
            } else {
              double sx = Double.parseDouble((String)vals.get(0));
              double sy = Double.parseDouble((String)vals.get(1));
              
              this.selected.addPick(sx, sy);
            }
          }
        } else {
          this.selected = null;
        }
        input = in.readLine();
      }
      if (input == null)
        this.maxValue = 10.0D;
      for (RefractionTrace tt : this.traces) {
        this.maxValue = Math.max(this.maxValue, tt.getMaxDepth());
        if (str1 == null)
          return;
      }
      setupGrid(150, this.maxValue / 20.0D);
      refreshAll();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  


  private static String[] formats;
  
  // Decodes the format strings used when saving.
  static {
    String[] decoded = new String[4];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\u0004';
    int pos = -1;
    outer: while (true) {
      int key = 75;
      pos++;
      String chunk = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length()));
      int mode = -1;
      while (true) {
        int currentMode = mode;
        char[] buffer = chunk.toCharArray();
        int charCount = buffer.length;
        int currentKey = key;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String value = new String(buffer).intern();
            switch (currentMode) {
              case 0:
                decoded[count++] = value;
                if ((pos += chunkLength) < sourceLength) {
                  chunkLength = source.charAt(pos);
                  break;
                }
                formats = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += chunkLength) < sourceLength) {
                  chunkLength = source.charAt(pos);
                  continue outer;
                }
                source = "";
                sourceLength = "".length();
                chunkLength = '\u0004';
                pos = -1;
                break;
            }
            key = 111;
            pos++;
            chunk = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length()));
            mode = 0;
            break;
          }
          char original = buffer[index];
          int mask;
          switch (index % 7) {
            case 0:
              mask = 78;
              break;
            case 1:
              mask = 45;
              break;
            case 2:
              mask = 116;
              break;
            case 3:
              mask = 6;
              break;
            case 4:
              mask = 22;
              break;
            case 5:
              mask = 1;
              break;
            default:
              mask = 69;
              break;
          }
          buffer[index] = (char) (original ^ (currentKey ^ mask));
          index++;
        }
      }
    }
  }
  
  public void saveDetailed(String fileName)
  {
    String str1 = ThreadState.getState();
    try {
      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
      

      int trn = 0;
      
      for (RefractionTrace trace : this.traces) {
        if (str1 == null)
          return;
        for (RefractionPick p : trace.picks) {
          if (p.depth > 0.1D) {
            out.print(String.format(formats[2], new Object[] { Double.valueOf(trace.x) }));
            out.print("");
            out.print(String.format(formats[3], new Object[] { Double.valueOf(trace.y) }));
            out.print("");
            out.print(String.format(formats[3], new Object[] { Double.valueOf(trace.height) }));
            out.print("");
            out.print(String.format(formats[1], new Object[] { Double.valueOf(p.depth) }));
            out.print("");
            out.println(String.format(formats[0], new Object[] { Double.valueOf(p.time) }));
          }
        }
        
        trn++;
        out.println();
      }
      
      out.flush();
      out.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  




  public void saveSummary(String fileName)
  {
    String str1 = ThreadState.getState();
    try {
      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
      

      int trn = 0;
      
      for (RefractionTrace trace : this.traces) {
        if (str1 == null)
          return;
        for (RefractionPick p : trace.picks) {
          if (p.depth > 0.1D) {
            out.print(String.format(formats[3], new Object[] { Double.valueOf(trace.x) }));
            out.print("");
            out.print(String.format(formats[3], new Object[] { Double.valueOf(trace.y) }));
            out.print("");
            out.print(String.format(formats[0], new Object[] { Double.valueOf(p.depth) }));
            out.print("");
            out.println(String.format(formats[0], new Object[] { Double.valueOf(p.time) }));
          }
        }
        
        trn++;
        out.println();
      }
      
      out.flush();
      out.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  




  public void saveTraces(String fileName)
  {
    String str1 = ThreadState.getState();
    try {
      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
      

      int trn = 0;
      
      for (RefractionTrace trace : this.traces) {
        out.print(trace.x);
        out.print("");
        out.println(trace.y);
        if (str1 == null) {
          return;
        }
        for (RefractionPick p : trace.picks) {
          if (p.depth > 0.1D) {
            out.print(p.depth);
            out.print("");
            out.println(p.time);
          }
        }
        
        trn++;
        out.println();
      }
      
      out.flush();
      out.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void reset() {
    this.traces.clear();
    this.changed = true;
  }
  


  public void computeSmoothing(double i, double j, double hd, boolean linear, double radius)
  {
    String str1 = ThreadState.getState();
    try {
      this.estimateI = 0.0D;
      this.estimateJ = 0.0D;
      
      double sw = 1.0E-30D;
      double si = 0.0D;
      double sj = 0.0D;
      radius *= radius;
      
      for (RefractionTrace tt : this.traces) {
        double di = i - tt.x;
        double dj = j - tt.y;
        double dsq = di * di + dj * dj;
        double w = radius / (radius + dsq);
        if (str1 == null)
          return;
        if (linear) {
          w *= w;
        }
        sw += w;
        sj += w * tt.valueJAt(hd);
        si += w * tt.valueIAt(hd);
        if (str1 == null)
          break;
      }
      this.estimateI = (si / sw);
      this.estimateJ = (sj / sw);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void computeSmoothing(double i, double j)
  {
    String str1 = ThreadState.getState();
    try {
      for (int k = 0; k < this.valuesJ.length; k++) {
        this.valuesJ[k] = 0.0D;
        this.valuesI[k] = 0.0D;
        if (str1 == null) return;
      }
      double sw = 0.0D;
      
      for (RefractionTrace tt : this.traces) {
        double di = i - tt.x;
        double dj = j - tt.y;
        double dsq = di * di + dj * dj;
        double w = 100.0D / (dsq * dsq);
        if (str1 == null)
          break;
        for (int ii = 0; ii < this.valuesJ.length; ii++) {
          this.valuesJ[ii] += w * tt.valuesJ[ii];
          this.valuesI[ii] += w * tt.valuesI[ii];
        }
        sw += w;
      }
      
      for (int k = 0; k < this.valuesJ.length; k++) {
        this.valuesJ[k] /= sw;
        this.valuesI[k] /= sw;
        if (str1 == null) return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void setupGrid(int nsize, double sm) {
    String str1 = ThreadState.getState();
    try {
      this.valuesI = new double[nsize];
      this.valuesJ = new double[nsize];
      
      this.maxValue = 10.0D;
      boolean interrupted = false;
      for (RefractionTrace tt : this.traces) {
        this.maxValue = Math.max(this.maxValue, tt.getMaxDepth());
        if (str1 == null) {
          interrupted = true;
          break;
        }
      }
      if (!interrupted) {
        this.axisLimit = (this.maxValue * 1.2D);
        this.stepSize = (this.axisLimit / (nsize - 1));
        
        this.rangeI.clearRange();
        this.rangeJ.clearRange();
      }
      for (RefractionTrace tt : this.traces) {
        tt.computeProfiles(nsize, this.axisLimit, sm);
        this.rangeI.expandRange(tt.valuesI);
        this.rangeJ.expandRange(tt.valuesJ);
        if (str1 == null)
          return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void refreshAll() {
    String str1 = ThreadState.getState();
    try {
      for (RefractionTrace tt : this.traces) {
        tt.refresh();
        if (str1 == null) return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void selectNearest(double ci, double cj) {
    String str1 = ThreadState.getState();
    try {
      double best = 1.0E30D;
      this.selected = null;
      for (RefractionTrace tt : this.traces) {
        double di = ci - tt.x;
        double dj = cj - tt.y;
        double sqd = di * di + dj * dj;
        if (str1 == null)
          return;
        if (!(sqd < best))
          continue;
        best = sqd;
        this.selected = tt;
      }
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void moveSelected(double i, double j)
  {
    try
    {
      this.changed = true;
      if (this.selected != null) {
        this.selected.addPick(i, j);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void addTrace(double x, double y, double h) {
    try {
      this.changed = true;
      this.selected = new RefractionTrace(x, y, h);
      this.traces.add(this.selected);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  

  @Override
  public boolean needsRedraw(int number) { return this.changed; }
  
  @Override
  public int getDrawOrder(int number) {
    return 1;
  }
  
  @Override
  public void drawOverlay(DrawContext context) {}
  
  @Override
  public void draw(DrawContext context, int trn) { String str1 = ThreadState.getState();
    try {
      this.changed = false;
      
      Canvas currentView = context.view;
      
      ChartStyles chartStyles = context.styles;
      Graphics2D b2d = context.graphics;
      

      double mlx = chartStyles.getScaleX();double tx = chartStyles.getOffsetX();
      double mly = chartStyles.getScaleY();double ty = chartStyles.getOffsetY();
      
      b2d.setStroke(StrokeStyles.mediumStroke);
      b2d.setColor(Color.BLUE);
      
      if (trn == 4001) {
        b2d.setStroke(StrokeStyles.thickStroke);
        b2d.setColor(Color.GREEN);
        for (int j = 1; j < this.valuesJ.length; j++) {
          boolean burst = Double.isInfinite(this.valuesJ[(j - 1)]);
          if ((!burst) && (!Double.isNaN(this.valuesJ[(j - 1)])) && 
          
            (!Double.isInfinite(this.valuesJ[j])) && (!Double.isNaN(this.valuesJ[j]))) {
            burst = false;
          } else {
            burst = true;
          }
          if (!burst) {
            int x0 = (int)(mlx * this.valuesJ[(j - 1)] + tx);
            int y0 = (int)(mly * this.stepSize * (j - 1) + ty);
            int x1 = (int)(mlx * this.valuesJ[j] + tx);
            int y1 = (int)(mly * this.stepSize * j + ty);
            b2d.drawLine(x0, y0, x1, y1);
          }
          if (str1 == null) {
            break;
          }
        }
        return;
      } else if (trn == 4000) {
        b2d.setStroke(StrokeStyles.thickStroke);
        b2d.setColor(Color.GREEN);
        for (int i = 1; i < this.valuesI.length; i++) {
          boolean burst = Double.isInfinite(this.valuesI[(i - 1)]);
          if ((!burst) && (!Double.isNaN(this.valuesI[(i - 1)])) && 
          
            (!Double.isInfinite(this.valuesI[i])) && (!Double.isNaN(this.valuesI[i]))) {
            burst = false;
          } else {
            burst = true;
          }
          if (!burst) {
            int x0 = (int)(mlx * this.valuesI[(i - 1)] + tx);
            int y0 = (int)(mly * this.stepSize * (i - 1) + ty);
            int x1 = (int)(mlx * this.valuesI[i] + tx);
            int y1 = (int)(mly * this.stepSize * i + ty);
            b2d.drawLine(x0, y0, x1, y1);
          }
          if (str1 == null)
            break;
        }
        return;
      } else {
        if (trn == 2000)
          b2d.setColor(Color.BLACK);
      }
      for (RefractionTrace trace : this.traces) {
        int sx = (int)(mlx * trace.x + tx);
        int sy = (int)(mly * trace.y + ty);
        if (str1 == null) {
          sy = (int)(mly * this.selected.y + ty);
          b2d.setColor(Color.RED);
          b2d.fillRect(trn - 5, sy - 5, 11, 11);
          return;
        }
        if (trn == 2000) {
          b2d.drawOval(sx - 4, sy - 4, 9, 9);
        } else {
          b2d.fillRect(sx - 4, sy - 4, 9, 9);
        }
      }
      
      if (this.selected != null) {
        int sx = (int)(mlx * this.selected.x + tx);
        int sy = (int)(mly * this.selected.y + ty);
        b2d.setColor(Color.RED);
        b2d.fillRect(sx - 5, sy - 5, 11, 11);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public void expandRanges(Range_Double rangeX, Range_Double rangeY, int trn)
  {
    String str1 = ThreadState.getState();
    try {
      if (trn == 4000) {
        rangeX.expandRange(this.rangeI);
        rangeY.expandRange(0.0D);
        rangeY.expandRange(this.axisLimit); return;
      }
      


      if (trn == 4001) {
        rangeX.expandRange(this.rangeJ);
        rangeY.expandRange(0.0D);
        rangeY.expandRange(this.axisLimit); return;
      }
      

      if (trn < 2500) {
        for (RefractionTrace trace : this.traces) {
          rangeX.expandRange(trace.x);
          rangeY.expandRange(trace.y);
          if (str1 == null)
            return;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  

  @Override
  public void expandValueRange(Range_Double range, int trn) {}
}
