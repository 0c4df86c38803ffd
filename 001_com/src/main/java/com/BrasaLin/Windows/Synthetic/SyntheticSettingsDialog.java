package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    //------------------------------------------------------------------
    // Member Objects
    //------------------------------------------------------------------

    protected JButton okButton;
    protected JButton cancelButton;
    protected JButton browseButton;
    protected JLabel labelPrimaryCount;
    protected JLabel labelSecondaryCount;
    protected JLabel labelTertiaryCount;
    protected JLabel labelFirstRange;
    protected JLabel labelSecondRange;
    protected JLabel labelThirdRange;
    protected JLabel labelFourthRange;
    protected JLabel labelFifthRange;
    protected JLabel labelSixthRange;
    protected JLabel labelSeventhRange;
    protected JLabel labelEighthRange;
    protected JLabel labelNinthRange;
    protected JLabel labelTenthRange;
    protected JLabel labelEleventhRange;
    protected JLabel labelTwelfthRange;
    protected JLabel labelThirteenthRange;
    protected JLabel blankLabel;
    protected JTextField primaryCountField;
    protected JTextField secondaryCountField;
    protected JTextField tertiaryCountField;
    protected JTextField firstMinField;
    protected JTextField firstMaxField;
    protected JTextField secondMinField;
    protected JTextField secondMaxField;
    protected JTextField firstLimitField;
    protected JTextField secondLimitField;
    protected JTextField thirdValueField;
    protected JTextField fourthValueField;
    protected JTextField fifthValueField;
    protected JTextField sixthValueField;
    protected JTextField seventhValueField;
    protected JTextField eighthValueField;
    protected JTextField ninthValueField;
    protected JTextField ratioField;
    protected JLabel statusLabel;
    protected String directory;

    protected ParameterTree parameters;
    public boolean accepted;


    //------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------

    public SyntheticSettingsDialog()
    {
        okButton = new JButton(strings[45]);
        cancelButton = new JButton(strings[21]);
        browseButton = new JButton(strings[32]);
        labelPrimaryCount = new JLabel(strings[23]);
        labelSecondaryCount = new JLabel(strings[8]);
        labelTertiaryCount = new JLabel(strings[10]);
        labelFirstRange = new JLabel(strings[50]);
        labelSecondRange = new JLabel(strings[38]);
        labelThirdRange = new JLabel(strings[36]);
        labelFourthRange = new JLabel(strings[15]);
        labelFifthRange = new JLabel(strings[11]);
        labelSixthRange = new JLabel(strings[56]);
        labelSeventhRange = new JLabel(strings[31]);
        labelEighthRange = new JLabel(strings[51]);
        labelNinthRange = new JLabel(strings[13]);
        labelTenthRange = new JLabel(strings[37]);
        labelEleventhRange = new JLabel(strings[47]);
        labelTwelfthRange = new JLabel(strings[14]);
        labelThirteenthRange = new JLabel(strings[19]);
        blankLabel = new JLabel(" ");
        primaryCountField = new JTextField(1000);
        secondaryCountField = new JTextField(2000);
        tertiaryCountField = new JTextField(500);
        firstMinField = new JTextField(Double.toString(100));
        firstMaxField = new JTextField(Double.toString(800));
        secondMinField = new JTextField(Double.toString(100));
        secondMaxField = new JTextField(Double.toString(800));
        firstLimitField = new JTextField(Double.toString(100000));
        secondLimitField = new JTextField(Double.toString(100000));
        thirdValueField = new JTextField(Double.toString(300));
        fourthValueField = new JTextField(Double.toString(300));
        fifthValueField = new JTextField(Double.toString(300));
        sixthValueField = new JTextField(Double.toString(3000));
        seventhValueField = new JTextField(Double.toString(5000));
        eighthValueField = new JTextField(Double.toString(7000));
        ninthValueField = new JTextField(Double.toString(9000));
        ratioField = new JTextField(Double.toString(2000));
        statusLabel = new JLabel("");
        directory = null;
        parameters = new ParameterTree();
        accepted = false;

        try
        {
            // Layout
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layout1 =
                new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            layout1.addComponent(statusLabel, 30);
            statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            statusLabel.setText(directory);

            browseButton = layout1.createButton(strings[34], this, 0);

            // Assign Fields
            parameters.int_get(primaryCountField, strings[53], 1000);
            parameters.int_get(secondaryCountField, strings[40], 2000);
            parameters.int_get(tertiaryCountField, strings[33], 500);
            parameters.double_get(firstMinField, strings[30], 100);
            parameters.double_get(firstMaxField, strings[54], 800);
            parameters.double_get(secondMinField, strings[18], 100);
            parameters.double_get(secondMaxField, strings[20], 800);
            parameters.double_get(firstLimitField, strings[52], 100000);
            parameters.double_get(secondLimitField, strings[43], 100000);
            parameters.double_get(thirdValueField, strings[28], 300);
            parameters.double_get(fourthValueField, strings[57], 300);
            parameters.double_get(fifthValueField, strings[16], 300);
            parameters.double_get(sixthValueField, strings[26], 3000);
            parameters.double_get(seventhValueField, strings[42], 5000);
            parameters.double_get(eighthValueField, strings[4], 7000);
            parameters.double_get(ninthValueField, strings[0], 9000);

            // Form Entries
            GridLayoutWidget layout2 = new GridLayoutWidget(3, null);
            int row = 0;
            layout2.addSimple(row++, labelPrimaryCount, primaryCountField);
            layout2.addSimple(row++, labelSecondaryCount, secondaryCountField);
            layout2.addSimple(row++, labelTertiaryCount, tertiaryCountField);
            layout2.addSimple(row++, labelFirstRange, firstMinField);
            layout2.addSimple(row++, labelSecondRange, firstMaxField);
            layout2.addSimple(row++, labelThirdRange, secondMinField);
            layout2.addSimple(row++, labelFourthRange, secondMaxField);
            layout2.addSimple(row++, blankLabel, blankLabel);
            layout2.addSimple(row++, labelFifthRange, firstLimitField);
            layout2.addSimple(row++, labelSixthRange, secondLimitField);
            layout2.addSimple(row++, blankLabel, blankLabel);
            layout2.addSimple(row++, labelSeventhRange, thirdValueField);
            layout2.addSimple(row++, labelEighthRange, fourthValueField);
            layout2.addSimple(row++, labelNinthRange, fifthValueField);
            layout2.addSimple(row++, blankLabel, blankLabel);
            layout2.addSimple(row++, labelTenthRange, sixthValueField);
            layout2.addSimple(row++, labelEleventhRange, seventhValueField);
            layout2.addSimple(row++, labelTwelfthRange, eighthValueField);
            layout2.addSimple(row++, labelThirteenthRange, ninthValueField);

            // OK/Cancel
            LinearLayoutWidget layout3 =
                new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            layout3.addComponent(okButton, 0);
            layout3.addComponent(cancelButton, 0);
            layout3.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // Finalize layout
            getContentPane().add(layout1, strings[46]);
            getContentPane().add(layout2, strings[29]);
            getContentPane().add(layout3, strings[41]);

            // Dialog parameters
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            this.pack();
            setSize(new Dimension(350, 600));
            setTitle(strings[5]);
            setLocationRelativeTo(null);
        }

        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //------------------------------------------------------------------
    // Show Dialog
    //------------------------------------------------------------------

    public void showDialog()
    {
        try
        {
            accepted = false;
            setVisible(true);
            requestFocus();
        }

        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //------------------------------------------------------------------
    // Save Parameters
    //------------------------------------------------------------------

    public void saveParameters()
    {
        try
        {
            // Grab values
            int primaryCount = Tools_Widget.extractInteger(primaryCountField, 1000, 1, 1000000);
            int secondaryCount = Tools_Widget.extractInteger(secondaryCountField, 2000, 1, 3000000);
            int tertiaryCount = Tools_Widget.extractInteger(tertiaryCountField, 500, 1, 10000000);
            double firstMin = Tools_Widget.extractDouble(firstMinField, 100, 1, 1000);
            double firstMax = Tools_Widget.extractDouble(firstMaxField, 800, 1, 10000);
            double secondMin = Tools_Widget.extractDouble(secondMinField, 100, 1, 1000);
            double secondMax = Tools_Widget.extractDouble(secondMaxField, 800, 1, 10000);
            double firstLimit = Tools_Widget.extractDouble(firstLimitField, 100000, 0, Double.MAX_VALUE);
            double secondLimit = Tools_Widget.extractDouble(secondLimitField, 100000, 0, Double.MAX_VALUE);
            double thirdValue = Tools_Widget.extractDouble(thirdValueField, 300, 1, 100000000);
            double fourthValue = Tools_Widget.extractDouble(fourthValueField, 300, 1, 100000000);
            double fifthValue = Tools_Widget.extractDouble(fifthValueField, 300, 1, 100000000);
            double sixthValue = Tools_Widget.extractDouble(sixthValueField, 3000, 50, 1000000);
            double seventhValue = Tools_Widget.extractDouble(seventhValueField, 5000, sixthValue + 1, 1000000);
            double eighthValue = Tools_Widget.extractDouble(eighthValueField, 7000, seventhValue + 1, 1000000);
            double ninthValue = Tools_Widget.extractDouble(ninthValueField, 9000, eighthValue + 1, 1000000);

            // Store
            parameters.int_put(strings[48], primaryCount);
            parameters.int_put(strings[44], secondaryCount);
            parameters.int_put(strings[24], tertiaryCount);
            parameters.double_put(strings[17], firstMin);
            parameters.double_put(strings[22], firstMax);
            parameters.double_put(strings[7], secondMin);
            parameters.double_put(strings[1], secondMax);
            parameters.double_put(strings[12], firstLimit);
            parameters.double_put(strings[49], secondLimit);
            parameters.double_put(strings[2], thirdValue);
            parameters.double_put(strings[6], fourthValue);
            parameters.double_put(strings[35], fifthValue);
            parameters.double_put(strings[25], sixthValue);
            parameters.double_put(strings[27], seventhValue);
            parameters.double_put(strings[3], eighthValue);
            parameters.double_put(strings[9], ninthValue);

            double ratio = Tools_Widget.extractDouble(ratioField, 2000, 0, 20000);
            parameters.double_put(strings[39], ratio);
        }

        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //------------------------------------------------------------------
    // Button Event Handler
    //------------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            if (ae.getSource() == okButton)
            {
                saveParameters();

                if (directory != null)
                {
                    accepted = true;
                    this.dispose();
                }

                else
                {
                    accepted = false;
                }
            }

            else if (ae.getSource() == cancelButton)
            {
                this.dispose();
            }

            else if (ae.getSource() == browseButton)
            {
                directory = Tools_Chooser.getDirectory(strings[55]);

                if (Tools_FileSystem.exists_path(directory))
                {
                    statusLabel.setText(directory);
                }
            }
        }

        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }



    //------------------------------------------------------------------
    // Data Event Handler
    //------------------------------------------------------------------

    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
        try
        {
            saveParameters();
        }

        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    //------------------------------------------------------------------
    // Getters
    //------------------------------------------------------------------

    public String getDirectory()
    {
        return directory;
    }


    public ParameterTree getParameters()
    {
        return parameters;
    }


    //------------------------------------------------------------------
    // String Table
    //------------------------------------------------------------------

    private static final String[] strings;

    // Decode the string table: two data blocks of length-prefixed chunks
    static
    {
        String[] decoded = new String[58];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 53;
        boolean secondBlock = false;

        while (true)
        {
            position++;
            char[] chars = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();

            for (int n = 0; n < chars.length; n++)
            {
                int mask;

                switch (n % 7)
                {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 127;
                        break;
                }

                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            position += chunkLength;

            if (position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }

            if (secondBlock)
            {
                break;
            }

            data = "";
            dataLength = "".length();
            chunkLength = '\u0011';
            position = -1;
            key = 67;
            secondBlock = true;
        }

        strings = decoded;
    }
}
