/*
 * Collects a name, an offset and a velocity in a modal dialog, checks the name as it is typed, and
 * on OK adds a computed double column under that name to both the receiver table and the shot
 * table of the shared RefractionModel. The constructor loads stored parameters, then builds and
 * shows the form. Typing in the name field runs updateStatus through the DocumentListener methods,
 * which enables OK only for an accepted name. The OK handler calls saveSettings, which stores the
 * parameters, fills the columns through addComputedColumn, optionally shifts them by their common
 * mean through applyMeanCorrection, writes the columns to the database and records the run in the
 * history. The sum, count and mean fields carry the running average between these calls, and every
 * caption, key and message comes from the static strings table.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**********************************************************************************************************************/
public class RefractionDialog extends JDialog implements GenericObjectListener.Listener, ActionListener,
    DocumentListener{
    //---VARIABLES---

    protected JButton cancelButton          = new JButton(strings[39]);
    /**
     * Enabled only while updateStatus accepts the name; every rejection path in updateStatus
     * leaves it disabled.
     */
    protected JButton okButton              = new JButton(strings[12]);
    protected JTextField nameField          = new JTextField(strings[34]);
    protected JLabel statusLabel            = new JLabel(" ");
    protected JTextField offsetField        = new JTextField(strings[24]);
    protected JTextField velocityField      = new JTextField(strings[6]);
    protected JCheckBox averageCheckBox     = new JCheckBox(strings[17]);
    /**
     * File the parameter tree is read from in the constructor and saved to by saveSettings, built
     * from the project path plus a fixed suffix.
     */
    protected String parameterPath;
    protected ParameterTree parameters      = new ParameterTree();
    /**
     * Index 0 allows the per-row pick addition in addComputedColumn and index 1 allows the
     * distance reduction; any other index applies neither.
     */
    protected RadioButtonPanel modeSelector;
    protected RefractionModel project;

    /**
     * Running total of every computed value across both tables, reset by saveSettings before each
     * computation.
     */
    protected double sum    = 0.0;
    /**
     * Starts at a tiny positive value rather than zero, so sum / count gives 0 instead of NaN when
     * there are no rows; after one row it is 1 + 1e-40, which rounds to exactly 1.0 in double
     * arithmetic.
     */
    protected double count  = 1e-40;
    /**
     * Set by saveSettings to sum / count and subtracted from every row by applyMeanCorrection.
     */
    protected double mean   = 0.0;

    //---CONSTRUCTORS---

    /******************************************************************************************************************/
    public RefractionDialog(){
        //---OTHER---

        super();

        // A failure before setVisible is reported to ExceptionMonitor, and the dialog is never
        // shown.
        try{
            //---COMPONENTS---

            project = RefractionModel.getInstance();
            // Parameters are stored beside the project, so the model's project path is needed
            // before they can be read.
            parameterPath = project.projectPath() + strings[26];
            parameters.read(parameterPath);

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            GridLayoutWidget grid =
                layout.createGridLayoutWidget(3, 0);

            int column = 0;
            // Each addSimple call receives the next index, 0 through 4, placing one caption and
            // its field per call.
            grid.addSimple(column++, new JLabel(strings[33]), nameField);
            grid.addSimple(column++, new JLabel(strings[32]), statusLabel);
            grid.addSimple(column++, new JLabel(strings[36]), offsetField);
            grid.addSimple(column++, new JLabel(strings[0]), velocityField);
            grid.addSimple(column++, new JLabel(" "), averageCheckBox);

            // Stored values fill the fields, with a fixed fallback name and 1000.0 passed as the
            // default for both numbers.
            nameField.setText(parameters.string_get(strings[19], strings[37]));
            offsetField.setText(Double.toString(
                parameters.double_get(strings[20], 1000.0)));
            velocityField.setText(Double.toString(
                parameters.double_get(strings[15], 1000.0)));
            averageCheckBox.setSelected(false);
            // The listener is attached only after the initial setText, so loading the stored name
            // triggers no validation; updateStatus is called explicitly before the dialog is shown
            // instead.
            nameField.getDocument().addDocumentListener(this);

            modeSelector = new RadioButtonPanel(LinearLayoutWidget.Direction.Horizontal, strings[25],
                strings[30], strings[7],
                strings[18]);
            // Index 1 is preselected, so the distance-reduction branch is the default mode.
            modeSelector.selectIndex(1);
            layout.addComponent(modeSelector, 0);

            LinearLayoutWidget buttons =
                new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            // Equal stretches on both sides center the two buttons.
            buttons.addStretch(10);
            buttons.addComponent(okButton, 0);
            buttons.addComponent(cancelButton, 0);
            buttons.addStretch(10);

            //---COMPONENT LISTENERS---

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            //---DIALOG---

            getContentPane().add(layout, strings[16]);
            getContentPane().add(buttons, strings[14]);

            // With application modality, setVisible(true) below blocks until the dialog is
            // disposed, so requestFocus runs only after the dialog has closed.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            // Widens the packed size by 200 pixels to give the text fields more room.
            setSize(getSize().width + 200, getSize().height);
            setTitle(strings[2]);
            setLocationRelativeTo(null);
            // Validates once before showing, so the OK button and status label match the loaded
            // name.
            updateStatus();
            setVisible(true);
            requestFocus();
        }
        //---CATCHES---

        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    //---FUNCTIONS---

    /******************************************************************************************************************/
    protected void updateStatus(){
        // OK is disabled up front, so each early return below leaves it disabled and only a name
        // passing all three checks re-enables it.
        try{
            //---DISABLE OK BUTTON---

            okButton.setEnabled(false);

            //---CLEAR STATUS---

            String str = nameField.getText();
            statusLabel.setText("");

            //---CHECK NAME---

            if(str.length() < 3){
                // A name shorter than three characters is rejected first; a two-letter name, for
                // example, stops here.
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[28]);
                return;
            }

            //---CHECK CHARACTERS---

            if(!Tools_Strings.isAlphaNumeric(str, true, false)){
                // Reached only for names of three or more characters that fail
                // Tools_Strings.isAlphaNumeric called with flags true and false.
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[4]);
                return;
            }

            //---CHECK FIRST CHAR---

            if(Tools_Strings.startsWithNumber(str)){
                // A name flagged by Tools_Strings.startsWithNumber is rejected last.
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[31]);
                return;
            }

            //---SUCCESS---

            str = strings[11] + str;

            //---ENABLE OK, UPDATE STATUS---

            okButton.setEnabled(true);
            // Blue marks the accepted state, which shows a fixed prefix followed by the name.
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(str);
        }

        //---CATCHES---

        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /******************************************************************************************************************/
    public void insertUpdate(DocumentEvent e){
        // Insertions, removals and attribute changes in the name document all rerun updateStatus,
        // so the OK button follows every edit.
        try{
            updateStatus();
        }

        //---CATCHES---

        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    public void removeUpdate(DocumentEvent e){
        try{
            updateStatus();
        }

        //---CATCHES---

        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    public void changedUpdate(DocumentEvent e){
        try{
            updateStatus();
        }

        //---CATCHES---

        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /******************************************************************************************************************/
    protected DatabaseConnection getDatabase(){
        try{
            // Returns null when the model lookup fails; the calls on the result in saveSettings
            // then throw, and its outer catch turns that into a false result.
            return RefractionModel.getInstance().getConnection();
        }

        //---CATCHES---

        catch(Exception e){
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /******************************************************************************************************************/
    public void handleGenericObjectListener(Object source, Object value){}

    /******************************************************************************************************************/
    protected boolean addComputedColumn(String name, double offset, double velocity, Table_Abstract table){
        try{
            //---TEST MODE MODE---

            boolean reduce_offset = false;
            // Mode 0 turns on the pick addition only when the table has the required column, and
            // mode 1 does the same for the distance reduction; a table lacking the column skips
            // that step.
            if(modeSelector.getSelectedIndex() == 0){
                if(table.column_exists(strings[35]))
                    reduce_offset = true;
            }

            boolean reduce_velocity = false;
            if(modeSelector.getSelectedIndex() == 1){
                if(table.column_exists(strings[13]))
                    reduce_velocity = true;
            }

            //---GET VARIABLES---

            int shotDistance = table.column_indexOfColumn(strings[10]);
            // Appends the output column under the given name; saveSettings passes the same name
            // for both tables.
            int newData = table.column_append(name, DataType.Double);
            // -9999 marks a column that was not found; the flags computed above decide whether
            // these indices are read.
            int lastpick = -9999;
            if(table.column_exists(strings[23]))
                lastpick = table.column_indexOfColumn(strings[23]);
            int surface = -9999;
            if(table.column_exists(strings[3]))
                surface = table.column_indexOfColumn(strings[3]);

            //---LOOP THROUGH ROWS---

            for(int i = 0; i < table.row_count(); ++i){
                double distance = table.getDouble(i, shotDistance);
                // With the distance reduction on, a positive surface value is subtracted from the
                // distance; zero or negative values leave it unchanged.
                if(reduce_velocity){
                    double surf = table.getDouble(i, surface);
                    if(surf > 0.0)
                        distance = distance - surf;
                }
                // Worked example: offset 1000, distance 400 and velocity 2000 give 1000 * (1000 -
                // 400) / 2000 = 300; a distance larger than the offset gives a negative value.
                double output = (1000.0 * (offset - distance)) / velocity;

                //---REDUCE BY OFFSET---

                if(reduce_offset)
                    output = output + table.getDouble(i, lastpick);

                //---PUT---

                table.putDouble(i, newData, output);

                //---AVERAGE---

                ++count;
                // The totals are not reset here, so the calls for the receiver and shot tables
                // accumulate into one shared average; saveSettings resets them beforehand.
                sum += output;
            }
        }

        //---CATCHES---

        catch(Exception e){
            // Any failure is reported, and false is returned.
            ExceptionMonitor.add(e);
            return false;
        }

        return true;
    }
    /**
     * Subtracts the stored mean from every row of the named column, so it must run after
     * saveSettings has set mean; for two rows in total holding 300 and 500, the mean is 400 and
     * they become -100 and 100.
     */
    protected boolean applyMeanCorrection(String name, Table_Abstract table){
        try{
            //---LOOP THROUGH DATA---

            int newData = table.column_indexOfColumn(name);
            for(int i = 0; i < table.row_count(); ++i){
                double value = table.getDouble(i, newData);
                table.putDouble(i, newData, value - mean);
            }
        }

        //---CATCHES---

        catch(Exception e){
            ExceptionMonitor.add(e);
            return false;
        }

        return true;
    }

    /******************************************************************************************************************/
    protected boolean saveSettings(){
        try{
            String name = nameField.getText();
            String refPrefix = strings[27] + name;
            // Both numbers are read through Tools_Widget.extractDouble, with 5000 passed as the
            // fallback and -20000 to 20000 as the range for the offset, and 3000 and 10 to 20000
            // for the velocity.
            double offset = Tools_Widget.extractDouble(offsetField, 5000.0, -20000.0, 20000.0);
            double velocity = Tools_Widget.extractDouble(velocityField, 3000.0, 10.0, 20000.0);

            try{
                //---PARAMETERS---

                parameters.string_put(strings[1], nameField.getText());
                parameters.double_put(strings[21], offset);
                parameters.double_put(strings[22], velocity);
                parameters.bool_put(strings[29], averageCheckBox.isSelected());
                // The parameters are saved before any computation, so they persist even if a later
                // step fails.
                parameters.save(parameterPath);

                //---CALCULATE VALUES---

                sum = 0.0;
                // Resetting here keeps a repeated OK from mixing the totals of an earlier run into
                // the new mean.
                count = 1e-40;

                addComputedColumn(refPrefix, offset, velocity, project.receiverTable());
                addComputedColumn(refPrefix, offset, velocity, project.shotTable());

                // The mean covers the rows of both tables together; with no rows it is 0 because
                // count is never zero.
                mean = sum / count;

                //---AVERAGE---

                if(averageCheckBox.isSelected()){
                    applyMeanCorrection(refPrefix, project.receiverTable());
                    applyMeanCorrection(refPrefix, project.shotTable());
                }
            }

            //---CATCHES---

            catch(Exception ex){
                // Rethrowing sends the failure to the outer catch, which reports it and returns
                // false, so the dialog stays open.
                throw ex;
            }

            //---WRITE TABLES TO DATABASE---

            getDatabase().writeColumn(project.receiverTable(), refPrefix);
            // The column is written to the database for both tables only after the computation and
            // the optional correction have finished without throwing.
            getDatabase().writeColumn(project.shotTable(), refPrefix);

            //---HISTORY---

            History history = RefractionModel.getInstance().getHistory();

            //---RECORD---

            try{
                // The entry is a timed heading followed by the upper-cased column name, the offset
                // and the velocity formatted as floats, and one more line when the mean correction
                // was applied.
                history.addWithTime(strings[40]);
                String str = refPrefix;
                str = str.toUpperCase();
                history.add(strings[9] + str);
                history.add(String.format(strings[5], (float) offset));
                history.add(String.format(strings[8], (float) velocity));
                if(averageCheckBox.isSelected())
                    history.add(strings[38]);
            }

            //---CATCHES---

            catch(Exception e){
                // As above, the failure reaches the outer catch, and the history is not saved.
                throw e;
            }

            //---SAVE---

            history.save();
        }

        //---CATCHES---

        catch(Exception e){
            ExceptionMonitor.add(e);
            return false;
        }

        return true;
    }

    //---EVENT HANDLERS---

    /******************************************************************************************************************/
    public void actionPerformed(ActionEvent e){
        //---OTHER---

        try{
            //---OK---

            if(e.getSource() == okButton){
                // A false result keeps the dialog open so the input can be corrected; only success
                // disposes it.
                if(!saveSettings())
                    return;
                dispose();
            }

            else if(e.getSource() == cancelButton)
                dispose();
        }

        //---CATCHES---

        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Holds every caption, parameter key and message used above, each addressed by a fixed index.
     */
    static private final String[] strings;
    static{
        // The 41 slots cover indices 0 to 40, and prefilling every slot keeps an unset entry from
        // being null.
        String[] result = new String[41];
        java.util.Arrays.fill(result, "");
        int resultIndex = 0;
        String source = "";
        int sourceLength = source.length();
        // The first segment's length comes from this initial step; each later length is the
        // character that follows the previous segment.
        char step = 0x14;
        int pos = -1;
        segLoop:
        while(true){
            int phase = -1, seed = 0x22;
            // Stops when too few characters remain for a whole segment.
            if (pos + 1 + step > source.length()) break;
            String segment = source.substring(++pos, pos + step);
            while(true){
                char[] chars = segment.toCharArray();
                // Each character is XORed with the phase seed combined with a mask that repeats
                // every seven positions.
                int charCount = chars.length, key = seed;
                for(int i = 0; charCount > i; ++i){
                    char ch = chars[i];
                    int mask;
                    switch(i % 7){
                        case 0: mask = 0x1e; break;
                        case 1: mask = 0x60; break;
                        case 2: mask = 0x3a; break;
                        case 3: mask = 0x30; break;
                        case 4: mask = 0x32; break;
                        case 5: mask = 0x6f; break;
                        default:
                            mask = 0x3f;
                    }
                    chars[i] = (char) (ch ^ (key ^ mask));
                }
                // Interned so that equal entries share one instance.
                String decodedString = new String(chars).intern();
                switch(phase){
                    default:
                        result[resultIndex++] = decodedString;
                        // In the default phase, after an entry is stored, the next length is read
                        // and the outer loop restarts; once the first source is used up, a second
                        // source is set up with seed 0x28, an initial length of 5 and phase 0.
                        if((pos += step) < sourceLength){
                            step = source.charAt(pos);
                            continue segLoop;
                        }
                        else{
                            source = "";
                            sourceLength = source.length();
                            step = 0x5;
                            pos = -1;
                            phase = 0;
                            seed = 0x28;
                            ++pos;
                            segment = source.substring(pos, pos + step);
                        }
                        break;
                    // Phase 0 stays in the inner loop, reading each next length and skipping past
                    // it, until the source is exhausted and the whole fill ends.
                    case 0: { // end
                        result[resultIndex++] = decodedString;
                        if((pos += step) < sourceLength){
                            step = source.charAt(pos);
                            ++pos;
                            segment = source.substring(pos, pos + step);
                        }
                        else
                            break segLoop;
                    }
                }
            }
        }
        // Assigned when the static initializer finishes, which is before any instance field
        // initializer reads the table.
        strings = result;
    }
}
/**********************************************************************************************************************/
