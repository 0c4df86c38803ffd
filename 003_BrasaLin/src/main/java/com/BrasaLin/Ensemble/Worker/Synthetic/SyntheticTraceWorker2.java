package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class
SyntheticTraceWorker2
  extends EnsembleWorker_Base
  implements ActionListener
{
  protected Ensemble inputEnsemble = null;
  protected Ensemble scratchEnsemble = new Ensemble();


    protected LinearLayoutWidget  editorLayout = null;

    protected JTextField	startOffsetField;
    protected JTextField	endOffsetField;
    protected JTextField    bandAField;
    protected JTextField    widthAField;
    protected JTextField    bandBField;
    protected JTextField    widthBField;
    protected JTextField    bandCField;
    protected JTextField    bandDField;
    protected JTextField    spanField;
    protected JTextField    stepField;

    protected double          startOffset;
    protected double          endOffset;
    protected double          bandA;
    protected double			widthA;
    protected double			bandB;
    protected double			widthB;
    protected double			bandC;
    protected double			bandD;
    protected double			span;
    protected double			step;

  private static final String[] strings;

  // Decodes the packed string table at class load.
  static {
    String[] decoded = new String[54];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0004';
    int pos = -1;
    outer: while (true) {
      int seed = 101;
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      int pass = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int key = seed;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String value = new String(chars).intern();
            switch (pass) {
              case 0:
                decoded[count++] = value;
                if ((pos += chunkLength) < packedLength) {
                  chunkLength = packed.charAt(pos);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += chunkLength) < packedLength) {
                  chunkLength = packed.charAt(pos);
                  continue outer;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = '\t';
                pos = -1;
                break;
            }
            seed = 96;
            pos++;
            chunk = packed.substring(pos, pos + chunkLength);
            pass = 0;
            break;
          }
          char original = chars[index];
          int mask;
          switch (index % 7) {
            case 0:
              mask = 80;
              break;
            case 1:
              mask = 115;
              break;
            case 2:
              mask = 113;
              break;
            case 3:
              mask = 101;
              break;
            case 4:
              mask = 50;
              break;
            case 5:
              mask = 70;
              break;
            default:
              mask = 117;
              break;
          }
          chars[index] = (char) (original ^ (key ^ mask));
          index++;
        }
      }
    }
  }

  public
  SyntheticTraceWorker2()
  {
    try {
      displayName = strings[18];
      category = strings[43];
      description = strings[10];
      hidden = false;
      cacheable = false;
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public String
  uniqueID()
  {
    return strings[47];
  }

  @Override
  public boolean
  hasMoreEnsembles()
  {
    return( false );
  }

  @Override
  public double
  percentDone()
  {
    return( 0 );
  }

  @Override
  public Ensemble
  nextEnsemble()
  {
    return( null );
  }

  @Override
  public void
  getParametersFromWidget()
  {
    try {
      if(editorLayout == null) {
        return;
      }
      startOffset      = Tools_Widget.extractDouble(startOffsetField, 100, 10, 500);
      endOffset        = Tools_Widget.extractDouble(endOffsetField, startOffset+100, startOffset+10, startOffset+1000);

      parameters.double_put(strings[5],  startOffset);
      parameters.double_put(strings[9],  endOffset);

      bandA 			= Tools_Widget.extractDouble(bandAField, 3000, 1000,5000) ;
      parameters.double_put(strings[22],  bandA);

      bandB              = Tools_Widget.extractDouble(bandBField, bandA+2000, bandA+500, bandA+5000);

      widthA             = Tools_Widget.extractDouble(widthAField, 200, 100, 3000);
      parameters.double_put(strings[3],  bandB);
      parameters.double_put(strings[6],  widthA);

      bandC              = Tools_Widget.extractDouble(bandCField, bandB+2000, bandB + 500, bandB + 5000);

      widthB             = Tools_Widget.extractDouble(widthBField, 200, 100, 3000);
      parameters.double_put(strings[45],  bandC);
      parameters.double_put(strings[46],  widthB);

     bandD               = Tools_Widget.extractDouble(bandDField, bandC+2000, bandC+500, bandC+5000);
     parameters.double_put(strings[1],  bandD);

     step               = Tools_Widget.extractDouble(stepField, 1000, 300, 2000);
     span               = Tools_Widget.extractDouble(spanField, 3000, 2000, 5000);
      parameters.double_put(strings[7],  step);
      parameters.double_put(strings[21],  span);
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public boolean
  hasEditorWidget()
  {
    return( true );
  }

  @Override
  public JComponent
  editorWidget()
    throws Exception
  {
    try {
      if(editorLayout == null) {
        editorLayout = LinearLayoutWidget.vert(3, null);

        startOffsetField = new JTextField(strings[51]);
        endOffsetField = new JTextField(strings[12]);

        bandAField        = new JTextField(strings[36]);
        widthAField    = new JTextField(strings[53]);

        bandBField = new JTextField(strings[42]);
        widthBField    = new JTextField(strings[30]);
        bandCField  = new JTextField(strings[50]);
        bandDField   = new JTextField(strings[50]);

        spanField        = new JTextField(strings[50]);
        stepField       = new JTextField(strings[50]);

        startOffsetField.addActionListener(this);
        endOffsetField.addActionListener(this);

        bandAField.addActionListener(this);
        widthAField.addActionListener(this);

        bandBField.addActionListener(this);
        widthBField.addActionListener(this);
        bandCField.addActionListener(this);

        bandDField.addActionListener(this);
        spanField.addActionListener(this);
        stepField.addActionListener(this);

        parameters.double_get(startOffsetField, strings[33], 100);
        parameters.double_get(endOffsetField,   strings[17], 400);
        parameters.double_get(spanField,      strings[41], 3000);

        parameters.double_get(stepField,        strings[19], 1500);
        parameters.double_get(bandAField,      strings[37], 3000);

        parameters.double_get(bandBField, strings[28], 5000);
        parameters.double_get(widthAField, strings[49], 500);

        parameters.double_get(bandCField, strings[20], 7000);
        parameters.double_get(widthBField, strings[44], 500);

        parameters.double_get(bandDField, strings[11], 10000);


        GridLayoutWidget glw = editorLayout.createGridLayoutWidget(3, 0);

        int k = 0;
        glw.addSimple(k++, new JLabel(strings[8]), startOffsetField);
        glw.addSimple(k++, new JLabel(strings[34]),  endOffsetField);
        glw.addSimple(k++, new JLabel(strings[29]),    bandAField);
        glw.addSimple(k++, new JLabel(strings[35]),    widthAField);
        glw.addSimple(k++, new JLabel(strings[48]), bandBField);
        glw.addSimple(k++, new JLabel(strings[13]), widthBField);
        glw.addSimple(k++, new JLabel(strings[32]), bandCField);
        glw.addSimple(k++, new JLabel(strings[26]),  bandDField);
        glw.addSimple(k++, new JLabel(strings[38]), spanField);
        glw.addSimple(k++, new JLabel(strings[27]), stepField);

        editorLayout.addStretch(10);

        getParametersFromWidget();
      }

      return( editorLayout );
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
      throw(e);
    }
  }

  protected void
  work(Ensemble e)
    throws Exception
  {
    try {
      inputEnsemble = e;

      getParametersFromWidget();

      startOffset        = parameters.double_get(strings[33], 100);
      endOffset       = parameters.double_get(strings[17], 400);
      span               = parameters.double_get(strings[41], 3000);
      step               = parameters.double_get(strings[19], 1500);
      bandA            = parameters.double_get(strings[37], 3000);
      bandB      = parameters.double_get(strings[28], 5000);
      widthA      = parameters.double_get(strings[49], 500);
      bandC      = parameters.double_get(strings[20], 7000);
      widthB      = parameters.double_get(strings[44], 500);
      bandD      = parameters.double_get(strings[11], 10000);


      double  samp = 4;
      int nsamp = (int) (0.5 + span / samp);
      float fbuffer[] = new float[nsamp];


      int isdx = e.dictionary().getEntryIndex(strings[0], strings[2]);
      int isdy = e.dictionary().getEntryIndex(strings[4], strings[16]);
      int iof = e.dictionary().getEntryIndex(strings[4], strings[40]);

      int irdx = e.dictionary().getEntryIndex(strings[31], strings[15]);
      int irdy = e.dictionary().getEntryIndex(strings[23], strings[25]);
      int irof = e.dictionary().getEntryIndex(strings[23], strings[52]);


      for(int i=0; i<e.traceCount(); i++) {
        EnsembleTrace strace = e.trace(i);

//      Assemble in blank traces
        for(int j=0; j<fbuffer.length; j++) {
          fbuffer[j] = 0;
        }

        double  sx = strace.header().getDouble(isdx);
        double  sy = strace.header().getDouble(isdy);
        double  rx = strace.header().getDouble(irdx);
        double  ry = strace.header().getDouble(irdy);
        double  dist = Math.sqrt((rx - sx) * (rx - sx) + (ry - sy) * (ry - sy));
        double  soff = computeOffset(sx, sy);
        double roff = computeOffset(rx, ry);


        strace.header().putDouble(iof, 5000 + soff);
        strace.header().putDouble(irof, 5000 + roff);

        addWave(fbuffer, (float) samp, (float) (1000*dist/bandA), 100);
        addWave(fbuffer, (float) samp, (float) (computeFirstTerm(soff) + computeFirstTerm(roff) + (1000 * dist/bandB)), 100);
        addWave(fbuffer, (float) samp, (float) (computeSecondTerm(soff) + computeSecondTerm(roff) + (1000 * dist /bandC)), 100);
        addWave(fbuffer, (float) samp, (float) (computeThirdTerm(soff) + computeThirdTerm(roff) + (1000 * dist/bandD)), 100);



        strace.data().insertArray(fbuffer, fbuffer.length);
        strace.data().setFirstSampleCoord(0);
        strace.data().setSampleInterval((float) samp);

      }

    }
    catch(Exception ex) {
      ExceptionMonitor.add(ex);
      succeeded    = false;
      errorMessage = ex.getMessage();
    }
  }

  protected void
  addWave(float[] buffer, float dt, float t0, float v0)
  {
    try {
      for (int i = 0; i < buffer.length; i++) {
        float tt = (float) Math.abs((0.001) * (t0 - (i * dt)));
        float v = (float) (Math.cos((tt) / .007F) * (Math.exp(0 - (tt) / .012F)));

        buffer[i] += v0 * v;
      }
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected double
  computeOffset(double x, double y)
  {
    double offset = 400;
    try {
      offset = startOffset;
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
    return offset;
  }
  protected double
  computeDelay(double offset)
  {
    double  delay = 0;

    try {
                                        //      Compute time that wave passes thru layer
      delay = 1000*(offset / bandA + widthA / bandB
            + widthB / bandC);
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
    return( delay );
  }

  protected double
  computeFirstTerm(double offset)
  {
    double  delay = 20;

    try {
                                        //      Compute time that wave passes thru layer
      delay = 1000*offset * Math.sqrt(bandB*bandB - bandA*bandA)/(bandB*bandA);
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
    return( delay );
  }

    protected double
    computeSecondTerm(double offset)
    {
        double  delay = 20;

        try {
            //      Compute time that wave passes thru layer
            delay = 1000*offset * Math.sqrt(bandC*bandC - bandA*bandA)/(bandC*bandA) +
                    1000*widthA * Math.sqrt(bandC*bandC - bandB*bandB)/(bandC*bandB);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
        return( delay );
    }

    protected double
    computeThirdTerm(double offset)
    {
        double  delay = 20;

        try {
            //      Compute time that wave passes thru layer
            delay = 1000*offset * Math.sqrt(bandD*bandD - bandA*bandA)/(bandD*bandA) +
                    1000*widthA * Math.sqrt(bandD*bandD - bandB*bandB)/(bandD*bandB)+
                    1000*widthB * Math.sqrt(bandD*bandD - bandC*bandC)/(bandD*bandC);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
        return( delay );
    }



  @Override
  public void
  actionPerformed(ActionEvent ae)
  {
    try {
      getParametersFromWidget();
      broadcast(this, strings[39]);
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void
  reloadEditorWidgetFromParams()
  {
  }

  public int
  outputCount()
  {
    return( 1 );
  }

  public boolean
  outputValid(int channel)
    throws Exception
  {
    try {
      if(channel != 0) {
        return( false );
      }

      return( inputEnsemble != null );
    }
    catch(Exception e) {
      throw( wrapException(e) );
    }
  }

  public String
  outputName(int channel)
    throws Exception
  {
    try {
      return( channel == 0 ? strings[24] : strings[14] );
    }
    catch(Exception e) {
      throw( wrapException(e) );
    }
  }

    @Override
    public Ensemble
    output(int channel)
            throws Exception
    {
        try {
            return (channel == 0 ? inputEnsemble : null);
        }
        catch (Exception e) {
            throw (wrapException(e));
        }
    }

  private static Exception
  wrapException(Exception e)
  {
    return( e );
  }
}
