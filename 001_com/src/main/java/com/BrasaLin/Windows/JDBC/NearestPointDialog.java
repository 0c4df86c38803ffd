package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NearestPointDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
    private static final String[] strings;

    static {
        String[] decoded = new String[23];
        java.util.Arrays.fill(decoded, "");
        int count = unpack("", '\u0006', 58, decoded, 0);
        unpack("", '\u0004', 28, decoded, count);
        strings = decoded;
    }

    // splits a packed string into length-prefixed segments and decodes each one
    private static int unpack( String packed, char firstLength, int key, String[] out, int count )
    {
        int length = packed.length();
        int segmentLength = firstLength;
        int pos = 0;
        while (true) {
            out[count++] = decode((pos + segmentLength <= packed.length() ? packed.substring(pos, pos + segmentLength) : ""), key);
            pos += segmentLength;
            if (pos >= length) return count;
            segmentLength = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode( String segment, int key )
    {
        char[] chars = segment.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 7) {
                case 0: mask = 82; break;
                case 1: mask = 103; break;
                case 2: mask = 107; break;
                case 3: mask = 110; break;
                case 4: mask = 118; break;
                case 5: mask = 66; break;
                default: mask = 86; break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public NearestPointDialog( String tableType )
    {
        try {
            //--- get defaults ---
            this.tableType = tableType;
            project = RefractionModel.getInstance();

            getContentPane().setLayout( new BorderLayout() );

            //=== static layout ===
            LinearLayoutWidget mainLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );			// main layout

            LinearLayoutWidget methodLayout = mainLayout.createLinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, strings[6], 0 );
            methodLayout.addComponent( methodCombo, 0 );
            methodCombo.setStringArray(project.getConnection().getColumnNames(this.tableType));

            GridLayoutWidget gridLayout = mainLayout.createGridLayoutWidget( 3, strings[19], 0 );
            int ccol = 0;
            gridLayout.addSimple( ccol++, new JLabel( strings[14] ), lineCombo );
            gridLayout.addSimple( ccol++, new JLabel( strings[16] ), offsetCombo );
            gridLayout.addSimple( ccol++, new JLabel( strings[9] ), depthCombo );
            gridLayout.addSimple( ccol++, new JLabel( strings[3] ), pointCombo );
            gridLayout.addSimple( ccol++, new JLabel( strings[5] ), thresholdField );

            lineCombo.listener().addListener( this );
            //--- get project paramaters: ---
            lineCombo.setStringArray( project.getFirstPicks().getLines() );

            String lineName = lineCombo.getSelectedString();
            project.getFirstPicks().getColumns(lineName);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
            buttonLayout.addStretch(10);
            buttonLayout.addComponent( applyButton, 0 );
            buttonLayout.addComponent( cancelButton, 0 );
            buttonLayout.addStretch(10);

            applyButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(mainLayout, strings[7]);         // user options
            getContentPane().add(buttonLayout, strings[20]);

            setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
            setDefaultCloseOperation( HIDE_ON_CLOSE );

            this.pack();
            updateCombos();

            setSize( getSize().width+200, getSize().height );
            setTitle(strings[12]);
            setLocationRelativeTo(null);
        } catch( Exception ee ) { ExceptionMonitor.add( ee ); }
    }

    public void refresh()
    {
        try {
            try {
                lineCombo.setStringArray( project.getFirstPicks().getLines() );
                updateCombos();
            } catch( Exception ee ) {}
            //--- show window ---
            setVisible( true );
            requestFocus();
        } catch( Exception ee ) { ExceptionMonitor.add( ee ); }
    }

    protected void updateCombos()
    {
        try {
            String lineName = lineCombo.getSelectedString();
            ArrayList<String> fields = project.getFirstPicks().getColumns(lineName);
            pointCombo.setStringArray(fields);
            offsetCombo.setStringArray(fields);
            depthCombo.setStringArray(fields);
        } catch( Exception ee ) { ExceptionMonitor.add( ee ); }
    }

    protected DatabaseConnection getDataSource()
    {
        try {
            return RefractionModel.getInstance().getConnection();
        } catch( Exception ee ) { ExceptionMonitor.add( ee ); }
        return null;
    }

    @Override public void handleGenericObjectListener( Object source, Object object )
    {
        try {
            if( source != lineCombo )return;
            updateCombos();
        } catch( Exception ee ) { ExceptionMonitor.add( ee ); }
    }

    //--------------------------------------------------
    protected boolean computeNearest()
    //--------------------------------------------------
    {
        boolean compute = !AbortFlag.isSet();
        try {
            Table_Abstract table = null;
            String methodName = methodCombo.getSelectedString();
            if( methodName.equalsIgnoreCase( strings[2] ) || methodName.equalsIgnoreCase( strings[4] )
                || methodName.equalsIgnoreCase( strings[0] ) || methodName.equalsIgnoreCase( strings[13] ) )
            {
                JOptionPane.showMessageDialog(null, strings[11], " ", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            //--- get objects ---
            if( tableType.equalsIgnoreCase( strings[21] ) )
                table = project.shotTable();
            if( tableType.equalsIgnoreCase( strings[15] ) )
                table = project.receiverTable();


            //--- get column names ---
            String lineName = lineCombo.getSelectedString();     // header value: Line name
            String xoffsetColName = this.offsetCombo.getSelectedString();
            String depthColName = this.depthCombo.getSelectedString();
            String pointColName = pointCombo.getSelectedString();

            double threshold = Tools_Widget.extractDouble(thresholdField, -1000.0, -1.0e20, 1.0e20);

            StringBuilder query = new StringBuilder();
            query.append(String.format(strings[10], xoffsetColName, depthColName, pointColName, lineName));

            Table_Abstract ref = project.getFirstPicks().query(lineName, query.toString(), Pecos.MaxQueryRowCount);

            //--- get column indeces ---
            int xoffsetColIndex = ref.column_indexOfColumn(xoffsetColName);
            int depthColIndex = ref.column_indexOfColumn(depthColName);
            int pointColIndex = ref.column_indexOfColumn(pointColName);
            int qXColIndex = table.column_indexOfColumn(strings[8]);
            int qZColIndex = table.column_indexOfColumn(strings[22]);
            int outColIndex = table.column_indexOfColumn(methodName);

            //--- for each row ---
            for(int i=0; i<table.row_count(); ++i)
            {
                double minRangeq = 1e80;
                double minValue = 0;
                double queryX = table.getDouble(i, qXColIndex);
                double queryZ = table.getDouble(i, qZColIndex);

                if (compute == false)
                {
                    return compute;
                }

                //find the nearest reference point to the query point
                for(int k = 0; k<ref.row_count(); ++k)
                {
                    double xi = queryX - ref.getDouble(k, xoffsetColIndex);
                    double zi = queryZ - ref.getDouble(k, depthColIndex);
                    double data = ref.getDouble(k, pointColIndex);

                    double rangeSqr = xi*xi + zi*zi;
                    int toggle = Double.compare(rangeSqr,  minRangeq);

                    if(compute == false)
                    {
                        break;
                    }

                    //only points whose value reaches the threshold are taken
                    if(toggle < 0 && data >= threshold)
                    {
                        minRangeq = rangeSqr;
                        minValue = data;
                    }
                }

                //--- write value of the nearest point ---
                table.putDouble(i, outColIndex, minValue);
            }


            DatabaseConnection project = this.project.getConnection();

            //--- write column ---
            project.writeColumn(table, methodName);

            compute = true;
            return compute;
        } catch( Exception ee ) { ExceptionMonitor.add( ee ); }
        return false;
    }

    @Override public void actionPerformed( ActionEvent e )
    {
        try {
            if( e.getSource() == applyButton ) {
                boolean compute = computeNearest();
                if(!compute)
                    return;
                dispose();
                return;
            }
            if( e.getSource() != cancelButton ) return;
            dispose();
        } catch( Exception ee ) { ExceptionMonitor.add( ee ); }
    }

    protected String tableType;
    protected RefractionModel project;
    protected JButton cancelButton = new JButton( strings[17] );
    protected JButton applyButton = new JButton( strings[18] );
    protected ComboStringListWrapper lineCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper pointCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper offsetCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper depthCombo = new ComboStringListWrapper();
    protected JTextField thresholdField = new JTextField(strings[1]);
    protected ComboStringListWrapper methodCombo = new ComboStringListWrapper();
}
