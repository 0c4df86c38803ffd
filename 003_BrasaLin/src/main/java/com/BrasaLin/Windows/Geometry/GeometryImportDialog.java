package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryProject;
import com.BrasaLin.Geometry.GeometryProjectBase;
import com.BrasaLin.Windows.Refraction.PathChooser;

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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    // Dialog that collects two file paths and stores them in a new geometry project.

    protected PathChooser refraction;

    protected JButton okButton;
    protected JButton cancelButton;
    protected ImportFileRow sourceRow;
    protected ImportFileRow targetRow;

    protected JLabel statusLabel;

    public boolean confirmed;
    public String geometryPath;

    private static final String[] objectCardWords;

    // Decodes the dialog texts from two encoded blocks of length-prefixed entries
    static
    {
        int[] mask = { 99, 12, 47, 14, 82, 9, 78 };
        String[] blocks = { "", "" };
        char[] firstLengths = { '\u0006', '\t' };
        int[] keys = { 116, 86 };

        String[] decoded = new String[14];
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

    protected class ImportFileRow implements DocumentListener, ActionListener
    {
        protected GenericObjectListener broadcaster = new GenericObjectListener();

        public JTextField pathField = new JTextField();
        public JLabel label = new JLabel();
        public JButton browseButton = new JButton(browseButtonText);
        public boolean required = true;
        protected Color invalidColor = new Color(255, 200, 200);

        private static final String browseButtonText;

        // Decodes the browse button text
        static
        {
            int[] mask = { 80, 8, 124, 42, 10, 24, 44 };
            char[] chars = "".toCharArray();

            for ( int index = 0; index < chars.length; index++ )
            {
                chars[index] = (char) (chars[index] ^ (51 ^ mask[index % 7]));
            }

            browseButtonText = new String(chars).intern();
        }

        public ImportFileRow(GridLayoutWidget grid,
                             int gridRow,
                             String labelText,
                             GenericObjectListener.Listener listener)
        {
            try
            {
                label.setText(labelText);
                grid.addSimple(gridRow,
                        label,
                        pathField,
                        browseButton,
                        0,
                        10,
                        0);

                pathField.getDocument().addDocumentListener(this);
                browseButton.addActionListener(this);

                broadcaster.addListener(listener);

                refreshBackground();
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add(exception);
            }
        }

        public GenericObjectListener getBroadcaster()
        {
            return broadcaster;
        }

        public boolean hasValidPath()
        {
            boolean result;

            try
            {
                result = Tools_FileSystem.exists_file(pathField.getText());
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add(exception);
                result = false;
            }

            return result;
        }

        public void actionPerformed(ActionEvent actionEvent)
        {
            try
            {
                if ( actionEvent.getSource() == browseButton )
                {
                    String browsedFileName = Tools_Chooser.getFileName();

                    if ( browsedFileName != null )
                    {
                        pathField.setText(browsedFileName);
                    }
                }
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add(exception);
            }
        }

        protected void refreshBackground()
        {
            try
            {
                if ( required == false )
                {
                    pathField.setBackground(Color.white);
                }
                else
                {
                    if ( hasValidPath() == false )
                    {
                        pathField.setBackground(invalidColor);
                    }
                    else
                    {
                        pathField.setBackground(Color.white);
                    }
                }
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add(exception);
            }
        }

        public void insertUpdate(DocumentEvent documentEvent)
        {
            try
            {
                refreshBackground();
                broadcaster.broadcast(this, null);
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add(exception);
            }
        }

        public void removeUpdate(DocumentEvent documentEvent)
        {
            try
            {
                refreshBackground();
                broadcaster.broadcast(this, null);
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add(exception);
            }
        }

        public void changedUpdate(DocumentEvent documentEvent)
        {
            try
            {
                refreshBackground();
                broadcaster.broadcast(this, null);
            }
            catch ( Exception exception )
            {
                ExceptionMonitor.add(exception);
            }
        }
    }

    public GeometryImportDialog(Frame owner)
    {
        super(owner, objectCardWords[1], true);

        refraction = new PathChooser(3, PathChooser.ConfigAccess.Geometry);
        statusLabel = new JLabel(objectCardWords[7], SwingConstants.CENTER);

        confirmed = false;

        try
        {
            LinearLayoutWidget panelWidget = LinearLayoutWidget.vert(0, null);

            panelWidget.addComponent(refraction, 0);
            refraction.configAccess = PathChooser.ConfigAccess.Geometry;
            refraction.getBroadcaster().addListener(this);

            GridLayoutWidget layoutGrid = panelWidget.createGridLayoutWidget(3,
                    objectCardWords[5],
                    0);

            sourceRow = new ImportFileRow(layoutGrid,
                    0,
                    objectCardWords[12],
                    this);

            targetRow = new ImportFileRow(layoutGrid,
                    1,
                    objectCardWords[4],
                    this);

            LinearLayoutWidget itemGroup = panelWidget.createHorizontal(0, null, 0);
            okButton = itemGroup.createButton(objectCardWords[2], this, 0);
            cancelButton = itemGroup.createButton(objectCardWords[13], this, 0);
            itemGroup.addComponent(statusLabel, 10);

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(panelWidget, objectCardWords[0]);

            setDefaultCloseOperation(HIDE_ON_CLOSE);

            pack();
            setSize(getSize().width + 200, getSize().height);

            setLocationRelativeTo(null);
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
                statusLabel.setText(objectCardWords[9]);
            }
            else if ( sourceRow.hasValidPath() == false )
            {
                statusLabel.setText(objectCardWords[11]);
            }
            else if ( targetRow.hasValidPath() == false )
            {
                statusLabel.setText(objectCardWords[8]);
            }
            else
            {
                statusLabel.setText(objectCardWords[10]);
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

            GeometryProject project = new GeometryProject(geometryPath);

            project.getParameters().string_put(objectCardWords[3], Pecos.ProjectTypeImported);
            project.getParameters().string_put(objectCardWords[6],
                    new Date().toString());

            project.putPage(GeometryProjectBase.lockKey, sourceRow.pathField.getText());
            project.putPage(GeometryProjectBase.fileExtension, targetRow.pathField.getText());

            project.getAsciiFile(GeometryProjectBase.lockKey).fill();
            project.getAsciiFile(GeometryProjectBase.fileExtension).fill();

            project.save();
            project.saveAsciiFiles();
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
