/*
 * A Swing panel that lets the user choose which traces of an ensemble are picked: all traces,
 * traces whose integer header value matches a combo choice, traces whose hybrid layer value
 * matches a second combo, or traces whose chosen header lies within a min/max range. The four
 * radio buttons share one ButtonGroup, so exactly one mode is active at a time.
 * countSelectedTraces and applySelection read that mode and the related controls, then count
 * matching traces or set each trace's paintInfo flags. Radio, text-field, combo and picker events
 * are forwarded to changeBroadcaster listeners, with this widget as the sender. controlBinder ties
 * the controls to keys so they can be loaded from a ParameterTree or reset.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIRunner;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Ensemble.EnsembleDefaults;
import com.BrasaLin.Windows.Shared.StateHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener {
   /**
    * Mode radios; which one is selected decides the branch taken in countSelectedTraces and
    * applySelection.
    */
   protected JRadioButton allTracesRadio;
   protected JRadioButton rangeRadio;
   protected JRadioButton headerRadio;
   protected JRadioButton hybridRadio;
   /**
    * Makes the four mode radios mutually exclusive, so at most one branch of the mode checks can
    * apply.
    */
   protected ButtonGroup modeGroup;
   /**
    * Starts as Shot and is handed to ensembleView whenever setPickPlane runs.
    */
   protected PickPlaneEnum pickPlane;
   protected LinearLayoutWidget headerRow;
   protected JComboBox<String> headerCombo;
   protected LinearLayoutWidget hybridRow;
   protected JComboBox<String> hybridCombo;
   protected LinearLayoutWidget rangeRow;
   /**
    * Header picker for range mode; its first and second names form the dictionary key whose values
    * are compared against the min/max fields.
    */
   protected EnsembleDefaults ensembleView;
   protected JTextField minField;
   protected JTextField maxField;
   protected StateHolder controlBinder;
   /**
    * Listeners registered here are notified, with this widget as sender, after any user or
    * programmatic change.
    */
   protected GenericObjectListener changeBroadcaster;
   /**
    * Set while the widget changes its own controls, so itemStateChanged does not rebroadcast combo
    * changes those calls cause.
    */
   protected boolean suppressEvents;
   /**
    * Display and key strings, filled once by the static initializer and indexed by position
    * throughout the class.
    */
   private static final String[] TEXT;

   static {
      // Every slot starts as an empty string, so any slot the decoding does not reach is never
      // null.
      String[] decoded = new String[30];
      java.util.Arrays.fill(decoded, "");
      int next = decodeChunks(decoded, 0, "", '\u0015', 102);
      // The second call continues at the index returned by the first, so the two packed strings
      // fill consecutive slots.
      decodeChunks(decoded, next, "", '\r', 43);
      TEXT = decoded;
   }

   // Each packed string holds XOR-encoded chunks; every chunk after the first is preceded by its length.
   private static int decodeChunks(String[] target, int next, String packed, int chunkLength, int key) {
      // Walks packed from the start: it decodes one chunk, stores it at target[next], then reads
      // the next chunk's length from the character that follows.
      int position = 0;
      while (true) {
         // If fewer than chunkLength characters remain, an empty string is stored for this slot
         // instead.
         char[] chars = (position + chunkLength <= packed.length() ? packed.substring(position, position + chunkLength) : "").toCharArray();
         for (int n = 0; n < chars.length; n++) {
            // Each character is XORed with the key combined with a mask chosen by its offset
            // within the chunk, so the mask restarts at offset 0 for every chunk.
            chars[n] = (char) (chars[n] ^ (key ^ maskFor(n)));
         }
         target[next++] = new String(chars).intern();
         position += chunkLength;
         if (position >= packed.length()) {
            return next;
         }
         // A single character holds the next chunk's length, so a chunk can be at most 65535
         // characters long.
         chunkLength = packed.charAt(position);
         position++;
      }
   }

   private static int maskFor(int n) {
      // The mask repeats every seven characters, so offset 7 uses the same value as offset 0.
      switch (n % 7) {
         case 0:
            return 107;
         case 1:
            return 75;
         case 2:
            return 120;
         case 3:
            return 44;
         case 4:
            return 117;
         case 5:
            return 90;
         default:
            return 87;
      }
   }

   public PickingWidget(String name) {
      // Lays controls out top to bottom with a spacing of 3: the all-traces radio, the header
      // radio and its combo row, the hybrid radio and its combo row, then the range radio above a
      // column holding the header picker and the min/max fields.
      super(LinearLayoutWidget.Direction.Vertical, 3, name);
      // The combo filling loops only run to their end while this flag is set.
      boolean loopingEnabled = RuntimeFlags.isLoopingEnabled();
      this.allTracesRadio = new JRadioButton(TEXT[26]);
      this.rangeRadio = new JRadioButton(TEXT[16]);
      this.headerRadio = new JRadioButton(TEXT[15]);
      this.hybridRadio = new JRadioButton(TEXT[10]);
      this.modeGroup = new ButtonGroup();
      this.pickPlane = PickPlaneEnum.Shot;
      this.headerCombo = new JComboBox<>();
      this.hybridCombo = new JComboBox<>();
      this.minField = new JTextField("");
      // The max field starts with preset text while the min field starts empty; controlBinder's
      // reset uses its own defaults for both.
      this.maxField = new JTextField(TEXT[7]);
      this.controlBinder = new StateHolder();
      this.changeBroadcaster = new GenericObjectListener();
      this.suppressEvents = false;

      try {
         this.ensembleView = new EnsembleDefaults(3, TEXT[28]);
         // Picker notifications reach handleGenericObjectListener, which rebroadcasts them as a
         // widget change.
         this.ensembleView.getPicker().addListener(this);
         this.modeGroup.add(this.allTracesRadio);
         this.modeGroup.add(this.rangeRadio);
         this.modeGroup.add(this.headerRadio);
         this.modeGroup.add(this.hybridRadio);
         // Enter in either range field and clicks on any mode radio all go to actionPerformed.
         this.minField.addActionListener(this);
         this.maxField.addActionListener(this);
         this.allTracesRadio.addActionListener(this);
         this.rangeRadio.addActionListener(this);
         this.headerRadio.addActionListener(this);
         this.hybridRadio.addActionListener(this);
         this.addComponent(this.allTracesRadio, 0);
         // All-traces is the initial mode, so the range column starts disabled.
         this.allTracesRadio.setSelected(true);
         this.createGapLabel(20);
         this.addComponent(this.headerRadio, 0);
         this.headerRow = this.createHorizontal(0, null, 0);
         this.headerRow.addComponent(new JLabel(TEXT[20]), 0);
         this.headerRow.addComponent(this.headerCombo, 10);
         // Index 0 is the extra first entry; the matching code treats selected index 0 as matching
         // any positive header value.
         this.headerCombo.addItem(TEXT[23]);

         headerSetup:
         {
            // Entry i is formatted from i, so combo index i stands for header value i; for
            // example, index 3 picks traces whose header equals 3.
            for(int i = 1; i < 10; ++i) {
               this.headerCombo.addItem(String.format(TEXT[1], i));
               if (!loopingEnabled) {
                  break headerSetup;
               }
            }

            // The item listener is attached only after filling, so adding the initial entries does
            // not broadcast changes.
            this.headerCombo.setSelectedIndex(0);
            this.headerCombo.addItemListener(this);
            this.createGapLabel(20);
            this.addComponent(this.hybridRadio, 0);
            this.hybridRow = this.createHorizontal(0, null, 0);
            this.hybridRow.addComponent(new JLabel(TEXT[0]), 0);
            this.hybridRow.addComponent(this.hybridCombo, 10);
            this.hybridCombo.addItem(TEXT[4]);
         }

         hybridSetup:
         {
            for(int i = 1; i < 10; ++i) {
               this.hybridCombo.addItem(String.format(TEXT[11], i));
               if (!loopingEnabled) {
                  break hybridSetup;
               }
            }

            this.hybridCombo.setSelectedIndex(0);
            this.hybridCombo.addItemListener(this);
            this.createGapLabel(20);
            this.addComponent(this.rangeRadio, 0);
            // The range section is a nested vertical layout, so setEnabled on rangeRow can switch
            // the header picker and the min/max row together.
            this.rangeRow = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
            this.rangeRow.addComponent(this.ensembleView, 0);
         }

         LinearLayoutWidget minMaxRow = this.rangeRow.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
         minMaxRow.addComponent(new JLabel(TEXT[22]), 0);
         minMaxRow.addComponent(this.minField, 10);
         minMaxRow.addComponent(new JLabel(TEXT[2]), 0);
         minMaxRow.addComponent(this.maxField, 10);
         // Keeps the range controls enabled only while range mode is selected; actionPerformed
         // repeats this after each click.
         this.rangeRow.setEnabled(this.rangeRadio.isSelected());
         this.addStretch(10);
         // Shrinks the font by 2 for this widget and, with the true argument, for its children,
         // after every control has been added.
         Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
         this.controlBinder.bind(TEXT[21], this.headerCombo, 0);
         this.controlBinder.bind(TEXT[27], this.hybridCombo, 0);
         this.controlBinder.bind(TEXT[12], 0);
         // All four radios share one key, so the selected mode is saved and restored as a single
         // group value.
         this.controlBinder.bind(TEXT[5], this.allTracesRadio);
         this.controlBinder.bind(TEXT[5], this.headerRadio);
         this.controlBinder.bind(TEXT[5], this.hybridRadio);
         this.controlBinder.bind(TEXT[5], this.rangeRadio);
         // The header picker is bound with its own default header name and keyword for reset.
         this.controlBinder.bind(TEXT[25], this.ensembleView, TEXT[19], TEXT[14]);
         this.controlBinder.bind(TEXT[29], this.minField, "");
         this.controlBinder.bind(TEXT[13], this.maxField, TEXT[17]);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Lets callers tell whether header-value mode is the active choice.
    */
   public boolean isHeaderSelected() {
      return this.headerRadio.isSelected();
   }

   public void setParameters(ParameterTree tree) {
      try {
         // Loads only this widget's subtree of the given parameters into the bound controls; any
         // failure is reported to ExceptionMonitor instead of being thrown.
         ParameterTree subTree = tree.ParameterTree_get(TEXT[18]);
         this.controlBinder.load(subTree);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void resetSettings() {
      try {
         // Returns every bound control to the default given when it was bound.
         this.controlBinder.reset();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Counts the traces the current mode would pick, without changing the mode. It returns 0 for a
    * null ensemble, no selected mode, missing delay data, a missing dictionary entry or any
    * exception.
    */
   public int countSelectedTraces(Ensemble ensemble) {
      // When set, the loops stop after the first trace and return its header value.
      boolean earlyExit = RuntimeFlags.isEarlyExitEnabled();
      try {
         if (ensemble == null) {
            return 0;
         } else {
            if (this.allTracesRadio.isSelected()) {
               // In all-traces mode every trace counts, so the count is simply the trace total.
               return ensemble.traceCount();
            } else {
               if (this.hybridRadio.isSelected()) {
                  HybridGLIRunner hybridGLIRunner = RefractionModel.current().getHybridGliRunner();
                  // No delay-time entries means no layer values can exist, so nothing can match.
                  if (hybridGLIRunner.getDelayTimeFile().getCount() < 1) {
                     return 0;
                  } else {
                     DelayTimeFile delayTimeFile = hybridGLIRunner.getDelayTimeFile();
                     // Writes the delay-time results into the ensemble's trace headers before the
                     // layer header is looked up.
                     delayTimeFile.applyTo(ensemble, TEXT[6]);
                     if (!ensemble.dictionary().containsEntry(TEXT[24], TEXT[8])) {
                        return 0;
                     } else {
                        int selectedLayer = this.hybridCombo.getSelectedIndex();
                        int layerIndex = ensemble.dictionary().getEntryIndex(TEXT[19], TEXT[8]);
                        int count = 0;

                        for(int i = 0; i < ensemble.traceCount(); ++i) {
                           EnsembleTrace trace = ensemble.trace(i);
                           int layerValue = trace.header().getInt(layerIndex);
                           // Counting in this mode also clears each trace's selected flag, so a
                           // later paint shows nothing selected until applySelection runs.
                           trace.paintInfo.selected = false;
                           if (earlyExit) {
                              return layerValue;
                           }
                           // Values below 1 never match. Combo index 0 accepts any value of 1 or
                           // more; otherwise the value must equal the index. Example: index 2
                           // counts values of 2, while values 0 and 5 are skipped.
                           if (layerValue >= 1 && (layerValue == selectedLayer || selectedLayer == 0)) {
                              ++count;
                           }
                           if (earlyExit) {
                              break;
                           }
                        }

                        return count;
                     }
                  }
               } else if (this.headerRadio.isSelected()) {
                  // Header mode needs at least one delay step in the model; otherwise the count is
                  // 0.
                  if (RefractionModel.getInstance().getDelayTimeProvider().getDelaySteps().getCount() < 1) {
                     return 0;
                  } else if (!ensemble.dictionary().containsEntry(TEXT[19], TEXT[3])) {
                     return 0;
                  } else {
                     int selectedValue = this.headerCombo.getSelectedIndex();
                     int headerIndex = ensemble.dictionary().getEntryIndex(TEXT[19], TEXT[9]);
                     int count = 0;

                     for(int n = 0; n < ensemble.traceCount(); ++n) {
                        EnsembleTrace trace = ensemble.trace(n);
                        int headerValue = trace.header().getInt(headerIndex);
                        // Both flags are cleared first and only matching traces are highlighted
                        // again, so counting in this mode also updates the highlight state.
                        trace.paintInfo.selected = false;
                        trace.paintInfo.highlighted = false;
                        if (earlyExit) {
                           return headerValue;
                        }
                        if (headerValue >= 1 && (headerValue == selectedValue || selectedValue == 0)) {
                           ++count;
                           trace.paintInfo.highlighted = true;
                        }
                        if (earlyExit) {
                           break;
                        }
                     }

                     return count;
                  }
               } else if (this.rangeRadio.isSelected()) {
                  // Range mode reads the header chosen in the picker; if the ensemble's dictionary
                  // lacks it, nothing can be compared.
                  String headerName = this.ensembleView.getFirstName();
                  String keyword = this.ensembleView.getSecondName();
                  if (!ensemble.dictionary().containsEntry(headerName, keyword)) {
                     return 0;
                  } else {
                     int headerIndex = ensemble.dictionary().getEntryIndex(headerName, keyword);
                     // Reads each bound through Tools_Widget.extractDouble, passing 0.0 and the
                     // limits -1.0E30 and 1.0E30.
                     double minimum = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
                     double maximum = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);
                     int count = 0;

                     for(int i = 0; i < ensemble.traceCount(); ++i) {
                        EnsembleTrace trace = ensemble.trace(i);
                        double value = trace.header().getDouble(headerIndex);
                        if (earlyExit) {
                           return value > minimum ? 1 : (value == minimum ? 0 : -1);
                        }
                        // Both bounds are inclusive: with min 100 and max 200, the values 100 and
                        // 200 count but 200.5 does not. If min is above max, no trace counts.
                        if (value >= minimum && value <= maximum) {
                           ++count;
                        }
                        if (earlyExit) {
                           break;
                        }
                     }

                     return count;
                  }
               } else {
                  // No radio selected: nothing is counted.
                  return 0;
               }
            }
         }
      } catch (Exception ex) {
         // Any failure is reported and counted as zero picked traces.
         ExceptionMonitor.add(ex);
         return 0;
      }
   }

   /**
    * Writes the current mode's choice into each trace's paintInfo flags. Each pass starts from a
    * state where every trace is selected and highlighted, and the chosen mode then narrows it. A
    * null ensemble leaves everything unchanged.
    */
   public void applySelection(Ensemble ensemble) {
      // The loops only run past their first trace while this flag is set.
      boolean loopingEnabled = RuntimeFlags.isLoopingEnabled();
      try {
         if (ensemble == null) {
            return;
         }

         hybridCheck:
         {
            // Default state: every trace is selected and highlighted, which is also the final
            // result in all-traces mode.
            for(int n = 0; n < ensemble.traceCount(); ++n) {
               EnsembleTrace trace = ensemble.trace(n);
               trace.paintInfo.selected = true;
               trace.paintInfo.highlighted = true;
               if (!loopingEnabled) {
                  break hybridCheck;
               }
            }

            if (this.hybridRadio.isSelected()) {
               HybridGLIRunner hybridGLI = RefractionModel.current().getHybridGliRunner();
               if (hybridGLI.getDelayTimeFile().getCount() < 1) {
                  // Without delay-time data, hybrid mode cannot pick anything, so the widget falls
                  // back to all-traces mode and keeps the all-selected state.
                  this.allTracesRadio.setSelected(true);
                  return;
               }

               DelayTimeFile dtFile = hybridGLI.getDelayTimeFile();
               // Puts the delay-time layer values into the trace headers so they can be read
               // below.
               dtFile.applyTo(ensemble, TEXT[8]);
               if (!ensemble.dictionary().containsEntry(TEXT[19], TEXT[8])) {
                  return;
               }

               int selectedValue = this.hybridCombo.getSelectedIndex();
               int layerIndex = ensemble.dictionary().getEntryIndex(TEXT[19], TEXT[8]);
               int n = 0;

               do {
                  if (n >= ensemble.traceCount()) {
                     return;
                  }

                  EnsembleTrace trace = ensemble.trace(n);
                  int layerValue = trace.header().getInt(layerIndex);
                  // Only the selected flag is recomputed here; highlighted stays true from the
                  // first pass.
                  trace.paintInfo.selected = false;
                  // Uses the same rule as counting: values of 1 or more that equal the combo
                  // index, or any value of 1 or more when index 0 is chosen.
                  if (layerValue >= 1 && (layerValue == selectedValue || selectedValue == 0)) {
                     trace.paintInfo.selected = true;
                  }

                  ++n;
               } while(loopingEnabled);

               return;
            }
         }

         if (this.headerRadio.isSelected()) {
            // As in hybrid mode, missing delay steps switch the widget back to all-traces mode.
            if (RefractionModel.getInstance().getDelayTimeProvider().getDelaySteps().getCount() < 1) {
               this.allTracesRadio.setSelected(true);
               return;
            }

            if (!ensemble.dictionary().containsEntry(TEXT[19], TEXT[9])) {
               return;
            }

            int selectedValue = this.headerCombo.getSelectedIndex();
            int layerValue = ensemble.dictionary().getEntryIndex(TEXT[19], TEXT[9]);
            for(int n = 0; n < ensemble.traceCount(); ++n) {
               EnsembleTrace trace = ensemble.trace(n);
               int headernValue = trace.header().getInt(layerValue);
               trace.paintInfo.selected = false;
               trace.paintInfo.highlighted = false;
               // Matching traces get both flags back; all others end with both flags cleared.
               if (headernValue >= 1 && (headernValue == selectedValue || selectedValue == 0)) {
                  trace.paintInfo.selected = true;
                  trace.paintInfo.highlighted = true;
               }

               if (!loopingEnabled) {
                  return;
               }
            }

            return;
         } else if (this.rangeRadio.isSelected()) {
            String headerName = this.ensembleView.getFirstName();
            String keyword = this.ensembleView.getSecondName();
            if (!ensemble.dictionary().containsEntry(headerName, keyword)) {
               return;
            }

            // Range mode resolves the picker's header in the dictionary and reads the bounds the
            // same way countSelectedTraces does.
            int traceHeaderIndex = ensemble.dictionary().getEntryIndex(headerName, keyword);
            double minHeaderValue = Tools_Widget.extractDouble(this.minField, 0.0D, -1.0E30D, 1.0E30D);
            double maxHeaderValue = Tools_Widget.extractDouble(this.maxField, 0.0D, -1.0E30D, 1.0E30D);
            int i = 0;

            do {
               if (i >= ensemble.traceCount()) {
                  return;
               }

               EnsembleTrace trace = ensemble.trace(i);
               double headerValue = trace.header().getDouble(traceHeaderIndex);
               // Inclusive on both ends; only selected changes, so every trace stays highlighted
               // from the first pass.
               trace.paintInfo.selected = headerValue >= minHeaderValue && headerValue <= maxHeaderValue;
               ++i;
            } while(loopingEnabled);

            return;
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Required by MouseListener; each of these handlers does nothing.
    */
   @Override
   public void mouseClicked(MouseEvent e) {
   }

   @Override
   public void mouseEntered(MouseEvent e) {
   }

   @Override
   public void mouseExited(MouseEvent e) {
   }

   @Override
   public void mousePressed(MouseEvent e) {
   }

   @Override
   public void mouseReleased(MouseEvent e) {
   }

   /**
    * Passes the ensemble's header dictionary on to the range picker so it can offer that
    * ensemble's header names.
    */
   public void updateDictionary(EnsembleHeaderDictionary dictionary) {
      try {
         this.ensembleView.setDictionary(dictionary);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Callers register here to be told when any picking choice changes.
    */
   public GenericObjectListener getChangeBroadcaster() {
      return this.changeBroadcaster;
   }

   public void selectIndex(int index) {
      try {
         // The index is checked only against headerCombo's size and then applied to both combos;
         // an index out of range leaves both unchanged.
         if (index >= 0 && index < this.headerCombo.getItemCount()) {
            this.headerCombo.setSelectedIndex(index);
            this.hybridCombo.setSelectedIndex(index);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Stores the plane and passes it on to the range picker.
    */
   public void setPickPlane(PickPlaneEnum pickPlne) {
      try {
         this.pickPlane = pickPlne;
         this.ensembleView.setPickPlane(this.pickPlane);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Switches to range mode with the given header and bounds, broadcasting one change only when
    * notify is true.
    */
   public void setRangeSelection(String isKey, String isKeyWord, double dMin, double dMax, boolean notify) {
      try {
         // Muted here so that changes made by this method do not each trigger a broadcast through
         // itemStateChanged.
         this.suppressEvents = true;
         this.ensembleView.setSelection(isKey, isKeyWord);
         // The bounds are stored as text in the fields, so they are parsed again when the
         // selection is applied or counted.
         this.minField.setText(Double.toString(dMin));
         this.maxField.setText(Double.toString(dMax));
         this.rangeRadio.setSelected(true);
         if (notify) {
            this.changeBroadcaster.broadcast(this, null);
         }
         // The flag is cleared on both the normal and the exception path, so later combo changes
         // broadcast again.
         this.suppressEvents = false;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         this.suppressEvents = false;
      }

   }

   /**
    * Switches to all-traces mode and broadcasts only when notify is true.
    */
   public void selectAllTraces(boolean notify) {
      try {
         this.suppressEvents = true;
         this.allTracesRadio.setSelected(true);
         if (notify) {
            this.changeBroadcaster.broadcast(this, null);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
      // Placed after the try so the flag is cleared whether or not the body failed.
      this.suppressEvents = false;

   }

   /**
    * Switches to header mode with combo index 0, which matches any header value of 1 or more.
    */
   public void selectHeaderMode(boolean notify) {
      try {
         this.suppressEvents = true;
         this.headerRadio.setSelected(true);
         // This combo change would normally trigger itemStateChanged; suppressEvents keeps it from
         // broadcasting.
         this.headerCombo.setSelectedIndex(0);
         if (notify) {
            this.changeBroadcaster.broadcast(this, null);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
      this.suppressEvents = false;

   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      try {
         // Runs for radio clicks and Enter in the range fields. It re-syncs the range controls'
         // enabled state with the mode before notifying listeners, and does not check
         // suppressEvents.
         this.rangeRow.setEnabled(this.rangeRadio.isSelected());
         this.changeBroadcaster.broadcast(this, null);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   @Override
   public void itemStateChanged(ItemEvent e) {
      try {
         // Combo changes made by the widget's own methods are dropped here; those methods
         // broadcast once themselves when asked to.
         if (this.suppressEvents) {
            return;
         }

         this.changeBroadcaster.broadcast(this, null);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   /**
    * Called by the range picker, which registered this widget in the constructor. Any picker
    * change is forwarded as a change of this widget.
    */
   public void handleGenericObjectListener(Object sourceInterface, Object sender) {
      try {
         this.changeBroadcaster.broadcast(this, null);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }
}
