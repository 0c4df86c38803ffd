/*
 * A modal dialog collects a step, a bandwidth and an offset range, then builds one SeismicLine or
 * a parallel spread of them between fixed endpoints. Fields start from the refraction model's
 * parameter tree. The run button reads the trace table in 5000-row ensembles and feeds each one to
 * every line being built. It then saves each line's index, reloads the stack collection and stores
 * a line in result. Model writing is switched off for the run and restored afterwards.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackCollection;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class SeismicModelDialog extends JDialog implements ActionListener
{
protected JTextField stepField = new JTextField(strings[11]);
protected JTextField sizeField = new JTextField(strings[12]);
protected JProgressBar progressBar = new JProgressBar();
protected JButton runButton = new JButton(strings[19]);
protected JButton cancelButton;
protected JTextField startOffsetField = new JTextField("");
protected JTextField endOffsetField = new JTextField(strings[14]);
protected JCheckBox optionCheckBox = new JCheckBox(strings[5]);
/**
 * Endpoints of the drawn line, shared by both run modes; spread lines are shifted copies of this
 * segment.
 */
protected double originX;
protected double originY;
protected double endX;
protected double endY;
protected boolean singleMode;
/**
 * Perpendicular distance between neighbouring lines of a spread; only runSpread reads it.
 */
protected double spreadSpacing = 0.0;
/**
 * Requested line count for a spread; runSpread raises it to at least 3 and makes it odd.
 */
protected int channelCount;
/**
 * Stays null when the dialog is cancelled or a run fails before its final step.
 */
public SeismicLine result = null;

public SeismicModelDialog(double startx, double starty, double endx, double endy, boolean singlemode, double spacing, int channels)
  {
  try {
  singleMode = singlemode;
  spreadSpacing = spacing;
  channelCount = channels;
  originX = startx;
  originY = starty;
  endX = endx;
  endY = endy;
  getContentPane().setLayout(new BorderLayout());
  LinearLayoutWidget box = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
  GridLayoutWidget view = box.createGridLayoutWidget(3,0);
  // Each field takes its starting text from the model's shared parameter tree.
  ParameterTree par = RefractionModel.getInstance().getParameters();
  try {
    stepField.setText(par.string_get(strings[24],strings[12]));
    sizeField.setText(par.string_get(strings[17],strings[12]));
    startOffsetField.setText(par.string_get(strings[18],""));
    endOffsetField.setText(par.string_get(strings[13],strings[22]));
    view.addSimple(0,new JLabel(strings[4]),stepField);
    view.addSimple(1,new JLabel(strings[20]),sizeField);
    view.addSimple(2,new JLabel(strings[8]),startOffsetField);
    view.addSimple(3,new JLabel(strings[23]),endOffsetField);
    // The option box appears only when singleMode is false and the model enables the option; its
    // state becomes flipY in runSingleModel.
    if (!singleMode)
        {
        if (RefractionModel.getInstance().isOptionEnabled()) box.addComponent(optionCheckBox,0);
        }
    }
  catch (Exception e2) { throw e2; }
  runButton.addActionListener(this);
  box.addComponent(runButton,0);
  box.addComponent(progressBar,0);
  LinearLayoutWidget buttonBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
  buttonBox.addStretch(10);
  cancelButton = buttonBox.createButton(strings[21],this,0);
  buttonBox.addStretch(10);
  getContentPane().add(box,strings[3]);
  getContentPane().add(buttonBox,strings[1]);
  // Because the dialog is application-modal, setVisible below blocks until dispose, so the
  // constructor returns only after a run or cancel and the caller can then read result.
  setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
  this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  this.pack();
  this.setTitle(strings[0]);
  this.setLocationRelativeTo(null);
  setVisible(true);
  requestFocus();
  }
catch (Exception e) { ExceptionMonitor.add(e); }
  }

