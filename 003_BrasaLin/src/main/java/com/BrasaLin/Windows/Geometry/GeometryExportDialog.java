package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryFeatureLoader;
import com.BrasaLin.Windows.Refraction.PathChooser;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;
import com.BrasaLin.Windows.Shared.FileChooserField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class GeometryExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    // Dialog that collects three file paths and an option and stores them through a feature loader.

    protected PathChooser refraction;

    protected JButton okButton;
    protected JButton cancelButton;
    protected FileChooserField firstRow;
    protected FileChooserField secondRow;
    protected FileChooserField thirdRow;

    protected JLabel statusLabel;
    protected RadioButtonPanel directionSelector;

    public boolean confirmed;
    public String geometryPath;

    private static final String[] objectCardWords;

    // Decodes the dialog texts from two encoded blocks of length-prefixed entries
    static
    {
        int[] mask = { 44, 20, 60, 45, 12, 1, 72 };
        String[] blocks = { "", "" };
        char[] firstLengths = { '\u0013', '\u0006' };
        int[] keys = { 29, 104 };

        String[] decoded = new String[22];
        java.util.Arrays.fill(decoded, "");
        int count = 0;

        for ( int block = 0; block < blocks.length; block++ )
        {
            String data = blocks[block];
            int entryLength = firstLengths[block];
            int position = 0;

            while ( true )
            {
                if (position + entryLength > data.length()) break;
                char[] chars = data.substring(position, position + entryLength).toCharArray();

                for ( int index = 0; index < chars.length; index++ )
                {
                    chars[index] = (char) (chars[index] ^ (keys[block] ^ mask[index % 7]));
                }

                decoded[count++] = new String(chars).intern();

                position += entryLength;

                if ( position >= data.length() )
                {
                    break;
                }

                entryLength = data.charAt(position);
                position++;
            }
        }

        objectCardWords = decoded;
    }

    public GeometryExportDialog(Frame owner)
    {
        super(owner, objectCardWords[16], true);

        refraction = new PathChooser(3, PathChooser.ConfigAccess.Geometry);
        statusLabel = new JLabel(objectCardWords[4], SwingConstants.CENTER);

        confirmed = false;

        try
        {
            LinearLayoutWidget panelWidget = LinearLayoutWidget.vert(0, null);

            panelWidget.addComponent(refraction, 0);
            refraction.configAccess = PathChooser.ConfigAccess.Geometry;
            refraction.getBroadcaster().addListener(this);

            GridLayoutWidget layoutGrid = panelWidget.createGridLayoutWidget(3,
                    objectCardWords[17],
                    0);

            firstRow = new FileChooserField(layoutGrid,
                    0,
                    objectCardWords[9],
                    this);

            secondRow = new FileChooserField(layoutGrid,
                    1,
                    objectCardWords[21],
                    this);

            thirdRow = new FileChooserField(layoutGrid,
                    2,
                    objectCardWords[5],
                    this);

            directionSelector = new RadioButtonPanel(LinearLayoutWidget.Direction.Horizontal,
                    objectCardWords[13],
                    objectCardWords[11],
                    objectCardWords[0]);

            panelWidget.addComponent(directionSelector, 0);

            LinearLayoutWidget itemGroup = panelWidget.createHorizontal(0, null, 0);
            okButton = itemGroup.createButton(objectCardWords[1], this, 0);
            cancelButton = itemGroup.createButton(objectCardWords[18], this, 0);
            itemGroup.addComponent(statusLabel, 10);

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(panelWidget, objectCardWords[19]);

            setDefaultCloseOperation(HIDE_ON_CLOSE);

            pack();
            setSize(getSize().width + 200, getSize().height);

            setLocationRelativeTo(null);

            firstRow.pathField.setText(objectCardWords[8]);
            secondRow.pathField.setText(objectCardWords[10]);
            thirdRow.pathField.setText(objectCardWords[14]);
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add(exception);
        }
    }

    protected void refreshState()
    {
        try
        {
            statusLabel.setForeground(Color.red);
            okButton.setEnabled(false);

            if ( refraction.isPathValid() == false )
            {
                statusLabel.setText(objectCardWords[6]);
            }
            else if ( firstRow.fileExists() == false )
            {
                statusLabel.setText(objectCardWords[3]);
            }
            else if ( secondRow.fileExists() == false )
            {
                statusLabel.setText(objectCardWords[2]);
            }
            else if ( thirdRow.fileExists() == false )
            {
                statusLabel.setText(objectCardWords[15]);
            }
            else
            {
                statusLabel.setText(objectCardWords[7]);
                statusLabel.setForeground(Color.blue);
                okButton.setEnabled(true);
            }
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void showDialog()
    {
        try
        {
            refreshState();

            setVisible(true);

            requestFocus();
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
        try
        {
            refreshState();
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void itemChanged(ItemEvent itemEvent)
    {
        try
        {
            refreshState();
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add(exception);
        }
    }

    protected void saveGeometry()
    {
        try
        {
            geometryPath = refraction.getPath();

            GeometryFeatureLoader loader = new GeometryFeatureLoader(geometryPath);

            loader.getParameters().string_put(objectCardWords[20], Pecos.ProjectTypeGeometry);
            loader.getParameters().string_put(objectCardWords[12],
                    new Date().toString());

            loader.putPage(GeometryFeatureLoader.primaryColumnName, firstRow.pathField.getText());
            loader.putPage(GeometryFeatureLoader.secondaryColumnName, secondRow.pathField.getText());
            loader.putPage(GeometryFeatureLoader.tertiaryColumnName, thirdRow.pathField.getText());

            if ( directionSelector.getSelectedIndex() == 0 )
            {
                loader.getAsciiFile(GeometryFeatureLoader.primaryColumnName).fill();
                loader.getAsciiFile(GeometryFeatureLoader.secondaryColumnName).fill();
                loader.getAsciiFile(GeometryFeatureLoader.tertiaryColumnName).fillAll();
            }
            else
            {
                loader.getAsciiFile(GeometryFeatureLoader.featureKey).build();
                loader.getAsciiFile(GeometryFeatureLoader.auxKey).build();
                loader.getAsciiFile(GeometryFeatureLoader.ringKey).buildAll();
            }

            loader.save();
            loader.saveAsciiFiles();
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            refreshState();

            if ( event.getSource() == okButton )
            {
                saveGeometry();

                confirmed = true;

                dispose();
            }
            else if ( event.getSource() == cancelButton )
            {
                confirmed = false;

                dispose();
            }
        }
        catch ( Exception exception )
        {
            ExceptionMonitor.add(exception);
        }
    }
}
