/*
 * Wraps a given Swing component in an internal frame that can be resized, closed, maximized and
 * iconified, sized 800 by 700. The component is added to a BorderLayout content pane under a
 * constraint string built once in the static initializer. getContent hands back the component that
 * was passed in. Construction errors are reported to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

public class ComponentInternalFrame extends JInternalFrame
    {
        /**
         * Assigned before the add call, so getContent returns the passed component even if adding
         * it then throws.
         */
        protected JComponent content;
        private static final String decodedText;

        // the layout constraint is stored XOR-encoded
        static
            {
            char[] array = "".toCharArray();
            int n = array.length;

            // Each character is XORed with one of five keys chosen by its index mod 5; for
            // example, index 6 gives 6 % 5 = 1 and uses 86.
            for ( int i = 0;
                    i < n;
                    i++ )
                {
                switch ( i % 5 )
                    {
                    case 0:
                        array[ i ] ^= 9;
                        break;

                    case 1:
                        array[ i ] ^= 86;
                        break;

                    case 2:
                        array[ i ] ^= 127;
                        break;

                    case 3:
                        array[ i ] ^= 96;
                        break;

                    default:
                        array[ i ] ^= 64;
                        break;

                    }
                }

            // Interned so every frame passes the same String instance as its layout constraint.
            decodedText = new String( array ).intern();

            }


        public ComponentInternalFrame( JComponent ct, String name )
            {
            // The call to super must come first, so it stays outside the try block.
            super( name, true, true, true, true );

            try
                {
                content = ct;
                this.setSize( 800, 700 );
                getContentPane().setLayout( new BorderLayout() );

                getContentPane().add( ct, decodedText );
                }
            catch ( Exception e )
                {
                ExceptionMonitor.add( e );
                }
            }

        public JComponent getContent()
            {
            return content;
            }
    }
