package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableSelectionDialog extends JDialog implements ActionListener, ListSelectionListener
{
    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = unpack("", '\u0005', 97, decoded, 0);
        unpack("", '\u0016', 51, decoded, count);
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
                case 0: mask = 117; break;
                case 1: mask = 63; break;
                case 2: mask = 39; break;
                case 3: mask = 75; break;
                case 4: mask = 43; break;
                case 5: mask = 93; break;
                default: mask = 69; break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    //-----------------------------------------
    public TableSelectionDialog( RecordTable.Model tableModel, ArrayList<RecordTable.Record> itemList )
    //-----------------------------------------
    {
        try {

            this.tableModel = tableModel;
            items = itemList;

            getContentPane().setLayout(new BorderLayout());

            table = new JTable();
            table.setModel(this.tableModel);
            getContentPane().add(new JScrollPane(table), strings[3]);

            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            ListSelectionModel rowSM = table.getSelectionModel();
            rowSM.addListSelectionListener(this);

            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(12);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add( buttonLayout, strings[0] );

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.setSize( 1200, 500 );

            setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
            this.setLocationRelativeTo(null);

            setVisible( true );

        } catch( Exception ee ) { ExceptionMonitor.add( ee ); }
    }

    //--------------------------------------------------------------
    @Override public void valueChanged( ListSelectionEvent e )
    //--------------------------------------------------------------
    {
        try {
            if( e.getSource() != table.getSelectionModel() ) return;
            int row = table.getSelectedRow();
            // rows are shown in reverse order of the item list
            selectedIndex = items.size() - 1 - row;
        } catch( Exception ee ) { ExceptionMonitor.add(ee); }
    }

    //--------------------------------------------------------------------
    @Override public void actionPerformed( ActionEvent e )
    //--------------------------------------------------------------------
    {
        try {
            if( e.getSource() == okButton ) {
                confirmed = true;
                dispose();
                return;
            }
            if( e.getSource() != cancelButton ) return;
            dispose();
        } catch( Exception ee ) { ExceptionMonitor.add(ee); }
    }

    public void onItemStateChanged(ItemEvent event) {

    }

    //--- data ---
    protected LinearLayoutWidget buttonLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
    protected JButton okButton = new JButton( strings[2] );
    protected JButton cancelButton = new JButton( strings[1] );
    protected RecordTable.Model tableModel;
    protected ArrayList<RecordTable.Record> items;
    protected JTable table;
    public int selectedIndex = -1;
    public boolean confirmed = false;
}
