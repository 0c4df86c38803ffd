package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable2;
import com.BrasaLin.Windows.Shared.ComponentBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleOptionsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
    protected JCheckBox firstCheckBox = new JCheckBox(strings[18]);
    protected JButton firstColorButton;
    protected Color firstColor = Color.BLACK;
    protected JCheckBox secondCheckBox = new JCheckBox(strings[2]);
    protected JButton secondColorButton;
    protected Color secondColor = Color.RED;
    protected JCheckBox enabledCheckBox = new JCheckBox(strings[17]);
    protected JCheckBox scaleCheckBox = new JCheckBox(strings[24]);
    protected JTextField minTextField = new JTextField("");
    protected JTextField maxTextField = new JTextField("");
    protected GenericObjectListener listener = new GenericObjectListener();
    
    protected JCheckBox extraCheckBox = new JCheckBox(strings[25]);
    protected JRadioButton firstRadioButton = new JRadioButton(strings[23]);
    protected JRadioButton secondRadioButton = new JRadioButton(strings[3]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JTextField countTextField = new JTextField("");
    protected ComponentBinder settingsBinder = new ComponentBinder();
    
    
    public GenericObjectListener getListener()
    {
        return listener;
    }
    
    public void setRange(double minValue, double maxValue)
    {
        try
        {
            minTextField.setText(Double.toString(minValue));
            maxTextField.setText(Double.toString(maxValue));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
        }        
    }
    
    public EnsembleOptionsWidget(String header)
    {
        super(Direction.Vertical, 0, strings[1]);
        
        try
        {
            {
                LinearLayoutWidget row = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);

                row.addComponent(firstCheckBox, 0);
                firstCheckBox.setSelected(true);
                firstCheckBox.addActionListener(this);

                firstColorButton = ButtonFactory.createButton(row, IconType.Color, strings[12], this);
                row.addStretch(10);

                row.addComponent(secondCheckBox, 0);
                secondCheckBox.setSelected(false);
                secondCheckBox.addActionListener(this);

                secondColorButton = ButtonFactory.createButton(row, IconType.Color, strings[19], this);
                
                
                row = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

                row.addComponent(new JLabel(strings[9]), 0);
                row.addComponent(minTextField, 10);

                row.addComponent(new JLabel(strings[20]), 0);
                row.addComponent(maxTextField, 10);
               
                row.addComponent(scaleCheckBox, 0);
                
                maxTextField.addActionListener(this);
                minTextField.addActionListener(this);
                scaleCheckBox.addActionListener(this);
                scaleCheckBox.setSelected(true);
            }

            {               
                addComponent(enabledCheckBox, 0);
                enabledCheckBox.addActionListener(this);
                enabledCheckBox.setSelected(true);
            }
            
            {
                addComponent(extraCheckBox, 0);
                extraCheckBox.addActionListener(this);
                extraCheckBox.setSelected(false);
            }
            
            {
                LinearLayoutWidget verticalGroup = createVertical(0, strings[14], 0);
                
                verticalGroup.addComponent(firstRadioButton, 0);
                verticalGroup.addComponent(secondRadioButton, 0);

                firstRadioButton.addActionListener(this);
                radioGroup.add(firstRadioButton);

                secondRadioButton.addActionListener(this);
                radioGroup.add(secondRadioButton);

                firstRadioButton.setSelected(true);
                 
                verticalGroup.addHorzPair(new JLabel(strings[21]), 0, countTextField, 10);
                
                countTextField.addActionListener(this);
                countTextField.setEnabled(secondRadioButton.isSelected());
            }

            {
                if (header == null)
                {
                    addStretch(10);
                }
            }
           
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            
            settingsBinder.bindCheckBox(strings[15], enabledCheckBox, true);
            settingsBinder.bindCheckBox(strings[0], secondCheckBox, false);
            settingsBinder.bindCheckBox(strings[7], firstCheckBox, true);
            settingsBinder.bindCheckBox(strings[13], scaleCheckBox, true);
            settingsBinder.bindCheckBox(strings[16], extraCheckBox, false);
            settingsBinder.bindTextField(strings[26], countTextField, "");
            settingsBinder.bindTextField(strings[22], minTextField, strings[11]);
            settingsBinder.bindTextField(strings[4], maxTextField, strings[6]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);

        }
    }

   public void handleGenericObjectListener(Object sourceObject, Object targetObject)
    {
                
    }
    
    public void setEnabledCheckBoxSelected(boolean selected)
    {
        try
        {
            enabledCheckBox.setSelected(selected);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
        }
    }
    
    public void loadSettings(ParameterTree globalSettings)
    {
        try
        {
           settingsBinder.load(globalSettings.ParameterTree_get(strings[10]));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
        }
    }
    
    
    public void reloadSettings()
    {
        try
        {
            settingsBinder.reload();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
        }
    }
    
    public void selectSecondRadioButton()
    { 
         try
         {
            secondRadioButton.setSelected(true);
            countTextField.setEnabled(true);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
        }
    }
    
    public void setCheckBoxes(boolean flag1, boolean flag2)
    {
        secondCheckBox.setSelected(flag1);
        firstCheckBox.setSelected(flag2);
    }
    
    public void setScaleCheckBox(boolean selected)
    {
        try
        {
            scaleCheckBox.setSelected(selected);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
        }   
    }
    
    public void applySettings(EnsemblePaintable2 paintable)
    {
        try
        {
            paintable.scaleEnabled = scaleCheckBox.isSelected();
           
            paintable.maxValue = (float)Tools_Widget.extractDouble(maxTextField, 1.2, 1.0, 20.0);
            paintable.minValue = (float)Tools_Widget.extractDouble(minTextField, 1.2, 0.5, 20.0);
            paintable.enabled = enabledCheckBox.isSelected();
            
            paintable.firstEnabled = firstCheckBox.isSelected();
            paintable.firstColor = firstColor;
            
            paintable.secondEnabled = secondCheckBox.isSelected();
            paintable.secondColor = secondColor;
            
            paintable.extraEnabled = extraCheckBox.isSelected();
            paintable.firstModeSelected = firstRadioButton.isSelected();
            
            paintable.count = Tools_Widget.extractInteger(countTextField, 5, 2, 20);            
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
        } 
    }
    
    public void setColors(Color newFirstColor, Color newSecondColor)
    {
        try
        {
            secondColor = newSecondColor;
            firstColor = newFirstColor;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
        }        
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {       
        try
        {
            if (e.getSource() == secondColorButton)
            {
                Color color = JColorChooser.showDialog(this, strings[8], secondColor);
                
                if (color == null)
                {
                    return;
                }
                
                secondColor = color;
            }
            
            if (e.getSource() == firstColorButton)
            {
                Color color = JColorChooser.showDialog(this, strings[5], firstColor);
                
                if (color == null)
                {
                    return;
                }
                
                firstColor = color;
            }
            
            countTextField.setEnabled(secondRadioButton.isSelected());
            
            listener.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            
        }
    }
    
    
    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each XORed with a salt and a 7-entry key.
    static 
    {
        String[] appContent = new String[27];
        int count = 0;
        String out = "";
        int stringLength = out.length();
        char stepDistance = '\u0007';
        int index = -1;
        int salt = 30;
        boolean secondPass = false;

        while (true)
        {
            index++;

            char[] data = out.substring(index, index + stepDistance).toCharArray();

            for (int position = 0; position < data.length; position++)
            {
                int offset;

                switch (position % 7)
                {
                    case 0:
                        offset = 107;
                        break;

                    case 1:
                        offset = 46;
                        break;

                    case 2:
                        offset = 3;
                        break;

                    case 3:
                        offset = 103;
                        break;

                    case 4:
                        offset = 25;
                        break;

                    case 5:
                        offset = 73;
                        break;

                    default:
                        offset = 62;
                        break;
                }

                data[position] = (char) (data[position] ^ (salt ^ offset));
            }

            appContent[count++] = new String(data).intern();

            if ((index += stepDistance) < stringLength)
            {
                stepDistance = out.charAt(index);
                continue;
            }

            if (secondPass)
            {
                break;
            }

            out = "";
            stringLength = out.length();
            stepDistance = '$';
            index = -1;
            salt = 47;
            secondPass = true;
        }

        strings = appContent;
    }
}
