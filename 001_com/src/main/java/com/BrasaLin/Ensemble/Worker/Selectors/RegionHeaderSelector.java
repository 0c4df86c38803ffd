package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Ensemble worker that selects traces based on whether some combination
 * of their start, end, or midpoint positions is inside a defined
 * region (a curve).
 */
public class RegionHeaderSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener,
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
 * @serial The top level container widget.
 */
  protected LinearLayoutWidget        editorLayout;
/**
 * @serial Toggle for including traces based on start in region predicate.
 */
  protected JCheckBox        startInRegionBox;
/**
 * @serial Toggle for including traces based on end in region predicate.
 */
  protected JCheckBox        endInRegionBox;
/**
 * @serial Toggle for including traces based on midpoint in region predicate.
 */
  protected JCheckBox        midInRegionBox;

/**
 * The packed string table, decoded once at class load.
 */
  private static final String[] STRINGS;

/* ------------------------------------------------------------------------ */
//  String table
//  ------------
  static {
    String[] decoded = new String[20];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '+';
    int position = -1;
    int key = 14;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 49;
            break;
          case 1:
            mask = 127;
            break;
          case 2:
            mask = 37;
            break;
          case 3:
            mask = 13;
            break;
          case 4:
            mask = 53;
            break;
          case 5:
            mask = 40;
            break;
          default:
            mask = 69;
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
      chunkLength = '\b';
      position = -1;
      key = 24;
      lastBlock = true;
    }
    STRINGS = decoded;
  }

/* ------------------------------------------------------------------------ */
//  Constructor
//  -----------
  public RegionHeaderSelector() {
    try {
      String[] strings = STRINGS;
      workerName = strings[3];
      workerCategory = strings[11];
      workerDescription = strings[1];
      defaultEnabled = false;
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
    }
  } // END RegionHeaderSelector -----------------------------------

/* ------------------------------------------------------------------------ */
  @Override
  public String uniqueID() {
    return STRINGS[7];
  } // END uniqueID -----------------------------------------------

/* ------------------------------------------------------------------------ */
//  parameter widget requested
//  --------------------------
  /**
   * Callback from the editor fields.
   *
   */
  public void handleParameterWidgetChanged(Object source) {
    try {
      saveSettings(true);
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
    }
  } // END handleParameterWidgetChanged --------------------------

  protected void saveSettings(boolean bBroadcast) {
    try {
      parameters.bool_put(STRINGS[19],
                 startInRegionBox.isSelected());
      parameters.bool_put(STRINGS[16],
                 endInRegionBox.isSelected());
      parameters.bool_put(STRINGS[15],
                 midInRegionBox.isSelected());

      if (bBroadcast) {
        broadcast(this,
                      STRINGS[14]);
      }
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
    }
  } // END saveSettings -----------------------------------------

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
  } // END itemStateChanged ---------------------------------------

/* ------------------------------------------------------------------------ */
//  action performed
//  ----------------
  /**
   * Editor widget control
   *
   * @param evt The action event
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    try {
      saveSettings(true);
    }
    catch (Exception E0001) {
      ExceptionMonitor.add(E0001);
    }
  } // END actionPerformed ----------------------------------------

/* ------------------------------------------------------------------------ */
//  get parameters from widget
//  --------------------------
  /**
   * Editor widget control
   *
   */
  @Override
  public void getParametersFromWidget() {
    try {
      if (editorLayout == null) {
        return; // un-instantiated widget
      }

      saveSettings(false);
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
   * @return widget to control the selector.
   */
  @Override
  public JComponent editorWidget()
  throws Exception {
    try {
      if (editorLayout == null) {
        // Top level widget
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        startInRegionBox = new JCheckBox(STRINGS[12]);
        endInRegionBox = new JCheckBox(STRINGS[9]);
        midInRegionBox = new JCheckBox(STRINGS[0]);

        startInRegionBox.addActionListener(this);
        endInRegionBox.addActionListener(this);
        midInRegionBox.addActionListener(this);

        editorLayout.addComponent(startInRegionBox, 0);
        editorLayout.addComponent(endInRegionBox, 0);
        editorLayout.addComponent(midInRegionBox, 0);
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

      boolean startInRegion = parameters.bool_get(STRINGS[5], false);
      boolean endInRegion = parameters.bool_get(STRINGS[18], false);
      boolean midInRegion = parameters.bool_get(STRINGS[13], false);

      CurvePaintable region = RefractionModel.getInstance().getCurve();
      if (region == null) {
        return;
      }

      int startHxIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[5],
                                                                    STRINGS[6]);
      int startHyIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[5],
                                                                    STRINGS[8]);
      int endHxIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[18],
                                                                    STRINGS[17]);
      int endHyIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[18],
                                                                    STRINGS[10]);
      double startX, startY, endX, endY;
      double midX, midY;
      boolean startIn, endIn, midIn;
      for (int r = currentEnsemble.traceCount() - 1; r >= 0; --r) {
        startX = currentEnsemble.trace(r).header().getDouble(startHxIndex);
        startY = currentEnsemble.trace(r).header().getDouble(startHyIndex);
        endX = currentEnsemble.trace(r).header().getDouble(endHxIndex);
        endY = currentEnsemble.trace(r).header().getDouble(endHyIndex);
        midX = 0.5 * (startX + endX);
        midY = 0.5 * (startY + endY);

        startIn = region.contains(startX, startY);
        endIn = region.contains(endX, endY);
        midIn = region.contains(midX, midY);

        if (reset != null) {
          break;
        }

        remove = true;
        if (startInRegion) {
          remove = remove && startIn;
        }
        if (endInRegion) {
          remove = remove && endIn;
        }
        if (midInRegion) {
          remove = remove && midIn;
        }

        if (!remove) {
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
        return STRINGS[2];
      }
    }
    catch (Exception E0001) {
      throw E0001;
    }

    return STRINGS[4];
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
