package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")

public class ConnectionSettingsDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener 
{
  protected RefractionModel session;
  
  // Buttons
  protected JButton cancelButton;
  protected JButton okButton;
  
  // User entry widgets.
  protected JTextField nameField;
   
  // Readouts.
  protected JLabel statusLabel;
  
  protected JTextField offsetField;
  protected JTextField scaleField;
  
  protected String filePath;
  protected ParameterTree parameters;
  
  public boolean confirmed;
  
  public double 
    getOffset()
    {
      return Tools_Widget.extractDouble(offsetField, -20000.0, -20000.0, 100000.0);
    }
  
  public double 
    getScale()
    {
      return Tools_Widget.extractDouble(scaleField, 1000.0, 100.0, 20000.0);
    }
  
  public String
    getEnteredName()
    {
      try
      {
        String name;
        
        name = nameField.getText();
        
        return strings[21] + name; 
      } 
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
      
      return "";
    }

  // Initializes the form.
  public
    ConnectionSettingsDialog()
    {
      super();
      
      cancelButton = new JButton(strings[14]);
      okButton = new JButton(strings[1]);
      
      nameField = new JTextField(strings[16]);
       
      // Labels.
      statusLabel = new JLabel(" ");  // Used to indicate name validity.
      
      offsetField = new JTextField(strings[4]);
      scaleField = new JTextField(strings[15]);
      
      parameters = new ParameterTree();
      
      confirmed = false;
      
      try
      {
        session = RefractionModel.getInstance();
        
        filePath = session.projectPath() + strings[11];
        
        parameters.read(filePath);
        
        // Set up the main layout.
        getContentPane().setLayout(new BorderLayout());
        LinearLayoutWidget mainLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      
        GridLayoutWidget gridLayoutWidget = mainLayoutWidget.createGridLayoutWidget(3, 0);
        
        // The grid layout widget.
        int row;

        row = 0;        
        gridLayoutWidget.addSimple(row++, new JLabel(strings[9]), nameField);
        gridLayoutWidget.addSimple(row++, new JLabel(strings[13]), statusLabel);
        gridLayoutWidget.addSimple(row++, new JLabel(strings[3]), offsetField);        
        gridLayoutWidget.addSimple(row++, new JLabel(strings[8]), scaleField);
                
        // Retrieve the remaining values.
        nameField.setText(parameters.string_get(strings[6], strings[17]));
        offsetField.setText(Double.toString(parameters.double_get(strings[20], 1000.0)));
        scaleField.setText(Double.toString(parameters.double_get(strings[18], 1000.0)));
        
        // Add listeners for automatic commands.
        nameField.getDocument().addDocumentListener(this);
        
        // The layout for the action buttons at the bottom of the form.
        LinearLayoutWidget buttonLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        
        buttonLayoutWidget.addStretch(10);
        buttonLayoutWidget.addComponent(okButton, 0);
        buttonLayoutWidget.addComponent(cancelButton, 0);
        buttonLayoutWidget.addStretch(10);
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        // Add the top panel and the buttons to the dialog.
        getContentPane().add(mainLayoutWidget, strings[10]);
        getContentPane().add(buttonLayoutWidget, strings[12]);
      
        // Fine tuning...
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);       
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        pack();
        
        setSize(getSize().width + 200, getSize().height);
        
        setTitle(strings[7]);
        setLocationRelativeTo(null);
        
        validateName();
      
        setVisible(true);
        requestFocus();  
      } 
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }
  
  // Ensures the name is valid and updates the status readout.
  protected void
    validateName()
    {
      try
      {
        String name;
        
        okButton.setEnabled(false);
        
        name = nameField.getText();
        
        statusLabel.setText("");
        
        if (name.length() < 3)
        {
          statusLabel.setForeground(Color.red);
          statusLabel.setText(strings[2]);
          
          return;
        }
        
        if (!Tools_Strings.isAlphaNumeric(name, true, false))
        {
          statusLabel.setForeground(Color.red);
          statusLabel.setText(strings[0]);
          
          return;
        }
        
        if (Tools_Strings.startsWithNumber(name))
        {
          statusLabel.setForeground(Color.red);
          statusLabel.setText(strings[19]);
          
          return;
        }
        
        // Everything is good.
        String message;
        
        message = strings[5] + name;
        okButton.setEnabled(true);
        statusLabel.setForeground(Color.blue);
        statusLabel.setText(message);
      } 
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

  // Revalidates the name as it is edited.
  @Override
  public void
    insertUpdate(DocumentEvent arg0)
    {
      try
      {
        validateName();  
      } 
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

  @Override
  public void
    removeUpdate(DocumentEvent arg0)
    {
      try
      {
        validateName();  
      } 
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

  @Override
  public void
    changedUpdate(DocumentEvent arg0)
    {
      try
      {
        validateName();  
      } 
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }
  
  protected DatabaseConnection getConnection()
  {
    try
    {
      return RefractionModel.getInstance().getDatabaseConnection();
    } 
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    
    return null;
  }
  
  @Override
  public void 
    handleGenericObjectListener(Object source, Object detail)
    {
        
    }
  
  public void
    actionPerformed(ActionEvent actionEvent)
      {
        try
        {
          if (actionEvent.getSource() == okButton)
          {
            // Valid.  
            confirmed = true;
            dispose();
            return;
          }
          
          if (actionEvent.getSource() == cancelButton)
          {
            dispose();
            return;
          }

        } 
        catch (Exception exception)
        {
          ExceptionMonitor.add(exception);
        }
      }

  private static final String[] strings;
  static
  {
    int N = 22;
    String[] decoded = new String[N];
    java.util.Arrays.fill(decoded, "");
    int n = 0;
    String s = "";
    int k = "".length();
    int i = -1, j = 31, l, q;
    char c = ')';
    boolean secondPass = false;
    // Each chunk is prefixed by its length; two sources are decoded in turn.
    while (true)
    {
      ++i;
      char[] charArray;
      charArray = (i + c <= s.length() ? s.substring(i, i + c) : "").toCharArray();
      l = charArray.length;
      for (q=0; q<l; ++q)
        charArray[q] ^= j^(q%7==0? 0x4 : q%7==1? 0x7f : q%7==2? 0x63 : q%7==3? 0x16 : q%7==4? 0x42 : q%7==5? 0x65 : 0x33);
      decoded[n++] = new String(charArray).intern();
      i += c;
      if (i < k)
      {
        c = s.charAt(i);
        continue;
      }
      if (secondPass)
        break;
      s = "";
      k = "".length();
      i = -1;
      j = 68;
      c = '\u0005';
      secondPass = true;
    }
    strings = decoded;
  }

}
