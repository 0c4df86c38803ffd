package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.DelayTimeMode;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

// dialog box used to change delay time options
//   this is a modal dialog - the caller waits until the dialog is closed

public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener 
{
	// variables
	protected RefractionModel refractionModel;                      // refraction model
	protected DelayTimeModel delayTimeSettings;               
    protected DelayTimeFile delayTimeOptions;
    protected JTextField velocityField = new JTextField(strings[40]);
    protected JTextField angleField = new JTextField(strings[22]);
    protected int pickCount = 6;                                    // number of pick rows
    protected ArrayList<JCheckBox> pickCheckBoxes = new ArrayList<JCheckBox>();
    protected ArrayList<JTextField> pickTimeFields = new ArrayList<JTextField>();
    protected ArrayList<JTextField> pickDelayFields = new ArrayList<JTextField>();
    protected JCheckBox enableCheckBox = new JCheckBox(strings[43]);
    protected JTextField offsetField = new JTextField(strings[6]);
    protected JTextField radiusField = new JTextField(strings[30]);
    protected JTextField smoothingField = new JTextField(strings[31]);
    protected JCheckBox applyCheckBox = new JCheckBox(strings[24]);
    protected JCheckBox defaultCheckBox = new JCheckBox(strings[38]);
    protected JCheckBox lockCheckBox = new JCheckBox(strings[1]);
    protected JTextField countField = new JTextField("");
    protected JCheckBox altCheckBox = new JCheckBox(strings[10]);
    protected JTextField intervalField = new JTextField(strings[13]);
    protected RadioButtonPanel upholeChoice;
    protected RadioButtonPanel modeChoice;
    protected JRadioButton firstRadio = new JRadioButton(strings[33]);
    protected JRadioButton secondRadio = new JRadioButton(strings[15]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JTextField lengthField = new JTextField(strings[7]);
    protected JCheckBox tracingCheckBox = new JCheckBox(strings[18]);
    protected JCheckBox meanCheckBox = new JCheckBox(strings[29]);
    protected JCheckBox medianCheckBox = new JCheckBox(strings[45]);
    protected JButton okButton = new JButton(strings[36]);
    protected JButton cancelButton = new JButton(strings[44]);
    public boolean accepted = false; 
    
    // define strings
    private static final String[] strings;

    // decode the packed string table
    static
    {
        String[] decoded = new String[50];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0005';
        int pos = -1;
        outer: while (true)
        {
            int key = 52;
            pos++;
            String chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "");
            int pass = -1;
            while (true)
            {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (currentPass)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '$';
                                pos = -1;
                                break;
                        }
                        key = 44;
                        pos++;
                        chunk = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "");
                        pass = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 54;
                            break;
                        case 1:
                            mask = 124;
                            break;
                        case 2:
                            mask = 83;
                            break;
                        case 3:
                            mask = 75;
                            break;
                        case 4:
                            mask = 26;
                            break;
                        case 5:
                            mask = 101;
                            break;
                        default:
                            mask = 117;
                            break;
                    }
                    chars[index] = (char) (current ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }

    public boolean isApplySelected() { return applyCheckBox.isSelected(); }
    public double getSmoothing() { return Tools_Widget.extractDouble(smoothingField, 2.0, 1.0, 100.0); }
    
    // accessors
    public boolean isPickSelected(int pickNumber)
	{
		int i = pickNumber - 1;
		i = Math.max(0, i);
		i = Math.min(pickCount - 1, i);
		return pickCheckBoxes.get(i).isSelected();
	}
    public double getPickTime(int pickNumber)
	{
		int i = pickNumber - 1;
		i = Math.max(0, i);
		i = Math.min(pickCount - 1, i);
    	return Tools_Widget.extractDouble(pickTimeFields.get(i), 1000.0, 10.0, 30000.0);
	}
    public double getPickDelay(int pickNumber)
	{
		int i = pickNumber - 1;
		i = Math.max(0, i);
		i = Math.min(pickCount - 1, i);
    	return Tools_Widget.extractDouble(pickDelayFields.get(i), 1000.0, 10.0, 30000.0);
	}
    public Hashtable<Integer, Boolean> getPickSelections()
    {
    	Hashtable<Integer, Boolean> to = new Hashtable<Integer, Boolean>();
    	for (int i = 0; i < pickCount; i++)
    		to.put(i + 1, pickCheckBoxes.get(i).isSelected());
    	return to;
    }
    public Hashtable<Integer, Double> getPickTimes()
    {
    	Hashtable<Integer, Double> to = new Hashtable<Integer, Double>();
    	for (int i = 0; i < pickCount; i++)
    		to.put(i + 1, getPickTime(i + 1));
    	return to;
    }
    public Hashtable<Integer, Double> getPickDelays()
    {
    	Hashtable<Integer, Double> to = new Hashtable<Integer, Double>();
    	for (int i = 0; i < pickCount; i++)
    		to.put(i + 1, getPickDelay(i + 1));
    	return to;
    }
    public boolean isDefaultSelected() { return defaultCheckBox.isSelected(); }
    public boolean isTracingSelected() { return tracingCheckBox.isSelected(); }
    public boolean isMedianSelected() { return medianCheckBox.isSelected(); }
    public boolean isMeanSelected() { return meanCheckBox.isSelected(); }
    public boolean isFirstModeSelected() { return firstRadio.isSelected(); }
    public double getLength() { return Tools_Widget.extractDouble(lengthField, 20.0, 1.0, 1000.0); }
    public boolean isAltSelected() { return altCheckBox.isSelected(); }
    public double getInterval() { return Tools_Widget.extractDouble(intervalField, 30.0, 5.0, 1000.0); }
    public boolean isLockSelected() { return lockCheckBox.isSelected(); }
    public double getVelocity() { return Tools_Widget.extractDouble(velocityField, 1000.0, 1.0, 20000.0); }
    public double getAngle() { return Tools_Widget.extractDouble(angleField, 30.0, 1.0, 100.0); }
    public double getRadius() { return Tools_Widget.extractDouble(radiusField, 1000.0, 100.0, 8000.0); }
    public double getOffset() { return Tools_Widget.extractDouble(offsetField, 0.0, 0.0, 500.0); }
    public boolean isEnableSelected() { return enableCheckBox.isSelected(); }
    public DelayTimeMode getUpholeMode() 
    {
    	if (upholeChoice.getSelectedIndex() == 1) return DelayTimeMode.JustUseUpholeTime;
    	if (upholeChoice.getSelectedIndex() == 2) return DelayTimeMode.None;
    	return DelayTimeMode.SoftwareDeterminesBest; 
    }    
    public boolean isSpecialModeSelected()
    {
    	try
    	{
    		return (modeChoice.getSelectedIndex() == 1); 
    	}
    	catch (Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    		return false;
    	}
    }    
	
 	// constructor
	public DelayTimeDialog(boolean originalTracingMean, boolean originalTracingMedian, boolean originalUseFirstBreaks)
	{
	    try 
	    {
	    	JTabbedPane tabs = new JTabbedPane();
	    	refractionModel = RefractionModel.getInstance();
	    	delayTimeSettings = refractionModel.getDelayTimeProvider();
	    	delayTimeOptions = delayTimeSettings.getDelaySteps();

            // tab 1 - general settings
            this.getContentPane().setLayout(new BorderLayout());
            {
            	LinearLayoutWidget vfw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            	{
            		GridLayoutWidget gfw = vfw.createGridLayoutWidget(0, strings[11], 0);
            		int row = 0; 
            		gfw.addSimple(row++ , new JLabel(strings[39]), velocityField);
            		gfw.addSimple(row++, new JLabel(strings[42]), angleField);
            		gfw.addSimple(row++, new JLabel(""), applyCheckBox); 
            		gfw.addSimple(row++, new JLabel(strings[25]), smoothingField);	
            	}            	
            	{
            		GridLayoutWidget gfw = vfw.createGridLayoutWidget(0, strings[19], 0);
            		gfw.createLabel(strings[35], 0, 1);
            		gfw.createLabel(strings[28], 0, 2);
            		for (int row = 1, i = 0; i < pickCount; i++, row++)
            		{
            			String s = String.valueOf(i + 1);
            			JCheckBox cb = new JCheckBox(strings[46] + s);
            			JTextField tf = new JTextField(strings[30]);
            			JTextField df = new JTextField(strings[0]);
            			pickCheckBoxes.add(cb);
            			pickTimeFields.add(tf);
            			pickDelayFields.add(df);
            			gfw.addComponent(cb, row, 0);
            			gfw.addComponent(tf, row, 1);
            			gfw.addComponent(df, row, 2);
            		}
            	}
            	{
            		GridLayoutWidget gfw = vfw.createGridLayoutWidget(0, strings[47], 0);
            		gfw.addComponent(defaultCheckBox, 0, 0);
            		defaultCheckBox.setSelected(true);
            	}
            	vfw.addStretch(10);
            	tabs.addTab(strings[48], vfw);            	
            }            
            
            // tab 2 - options
            {
	            LinearLayoutWidget vfw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
	            {
	            	LinearLayoutWidget sfw = vfw.createVertical(0, strings[16], 0);
	            	sfw.addComponent(tracingCheckBox, 0);
	            	sfw.addComponent(meanCheckBox, 0);
	            	sfw.addComponent(medianCheckBox, 0);
	            	tracingCheckBox.setSelected(true);
	            	meanCheckBox.setSelected(true);
	            	medianCheckBox.setSelected(true);
	            	
	            	GridLayoutWidget gfw = vfw.createGridLayoutWidget(0, strings[32], 0);
	            	gfw.addSimple(0, new JLabel(""), enableCheckBox);
	            	gfw.addSimple(1, new JLabel(strings[49]), offsetField);
	            	gfw.addSimple(2, new JLabel(strings[21]), radiusField);
	            	
	            	vfw.addComponent(lockCheckBox, 0);
	            	lockCheckBox.setSelected(true);
	            	
	            	upholeChoice = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical, strings[17], 
	            			DelayTimeMode.values()[0].Description,
	            			DelayTimeMode.values()[1].Description,
	            			DelayTimeMode.values()[2].Description);
	            	vfw.addComponent(upholeChoice, 0);
	           	            	             
	            	modeChoice = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical,				
            			strings[26],
            			strings[8],
            			strings[14]);
	            	vfw.addComponent(modeChoice, 0);
	            	           	            	
	            	JLabel label = new JLabel(strings[3]);
	            	sfw = vfw.createVertical(0, strings[5], 0);	            	            	
	            	sfw.addComponent(label, 0);             	
            		sfw.addHorzPair(new JLabel(strings[23]), 0, countField, 8);
            		            		
            		label = new JLabel(strings[2]);
	            	sfw = vfw.createVertical(0, strings[4], 0);
	            	sfw.addComponent(altCheckBox, 0);
	            	sfw.addComponent(label, 0);
	            	sfw.addHorzPair(new JLabel(strings[12]), 0, intervalField, 8);
	            	            		
            		sfw = vfw.createVertical(0, strings[27], 0);
            		sfw.addComponent(secondRadio, 0);
            		sfw.addComponent(firstRadio, 0);
            		sfw.addHorzPair(new JLabel(strings[37]), 0, lengthField, 5);
            		radioGroup.add(firstRadio);
            		radioGroup.add(secondRadio);
            		secondRadio.setSelected(true);
            		            		
            		secondRadio.addActionListener(this);
            		firstRadio.addActionListener(this);            		
            		lengthField.setEnabled(firstRadio.isSelected());
	            }
	            vfw.addStretch(10);
            	tabs.addTab(strings[41], vfw);
            }
                	                        	
            // button pane
            {
            	LinearLayoutWidget hfw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            	hfw.addComponent(okButton, 0);
            	hfw.addComponent(cancelButton, 0);            		            	            	
            	hfw.addStretch(10);
            	
            	okButton.addActionListener(this);
            	cancelButton.addActionListener(this);
            	
            	this.getContentPane().add(tabs, strings[20]); 
            	this.getContentPane().add(hfw, strings[9]); 
            }
            
            // dialog options
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();	            
            this.setTitle(strings[34]);
            this.setLocationRelativeTo(null);
        }
	    catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	// reset state and open dialog
	public void open()
	{
		try 
		{ 
			accepted = false;			
			DelayTimeMode mode = refractionModel.getDelayTimeMode(); 
			int index= DelayTimeMethod.toIndex(mode);
			upholeChoice.selectIndex(index);
			countField.setText(Integer.toString(refractionModel.getCountSetting()));
			this.setVisible(true); 
			this.requestFocus();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	// implement the GenericObjectListener
    @Override public void handleGenericObjectListener(Object sender, Object e)
    	{ }

	// respond to actions
	@Override public void actionPerformed(ActionEvent e) 
	{
		try 
		{ 
			lengthField.setEnabled(firstRadio.isSelected());
			if (e.getSource() == okButton)
			{        		
				int i = upholeChoice.getSelectedIndex();
				DelayTimeMode mode = DelayTimeMethod.fromIndex(i);
				refractionModel.setDelayTimeMode(mode);    

				int count = Tools_Widget.extractInteger(countField, 4, 1, 11);
				refractionModel.setCountSetting(count);
				   			
        		accepted = true;        		
        		this.dispose(); 
			}
			if (e.getSource() == cancelButton)
			{ 
				this.dispose(); 
			}	
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
