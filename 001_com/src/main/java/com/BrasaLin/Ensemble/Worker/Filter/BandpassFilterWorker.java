package com.BrasaLin.Ensemble.Worker.Filter;

public class BandpassFilterWorker extends
  com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base implements
  com.SoldeBex.Windows.Parameter.IParameterWidgetListener,
  java.awt.event.ActionListener {
  protected com.BrasaLin.Math.Filter.RecursiveFilter filter = new com.BrasaLin.Math.Filter.RecursiveFilter();
  protected com.BrasaLin.Math.Filter.TrapezoidFilter designer = new com.BrasaLin.Math.Filter.TrapezoidFilter();

  // the input ensemble, filtered in place during work() and handed on
  // as my output
  protected com.SoldeBex.Ensemble.Ensemble outputEnsemble = null;

  // reusable array to move sample data into/out of ensemble
  protected float[] buffer = null;

  public BandpassFilterWorker() {
    super();

    try {
      this.displayName = strings[4];
      this.groupName = strings[11];
      this.description = strings[21];

      // filter and designer must be related.
      this.filter.setDesigner(this.designer);

      this.enabled = true;
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
    }
  }

  public String uniqueID() {
    return strings[12];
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
      this.updateParameters(true);
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
    }
  }

  protected javax.swing.JTextField stopLowField, passLowField, passHighField, stopHighField, orderField;

  protected void updateParameters(boolean flag) {
    // copies the text fields into the parameter tree; broadcasts the
    // change when flag is set

    try {
      if (this.editorPanel == null)
        return;

      float stopLow = (float) com.SoldeBex.Tools.Tools_Widget
        .extractDouble(stopLowField, 5.0, 0.00, 100.0);
      float passLow = (float) com.SoldeBex.Tools.Tools_Widget
        .extractDouble(passLowField, 10.0, stopLow, 120.0);

      float passHigh = (float) com.SoldeBex.Tools.Tools_Widget
        .extractDouble(passHighField, 35.0, passLow, 140.0);
      float stopHigh = (float) com.SoldeBex.Tools.Tools_Widget
        .extractDouble(stopHighField, 45.0, passHigh, 200.0);

      this.parameters.double_put(strings[20], stopLow);
      this.parameters.double_put(strings[5], passLow);
      this.parameters.double_put(strings[14], passHigh);
      this.parameters.double_put(strings[18], stopHigh);

      int order = com.SoldeBex.Tools.Tools_Widget.extractInteger(
        orderField, 21, 11, 121);
      try {
        this.parameters.int_put(strings[17], order);

        if (flag == true) {
          this.broadcast(this, strings[9]);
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

  public javax.swing.JComponent editorWidget() throws Exception {
    try {
      if (this.editorPanel == null) {
        this.editorPanel = new com.SoldeBex.Windows.Shared.LinearLayoutWidget(
          com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical,
          0, null);

        com.SoldeBex.Windows.Shared.GridLayoutWidget hbox = this.editorPanel
          .createGridLayoutWidget(3, 0);

        // fill the widgets with desired values
        int order = this.parameters.int_get(strings[17], 21);
        float stopLow = (float) this.parameters.double_get(strings[20], 5.0);
        float passLow = (float) this.parameters.double_get(strings[5], 10.0);
        float passHigh = (float) this.parameters.double_get(strings[14], 35.0);
        float stopHigh = (float) this.parameters.double_get(strings[18], 45.0);

        this.orderField = new javax.swing.JTextField(Integer
          .toString(order));
        this.stopLowField = new javax.swing.JTextField(Float
          .toString(stopLow));
        this.passLowField = new javax.swing.JTextField(Float
          .toString(passLow));
        this.passHighField = new javax.swing.JTextField(Float
          .toString(passHigh));
        this.stopHighField = new javax.swing.JTextField(Float
          .toString(stopHigh));

        // listen to action on these gadgets
        this.orderField.addActionListener(this);
        this.stopLowField.addActionListener(this);
        this.passLowField.addActionListener(this);
        this.passHighField.addActionListener(this);
        this.stopHighField.addActionListener(this);

        // install simple pairs into hbox
        hbox.addSimple(0, new javax.swing.JLabel(strings[1]), this.orderField);
        hbox.addSimple(1, new javax.swing.JLabel(strings[7]), this.stopLowField);
        hbox.addSimple(2, new javax.swing.JLabel(strings[13]), this.passLowField);
        hbox.addSimple(3, new javax.swing.JLabel(strings[15]), this.passHighField);
        hbox.addSimple(4, new javax.swing.JLabel(strings[8]), this.stopHighField);

        // push grid to left/top of box.
        this.editorPanel.addStretch(10);
      }
      return this.editorPanel;
    } catch (Exception err) {
      com.SoldeBex.Shared.ExceptionMonitor.add(err);
      throw err;
    }
  }

  protected void work(com.SoldeBex.Ensemble.Ensemble e) throws Exception {
    int[] table = SmoothingFilterWorker.getTable();
    try {
      // save ensemble for downstream worker to get
      this.outputEnsemble = e;

      // load parameters into local data
      int order = this.parameters.int_get(strings[16], 21);
      float stopLow = (float) this.parameters.double_get(strings[19], 5.0);
      float passLow = (float) this.parameters.double_get(strings[6], 10.0);
      float passHigh = (float) this.parameters.double_get(strings[2], 35.0);
      float stopHigh = (float) this.parameters.double_get(strings[10], 45.0);

      // tell designer about the current band edges.
      this.designer.setCorners(stopLow, passLow, passHigh, stopHigh);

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

        // apply filter to the buffer; sample count does not change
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
        return strings[0];
    } catch (Exception err) {
      throw wrap(err);
    }
    return strings[3];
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

  // decoder structures and data
  private static final String[] strings;
  static {
    String[] decoded = new String[22];
    java.util.Arrays.fill(decoded, "");
    int index = 0;
    String encoded = "";
    int encodedLength = ""
            .length();
    char partLength = '\u0007';
    int position = -1;
    int key = 51;
    boolean lastPart = false;

    while (true) {
      position++;
      char[] charArray = encoded.substring(Math.min(position, encoded.length()), Math.min(position + partLength, encoded.length())).toCharArray();
      for (int k = 0; k < charArray.length; k++) {
        int mask;
        switch (k % 7) {
        case 0:
          mask = 29;
          break;
        case 1:
          mask = 3;
          break;
        case 2:
          mask = 64;
          break;
        case 3:
          mask = 27;
          break;
        case 4:
          mask = 66;
          break;
        case 5:
          mask = 11;
          break;
        default:
          mask = 89;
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
      partLength = '\u0007';
      position = -1;
      key = 33;
      lastPart = true;
    }
    strings = decoded;
  }
}
