/*
 * A Swing panel that counts, on a grid taken from the shared RefractionModel, how many trace-table
 * rows fall at each cell within an offset range. Pressing the run button calls runScan. It fetches
 * the grid and builds a GridAccumulator from the start, end and coverage controls. It then scans
 * the model's trace table with this widget as the progress monitor. Each accepted row adds one to
 * its cell, and listeners are told through the broadcaster. getGrid hands the result out only
 * while the enable box is ticked.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.AbstractTraceScanner;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * It acts as its own button and checkbox listener, and as the scanner's progress monitor, so the
 * scan reports back straight into the progress bar.
 */
public class FoldCountWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
{
    // for broadcasting when the widget has changed
    protected GenericObjectListener broadcaster = new GenericObjectListener();

    /**
     * Gates getGrid: when cleared, callers get null even if a grid was already filled. Toggling it
     * rebroadcasts so listeners can re-read.
     */
    protected JCheckBox      enableCheck        = new JCheckBox(strings[2]);

    // range controls
    protected JTextField     startField         = new JTextField("");
    /**
     * The end field starts from a string-table entry, while the start field starts empty.
     */
    protected JTextField     endField           = new JTextField(strings[1]);

    // fold count controls
    protected JCheckBox      fullCoverageCheck  = new JCheckBox(strings[3]);

    // progress bar
    protected JProgressBar progressBar = new JProgressBar();

    // go button
    protected JButton       runButton;


    /** Generated data */
    protected ExecutionFlags grid;

    /**
     * Listeners registered here are told after each completed scan and after each toggle of the
     * enable box.
     */
    public GenericObjectListener getBroadcaster()
    {
       return broadcaster;
    }

    /**
     * Lays out the enable box, a grid of range and coverage controls with the run button, then the
     * progress bar and a trailing stretch.
     */
    public FoldCountWidget()
    {
      super(LinearLayoutWidget.Direction.Vertical, 0, null);
      try
      {
          addComponent(enableCheck, 0);
          enableCheck.addActionListener(this);

          // This local GridLayoutWidget is only a layout container and shadows the ExecutionFlags
          // field of the same name, which stays untouched here.
          GridLayoutWidget grid = createGridLayoutWidget(0, 0);
          {
             grid.addSimple(0, new JLabel(strings[0]), startField);
             grid.addSimple(1, new JLabel(strings[5]), endField);
             grid.addSimple(2, new JLabel(" "), fullCoverageCheck);
             // The button is created with this widget as its listener, so actionPerformed tells it
             // apart by identity.
             runButton = createButton(strings[4], this, 0);
          }
          // the progress bar
          addComponent(progressBar, 0);
          // A 0–1000 range gives tenth-of-a-percent steps; setPercentDone scales to match.
          progressBar.setMaximum(1000);
          progressBar.setMinimum(0);

          addStretch(10);
       }
       catch (Exception ex)
       {
          ExceptionMonitor.add(ex);
       }
    }

    /** Trace Table Scanner Monitor */
    public void setMessage(String message)
    {
       // ignore
    }

    /** Trace Table Scanner Monitor */
    @Override
    public void setPercentDone(double percentDone)
    {
        try
        {
           if (progressBar != null)
           {
              // Maps a 0–100 percentage onto the 0–1000 bar, e.g. 42.5 becomes 425. The cast
              // truncates, so 42.57 also becomes 425.
              progressBar.setValue((int)(percentDone*10));
              // The scan runs synchronously inside the button's event handler, so a normal repaint
              // would wait until it ends. Painting immediately keeps the bar moving during the
              // scan.
              progressBar.paintImmediately(0,0,777,33);
           }
        }
        catch (Exception ex)
        {
           ExceptionMonitor.add(ex);
        }
    }

    /** returns null if not enabled */
    public ExecutionFlags getGrid()
    {
       try
       {
           // The checkbox, not whether a scan has run, decides visibility. Before any scan with
           // the box ticked this returns the still-unset field.
           if (!enableCheck.isSelected())
              return null;
           return this.grid;
       }
       catch (Exception ex)
       {
         ExceptionMonitor.add(ex);
         return null;
       }
    }

