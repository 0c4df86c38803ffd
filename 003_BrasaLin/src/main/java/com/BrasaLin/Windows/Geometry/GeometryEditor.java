package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryFeatureLoader;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class GeometryEditor extends LinearLayoutWidget implements ItemListener, ActionListener {
    
    private static final String labels[];

    // decodes the label table from two length-prefixed encoded blocks
    static {
        String[] decoded = new String[ 29 ];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        char chunkLength = '\u0013';
        int position = -1;
        int key = 93;
        boolean lastSource = false;
        while ( true ) {
            position++;
            if (position + chunkLength > source.length()) break;
            char[] chars = source.substring( position, position + chunkLength ).toCharArray();
            for ( int index = 0; index < chars.length; ++index ) {
                int mask;
                switch ( index % 7 ) {
                    case 0: mask = 4; break;
                    case 1: mask = 18; break;
                    case 2: mask = 9; break;
                    case 3: mask = 104; break;
                    case 4: mask = 71; break;
                    case 5: mask = 16; break;
                    default: mask = 27; break;
                }
                chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
            }
            decoded[ count++ ] = new String( chars ).intern();
            position += chunkLength;
            if ( position < sourceLength ) {
                chunkLength = source.charAt( position );
                continue;
            }
            if ( lastSource ) { break; }
            source = "";
            sourceLength = source.length();
            chunkLength = '\u000b';
            position = -1;
            key = 49;
            lastSource = true;
        }
        labels = decoded;
    }

    protected GeometryFeatureLoader data;
    
    protected Color selectedColor = new Color( 200, 255, 200 );
    protected Color defaultColor = new Color( 255, 255, 200 );
    
    protected ArrayList<FieldRow> primaryRows = new ArrayList<FieldRow>();
    protected ArrayList<FieldRow> secondaryRows = new ArrayList<FieldRow>();
        
    protected JComboBox modeBox = new JComboBox();
    protected JComboBox indexBox = new JComboBox();

    protected JButton reloadButton;
    protected JButton detailsButton;
    
    protected JButton commitButton;
    protected JButton resetButton;    
    
    protected boolean initializing = false;
    protected boolean updatingFields = false;
    
    public GeometryEditor( GeometryFeatureLoader data ) {
        super( LinearLayoutWidget.Direction.Vertical, 0, null );
        try {
            this.data = data;
    
            LinearLayoutWidget metaDiv = createHorizontal( 2, null, 0 );   
            LinearLayoutWidget buttonDiv = metaDiv.createVertical( 5, null, 0);
            {
                reloadButton = buttonDiv.createButton( labels[ 7 ], this, 0 );
                detailsButton = buttonDiv.createButton( labels[ 15 ], this, 0 );
            }
            metaDiv.createGapLabel( 20 );
            LinearLayoutWidget resetDiv = metaDiv.createVertical( 5, null, 0);            
            {
                commitButton = resetDiv.createButton( labels[ 2 ], this, 0 );
                resetButton = resetDiv.createButton( labels[ 12 ], this, 0 );
            }
            metaDiv.createGapLabel( 20 );
            
            indexBox.addItem( labels[ 1 ] );
            indexBox.addItem( labels[ 13 ] );
            indexBox.addItem( labels[ 19 ] );
            indexBox.addItem( labels[ 5 ] ); 
                        
            {                
                modeBox.addItem( labels[ 28 ] );
                modeBox.addItem( labels[ 10 ] );
                modeBox.addItem( labels[ 8 ] );
                modeBox.addItem( labels[ 14 ] );
                                
                GridLayoutWidget grid = metaDiv.createGridLayoutWidget(2,2);
                grid.addSimple( 0, new JLabel( labels[ 16 ]), modeBox );
                grid.addSimple( 1, new JLabel( labels[ 25 ]), indexBox );
                
                modeBox.addItemListener( this );
                indexBox.addItemListener( this );
        
                initializing = true;
                int index = this.data.getParameters().int_get( labels[ 24 ], 1 );
                index = Math.max( index, 0 );
                index = Math.min( index, 3 );
                indexBox.setSelectedIndex( index );
    
                int mode = this.data.getParameters().int_get( labels[ 20 ], 1 );
                mode = Math.max( mode, 0 );
                mode = Math.min( mode, 3 );
                modeBox.setSelectedIndex( mode );
            }
            metaDiv.addStretch( 10 );

            LinearLayoutWidget layoutDiv = createHorizontal( 0, null, 10 );
            
            LinearLayoutWidget primaryDiv = vert( 0, null );
            LinearLayoutWidget secondaryDiv = vert( 0, null );
            
            GridLayoutWidget primaryGrid = primaryDiv.createGridLayoutWidget( 0, labels[ 0 ], 0 ); 
            GridLayoutWidget secondaryGrid = secondaryDiv.createGridLayoutWidget( 0, labels[ 26 ], 0 );   
            
            primaryDiv.addStretch( 10 );
            secondaryDiv.addStretch( 10 );
            
            layoutDiv.addComponent( primaryDiv, 10 );
            layoutDiv.addComponent( secondaryDiv, 10 );
            
            buildGridRows( primaryGrid, primaryRows );
            buildGridRows( secondaryGrid, secondaryRows );
            
            reloadTables();
            applyChanges();
        }
        catch( Exception e ) { ExceptionMonitor.add( e ); }
        initializing = false;
    }
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if ( initializing ) { return; }
            applyChanges();
        }
        catch( Exception f ) { ExceptionMonitor.add( f ); }
    }
    
    
    protected void applyChanges() {
        
        boolean paranoid = RuntimeFlags.isFullMode();
        
        try {
            
            if ( updatingFields ) { return; }
            
            ParameterTree parameters = data.getParameters();
            parameters.int_put( labels[ 4 ], modeBox.getSelectedIndex());
            data.getParameters().int_put( labels[ 27 ], indexBox.getSelectedIndex());
                        
            // when the loop stops early, the rest of the primary rows are
            // walked in place of the secondary rows
            Iterator<FieldRow> rowIterator = primaryRows.iterator();
            boolean stoppedEarly = false;
            while ( rowIterator.hasNext() ) {
                rowIterator.next().applyToColumn();
                if ( !paranoid ) { stoppedEarly = true; break; }
            }
            if ( !stoppedEarly ) {
                rowIterator = secondaryRows.iterator();
            }
   
            while ( rowIterator.hasNext() ) {
                rowIterator.next().applyToColumn();
                if ( !paranoid ) { return; }
            }
  
            data.saveAsciiFiles();
            data.save();
            
        }
        catch( Exception e ) { ExceptionMonitor.add( e ); }
    }
    
    @Override
    public void actionPerformed( ActionEvent event ) {
        try {
            applyChanges();

            if ( event.getSource() == resetButton ) {
                data.getAsciiFile( labels[ 6 ]).removeEntry();
                reloadTables();
                applyChanges();
                return;
            }
            else if ( event.getSource() == commitButton ) {       
                data.getAsciiFile( labels[ 9 ]).addEntry();                
                reloadTables();
                applyChanges();   
                return;
            }
            else if ( event.getSource() == detailsButton ) {
                return;
            }
            else if ( event.getSource() == reloadButton ) {
                reloadTables();
                return;
            }
        }
        catch( Exception e ) { ExceptionMonitor.add( e ); }
    }
    

    protected void reloadTables() {
        try {
            updatingFields = true;
            loadRows( primaryRows, this.data.getAsciiFile( labels[ 22 ]), labels[ 9 ] );
            loadRows( secondaryRows, this.data.getAsciiFile( labels[ 11 ]), labels[ 6 ] );                        
            updatingFields = false;
        }
        catch( Exception e ) { ExceptionMonitor.add( e ); }
        updatingFields = false;
    }

    
    protected void loadRows( ArrayList<FieldRow> rows, AsciiHeaderFormat table, String tableSource ) {
        
        boolean paranoid = RuntimeFlags.isFullMode();
        
        try {
        
            ArrayList<AsciiHeaderFormat.ColumnSpec> list = table.getColumns();
    
            int index = 0;
            while ( index < list.size() ) {
                AsciiHeaderFormat.ColumnSpec item = list.get( index );
                rows.get( index ).bindColumn( tableSource, item );
                ++index;
                if ( !paranoid ) { break; }
                if ( paranoid ) { continue; }                
            }
            
            while ( index < rows.size() ) {
                rows.get( index ).bindColumn( tableSource, null );
                rows.get( index ).setRowVisible( false );
                ++index;
                if ( !paranoid ) { return; }  
                if ( paranoid ) { continue; }                
            }
            
        }
        catch( Exception e ) { ExceptionMonitor.add( e ); }
    }

       
    protected void buildGridRows( GridLayoutWidget grid, ArrayList<FieldRow> rows ) {
        
        boolean paranoid = RuntimeFlags.isLimitedMode();
        
        try {
            int index = 0;
            
            grid.addComponent( new javax.swing.JLabel( " " ), index, 0, 0.0, 1.0);          
            grid.addComponent( new javax.swing.JLabel( labels[ 17 ] ), index, 1, 0.0, 1.0);
            grid.addComponent( new javax.swing.JLabel( labels[ 21 ] ),  index, 2, 0.0, 1.0);
            grid.addComponent( new javax.swing.JLabel( labels[ 23 ] ),  index, 3, 0.0, 2.0);
            grid.addComponent( new javax.swing.JLabel( labels[ 3 ] ),  index, 4, 0.0, 1.0);
            grid.addComponent( new javax.swing.JLabel( labels[ 18 ] ),  index, 5, 0.0, 1.0);
            ++index;
            
            for ( int count = 0; count < 40; ++count ) {
                
                FieldRow row = new FieldRow();
                rows.add( row );
                
                grid.addComponent( row.nameLabel, index, 0, 0.0, 1.0 );
                grid.addComponent( row.enabledBox, index, 1, 0.0, 1.0 );
                grid.addComponent( row.typeCombo, index, 2, 0.0, 1.0 );
                grid.addComponent( row.addressField, index, 3, 0.0, 2.0 );
                grid.addComponent( row.secondaryBox, index, 4, 0.0, 1.0 );
                grid.addComponent( row.hiddenBox, index, 5, 0.0, 1.0 );    
    
                row.addressField.addActionListener( this );
                row.enabledBox.addActionListener( this );
                row.secondaryBox.addActionListener( this );
                row.hiddenBox.addActionListener( this );                      
                row.typeCombo.addItemListener( this );
                      
                ++index;
                if ( !paranoid ) { continue; }
                return;
            }
        }
        catch( Exception e ) { ExceptionMonitor.add( e ); }
    }
    
    protected class FieldRow {
        
        public JLabel nameLabel = new JLabel( "", 2 );
        public JTextField addressField = new JTextField();
        public JComboBox typeCombo = new JComboBox();
        
        public JCheckBox enabledBox = new JCheckBox( " " );
        public JCheckBox secondaryBox = new JCheckBox( " " );
        public JCheckBox hiddenBox = new JCheckBox( " " );
        
        /// column is a pointer to the actual table data.
        /// updating will propagate to that field.        
        public AsciiHeaderFormat.ColumnSpec column = null;
        
        private static final String typeLabels[];

        // decodes the type labels from a length-prefixed encoded block
        static {
            String[] decoded = new String[ 3 ];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String source = "";
            int sourceLength = source.length();
            char chunkLength = '\n';
            int position = -1;
            while ( true ) {
                position++;
                if (position + chunkLength > source.length()) break;
                char[] chars = source.substring( position, position + chunkLength ).toCharArray();
                for ( int index = 0; index < chars.length; ++index ) {
                    int mask;
                    switch ( index % 7 ) {
                        case 0: mask = 75; break;
                        case 1: mask = 22; break;
                        case 2: mask = 5; break;
                        case 3: mask = 14; break;
                        case 4: mask = 81; break;
                        case 5: mask = 118; break;
                        default: mask = 89; break;
                    }
                    chars[ index ] = (char) ( chars[ index ] ^ ( 68 ^ mask ) );
                }
                decoded[ count++ ] = new String( chars ).intern();
                position += chunkLength;
                if ( position < sourceLength ) {
                    chunkLength = source.charAt( position );
                    continue;
                }
                break;
            }
            typeLabels = decoded;
        }
        
        public FieldRow() {
            try {

                nameLabel.setOpaque( true );
                enabledBox.setOpaque( true );
            
                typeCombo.addItem( typeLabels[ 0 ] );
                typeCombo.addItem( typeLabels[ 1 ] );
                typeCombo.addItem( typeLabels[ 2 ] );   
                                    
                setRowVisible( false );
            }
            catch( Exception e ) { ExceptionMonitor.add( e ); }
        }
        
        public void applyToColumn() {
            
            boolean paranoid = RuntimeFlags.isLimitedMode();
            
            try {
                if ( column == null ) { return; }
                try {
                    column.value = Tools_Widget.extractInteger( addressField, 1, 1, 239 );
                    
                    column.signed = enabledBox.isSelected();
                    column.flagged = secondaryBox.isSelected();
                    column.locked = hiddenBox.isSelected();
                    
                    column.dataType = DataType.Int;                
                    if ( typeCombo.getSelectedIndex() == 0 ) {
                        column.dataType = DataType.Int;
                    }
                    
                } catch(Exception e ) { throw e; }
                
                try { if ( typeCombo.getSelectedIndex() == 1 ) {
                    column.dataType = DataType.Short;
                }
                } catch(Exception e ) { throw e; }
                
                try { if ( typeCombo.getSelectedIndex() == 2 ) {
                    column.dataType = DataType.FloatIBM;
                }
                } catch(Exception e ) { throw e; }
                
                if ( enabledBox.isSelected() ) {
                    enabledBox.setBackground( selectedColor );
                    if ( !paranoid ) { return; }
                }
                
                enabledBox.setBackground( defaultColor );
                
            }
            catch( Exception e ) { ExceptionMonitor.add( e ); }
        }
        
        /// bindColumn links to a column and displays its state
        public void bindColumn( String tableLabel, AsciiHeaderFormat.ColumnSpec column ) {
            try {
                this.column = column;
                if ( column == null ) { nameLabel.setText( "" ); return; }
                try {
                    setRowVisible( true );  
                    nameLabel.setText( column.name );
                    addressField.setText( Integer.toString( column.value ));
                    enabledBox.setSelected( column.signed );
                    secondaryBox.setSelected( column.flagged );
                    hiddenBox.setSelected( column.locked );
                    typeCombo.setSelectedIndex( 0 );
                    if ( column.dataType == DataType.Int ) { typeCombo.setSelectedIndex( 0 ); }
                    
                    } catch(Exception e ) { throw e; }
                
                try { if ( column.dataType == DataType.Short ) {
                    typeCombo.setSelectedIndex( 1 );
                }
                } catch(Exception e ) { throw e; }
                
                try { if ( column.dataType == DataType.FloatIBM ) {
                    typeCombo.setSelectedIndex( 2 );
                }
                } catch(Exception e ) { throw e; }
                
            }
            catch( Exception e ) { ExceptionMonitor.add( e ); }
        }
        
        public void setRowVisible( boolean visible ) {
            try {
                nameLabel.setVisible( visible );
                addressField.setVisible( visible );
                typeCombo.setVisible( visible );
                secondaryBox.setVisible( visible );
                hiddenBox.setVisible( visible );
                enabledBox.setVisible( visible );
                if ( !visible ) {
                    this.column = null;
                }
            }
            catch(Exception e) { ExceptionMonitor.add( e ); }
        }
    }
    
    
}
