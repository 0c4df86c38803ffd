/*
 * Lets the user enter a time, computes a travel time at every inline and crossline node of the
 * RefractionModel travel-time grid, and plots the grid together with two named layers. The
 * constructor lays out a label, the time field and a compute button whose listener is this widget,
 * so each click runs actionPerformed. actionPerformed reads the field, writes the results in place
 * into the value array of the grid held by the RefractionModel singleton, then clears and rebuilds
 * the plot's layers. Visible texts and layer names come from stringTable, filled at class load.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

// Display th travel times for a specified time
public class RefractionTravelTimeWidget extends LinearLayoutWidget implements ActionListener {
    protected JButton computeButton;
    protected JTextField timeField;
    /**
     * Created when the field is initialized, before the constructor body runs, so the plot exists
     * even if building the layout fails.
     */
    protected PlotPanel mapWidget = new PlotPanel(false);


    /**
     * Returns the singleton's database, or null after reporting the exception to ExceptionMonitor.
     */
    protected DatabaseConnection getDataSource() {
        try {
            return RefractionModel.getInstance().getDatabase();
        } catch (Exception er) {
            ExceptionMonitor.add(er);
            return null;
        }
    }


    public RefractionTravelTimeWidget() {
        super(Direction.Vertical, 0, null);
        // Created before the try with its default text, so actionPerformed always has a field to
        // read.
        timeField = new JTextField(stringTable[3]);
        try {
            LinearLayoutWidget t_TimeWidget = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0); {
                t_TimeWidget.addComponent(new JLabel(stringTable[1]), 0);
                // The field's minimum and preferred sizes are both set to 200 by 20 pixels.
                timeField.setMinimumSize(new Dimension(200, 20));
                timeField.setPreferredSize(new Dimension(200, 20));
                t_TimeWidget.addComponent(timeField, 0);
                // Passing this as the listener routes clicks to actionPerformed below.
                computeButton = t_TimeWidget.createButton(stringTable[4], this, 0);
                t_TimeWidget.addStretch(10);
            }
            addComponent(mapWidget, 10);
            // The first refresh draws the plot before any layers are added.
            mapWidget.getCanvas().refresh();
        } catch (Exception er) {
            ExceptionMonitor.add(er);
        }
    }


    @Override
    public void actionPerformed(ActionEvent event) {
        // Read once; a non-null result returns at the first inline index, before any grid value is
        // written or the plot is changed.
        String[] abortReasons = PathChooser.Abort.reasons();
        try {
            // Extract input values
            double t_time    =  Tools_Widget.extractDouble(timeField,     1000,  1,   30000);
            RefractionModel  t_App   = RefractionModel.getInstance();
            ExecutionFlags   t_Flags = t_App.getTravelTimeGrid();
            // Update refraction traveltime model
            float[][] t_Times = t_Flags.getValues();
            for (int i = 0; i < t_Flags.numInline(); i++) {
                if (abortReasons != null) return;
                for (int j = 0; j < t_Flags.numCrossline(); j++) {
                    double t_map_x = t_Flags.xAt(i, j);
                    double t_map_y = t_Flags.yAt(i, j);
                    // Each node's map x and y plus the entered time, cast to float, go to the time
                    // model, and the result is stored as float; an entry of 1500 is passed as
                    // 1500.0f.
                    t_Times[i][j] = (float)t_App.getTimeModel().getTime(
                                                     t_map_x,
                                                     t_map_y,
                                                     (float)t_time,
                                                     true
                                                     );
                }
            }
            // Display result
            mapWidget.getCanvas().clearPaintables();
            mapWidget.getCanvas().addLayer(t_Flags, -9999);
            // Two further layers are looked up by name through ColumnLogger and drawn over the
            // grid.
            mapWidget.getCanvas().addLayer(
                    ColumnLogger.forName(stringTable[0]),
                    -9999
            );
            mapWidget.getCanvas().addLayer(
                    ColumnLogger.forName(stringTable[2]),
                    -9999
            );
            mapWidget.getCanvas().getStyles().setLayerKind(
                                       ChartStyles.LayerKind.Basemap
                               );
            // Redraws the plot once, after the grid values and all layers are in place.
            mapWidget.getCanvas().refresh();
        } catch (Exception er) {
            ExceptionMonitor.add(er);
        }
    }

    /**
     * Five entries: the time field's default text, the label, the button text and the names of the
     * two added layers.
     */
    private static final String[] stringTable;

    // Strings are stored XOR-encoded in two blocks of length-prefixed chunks
    static {
        // Same two-block scheme as in the project table, with five slots, other keys and masks,
        // and first chunk lengths 4 and 3.
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 4;
        int pos = -1;
        int key = 53;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 38;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 3;
            pos = -1;
            key = 29;
            lastBlock = true;
        }
        stringTable = decoded;
    }
}
