/*
 * Shows a modal dialog where the user ticks four options, then runs a TraceTableScan over the
 * project's trace table with them, or opens the picking window instead. The constructor builds and
 * shows the dialog, and because it is application-modal, setVisible blocks until dispose, so
 * scanStarted can be read once the constructor returns. Each action recomputes whether Scan is
 * enabled from the check boxes. The scan runs synchronously on the event thread and reports back
 * through setPercentDone. Notifications from delayTimeSet go through validateDelayTimes, which
 * also switches the Scan button.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScan;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.Picking.PickingWindow;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class ScanOptionsDialog extends JDialog
		implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {
    // members
    protected RefractionModel context;
    /**
     * Taken from the shared RefractionModel in the constructor; only its delay steps are kept, in
     * delayTimeSet.
     */
    protected DelayTimeModel delayTimes;
    /**
     * The delay-step set that validateDelayTimes checks and that handleGenericObjectListener
     * compares senders against.
     */
    protected DelayTimeFile delayTimeSet;
    protected JCheckBox firstOptionCheckBox;
    protected JProgressBar progressBar = new JProgressBar();
    protected JCheckBox secondOptionCheckBox;
    protected JCheckBox thirdOptionCheckBox;
    protected JCheckBox fourthOptionCheckBox;
    protected JButton scanButton;
    protected JButton cancelButton;
    protected JButton pickButton;
    // status
    public boolean scanStarted;

    // construction
    public ScanOptionsDialog() {
        super();
        scanButton = new JButton(Strings.table[7]);
        cancelButton = new JButton(Strings.table[1]);
        pickButton = new JButton(Strings.table[0]);
        // Stays false unless a scan actually ran; a cancel, a close or a pick leaves it false.
        scanStarted = false;
        try {
            context = RefractionModel.getInstance();
            delayTimes = context.getDelayTimeProvider();
            delayTimeSet = delayTimes.getDelaySteps();
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget llw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
            firstOptionCheckBox = new JCheckBox(Strings.table[6]);
            llw.addComponent(firstOptionCheckBox,0);
            secondOptionCheckBox = new JCheckBox(Strings.table[11]);
            llw.addComponent(secondOptionCheckBox,0);
            thirdOptionCheckBox = new JCheckBox(Strings.table[8]);
            llw.addComponent(thirdOptionCheckBox,0);
            fourthOptionCheckBox = new JCheckBox(Strings.table[4]);
            llw.addComponent(fourthOptionCheckBox,0);
            firstOptionCheckBox.addActionListener(this);
            secondOptionCheckBox.addActionListener(this);
            thirdOptionCheckBox.addActionListener(this);
            fourthOptionCheckBox.addActionListener(this);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttons.addComponent(cancelButton,0);
            buttons.addComponent(scanButton,0);
            buttons.addStretch(10);
            buttons.addComponent(pickButton,0);


            // Scaled to 1000 so setPercentDone can show tenths of a percent.
            progressBar.setMaximum(1000);
            scanButton.addActionListener(this);
            cancelButton.addActionListener(this);
            pickButton.addActionListener(this);

            // Scan starts disabled until at least one option is ticked, because actionPerformed
            // enables it only then.
            scanButton.setEnabled(false);

            llw.addComponent(progressBar,0);


            getContentPane().add(llw,Strings.table[2]);
            getContentPane().add(buttons,Strings.table[5]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setTitle(Strings.table[9]);
            setLocationRelativeTo(null);
            // Blocks here until the dialog is disposed, since the modality type is set before this
            // call.
            setVisible(true);
            requestFocus();
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // validation
    protected boolean validateDelayTimes() {
        // Disables Scan first, so any early return or exception leaves it disabled.
        try {
            scanButton.setEnabled(false);
            int count = delayTimeSet.getCount();
            // An empty set counts as invalid, so Scan stays off with no delay steps.
            if ((count < 1)) return false;
            // Stops at the first entry that isEntryValid rejects; for example, with 3 entries and
            // entry 1 invalid, entry 2 is never checked.
            for (int i = 0; i < count; i++) {
                boolean valid = delayTimeSet.isEntryValid(i);
                if (!valid) return false;
            }
            // Reached only when count is at least 1 and every entry passed.
            scanButton.setEnabled(true);
            return true;
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
        // Reached only after an exception, which is reported and treated as invalid.
        return false;
    }

    @Override
    public void setPercentDone(double percentDone) {
        try {
            // Clamps to [0, 99.99] and scales by 10 to fit the 1000 maximum. For example, 45.5
            // becomes 455 and 120 becomes 999, so the bar never quite reaches its maximum.
            percentDone = Math.max(percentDone,0.0);
            percentDone = Math.min(percentDone,99.99);
            progressBar.setValue((int)(10.0*percentDone));
            // Paints at once because the scan runs inside actionPerformed on the event thread,
            // where a queued repaint would not appear until the scan ended.
            progressBar.paintImmediately(0,0,500,30);
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void setMessage(String message) {
        try {
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // event handling
    @Override
    public void handleGenericObjectListener(Object sender,Object info) {
        try {
            // Reacts only to the delay-step set; events from any other sender are ignored.
            if (sender == delayTimeSet) validateDelayTimes();
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // Runs before the source checks, so ticking or unticking any box updates Scan. It also
            // runs for button clicks, where it can override the state set by validateDelayTimes.
            scanButton.setEnabled(secondOptionCheckBox.isSelected()||firstOptionCheckBox.isSelected()||fourthOptionCheckBox.isSelected()||thirdOptionCheckBox.isSelected());
            // Opening the picking window returns early and keeps this dialog open.
            if (actionEvent.getSource() == pickButton) {
                PickingWindow picking = PickingWindow.getInstance();
                picking.open(null);
                return;
            }
            if (actionEvent.getSource() == scanButton) {
                ITraceTable traceTable = RefractionModel.getInstance().getProject().traceTable();
                // The scan gets the trace table and a label from the string table; the four flags
                // are copied from the check boxes before running.
                TraceTableScan scan = new TraceTableScan(traceTable, Strings.table[3]);
                scan.secondOption = secondOptionCheckBox.isSelected();
                scan.firstOption = firstOptionCheckBox.isSelected();
                scan.fourthOption = fourthOptionCheckBox.isSelected();
                scan.thirdOption = thirdOptionCheckBox.isSelected();
                // Synchronous call; this dialog receives progress through setPercentDone until it
                // returns, and foundCount is read only afterwards.
                scan.run(traceTable,this);
                System.out.println(Strings.table[10]+scan.foundCount);
                // Set only after run returns normally; if run throws, the catch below reports it
                // and the dialog stays open.
                scanStarted = true;
                dispose();
            }
            if (actionEvent.getSource() == cancelButton) {
                dispose();
            }
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    // decodes the dialog's text table
    private static final class Strings {
        private static final String[] table;

        static {
            // Twelve slots, pre-filled so that any slot the decoder does not reach still holds a
            // non-null string.
            String[] decoded = new String[12];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String encoded = "";
            int length = encoded.length();
            // The first chunk's length; after each chunk, the next length is read from the
            // character that follows it in the encoded text.
            char chunkLength = '\u0015';
            int position = -1;
            outer:
            while(true){
                // Key for the first pass; the second pass uses 45 and a fresh encoded text
                // starting from length 19.
                int key = 27;
                position++;
                String chunk = (position+chunkLength <= encoded.length() ? encoded.substring(position,position+chunkLength) : "");
                int stage = -1;
                while(true){
                    char[] chars = chunk.toCharArray();
                    int index = 0;
                    while (true){
                        // Once a chunk is fully transformed, it is interned and stored in the next
                        // slot. The first pass either continues with the next chunk or switches to
                        // the second pass, and the second pass ends the loop when its text runs
                        // out.
                        if(chars.length<=index){
                            String value = new String(chars).intern();
                            if(stage==0){
                                decoded[count++] = value;
                                if((position += chunkLength)<length){
                                    chunkLength = encoded.charAt(position);
                                } else {
                                    break outer;
                                }
                            } else {
                                decoded[count++] = value;
                                if((position += chunkLength)<length){
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                length = encoded.length();
                                chunkLength = '\u0013';
                                position = -1;
                            }
                            key = 45;
                            position++;
                            chunk = (position+chunkLength <= encoded.length() ? encoded.substring(position,position+chunkLength) : "");
                            stage = 0;
                            break;
                        }
                        int mask;
                        switch(index%7){
                            case 0:
                                mask = 6;
                                break;
                            case 1:
                                mask = 119;
                                break;
                            case 2:
                                mask = 55;
                                break;
                            case 3:
                                mask = 117;
                                break;
                            case 4:
                                mask = 88;
                                break;
                            case 5:
                                mask = 31;
                                break;
                            default:
                                mask = 26;
                                break;
                        }
                        // Each character is XORed with the pass key combined with one of seven
                        // masks chosen by its position modulo 7, so the same character decodes
                        // differently at different positions.
                        chars[index] = (char)(chars[index] ^ (key ^ mask));
                        index++;
                    }
                }
            }
            table = decoded;
        }
    }
}