protected void runSingleModel()
  {
  boolean isDebugging = OptionFlags.isSingleShot();
  boolean isAutoSave = false;
  StackCollection manager;
  try {
  manager = RefractionModel.getInstance().getStackCollection();
  isAutoSave = RefractionModel.getInstance().isWriteEnabled();
  // Writing stays off while traces are collected; the saved flag is put back in the block after
  // this try.
  RefractionModel.getInstance().setWriteEnabled(false);
  String name = manager.findFreeName();
  if (!manager.isValidName(name)) return;
  double diffX = endX-originX;
  double diffY = endY-originY;
  // The added 1 keeps dist above zero when both endpoints coincide, so the step limits stay
  // positive. For endpoints 3000 apart, dist is about 3000.0002, giving step limits of about 7.5
  // and 75.
  double dist = Math.sqrt(diffX*diffX+diffY*diffY+1);
  double minStep = dist/400;
  double maxStep = dist/40;
  double step = Tools_Widget.extractDouble(stepField,100,minStep,maxStep);
  double bandwidth = Tools_Widget.extractDouble(sizeField,100,10,1000);
  double minOffset = Tools_Widget.extractDouble(startOffsetField,0,0,1000000);
  // The end-offset limits are taken relative to the start offset just read, so they move with it.
  double maxOffset = Tools_Widget.extractDouble(endOffsetField,50000,minOffset+1,minOffset+1000000);
  RefractionModel context = RefractionModel.getInstance();
  ParameterTree par = context.getParameters();
  par.string_put(strings[6],stepField.getText());
  par.string_put(strings[9],sizeField.getText());
  par.string_put(strings[2],startOffsetField.getText());
  par.string_put(strings[10],endOffsetField.getText());
  // The field texts are written back to the parameter tree before apply, so the next dialog starts
  // from them.
  context.apply();
  ITraceTable table = context.getTraceData().traceTable();
  long count = table.rowCount();
  // Progress is counted in units of 10 rows so a long row count still fits in the bar's int range.
  progressBar.setMaximum((int)(count/10));
  Ensemble ensemble = new Ensemble();
  // The new line gets its own subdirectory under the collection path, named by the free name found
  // above.
  String path = Tools_FileSystem.confirmSubDirectoryExists(manager.getPath(),name);
  SeismicLine line = new SeismicLine(path,originX,originY,endX,endY,step,bandwidth);
  line.minOffset = minOffset;
  line.maxOffset = maxOffset;
  line.flipX = RefractionModel.getInstance().isFlipXEnabled();
  line.flipY = optionCheckBox.isSelected();
  // The size is captured once; paintImmediately is needed because this loop runs on the event
  // thread, so normal repaints could not happen until it ends.
  int h = progressBar.getSize().height;
  int w = progressBar.getSize().width;
  long traceIndex = 0;
  RefractionModel.getInstance().beginRun();
  // leaving early skips saving the line
  processing:
    {
    while (traceIndex < count)
      {
      progressBar.setValue((int)(traceIndex/10));
      progressBar.paintImmediately(0,0,w,h);
      // Up to 5000 rows starting at traceIndex are read into the one reused ensemble.
      context.readEnsemble(ensemble,traceIndex,5000,true);
      line.collectTraces(ensemble);
      traceIndex += 5000;
      // i counts finished blocks, so progress prints every 20 blocks (100000 rows). With 250000
      // rows it prints 40.0 and then 80.0.
      int i = (int)(traceIndex/5000);
      if (isDebugging) break processing;
      if (i%20 == 0)
        {
        double percent = (double)(100.0*traceIndex/count);
        System.out.println(strings[15]+Double.toString(percent));
        }
      }
    // The index is saved only after every block has been collected, and reload then lets the
    // collection see the new line.
    line.saveIndex();
    manager.reload();
    RefractionModel.getInstance().endRun();
    result = line;
    dispose();
    }
  }
catch (Exception e) { ExceptionMonitor.add(e); }
  try {
  RefractionModel.getInstance().setWriteEnabled(isAutoSave);
  dispose();
  }
catch (Exception e) { ExceptionMonitor.add(e); }
  try {
  RefractionModel.getInstance().endRun();
  dispose();
  }
catch (Exception e) { ExceptionMonitor.add(e); }
  }

