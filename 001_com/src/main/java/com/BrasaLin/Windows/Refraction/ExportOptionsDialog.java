package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ExportOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected JButton       confirmButton = new JButton(L[9]);
	protected JButton       cancelButton  = new JButton(L[0]);
	protected JCheckBox     secondCheckBox           = new JCheckBox(L[8]);
	protected JCheckBox     firstCheckBox = new JCheckBox(L[1]);
	protected ProjectTableWidget  contentPanel;
	protected boolean        warningMode = false;
	public RadioButtonPanel           statusWidget;
	public boolean           accepted = false;
	public boolean		  	 optionChecked = false;
	public String             selectedValue = "";
	public ArrayList<String>	selectedItems = new ArrayList<String>();

	public ExportOptionsDialog(boolean showStatusWidget, boolean warningMode0)
	{
		String[] ss = PathChooser.Abort.reasons();
		try 
		{
			this.getContentPane().setLayout(new BorderLayout());

			contentPanel = new ProjectTableWidget();
			this.warningMode = warningMode0;

			LinearLayoutWidget optionsPanel     = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			optionsPanel.addComponent(confirmButton, 0);
			optionsPanel.addComponent(cancelButton, 0);
			if(!warningMode)       
				optionsPanel.addComponent(secondCheckBox, 0);
			optionsPanel.addComponent(firstCheckBox, 0);

			firstCheckBox.setSelected(false);

			confirmButton.addActionListener(this);
			cancelButton.addActionListener(this);

			optionsPanel.addStretch(10);

			statusWidget = new RadioButtonPanel(LinearLayoutWidget.Direction.Horizontal, null,
					L[11], L[13]);
			if(showStatusWidget)
				optionsPanel.addComponent(statusWidget, 0);
			statusWidget.selectIndex(0);


			if(warningMode)
			{
				JLabel label = new JLabel(L[7]);
				label.setForeground(Color.red);
				Font oldFont = label.getFont();
				label.setFont(new Font(L[10], Font.BOLD, oldFont.getSize() + 3));

				this.getContentPane().add(label, L[4]);
				confirmButton.setText(L[14]);
			}

			this.getContentPane().add(contentPanel, L[3]);
			this.getContentPane().add(optionsPanel, L[15]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			this.pack();
			this.setSize(1200, 500);
			if(warningMode)
			{
				this.setTitle(L[5]);
				if(ss != null)
					this.setTitle(L[2]);
			}
			else this.setTitle(L[2]);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception error) { ExceptionMonitor.add(error); }
	}
	
	@Override
	public void handleGenericObjectListener(Object sender0, Object arg0) 
	{
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String[] ss = PathChooser.Abort.reasons();
		try
		{
			if(e.getSource() == confirmButton)
			{
					if(!contentPanel.hasSelection())
					{
						JOptionPane.showMessageDialog(null,
								L[6],
								"", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					if(warningMode)
						selectedItems = contentPanel.getSelectedNames();
					if(!warningMode || ss != null)
					{
						HashMap<String, String> settings = SharedApplicationData.singleton().overrides;
						String selectedName = contentPanel.getSelectedName();
						settings.put(L[12], selectedName);
						selectedValue = selectedName;
					}

				accepted = true;
				Pecos.B = firstCheckBox.isSelected();
				optionChecked = secondCheckBox.isSelected();

				this.dispose();
			}
			else if(e.getSource() == cancelButton)
			{
				this.dispose();
			}
		}
		catch(Exception error) { ExceptionMonitor.add(error); }
	}

	private static final String[] L;
	// decodes the texts shown by the dialog
	static {
	    String[] decoded = new String[16];
	    java.util.Arrays.fill(decoded, "");
	    int count = 0;
	    String data = "";
	    int dataLength = "".length();
	    char chunkLength = '\u0006';
	    int pos = -1;
	    int key = 64;
	    boolean lastPart = false;

	    while (true) {
	        pos++;
	        char[] chars = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "").toCharArray();
	        for (int index = 0; index < chars.length; index++) {
	            int mask;
	            switch (index % 7) {
	                case 0:
	                    mask = 44;
	                    break;
	                case 1:
	                    mask = 114;
	                    break;
	                case 2:
	                    mask = 24;
	                    break;
	                case 3:
	                    mask = 24;
	                    break;
	                case 4:
	                    mask = 45;
	                    break;
	                case 5:
	                    mask = 123;
	                    break;
	                default:
	                    mask = 55;
	                    break;
	            }
	            chars[index] = (char) (chars[index] ^ (key ^ mask));
	        }
	        decoded[count++] = new String(chars).intern();
	        if ((pos += chunkLength) < dataLength) {
	            chunkLength = data.charAt(pos);
	            continue;
	        }
	        if (lastPart) {
	            break;
	        }
	        data = "";
	        dataLength = "".length();
	        chunkLength = '\u0002';
	        pos = -1;
	        key = 91;
	        lastPart = true;
	    }
	    L = decoded;
	}
}
