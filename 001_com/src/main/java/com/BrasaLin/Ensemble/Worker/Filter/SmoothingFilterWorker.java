package com.BrasaLin.Ensemble.Worker.Filter;

public class SmoothingFilterWorker extends
  com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base implements
  com.SoldeBex.Windows.Parameter.IParameterWidgetListener,
  java.awt.event.ActionListener {
  protected com.BrasaLin.Math.Filter.RecursiveFilter filter = new com.BrasaLin.Math.Filter.RecursiveFilter();

  protected com.BrasaLin.Math.Filter.SmoothingFilter smoother = new com.BrasaLin.Math.Filter.SmoothingFilter();

  // the input ensemble, filtered in place during work() and handed on
  // as my output
  protected com.SoldeBex.Ensemble.Ensemble outputEnsemble = null;

  // reusable array to move sample data into/out of ensemble
  protected float[] buffer = null;

  public SmoothingFilterWorker() {
    super();

    try {
      this.displayName = strings[1];
      this.groupName = strings[3];
      this.description = strings[9];

      this.filter.setDesigner(this.smoother);

      this.enabled = true;
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
    }
  }

  public String uniqueID() {
    return strings[7];
  }

  //--------------------------------------------------------------------------------
  // the following is only used when my widget is on screen:

  public void handleParameterWidgetChanged(Object sourceOfChange) {
    try {
      // check state of widgets, save new parameters
      this.updateParameters(true);
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
    }
  }

  public void actionPerformed(java.awt.event.ActionEvent event) {
    try {
      // check state of widgets, save new parameters
      if (event.getSource() == this.orderField)
        this.updateParameters(true);

      if (event.getSource() == this.iterationsField)
        this.updateParameters(true);
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
    }
  }

  protected javax.swing.JTextField orderField, iterationsField;

  protected void updateParameters(boolean flag) {
    // copies the widgets into the parameter tree; broadcasts the
    // change when flag is set

    try {
      if (this.editorPanel == null)
        return;

      int order = com.SoldeBex.Tools.Tools_Widget.extractInteger(
        this.orderField, 21, 11, 121);
      this.parameters.int_put(strings[2], order);

      int iterations = com.SoldeBex.Tools.Tools_Widget
        .extractInteger(this.iterationsField, 4, 1, 20);
      try {
        this.parameters.int_put(strings[8], iterations);
        this.parameters.double_put(strings[0], this.cutoffSlider.getDoubleValue());

        if (flag == true) {
          this.broadcast(this, strings[4]);
        }
      } catch (Exception err) {
        throw wrap(err);
      }
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
    }
  }

  public void getParametersFromWidget() {
    try {
      if (this.editorPanel == null)
        return;

      this.updateParameters(false);
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
    }
  }

  public boolean hasEditorWidget() {
    return true;
  }

  protected com.SoldeBex.Windows.Shared.LinearLayoutWidget editorPanel;

  protected com.SoldeBex.Windows.Parameter.SliderWidget cutoffSlider;

  public javax.swing.JComponent editorWidget() throws Exception {
    try {
      if (this.editorPanel == null) {
        this.editorPanel = new com.SoldeBex.Windows.Shared.LinearLayoutWidget(
          com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical,
          0, null);

        double db = this.parameters.double_get(strings[5], 35.0);
        this.cutoffSlider = new com.SoldeBex.Windows.Parameter.SliderWidget(
          this, null, strings[15], 0, db, 1.0, 100.0);
        cutoffSlider.setRangeLocked(false);

        com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(
          this.cutoffSlider, -1, null, true);
        this.editorPanel.addComponent(this.cutoffSlider, 0);

        com.SoldeBex.Windows.Shared.GridLayoutWidget hbox = this.editorPanel
          .createGridLayoutWidget(3, 0);

        // fill the widgets with desired values
        int order = this.parameters.int_get(strings[13], 21);
        int iterations = this.parameters.int_get(strings[12], 4);

        this.orderField = new javax.swing.JTextField(Integer
          .toString(order));
        this.iterationsField = new javax.swing.JTextField(Integer
          .toString(iterations));

        // listen to action on these gadgets
        this.orderField.addActionListener(this);
        this.iterationsField.addActionListener(this);

        // install simple pairs into hbox
        hbox.addSimple(0, new javax.swing.JLabel(strings[11]), this.orderField);
        hbox.addSimple(1, new javax.swing.JLabel(strings[10]), this.iterationsField);

        // push grid to left/top of box.
        this.editorPanel.addStretch(10);
      }
      return this.editorPanel;
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
      throw err;
    }
  }

  public void setCutoff(double value) {
    try {
      this.parameters.double_put(strings[0], value);
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
    }
  }

  public void setOrder(int value) {
    try {
      this.parameters.int_put(strings[2], value);
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
    }
  }

  public void setIterations(int value) {
    try {
      this.parameters.int_put(strings[8], value);
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
    }
  }

  protected void work(com.SoldeBex.Ensemble.Ensemble e) throws Exception {
    int[] table = SmoothingFilterWorker.getTable();
    try {
      // save ensemble for downstream worker to get
      this.outputEnsemble = e;

      // load parameters into local data
      int order = this.parameters.int_get(strings[2], 21);
      int iterations = this.parameters.int_get(strings[8], 4);
      double cutoff = this.parameters.double_get(strings[0], 35.0);

      // tell smoother about current cutoff value and iteration count
      this.smoother.setCutoff((float) cutoff);
      this.smoother.setIterations(iterations);

      // tell filter about current order value
      this.filter.setOrder(order);

      // foreach trace in the ensemble...
      for (int i = 0; i < e.traceCount(); i++) {
        // get current trace data
        com.SoldeBex.Ensemble.EnsembleTrace t = e.trace(i);

        // run my algorithm unless trace has no data
        try {
          if (table == null)
            break;
          if (t.hasData() == false)
            continue;
        } catch (Exception err) {
          throw wrap(err);
        }

        com.SoldeBex.Data.FloatArrayWrapper sampleArray = t
          .data();

        // one buffer for all traces
        try {
          if (this.buffer == null)
            // correct size for this first trace's data
            this.buffer = new float[sampleArray.length()];
        } catch (Exception err) {
          throw wrap(err);
        }
        try {
          if (this.buffer.length != sampleArray.length())
            // correct size for these sample values
            this.buffer = new float[sampleArray.length()];
        } catch (Exception err) {
          throw wrap(err);
        }

        // copy array values to my little buffer
        sampleArray.copyToArray(this.buffer);

        // ask current trace for sample interval
        filter.setSampleInterval(sampleArray.getSampleInterval());

        // apply smoother to buffer; the smoother was linked to the
        // filter in the constructor
        this.filter.apply(this.buffer, this.buffer.length);

        // copy filtered samples back to the ensemble
        sampleArray.insertArray(this.buffer, this.buffer.length);
      } // next trace
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);

      // mark the work as failed and keep the message
      this.workSucceeded = false;
      this.workErrorMessage = err.getMessage();
    }
  }

  // report current state of output to network
  public int outputCount() {
    return 1;
  }

  // report current state of output to network
  public boolean outputValid(int whichItem) throws Exception {
    try {
      if (whichItem != 0)
        return false;

      return (this.outputEnsemble != null);
    } catch (Exception err) {
      throw wrap(err);
    }
  }

  // report current state of output to network
  public String outputName(int whichItem) throws Exception {
    try {
      if (whichItem == 0)
        return strings[6];
    } catch (Exception err) {
      throw wrap(err);
    }
    return strings[14];
  }

  // report current state of output to network
  public com.SoldeBex.Ensemble.Ensemble output(int whichItem)
      throws Exception {
    try {
      if (whichItem == 0)
        return this.outputEnsemble;
      return null;
    } catch (Exception err) {
      throw wrap(err);
    }
  }

  public void reloadEditorWidgetFromParams() {
  }

  // returns the exception unchanged
  private static java.lang.Exception wrap(java.lang.Exception err) {
    return err;
  }

  public static void setTable(int[] table) {
    SmoothingFilterWorker.table = table;
  }

  public static int[] getTable() {
    return SmoothingFilterWorker.table;
  }

  // decoder structures and data
  private static int[] table;
  private static final String[] strings;

  static {
    String[] decoded = new String[16];
    java.util.Arrays.fill(decoded, "");
    int index = 0;
    int[] table;

    table = new int[2];
    String encoded = "";
    int encodedLength = ""
            .length();
    char partLength = '\t';
    int position = -1;
    setTable(table);
    int key = 50;
    boolean lastPart = false;

    while (true) {
      position++;
      char[] charArray = encoded.substring(Math.min(position, encoded.length()), Math.min(position + partLength, encoded.length())).toCharArray();
      for (int k = 0; k < charArray.length; k++) {
        int mask;
        switch (k % 7) {
        case 0:
          mask = 98;
          break;
        case 1:
          mask = 2;
          break;
        case 2:
          mask = 31;
          break;
        case 3:
          mask = 28;
          break;
        case 4:
          mask = 103;
          break;
        case 5:
          mask = 51;
          break;
        default:
          mask = 39;
          break;
        }
        charArray[k] = (char) (charArray[k] ^ (key ^ mask));
      }
      decoded[index++] = new String(charArray).intern();

      position += partLength;
      if (position < encodedLength) {
        partLength = encoded.charAt(position);
        continue;
      }
      if (lastPart)
        break;

      // switch to the second encoded block
      encoded = "";
      encodedLength = "".length();
      partLength = '\u0005';
      position = -1;
      key = 8;
      lastPart = true;
    }
    strings = decoded;
  }
}
