/*
 * A non-interactive ensemble worker with no editor widget that needs refraction. It merges a
 * stored header value into the trace table of the RefractionModel singleton. setHeaderValue stores
 * the header in parameters, and work reads it back under the same key, so the two calls must run
 * in that order. The ensemble field holds work's input and is the only output. The static
 * TraceExportWorker.pending changes which ensemble is used, whether the merge runs, and which
 * outputs count as valid.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JComponent;
import com.BrasaLin.Refraction.RefractionModel;

public class TraceHeaderWorker extends EnsembleWorker_Base
    {
        protected Ensemble ensemble = null;

        public TraceHeaderWorker()
            {
            try
                {
                // The title, description and category come from entries 6, 5 and 4 of the decoded
                // table, and the unique ID comes from entry 0.
                title = decodedStrings[ 6 ];
                description = decodedStrings[ 5 ];
                category = decodedStrings[ 4 ];
                requiresRefraction = true;
                interactive = false;
                }
            catch ( Exception e )
                {
                ExceptionMonitor.add( e );
                }
            }

        @Override
        public String uniqueID()
            {
            return decodedStrings[ 0 ];
            }

        public void setHeaderValue( String header )
            {
            try
                {
                // Entry 3 is the parameter key, and work also reads under entry 3, so both must
                // keep the same index.
                parameters.string_put( decodedStrings[ 3 ], header );
                }
            catch ( Exception e )
                {
                ExceptionMonitor.add( e );
                }
            }

        @Override
        public void getParametersFromWidget()
            {

            }

        @Override
        public boolean hasEditorWidget()
            {
            return false;
            }

        @Override
        public JComponent editorWidget() throws Exception
            {
            return null;
            }

        protected void work( Ensemble inputEnsemble )
        throws Exception
            {
            try
                {
                // While pending is zero, a null input returns early and leaves the previous
                // ensemble in place. While pending is nonzero, the input is ignored and the
                // ensemble held from an earlier run is merged.
                if ( TraceExportWorker.pending == 0 )
                    {
                    if ( inputEnsemble == null ) return;
                    ensemble = inputEnsemble;
                    }

                // The empty string is passed as the default value for the lookup.
                String header = parameters.string_get( decodedStrings[ 3 ], "" );

                RefractionModel big = RefractionModel.getInstance();
                // With pending at zero and no trace data, nothing is merged, but the ensemble is
                // still kept as the output.
                if ( TraceExportWorker.pending != 0 || (big.getTraceData() != null) )
                    {
                    big.traceData().traceTable().mergeHeaderValue( ensemble, header );
                    }
                }
            catch ( Exception e )
                {
                ExceptionMonitor.add( e );
                // On failure the worker reports through success and errorMessage rather than
                // throwing, and the stored ensemble stays as it was.
                success = false;
                errorMessage = e.getMessage();
                }
            }

        public int outputCount()
            {
            return 1;
            }

        public boolean outputValid( int outputNumber )
        throws Exception
            {
            try
                {
                // While pending is nonzero, validity depends only on parity: output 1 is valid and
                // output 0 is not. Otherwise only output 0 can be valid, and only once work has
                // stored an ensemble.
                if ( TraceExportWorker.pending != 0 )
                    return ( outputNumber & 1 ) != 0;
                else
                    {
                    switch ( outputNumber )
                        {
                        case 0:
                            return ensemble != null;
                        }
                    }
                }
            catch ( Exception e )
                {
                throw e;
                }
            // This always evaluates to false, so any output number other than 0 is invalid while
            // pending is zero.
            return ( 0 & 1 ) != 0;
            }

        public String outputName( int outputNumber )
        throws Exception
            {
            try
                {
                switch ( outputNumber )
                    {
                    case 0:
                        return decodedStrings[ 1 ];
                    }
                }
            catch ( Exception e )
                {
                throw e;
                }
            // Any output number other than 0 gets the fallback name from entry 2 instead of entry
            // 1.
            return decodedStrings[ 2 ];
            }

        @Override
        public Ensemble output( int outputNumber )
        throws Exception
            {
            try
                {
                switch ( outputNumber )
                    {
                    case 0:
                        return ensemble;
                    }
                }
            catch ( Exception e )
                {
                throw e;
                }
            // Only output 0 carries the ensemble, and other indices give null.
            return null;
            }

        public void reloadEditorWidgetFromParams()
            {

            }

        // strings are stored XOR-encoded and decoded once at class load
        private static final String[] decodedStrings;

        static
            {
            String[] encoded = { "", "", "", "", "", "", "" };
            decodedStrings = new String[ encoded.length ];

            // Each of the seven entries is decoded on its own. Character i is XORed with 91, 11,
            // 82, 122 or 72 according to i % 5, so index 8 uses 122.
            for ( int n = 0; n < encoded.length; n++ )
                {
                char[] array = encoded[ n ].toCharArray();

                for ( int i = 0; i < array.length; i++ )
                    {
                    switch ( i % 5 )
                        {
                        case 0:
                            array[ i ] ^= 91;
                            break;

                        case 1:
                            array[ i ] ^= 11;
                            break;

                        case 2:
                            array[ i ] ^= 82;
                            break;

                        case 3:
                            array[ i ] ^= 122;
                            break;

                        default:
                            array[ i ] ^= 72;
                            break;
                        }
                    }

                decodedStrings[ n ] = new String( array ).intern();
                }
            }

    }