    /**
     * Runs the whole scan on the calling thread, so the interface is busy until every row is
     * processed. Any exception goes to ExceptionMonitor and skips the reset and broadcast.
     */
    protected void runScan()
    {
        try
        {
           // create a new empty grid
           grid = RefractionModel.getInstance().getGrid();
           // Ticks the enable box so the freshly counted grid is returned by getGrid without
           // another click.
           enableCheck.setSelected(true);
           // grab start and end offsets
           double startOffset = Tools_Widget.extractDouble(startField, 0, 0, 100000);
           // The end's allowed span depends on the parsed start. For example, a start of 500
           // passes bounds 501 and 100500, so the end lies at least one unit beyond the start.
           double endOffset   = Tools_Widget.extractDouble(endField, 30000, startOffset+1, startOffset+100000);
           // The accumulator keeps its own reference to the model's grid and increments that
           // grid's values in place.
           GridAccumulator accumulator = new GridAccumulator(/*start*/startOffset, /*end*/endOffset, fullCoverageCheck.isSelected(), /*fold count grid*/grid);
           // scan!
           ITraceTable traceTable = RefractionModel.getInstance().getTraceData().traceTable();
           // Passing this widget as the monitor routes the scan's progress into setPercentDone and
           // its messages into the ignored setMessage.
           accumulator.scan(traceTable, this);
           // reset progress bar
           progressBar.setValue(0);
           // tell the world it has changed
           broadcaster.broadcast(this, null);
        }
        catch (Exception ex)
        {
           ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
       try
       {
           // Events are told apart by source identity: run performs a scan; the enable box only
           // rebroadcasts so listeners re-query getGrid.
           if (ev.getSource() == runButton)
              runScan();
           else if (ev.getSource() == enableCheck)
              broadcaster.broadcast(this, null);
        }
       catch (Exception ex)
       {
          ExceptionMonitor.add(ex);
       }
    }

    /**
     * Required by GenericObjectListener.Listener; this widget does nothing with incoming
     * notifications.
     */
    public void handleGenericObjectListener(Object who, Object args)
    {
    }

    /**
     * Overrides the base scanner's per-row hook to add one to the grid cell under each row that
     * passes the offset and coverage filters. The offset, angle and midpoint values come from the
     * base class.
     */
    protected class GridAccumulator extends AbstractTraceScanner
    {
        protected double minOffset;
        protected double maxOffset;
        protected ExecutionFlags grid;
        protected boolean fullCoverageOnly;

        /**
         * Only stores the range, the coverage flag and the target grid; nothing is scanned until
         * scan is called.
         */
        public GridAccumulator(double minOffset, double maxOffset, boolean fullCoverageOnly, ExecutionFlags grid)
        {
           try
           {
              this.minOffset = minOffset;
              this.maxOffset = maxOffset;
              this.grid = grid;
              this.fullCoverageOnly = fullCoverageOnly;
           }
           catch (Exception ex)
           {
              ExceptionMonitor.add(ex);
           }
        }

        @Override
        public void processRow() throws Exception
        {
           try
           {
              //if it does not hit the near offset slot
              if (distance < minOffset)
                 return;
              // if it does not hit the far offset slot
              else if (distance >= maxOffset)
                 return;
              // if filter for fullCoverage and it's not full coverage
              else if (fullCoverageOnly)
              {
                 // With full coverage requested, rows whose angle is below 1.0 are skipped. Rows
                 // inside the half-open range [minOffset, maxOffset) pass the earlier tests, so a
                 // distance equal to maxOffset is dropped.
                 if (angle<1.0f)
                    return;
              }

              // coordinates on grid
              grid.setWorldLocation(midX, midY);

              // the actual cdp grid
              float[][] values = grid.getValues();

              // The two indices are read from the grid only after setWorldLocation, so that call
              // must come first.
              int inline = grid.R;
              int crossline = grid.S;

              // Rows whose location falls outside the grid are dropped here rather than raising an
              // index error on the values array.
              if (inline < 0 || inline >= grid.numInline())
                 return;
              if (crossline < 0 || crossline >= grid.numCrossline())
                 return;

              // increment the value
              values[inline][crossline] += 1;
           }
           catch (Exception ex)
           {
              ExceptionMonitor.add(ex);
           }
        }

        /**
         * No end-of-scan work: counts are written into the grid as each row arrives.
         */
        @Override
        public void finish() throws Exception
        {
        }
    }
    /**
     * Filled once by the static initializer below. Every slot is pre-set to the empty string by
     * Arrays.fill, so an entry the loop never reaches is never null.
     */
    private static final String[] strings;

    // decodes the string table
    static 
    {
        String[] toInit = new String[6];
        java.util.Arrays.fill(toInit, "");
        int toInitIndex = 0;
        String decrypted = "";
        int decryptedLength = decrypted.length();
        char delta = 10;
        int deltaOffset = -1;
        // Each pass cuts a piece of the current length delta, XORs each char with key^mask where
        // mask cycles on index%7, interns it and stores it in the next slot. The char right after
        // a piece gives the next length.
        create_array:
        while (true)
        {
            int key = 25;
            deltaOffset++;
            if (deltaOffset + delta > decrypted.length()) break;
            String decryptedSub = decrypted.substring(deltaOffset, deltaOffset + delta);
            int k = -1;
            while (true)
            {
                char[] chars = decryptedSub.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 34;
                            break;
                        case 1:
                            mask = 45;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 104;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 82;
                            break;
                        default:
                            mask = 104;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (k)
                {
                    case 0:
                        toInit[toInitIndex++] = value;
                        deltaOffset += delta;
                        if (deltaOffset < decryptedLength)
                        {
                            delta = decrypted.charAt(deltaOffset);
                            break;
                        }
                        break create_array;
                    default:
                        toInit[toInitIndex++] = value;
                        deltaOffset += delta;
                        if (deltaOffset < decryptedLength)
                        {
                            delta = decrypted.charAt(deltaOffset);
                            continue create_array;
                        }
                        // Once the first source runs out, the loop switches to a second source
                        // with its own starting length and, below, its own key. Case 0 ends the
                        // whole initializer when that source's end is reached.
                        decrypted = "";
                        decryptedLength = decrypted.length();
                        delta = 16;
                        deltaOffset = -1;
                        break;
                }
                // Later pieces use a different key than the first piece of each source.
                key = 24;
                deltaOffset++;
                decryptedSub = decrypted.substring(deltaOffset, deltaOffset + delta);
                k = 0;
            }
        }
        strings = toInit;
    }
}
