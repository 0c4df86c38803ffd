package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyHeaderFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected FileChooserWidget inputFile;
    protected FileChooserWidget outputFile;
    protected JTextField headerIndexField = new JTextField(labels[10]);
    protected JTextField rangeStartField = new JTextField(labels[6]);
    protected JTextField rangeEndField = new JTextField(labels[7]);
    protected JLabel statusLabel = new JLabel("");

    protected JButton okButton, cancelButton; 

    public SegyHeaderFilterDialog()
    {
	try 
	{
            inputFile = new FileChooserWidget(false, 3, labels[14], this);

            outputFile = new FileChooserWidget(false, 3, labels[13], this);
            outputFile.enableEditing();

	    LinearLayoutWidget topPanel = LinearLayoutWidget.vert(0, null);
	    topPanel.addComponent(inputFile, 0);
	    topPanel.addComponent(outputFile, 0);

	    GridLayoutWidget grid = topPanel.createGridLayoutWidget(3, labels[17], 0);
            grid.addSimple(0, new JLabel(labels[1]), headerIndexField);
            grid.addSimple(1, new JLabel(labels[5]), rangeStartField);
            grid.addSimple(2, new JLabel(labels[11]), rangeEndField);

	    LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	    okButton = buttonPanel.createButton(labels[9], this, 0);
            cancelButton = buttonPanel.createButton(labels[12], this, 0);
            buttonPanel.addComponent(statusLabel, 10);

	    getContentPane().add(topPanel, labels[0]);
	    getContentPane().add(buttonPanel, labels[3]);

	    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

	    pack();
            setSize(850, getSize().height);

            setTitle(labels[2]);

	    setLocationRelativeTo(null);  
	    setVisible(true); 
	    requestFocus();
	}
	catch(Exception ex) 
	{
	    ExceptionMonitor.add(ex);
	}
    }

    public boolean processFile()
    {
	try	
	{
            String inputFileName = inputFile.getPath();
            String outputFileName = outputFile.getPath();
            statusLabel.setForeground(Color.red);
            if(!Tools_FileSystem.exists_file(inputFileName))
            {
                statusLabel.setText(labels[4]);
                return false;
            }
            Segy segy = new Segy();
            segy.setFileName(inputFileName);
            if(!segy.isFileOK())
            {
                statusLabel.setText(labels[15]);
                return false;
            }
            if(Tools_FileSystem.exists_file(outputFileName))
            {
                statusLabel.setText(labels[16]);
                return false;
            }
            if(inputFileName.equalsIgnoreCase(outputFileName))
            {
                statusLabel.setText(labels[8]);
                return false;
            }
            statusLabel.setForeground(Color.blue);
            statusLabel.setText("");
            statusLabel.paintImmediately(0, 0, 1000, 30);

            int headerIndex = Tools_Widget.extractInteger(headerIndexField, 1, 1, 237);
            int range0 = Tools_Widget.extractInteger(rangeStartField, 1, -9999999, 999999999);
            int range1 = Tools_Widget.extractInteger(rangeEndField, 1, -9999999, 999999999);

            segy.outputHeaderFilteredVersion(outputFileName, headerIndex - 1, range0, range1);

	    return true;
	}
	catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public void handleGenericObjectListener(Object eventSource, Object eventObject)
    {
    }

    public void actionPerformed(ActionEvent ae)
    {
	try
	{
            if(ae.getSource() == okButton)
	    {
                if(!processFile())
                    return;
                
		dispose();
	    }

	    if(ae.getSource() == cancelButton)
		dispose();
	}
	catch(Exception ex) 
	{
	    ExceptionMonitor.add(ex);
	}
    }

    private static final String[] labels;

    // Builds the label table from the encoded source strings at class load.
    static
    {
        String[] decoded = new String[18];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0006';
        int position = -1;
        outer: while (true) {
            int key = 20;
            position++;
            String chunk = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "");
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String text = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = ""
                                        .length();
                                chunkLength = '\u001a';
                                position = -1;
                                break;
                        }
                        key = 114;
                        position++;
                        chunk = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "");
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 122;
                            break;
                        case 1:
                            mask = 61;
                            break;
                        case 2:
                            mask = 24;
                            break;
                        case 3:
                            mask = 69;
                            break;
                        case 4:
                            mask = 75;
                            break;
                        case 5:
                            mask = 45;
                            break;
                        default:
                            mask = 59;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
