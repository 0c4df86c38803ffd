/*
 * Shows a modal dialog with one row per configured velocity, each row holding a label, a text
 * field and an apply button, and a close button below the rows. The constructor builds, sizes and
 * shows the dialog itself. Because the dialog is application-modal, the constructor returns only
 * once the dialog is hidden. actionPerformed matches a pressed button to its row, reads that row's
 * field, runs two formatted commands on the project session, updates the session, and logs the
 * change to the RefractionModel history.
 */
package com.BrasaLin;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import com.BrasaLin.Refraction.RefractionModel;

// modal velocity input dialog
public class VelocityInputDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
    {
        /**
         * The static table is filled before any instance exists, so entry 8 is ready here even
         * though the static block appears later in the file.
         */
        protected JButton closeButton = new JButton( decodedStrings[ 8 ] );
        /**
         * Kept parallel with velocityFields: the button and field at index i belong to velocity
         * number i + 1.
         */
        protected ArrayList< JButton > velocityButtons = new ArrayList< JButton >();
        protected ArrayList< JTextField > velocityFields = new ArrayList< JTextField >();

        public VelocityInputDialog()
            {
            super();

            try
                {
                getContentPane().setLayout( new BorderLayout() );

                // When the count is zero, no rows are built and the dialog shows only the close
                // button.
                int nvels = ProjectSession.settings().velocities().count();

                GridLayoutWidget gl = new GridLayoutWidget( 3 );

                // i starts at 1 to number velocities for display, and row advances once per row on
                // the third addComponent call.
                for ( int i = 1, row = 0; i <= nvels; i++ )
                    {
                    String title = String.format( decodedStrings[ 5 ], i );
                    JTextField tf = new JTextField( decodedStrings[ 10 ] );
                    JButton b = new JButton( decodedStrings[ 7 ] );
                    // All row buttons share this dialog as their listener, and actionPerformed
                    // tells them apart by their list position.
                    b.addActionListener( this );
                    velocityButtons.add( b );
                    velocityFields.add( tf );

                    gl.addComponent( new JLabel( title ), row, 0, 1.0, 0.0 );
                    gl.addComponent( tf, row, 1, 1.0, 2.0 );
                    gl.addComponent( b, row++, 2, 1.0, 0.0 );
                    }

                LinearLayoutWidget ll = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
                ll.addStretch( 10 );
                ll.addComponent( closeButton, 0 );
                ll.addStretch( 10 );
                closeButton.addActionListener( this );

                getContentPane().add( gl, decodedStrings[ 9 ] );
                getContentPane().add( ll, decodedStrings[ 4 ] );

                setModalityType( ModalityType.APPLICATION_MODAL );

                setDefaultCloseOperation( DISPOSE_ON_CLOSE );
                // The width is taken after pack and widened by 100, so a packed width of 300
                // becomes 400.
                pack();

                Dimension d;
                d = getSize();
                d.width += 100;
                setSize( d );

                setTitle( decodedStrings[ 6 ] );

                // Passing null centers the dialog on the screen.
                setLocationRelativeTo( null );
                // For an application-modal dialog this call blocks until the dialog is hidden or
                // disposed.
                setVisible( true );
                requestFocus();
                }
            catch ( Exception e )
                {
                ExceptionMonitor.add( e );
                }

            }

        public void handleGenericObjectListener( Object sourceObject, Object obj )
            {
            }

        @Override
        public void actionPerformed( ActionEvent event )
            {
            try
                {
                RefractionModel big = RefractionModel.getInstance();

                // The close button matches none of the row buttons, so it skips this loop and is
                // handled after it.
                for ( int i = 0; i < velocityButtons.size(); i++ )
                    {
                    Object source = event.getSource();
                    if ( source == velocityButtons.get( i ) )
                        {
                        source = velocityFields.get( i );
                        // The field text is read with 2000.0 as the default argument and 10.0 and
                        // 50000.0 as the bounds. For the second row, i is 1, so column number 2 is
                        // used.
                        double velocity = Tools_Widget.extractDouble( ( JTextField ) source, 2000.0, 10.0, 50000.0 );
                        String colName = Pecos.getColNameVel( i + 1 );
                        String str = String.format( decodedStrings[ 1 ], colName, velocity );
                        // Both commands use the same column name and velocity and run in order,
                        // and the session is updated once after both.
                        ProjectSession.get().execute( str );
                        str = String.format( decodedStrings[ 3 ], colName, velocity );
                        ProjectSession.get().execute( str );
                        ProjectSession.get().update();
                        History history = big.getHistory();
                        history.addWithTime( decodedStrings[ 2 ] );
                        // The history entry joins the column name, a separator from entry 0 and
                        // the velocity.
                        history.add( colName + decodedStrings[ 0 ] + Double.toString( velocity ) );
                        }
                    }

                // Only the close button disposes the dialog, so applying a velocity leaves it
                // open.
                if ( event.getSource() == closeButton )
                    dispose();
                }
            catch ( Exception e )
                {
                ExceptionMonitor.add( e );
                }
            }

        // strings are stored XOR-encoded and decoded once at class load
        private static final String[] decodedStrings;

        static
            {
            // Eleven entries, each decoded by XOR with 43, 17, 115, 61 or 86 according to the
            // character index mod 5.
            String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
            decodedStrings = new String[ encoded.length ];

            for ( int n = 0; n < encoded.length; n++ )
                {
                char[] array = encoded[ n ].toCharArray();

                for ( int i = 0; i < array.length; i++ )
                    {
                    switch ( i % 5 )
                        {
                        case 0:
                            array[ i ] ^= 43;
                            break;

                        case 1:
                            array[ i ] ^= 17;
                            break;

                        case 2:
                            array[ i ] ^= 115;
                            break;

                        case 3:
                            array[ i ] ^= 61;
                            break;

                        default:
                            array[ i ] ^= 86;
                            break;
                        }
                    }

                decodedStrings[ n ] = new String( array ).intern();
                }
            }
    }
