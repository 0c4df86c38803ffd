package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPage extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener
{
    protected JList<String>                     pageList    =   new JList<String>();
    protected JPanel                            cardPanel   =   new JPanel();
    protected CardLayout                        cardLayout  =   new CardLayout();

    protected LinearLayoutWidget                primaryGroup;
    protected JTextField                        offsetField;
    protected JComboBox<String>                 offsetModeCombo;

    protected LinearLayoutWidget                pulseGroup;
    protected JTextField                        startField;
    protected JTextField                        endField;
    protected JComboBox<String>                 startModeCombo;

    protected LinearLayoutWidget                timeGroup;
    protected JTextField                        lowCutField;
    protected JTextField                        highCutField;

    protected LinearLayoutWidget                triggerGroup;
    protected JTextField                        frequencyField;
    protected JComboBox<String>                 filterModeCombo;

    protected ComboStringListWrapper            sourceList;
    protected JButton                           refreshButton;

    protected ComboStringListWrapper            targetList;
    protected LinearLayoutWidget                listGroup;
    protected JButton                           reloadButton;

    protected LinearLayoutWidget                modeGroup;
    protected JComboBox<String>                 enabledCombo;

    protected boolean                           updating;
    protected DelayTimeModel                    settings;



    public DelayTimeWizardPage( DelayTimeModel model )
    {
        super( LinearLayoutWidget.Direction.Horizontal, 3, null );

        offsetField             = new JTextField(   strings[ 4 ] );
        offsetModeCombo         = new JComboBox<>();
        startField              = new JTextField(   strings[ 6 ] );
        endField                = new JTextField(   strings[ 6 ] );
        startModeCombo          = new JComboBox<>();
        lowCutField             = new JTextField(   strings[ 6 ] );
        highCutField            = new JTextField(   strings[ 0 ] );
        frequencyField          = new JTextField(   strings[ 6 ] );
        filterModeCombo         = new JComboBox<>();
        sourceList              = new ComboStringListWrapper();
        targetList              = new ComboStringListWrapper();
        enabledCombo            = new JComboBox<>();

        updating                =   false;

        try
        {
            settings                = model;

            primaryGroup            = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
            pulseGroup              = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
            triggerGroup            = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
            modeGroup               = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
            listGroup               = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
            timeGroup               = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

            listGroup             .addComponent(        new JLabel( strings[ 11 ] ),    0                                                                                   );
            listGroup             .addComponent(        targetList,     0   );
                                   reloadButton           = listGroup.createButton(       strings[ 10 ],          this,               0   );
            listGroup             .addStretch(          100         );                                                                     

            targetList            .setStringArray(      ColumnLogger.getColumnNames()                                                   );

            enabledCombo          .addItem(             strings[ 17 ]   );
            enabledCombo          .addItem(             strings[ 16 ]   );
            enabledCombo          .setSelectedIndex(    0           );
            modeGroup             .addComponent(        new JLabel( strings[ 20 ] ),    0                                   );
            modeGroup             .addComponent(        enabledCombo,   0                                                   );
            modeGroup             .addStretch(          100         );                                                                     

            triggerGroup          .addComponent(        new JLabel( strings[ 8 ] ),     0                                                                                   );
            triggerGroup          .addComponent(        frequencyField,     0                                                                                               );
            triggerGroup          .createGapLabel(      10                                                                                                                  );
            triggerGroup          .addComponent(        filterModeCombo,    0                                                                                               );
            triggerGroup          .createGapLabel(      10                                                                                                                  );
            triggerGroup          .addComponent(        new JLabel( strings[ 9 ] ),     0 )                                                                                 ;
            triggerGroup          .addComponent(        sourceList,     0   );
                                   refreshButton          = triggerGroup.createButton(     strings[ 2 ],           this,               0   );
            triggerGroup          .addStretch(          100         );                                                                      

            ArrayList<String>       columns             = ColumnLogger.getColumnNames();

            columns               .add(                 0,          strings[ 1 ]                                       );
            sourceList            .setStringArray(      columns                                                        );
            initCombo(            filterModeCombo                                                                                      );

            timeGroup             .addComponent(        new JLabel( strings[ 21 ] ),    0                                                                                   );
            timeGroup             .addComponent(        lowCutField,        0                                                                                               );
            timeGroup             .addComponent(        new JLabel( strings[ 7 ] ),     0                                                                                   );
            timeGroup             .addComponent(        highCutField,       0                                                                                               );
            timeGroup             .addStretch(          100                                                                                                                 );

            pulseGroup            .addComponent(        new JLabel( strings[ 13 ] ),    0                                                                                   );
            pulseGroup            .addComponent(        startField,         0                                                                                               );
            pulseGroup            .addComponent(        new JLabel( strings[ 5 ] ),     0                                                                                   );
            pulseGroup            .addComponent(        endField,           0                                                                                               );
            pulseGroup            .createGapLabel(      10                                                                                                                  );
            pulseGroup            .addComponent(        startModeCombo,     0                                                                                               );
            pulseGroup            .addStretch(          100                                                                                                                 );

            initCombo(            startModeCombo                                                                                       );

            primaryGroup          .addComponent(        new JLabel( strings[ 14 ] ),    0                                                                                   );
            primaryGroup          .addComponent(        offsetField,        0                                                                                               );
            primaryGroup          .createGapLabel(      10                                                                                                                  );
            primaryGroup          .addComponent(        offsetModeCombo,    0                                                                                               );
            primaryGroup          .addStretch(          100         );                                                                     

            initCombo(            offsetModeCombo                                                                                      );

            cardPanel.setLayout( cardLayout );

            DefaultListModel<String>    list = new DefaultListModel<>();

            list                  .addElement(          settings.primaryPage  );
            list                  .addElement(          settings.pulsePage    );
            list                  .addElement(          settings.triggerPage  );
            list                  .addElement(          settings.modePage     );
            list                  .addElement(          settings.listPage     );
            list                  .addElement(          settings.timePage     );

            cardPanel             .add(                 primaryGroup,          settings.primaryPage );
            cardPanel             .add(                 pulseGroup,            settings.pulsePage   );
            cardPanel             .add(                 triggerGroup,          settings.triggerPage );
            cardPanel             .add(                 modeGroup,             settings.modePage    );
            cardPanel             .add(                 listGroup,             settings.listPage    );
            cardPanel             .add(                 timeGroup,             settings.timePage    );

            pageList              .getSelectionModel(   ).setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            pageList              .getSelectionModel(   ).addListSelectionListener( this  );
            pageList              .setModel(            list                                                          );

            LinearLayoutWidget      select  = createLinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null, 0 );

            select                .addComponent(        new JLabel( strings[ 15 ] ),     0                             );
            select                .addComponent(        new JScrollPane( pageList ),     10                            );
            createGapLabel(       30      );
            addComponent(         cardPanel, 10                                                                   );
            pageList              .setSelectedIndex(    0         );
        }
        catch( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }



    @Override public void actionPerformed( ActionEvent event )
    {
        ArrayList<String>   arrayList;

        try
        {
            RefractionModel.getInstance();

            if( event.getSource() == refreshButton )
            {
                arrayList   = ColumnLogger.getColumnNames();
                arrayList.add( 0, strings[ 12 ] );
                sourceList.setStringArray( arrayList );
                return;
            }

            if( event.getSource() != reloadButton )
                return;

            targetList.setStringArray( ColumnLogger.getColumnNames() );
        }
        catch( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }



    @Override
    public void refresh()
    {
        try
        {
            settings.refractionSettings = RefractionModel.getInstance().getSettings();

            offsetModeCombo .setVisible(      settings.refractionSettings.isReady()   );
            filterModeCombo .setVisible(      settings.refractionSettings.isReady()   );
            startModeCombo  .setVisible(      settings.refractionSettings.isReady()   );

            if( !settings.refractionSettings.isReady() )
            {
                offsetModeCombo .setSelectedIndex(    0   );
                filterModeCombo .setSelectedIndex(    0   );
                startModeCombo  .setSelectedIndex(    0   );
            }
        }
        catch( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }



    @Override
    public GenericObjectListener    getListener( )
    {
        return( null );
    }




    protected void    initCombo( JComboBox<String> combo )
    {
        try
        {
            combo           .addItem(  strings[ 18 ] );
            combo           .addItem(  strings[ 3 ] );
            combo           .addItem(  strings[ 19 ] );
            combo           .setSelectedIndex(  0    );

            combo           .setVisible(      settings.refractionSettings.isReady() );
        }
        catch( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }
    


    @Override public void valueChanged(  ListSelectionEvent event   )
    {
        try
        {
            if( updating )
                return;

            settings.selectedPage =   pageList.getSelectedValue();
            cardLayout.show(  cardPanel,  settings.selectedPage );
        }
        catch( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }



    protected PolygonUsage  toPolygonUsage( JComboBox<String> combo )
    {
        try
        {
            if( (combo.getSelectedIndex()) == 1 )
                return( PolygonUsage.Inside );

            if( (combo.getSelectedIndex()) == 2 )
                return( PolygonUsage.Outside );

            return( PolygonUsage.NotUsed );
        }
        catch( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }

        return( PolygonUsage.NotUsed );
    }



    @Override
    public boolean  isComplete()
    {
        return( true );
    }



    @Override
    public void saveValues()
    {
        try
        {
            settings.target             =         targetList.getSelectedString();
            settings.enabled            =         (enabledCombo.getSelectedIndex()    == 0);
            settings.frequency          =    Tools_Widget.extractDouble(                 frequencyField, 1000.0, 1, 10000000.0 );
            settings.filterUsage        =         toPolygonUsage(                             filterModeCombo );
            settings.useSource          =         sourceList.getSelectedIndex()       >= 1;
            settings.source             =         sourceList.getSelectedString();
            settings.start              =    Tools_Widget.extractDouble(                 startField, 0, -1e20, 1e20 );
            settings.end                =    Tools_Widget.extractDouble(                 endField,   0, -1e20, 1e20 );
            settings.startUsage         =         toPolygonUsage(                             startModeCombo );
            settings.offset             =    Tools_Widget.extractDouble(                 offsetField, 0, -1e20, 1e20 );
            settings.offsetUsage        =         toPolygonUsage(                             offsetModeCombo );
            settings.lowCut             =    Tools_Widget.extractDouble(                 lowCutField,  1000.0, 100, 20000.0 );
            settings.highCut            =    Tools_Widget.extractDouble(                 highCutField, 1000.0, 100, 20000.0 );
        }
        catch( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }
    }



    @Override
    public void reset()
    {
        String  selected = getCurrentTag();

        try
        {
            boolean  time   = settings.usesTrigger && (settings.triggerMode == 0);

            updating = true;

            int     index = pageList.getSelectedIndex();

            DefaultListModel<String>    list = new DefaultListModel<>();

            list.addElement(    settings.primaryPage    );
            list.addElement(    settings.pulsePage      );
            list.addElement(    settings.triggerPage    );
            list.addElement(    settings.modePage       );
            list.addElement(    settings.listPage       );

            if( time )
                list            .addElement(    settings.timePage );

            if( !time || selected == null )
                index           = Math.min( index, 4 );
    
            pageList            .setModel(      list );
            pageList            .setSelectedIndex(    index             );
            settings            .selectedPage =       pageList.getSelectedValue();

            cardLayout          .show(          cardPanel,  settings.selectedPage );

            updating            = false;
        }
        catch( Exception exception )
        {
            ExceptionMonitor.add( exception );
        }

        updating = false;

        if( RefractionModel.getPendingError() != null )
            setCurrentTag( "" );
    }




    private static String   currentTag;

    private static final String[]   strings;

    public static void     setCurrentTag( String   value )
    {
        currentTag      = value;
    }

    public static String     getCurrentTag()
    {
        return( currentTag );
    }




    protected class     PolygonUsageComboBox    extends JComboBox<String>
    {
        private static final String[]   strings;

        // Decodes the length-prefixed, XOR-masked string table.
        static
        {
            String[]    table           = new String[ 3 ];
            java.util.Arrays.fill(table, "");
            int         count           = 0;
            String      data            = "";
            int         dataLength      = "".length();
            char        segmentLength   = '\u000f';
            int         position        = -1;

            while( true )
            {
                position++;

                char[]  chars   = (position + segmentLength <= data.length() ? data.substring( position, position + segmentLength ) : "").toCharArray();

                for( int index = 0; index < chars.length; index++ )
                {
                    int     mask;

                    switch( index % 7 )
                    {
                        case 0:     mask = 69;      break;
                        case 1:     mask = 76;      break;
                        case 2:     mask = 116;     break;
                        case 3:     mask = 70;      break;
                        case 4:     mask = 73;      break;
                        case 5:     mask = 89;      break;
                        default:    mask = 70;      break;
                    }

                    chars[ index ] = (char) (chars[ index ] ^ (74 ^ mask));
                }

                table[ count++ ] = new String( chars ).intern();

                if( (position += segmentLength) >= dataLength )
                    break;

                segmentLength = data.charAt( position );
            }

            strings = table;
        }

        public PolygonUsageComboBox()
        {
            super();

            String      selected    = getCurrentTag();

            addItem(    strings[ 1 ]    );
            addItem(    strings[ 2 ]    );
            addItem(    strings[ 0 ]    );

            if( selected == null )
                RefractionModel.reportMissing( new RefractionModel[ 1 ] );
        }

        public PolygonUsage selectedUsage()
        {
            return( PolygonUsage.values()[ getSelectedIndex() ] );
        }
    }





    // Decodes the length-prefixed, XOR-masked string table in two passes.
    static
    {
        String[]    table           = new String[ 22 ];
        java.util.Arrays.fill(table, "");
        int         count           = 0;

        DelayTimeWizardPage.setCurrentTag( "" );

        String      data            = "";
        int         dataLength      = "".length();
        char        segmentLength   = '\u0004';
        int         position        = -1;
        int         key             = 62;
        boolean     lastPass        = false;

        while( true )
        {
            position++;

            char[]  chars   = (position + segmentLength <= data.length() ? data.substring( position, position + segmentLength ) : "").toCharArray();

            for( int index = 0; index < chars.length; index++ )
            {
                int     mask;

                switch( index % 7 )
                {
                    case 0:     mask = 55;      break;
                    case 1:     mask = 105;     break;
                    case 2:     mask = 66;      break;
                    case 3:     mask = 42;      break;
                    case 4:     mask = 40;      break;
                    case 5:     mask = 77;      break;
                    default:    mask = 27;      break;
                }

                chars[ index ] = (char) (chars[ index ] ^ (key ^ mask));
            }

            table[ count++ ] = new String( chars ).intern();

            if( (position += segmentLength) < dataLength )
            {
                segmentLength = data.charAt( position );
                continue;
            }

            if( lastPass )
                break;

            data            = "";
            dataLength      = "".length();
            segmentLength   = '#';
            position        = -1;
            key             = 96;
            lastPass        = true;
        }

        strings = table;
    }
}