protected void runSpread()
  {
  boolean isDebugging = !OptionFlags.isMultiShot();
  boolean isAutoSave = false;
  StackCollection manager;
  try {
  manager = RefractionModel.getInstance().getStackCollection();
  isAutoSave = RefractionModel.getInstance().isWriteEnabled();
  RefractionModel.getInstance().setWriteEnabled(false);
  int startingIndex = manager.findFreeIndex();
  try {
  // A spread needs an odd count of at least 3 so a centre line exists. For example, 4 becomes 5,
  // span is 2, and i runs from -2 to 2.
  channelCount = Math.max(channelCount,3);
  if ((channelCount % 2) == 0) channelCount++;
  }
catch (Exception e) { throw e; }
  int span = (channelCount-1)/2;
  double diffX = endX-originX;
  double diffY = endY-originY;
  double dist = Math.sqrt(diffX*diffX+diffY*diffY+1);
  double minStep = dist/400;
  double maxStep = dist/40;
  double step = Tools_Widget.extractDouble(stepField,100,minStep,maxStep);
  double bandwidth = Tools_Widget.extractDouble(sizeField,100,10,1000);
  double minOffset = Tools_Widget.extractDouble(startOffsetField,0,0,1000000);
  double maxOffset = Tools_Widget.extractDouble(endOffsetField,50000,minOffset+1,minOffset+1000000);
  // Offsets are applied perpendicular to the line's direction. For a line along +x the angle is 0,
  // so dx is about 0 and dy is spreadSpacing, and line i is shifted i times the spacing in y.
  double angle = Math.atan2(diffY,diffX);
  double perpendicularAngle = angle+Math.PI/2.0;
  double dx = spreadSpacing*Math.cos(perpendicularAngle);
  double dy = spreadSpacing*Math.sin(perpendicularAngle);
  ArrayList<SeismicLine> lines = new ArrayList<SeismicLine>();
  for (int i=-span; i<=span; ++i)
    {
    // Numbering begins at the first free index for i = -span, so the lines take consecutive
    // indices.
    int index = startingIndex + i + span;
    String name = strings[7] + Integer.toString(index);
    String path = manager.getPath() + "" + name;
    if (isDebugging) return;
    if (!manager.isValidName(name)) return;
    double x = originX + i*dx;
    double y = originY + i*dy;
    double x2 = endX + i*dx;
    double y2 = endY + i*dy;
    SeismicLine line = new SeismicLine(path,x,y,x2,y2,step,bandwidth);
    line.minOffset = minOffset;
    line.maxOffset = maxOffset;
    line.flipX = RefractionModel.getInstance().isFlipXEnabled();
    line.flipY = false;
    lines.add(line);
    if (isDebugging) break;
    }
  RefractionModel context = RefractionModel.getInstance();
  ITraceTable table = context.getTraceData().traceTable();
  long count = table.rowCount();
  // Here progress is counted in units of 100 rows.
  progressBar.setMaximum((int)(count/100));
  Ensemble ensemble = new Ensemble();
  int h = progressBar.getSize().height;
  int w = progressBar.getSize().width;
  long traceIndex = 0;
  while (traceIndex < count)
    {
    progressBar.setValue((int)(traceIndex/100));
    progressBar.paintImmediately(0,0,w,h);
    context.readEnsemble(ensemble,traceIndex,5000,true);
    if (isDebugging) break;
    // Each ensemble is passed to every spread line before the next block is read, so the table is
    // scanned only once.
    for (SeismicLine line:lines)
      {
      line.collectTraces(ensemble);
      if (isDebugging) break;
      }
    traceIndex += 5000;
    int i = (int)(traceIndex/5000);
    if (i%20 == 0)
      {
      double percent = (double)(100.0*traceIndex/count);
      System.out.println(strings[16]+Double.toString(percent));
      }
    if (isDebugging) break;
    }
  // leaving early skips saving the stack manager and the result
  saving:
    {
    // Every line's index is saved before the collection is reloaded.
    for (SeismicLine line:lines)
      {
      line.saveIndex();
      if (isDebugging) break saving;
      }
    manager.reload();
    // The centre line (i = 0) lies on the drawn endpoints and sits at position span in the list.
    result = lines.get(span);
    }
  }
catch (Exception e) { ExceptionMonitor.add(e); }
  try {
  RefractionModel.getInstance().setWriteEnabled(isAutoSave);
  dispose();
  }
catch (Exception e) { ExceptionMonitor.add(e); }
  }

@Override
public void actionPerformed(ActionEvent event)
  {
  try {
  // The run button chooses by singleMode: when it is false runSingleModel runs, otherwise
  // runSpread.
  if (event.getSource() == runButton)
    {
    try {
    if (!singleMode)
      {
      runSingleModel();
      return;
      }
    runSpread();
    }
catch (Exception e) { throw e; }
    return;
    }
  // Disposing ends the modal wait in the constructor, leaving result null.
  if (event.getSource() == cancelButton)
    {
    dispose();
    return;
    }
  }
catch (Exception e) { ExceptionMonitor.add(e); }
  }


/**
 * Holds the dialog's labels, defaults, parameter keys and log prefixes, filled once when the class
 * loads.
 */
private static final String strings[];
// decodes the string table from two encoded blocks, each with its own key
static {
    String[] stringTable = new String[25];
    java.util.Arrays.fill(stringTable, "");
    int tableIndex = 0;
    String stringBuffer = "";
    int bufferLength = stringBuffer.length();
    int segmentLength = 20;
    int segmentIndex = -1;
    // The key for each character is keyBase XORed with one of seven fixed values chosen by
    // position mod 7, and it is then XORed into the character.
    int keyBase = 19;
    boolean secondBlock = false;
    while (true) {
        segmentIndex++;
        // The loop ends when the buffer holds fewer characters than the next segment needs.
        if (segmentIndex + segmentLength > bufferLength) break;
        String encryptedSegment = stringBuffer.substring(segmentIndex, segmentIndex + segmentLength);
        char[] segmentChars = encryptedSegment.toCharArray();
        for (int j = 0; j < segmentChars.length; j++) {
            int keyChar = keyBase ^ (j % 7 == 0 ? 'd'
                    : (j % 7 == 1 ?  'E'
                    : (j % 7 == 2 ?  'R'
                    : (j % 7 == 3 ?  'O'
                    : (j % 7 == 4 ?  '*'
                    : (j % 7 == 5 ?  14
                    : '7'))))));
            segmentChars[j] = (char) (segmentChars[j] ^ keyChar);
        }
        stringTable[tableIndex++] = new String(segmentChars).intern();
        // The character after each segment gives the next segment's length; the increment at the
        // loop top then skips past that length character.
        if ((segmentIndex += segmentLength) < bufferLength) {
            segmentLength = stringBuffer.charAt(segmentIndex);
            continue;
        }
        if (secondBlock) {
            break;
        }
        // After the first block is used up, decoding restarts on the second block with its own
        // first length and key base, and ends when that block runs out.
        stringBuffer = "";
        bufferLength = stringBuffer.length();
        segmentLength = 14;
        segmentIndex = -1;
        keyBase = 41;
        secondBlock = true;
    }
    strings = stringTable;
}
}
