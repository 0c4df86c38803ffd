/*
 * Drives a multi-page dialog that collects settings for assigning shot and receiver records to a
 * line, then runs both assignments and reports the outcome in message dialogs. A constructor
 * stores the label and calls init, which builds one shared EchoSettings object that every page
 * reads and writes, and orders the pages. run must come after construction: it opens the dialog
 * and, only if the user finishes it, reads the two parameter pages' queries and passes the
 * source's tables to LineAssigner. All failures go to ExceptionMonitor rather than propagating,
 * and page titles and messages come from the decoded strings table.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.AssignmentResult;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.LineAssigner;
import com.BrasaLin.Echos.LineQuery;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardPage;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public
class SurveyWizard
{
    /**
     * Created fresh on each run call; its succeeded flag decides whether any assignment happens.
     */
    WizardDialog wizard;
    ParameterPage shotPage, recPage;
    GeometryPanel inputPage;
    HeaderPanel summaryPage;
    OutputPage outputPage;
    /**
     * Display order of the dialog pages, filled once by init.
     */
    ArrayList<WizardPage> pages;
    /**
     * Single settings instance passed to every page, so values entered on one page are visible to
     * the others and to run.
     */
    EchoSettings settings;
    SeisDataSource tables;
    String label;

    /**
     * Editing form: init gets showOutput false, so the output page is left out and the given path
     * is stored in the settings.
     */
    public SurveyWizard(
        String lineLabel,
        String path,
        String text,
        String software, int dim, SeisDataSource tables)
    {
        try
        {
            label = lineLabel;
            init(false,path,text, software, dim, tables);
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
    }

    /**
     * Creation form: the output page is added as the first page and the settings path starts as an
     * empty string.
     */
    public SurveyWizard(String lineLabel, String text, 
        String software,
        int dim,
        SeisDataSource tables)
    {
        try
        {
            label = lineLabel;
            init( true, "", text, software, dim, tables );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
        }
    }

/**
 * Exceptions are logged, not thrown, so a failure part-way leaves later fields unset and pages
 * possibly partly filled.
 */
void init( boolean showOutput, 
    String path,
    String text,
    String software, int dim, 
        SeisDataSource t)
{
    try
    {
        tables = t;
        settings = new EchoSettings();
        settings.path = path;
        settings.text = text;
        settings.label = software;
        settings.mode = dim;
        // Default left and right queries are set before any page is built, so pages see
        // initialized values when they read the settings.
        settings.leftQuery = LineQuery.defaultLeft();
        settings.rightQuery = LineQuery.defaultRight();

        inputPage = 
            new GeometryPanel( settings );
        summaryPage = 
            new HeaderPanel( settings );
        shotPage = 
            new ParameterPage( false,
                strings[19],
                strings[21], 
                settings,
                tables, 
                false );
        recPage = 
            new ParameterPage( false,
                strings[3],
                strings[11], 
                settings,
                tables, 
                false );
        outputPage = 
            new OutputPage( settings, tables );
        pages = new ArrayList();
        // When included, the output page is inserted before the others and so is shown first.
        if( showOutput )
            pages.add( new WizardPage( 
                    outputPage, 
                    strings[14],
                    strings[15] ) );
        pages.add( new WizardPage( 
            inputPage, 
            strings[ 2 ],
            strings[ 16 ]  ) );
        pages.add( new WizardPage( 
            summaryPage, 
            strings[ 0 ],
            strings[ 8 ]  ) );
        pages.add( new WizardPage( 
            shotPage, 
            strings[ 5 ],
            strings[ 12 ]  ) );
        pages.add( new WizardPage( 
            recPage, 
            strings[ 6 ],
            strings[ 22 ]  ) );
    }
    catch( Exception e )
    {
        ExceptionMonitor.add( e );
    }
}


/**
 * Returns false when the user does not finish the dialog or an exception escapes; returns true
 * once the dialog succeeded, even if an assignment failed and only its error was shown.
 */
public boolean run()
{
    RefractionModel [] models = EchoSettings.getSessions();
    try
    {
        wizard = new WizardDialog( 
            pages, 
            strings[ 9 ],
            800, 
            700 );
        wizard.start();

        if( wizard.succeeded )
        {
            AssignmentResult shotMessage = null;
            AssignmentResult recMessage = null;
            // Queries are read after the dialog closes so they reflect the user's final edits.
            LineQuery shotParams = shotPage.getQuery();
            LineQuery recParams = recPage.getQuery();

            boolean shotError = false;
            boolean recError = false;
            Exception shotEx = null;
            Exception recEx = null;

            Table_Abstract shotData = tables.getShotTable();
            Table_Abstract recData = tables.getRecTable();
            // The settings path picks the line index, and that index selects the shot and receiver
            // line tables.
            int line = tables.getLineIndex( settings.path );
            Table_Abstract shotLines = tables.getShotLines( line );
            Table_Abstract recLines = tables.getRecLines( line );

            // A missing survey aborts before any assignment; the outer catch logs it and run
            // returns false.
            if( settings.survey == null )
                throw new Exception( strings[ 20 ] );
            // The mode text derived here is passed to both assignments, so shots and receivers use
            // the same content.
            String mode = EchosLibrary.findLineContent( 
                settings.mode, 
                settings.survey );

            try
            {
                shotMessage = LineAssigner.assign( 
                    shotData,
                    shotLines, 
                    shotParams, 
                    settings.text, 
                    mode,
                    settings.label );

            }
            catch( Exception e )
            {
                shotError = true;
                shotEx = e;
                ExceptionMonitor.add( e );
            }
            // The receiver assignment runs only when the shot assignment succeeded, so at most one
            // error dialog appears; a shot failure leaves recError false.
            try
            {
                 if( !shotError )
                    recMessage = LineAssigner.assign( 
                     recData,
                     recLines, 
                     recParams, 
                     settings.text, 
                     mode,
                     settings.label );
            }
            catch( Exception e )
            {
                recError = true;
                recEx = e;
                ExceptionMonitor.add( e );
            }
            
            // Both results are non-null here, because each flag stays false only when its assign
            // call returned normally.
            if( !shotError && !recError )
            {
                // The summary holds, for shots then receivers, the record count, the label with
                // the line count, and the last and first line values, one per line.
                StringBuilder s1 = new StringBuilder();
                s1.append( 
                    strings[ 4 ] );
                String temp1 = Integer.toString( shotMessage.recordCount );
                s1.append( strings[ 28 ]
                    + temp1 + "\n" );
                temp1 = this.label;
                String temp2 = Integer.toString( shotMessage.lineCount );
                s1.append( strings[ 13 ]
                    + temp1 + strings[ 7 ]
                    + temp2 + "\n" ); 
                temp1 = Integer.toString( shotMessage.lastLine );
                s1.append( strings[ 26 ]
                    + temp1 + "\n" ); 
                temp1 = Integer.toString( shotMessage.firstLine );
                s1.append( strings[ 18 ]
                    + temp1 + "\n" ); 

                temp1 = Integer.toString( recMessage.recordCount );
                s1.append( 
                    strings[ 27 ]
                    + temp1 + "\n" );
                temp1 = this.label;
                temp2 = Integer.toString( recMessage.lineCount );
                s1.append( strings[ 24 ]
                    + temp1 + strings[ 1 ]
                    + temp2 + "\n" ); 
                temp1 = Integer.toString( recMessage.lastLine );
                s1.append( strings[ 25 ]
                    + temp1 + "\n" ); 
                temp1 = Integer.toString( recMessage.firstLine );
                s1.append( strings[ 10 ]
                    + temp1 + "\n" ); 

                JOptionPane.showMessageDialog( 
                    null, s1.toString() ); 
            }
            else
            {
                // Each error dialog joins a prefix from the table with the caught exception's
                // message.
                if( shotError )
                {
                    StringBuilder s1 = new StringBuilder();
                    s1.append( strings[ 23 ] );
                    s1.append( shotEx.getMessage() );
                    JOptionPane.showMessageDialog( 
                        null, s1.toString() ); 
                }
                if( recError )
                {
                     StringBuilder s1 = new StringBuilder();
                    s1.append( strings[ 17 ] );
                    s1.append( recEx.getMessage() );
                    JOptionPane.showMessageDialog( 
                        null, s1.toString() ); 
                }
            }
            return true;
        }
    }
    catch( Exception e )
    {
        ExceptionMonitor.add( e );
    }
    return false;
}

private static final String [] strings;

// Decodes the text table: two length-prefixed sources, each XOR-masked with its own key
static
{
    String [] decoded = new String[ 29 ];
    // Prefilling keeps every slot non-null, including any the loop never writes.
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int length = "".length();
    // The first chunk length of each source comes from a constant; each later length is read from
    // the character just after the previous chunk.
    int chunkLength = '\n';
    int key = 96;
    int pos = -1;
    boolean secondSource = false;
    while( true )
    {
        // The increment skips the length character read on the previous pass, so pos lands on the
        // first character of the chunk.
        pos++;
        // A chunk is only taken when it fits wholly inside the source; otherwise an empty array is
        // decoded.
        char [] chars = (pos + chunkLength <= source.length() ? source.substring( pos, pos + chunkLength ) : "").toCharArray();
        for( int n = 0; n < chars.length; n++ )
        {
            int mask;
            // The mask cycles with period seven over the position within the chunk and is combined
            // with the current source's key.
            switch( n % 7 )
            {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 89;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[ n ] = (char) ( chars[ n ] ^ ( key ^ mask ) );
        }
        // Each decoded chunk fills the next slot in order, so a string's index is its position
        // across both sources.
        decoded[ count++ ] = new String( chars ).intern();
        pos += chunkLength;
        // A further chunk remains only while pos is still inside the source; the character there
        // is the next chunk's length.
        if( pos < length )
        {
            chunkLength = source.charAt( pos );
            continue;
        }
        // After the second source is used up the loop ends; otherwise the state is reset for the
        // second source with its own first length and key.
        if( secondSource )
            break;
        secondSource = true;
        source = "";
        length = "".length();
        chunkLength = '\u0018';
        key = 62;
        pos = -1;
    }
    // Assigned once here, so the array is ready before any constructor runs.
    strings = decoded;
}
}
