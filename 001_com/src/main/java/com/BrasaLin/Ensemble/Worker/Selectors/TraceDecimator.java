package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Ensemble worker that decimates an ensemble (keeps every Nth trace and
 * removes the rest).
 * Decimation interval default is 10.
 */
public class TraceDecimator extends EnsembleWorker_Base implements GenericObjectListener.Listener,
                                                                   ActionListener,
                                                                   IParameterWidgetListener,
                                                                   ItemListener {
/* ------------------------------------------------------------------------ */
//  Internal instance data
//  ----------------------
/**
 * @serial The current ensemble.
 */
  protected Ensemble          currentEnsemble = null;
/**
 * @serial The top level contaioner widget.
 */
  protected LinearLayoutWidget        editorLayout;

/**
 * @serial The decimation interval
 */
  protected JTextField     intervalField;

/**
 * The packed string table, decoded once at class load.
 */
  private static final String[] STRINGS;

/* ------------------------------------------------------------------------ */
//  String table
//  ------------
  static {
    String[] decoded = new String[10];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0007';
    int position = -1;
    int key = 110;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 18;
            break;
          case 1:
            mask = 66;
            break;
          case 2:
            mask = 108;
            break;
          case 3:
            mask = 100;
            break;
          case 4:
            mask = 82;
            break;
          case 5:
            mask = 8;
            break;
          default:
            mask = 78;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // Each chunk is followed by the length of the next one
      if ((position += chunkLength) < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0005';
      position = -1;
      key = 75;
      lastBlock = true;
    }
    STRINGS = decoded;
  }

/* ------------------------------------------------------------------------ */
//  Constructor
//  -----------
  public TraceDecimator() {
    try {
      String[] strings = STRINGS;
      workerName = strings[6];
      workerCategory = strings[1];
      workerDescription = strings[7];
      defaultEnabled = false;
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
    }
  } // END TraceDecimator -----------------------------------------

/* ------------------------------------------------------------------------ */
//  Name
//  ----
  /**
   * @returns the worker name.
   */
  @Override
  public String uniqueID() {
    return STRINGS[4];
  } // END name --------------------------------------------------

/* ------------------------------------------------------------------------ */
//  parameter widget quested
//  ------------------------
  /**
   * Callback from the editor fields.
   *
   */
  public void handleParameterWidgetChanged(Object source) {
    try {
      saveInterval(true);
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
    }
  } // END handleParameterWidgetChanged --------------------------

  protected void saveInterval(boolean bBroadcast) {
    try {
      parameters.int_put(STRINGS[3],
                Tools_Widget.extractInteger(intervalField, 1, 1, 100));
      if (bBroadcast) {
        broadcast(this,
                      STRINGS[5]);
      }
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
    }
  } // END saveInterval -----------------------------------------

/* ------------------------------------------------------------------------ */
//  generic object listener
//  -----------------------
  public void handleGenericObjectListener(Object source, Object argument) {
  } // END handleGenericObjectListener -----------------------------------

/* ------------------------------------------------------------------------ */
//  item state changed
//  ------------------
  /**
   * Widget listener
   *
   */
  @Override
  public void itemStateChanged(ItemEvent evt) {
    try {
      saveInterval(true);
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
    }
  } // END itemStateChanged ---------------------------------------

/* ------------------------------------------------------------------------ */
//  action performed
//  ----------------
  /**
   * Editor widget control
   *
   * @param evt The action event from the interval field.
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    try {
      saveInterval(true);
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
    }
  } // END actionPerformed ----------------------------------------

/* ------------------------------------------------------------------------ */
//  get parameters from widget
//  --------------------------
  /**
   * Editor widget support.
   */
  @Override
  public void getParametersFromWidget() {
    try {
      if (editorLayout == null) {
        return; // un-instantiated widget
      }

      saveInterval(false);
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
    }
  } // END getParametersFromWidget ----------------------------------

/* ------------------------------------------------------------------------ */
//  has editor widget
//  -----------------
  /**
   * Editor widget support.
   */
  @Override
  public boolean hasEditorWidget() {
    return true;
  } // END hasEditorWidget --------------------------------------

/* ------------------------------------------------------------------------ */
//  editor widget
//  -------------
  /**
   * @return widget to control the decimator.
   */
  @Override
  public JComponent editorWidget()
  throws Exception {
    try {
      if (editorLayout == null) {

        // Top level widget
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        String initText = parameters.string_get(STRINGS[2], STRINGS[9]);
        intervalField = new JTextField(initText);
        intervalField.addActionListener(this);

        GridLayoutWidget  grid = editorLayout.createGridLayoutWidget(3, 0);
        grid.addSimple(0,
                       new JLabel(STRINGS[3]),
                       intervalField);
        editorLayout.addStretch(10);
        Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
      }
      return editorLayout;
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
      throw E0001;
    }
  } // END editorWidget -----------------------------------------

/* ------------------------------------------------------------------------ */
//  do work
//  -------
  /**
   * Does the work of the class.
   *
   * @param in The input ensemble.
   */
  protected void  work(Ensemble in)
  throws Exception {

    RefractionModel [] reset = TraceRangeSelector.getWorkerState();

    try {
      currentEnsemble = in;
      boolean remove;

      int interval = parameters.int_get(STRINGS[3], 10);

      for (int r = currentEnsemble.traceCount() - 1; r >= 0; --r) {
        if (reset != null) {
          break;
        }

        remove = (r % interval) != 0;

        if (remove) {
          currentEnsemble.removeTrace(r);
        }
      }
    }
    catch (Exception E0020) {
      ExceptionMonitor.add(E0020);
      workSucceeded = false;
      errorMessage = E0020.getMessage();
    }
  } // END work ---------------------------------------------------

/* ------------------------------------------------------------------------ */
//  output count
//  ------------
  /**
   * Worker batch support.
   *
   * @return the output count of the worker (one).
   */
  public int outputCount() {
    return 1;
  } // END outputCount ------------------------------------------

/* ------------------------------------------------------------------------ */
//  ouput valid
//  -----------
  /**
   * Worker batch support.
   *
   * @param index_ The output index of the entry.
   * @return whether the output is valid
   */
  public boolean outputValid(int index_)
  throws Exception {
    try {
      if (index_ != 0) {
        return false;
      }
      return (currentEnsemble != null);
    }
    catch (Exception E0001) {
      throw E0001;
    }
  } // END outputValid -----------------------------------------

/* ------------------------------------------------------------------------ */
//  output name
//  -----------
  /**
   * Worker batch support.
   *
   * @param index_ The output index of the entry.
   * @return the output name of the entry.
   */
  public String outputName(int index_)
  throws Exception {
    try {
      if (index_ == 0) {
        return STRINGS[0];
      }
    }
    catch (Exception E0001) {
      throw E0001;
    }

    return STRINGS[8];
  } // END outputName ---------------------------------------------

/* ------------------------------------------------------------------------ */
//  output
//  ------
  /**
   * Worker batch support.
   *
   * @param index_ The output index of the entry.
   * @return the current ensemble.
   */
  @Override
  public Ensemble  output(int index_)
  throws Exception {
    try {
      if (index_ == 0) {
        return currentEnsemble;
      }
      return null;
    }
    catch (Exception E0001) {
      throw E0001;
    }
  } // END output -------------------------------------------------

/* ------------------------------------------------------------------------ */
//  reload editor widget from params
//  --------------------------------
  /**
   * Worker editor widget support.
   */
  public void reloadEditorWidgetFromParams() {
  } // END reloadEditorWidgetFromParams -----------------------------


/* ------------------------------------------------------------------------ */
}
