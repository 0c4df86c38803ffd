package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/************************************************************
** class: ProjectMenu
*************************************************************/

public class ProjectMenu implements ActionListener 
{
    //**************************************************
    //* members
    //**************************************************
    
    protected JMenu menu;

    protected JMenuItem aboutItem;
    protected JMenuItem newItem;
    protected JMenuItem openItem;

    private static final String[] strings;

    //**************************************************
    //* string table
    //**************************************************
    
    static
    {
        // the table is stored as two encoded parts of length-prefixed chunks
        String[] decoded = new String[15];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = '\r';
        int key = 23;
        int position = -1;
        boolean secondPart = false;
        
        while (true)
        {
            position++;
            if (position + chunkLength > encoded.length()) break;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                
                switch (n % 7)
                {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            
            decoded[count++] = new String(chars).intern();
            
            position += chunkLength;
            
            if (position < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            
            if (secondPart)
                break;
            
            // continue with the second encoded part
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0006';
            key = 88;
            position = -1;
            secondPart = true;
        }
        
        strings = decoded;
    }

    //**************************************************
    //* constructor
    //**************************************************
    
    public ProjectMenu(JMenuBar menuBar)
    {
        this.menu = new JMenu(strings[1]);

        try
        {
            menuBar.add(menu);
           
            this.newItem = this.createItem(this.menu, strings[0]);
            this.openItem = this.createItem(this.menu, strings[3]);
            this.aboutItem = this.createItem(this.menu, "");
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //**************************************************
    //* create
    //**************************************************
    
    protected JMenuItem createItem(JMenu menu, String title)
    {
        try
        {
            JMenuItem menuItem;

            menuItem = new JMenuItem(title);

            menu.add(menuItem);
            menuItem.addActionListener(this);

            return menuItem;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    //**************************************************
    //* actionPerformed
    //**************************************************
    
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            SharedApplicationData sharedData = SharedApplicationData.singleton();
            IComponentManager componentManager = sharedData.getComponentManager();
            
            // -------------------- show component ------------------
            
            if (e.getSource() == this.openItem)
            {
                componentManager.showComponent(HybridGliDtPanel.class.getName(), strings[8], strings[14], true);
                return;
            }
            
            // -------------------- new project menu item -----------
            
            if (e.getSource() == this.newItem)
            {
                this.newProject();
                return;
            }
            
            // -------------------- about menu item -----------------
            
            if (e.getSource() == this.aboutItem)
            {
                this.showAbout();
                return;
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //**************************************************
    //* new project
    //**************************************************
    
    protected void newProject()
    {
        try
        {
            String projectName;
            
            projectName = JOptionPane.showInputDialog( null,  strings[6],  strings[0],  JOptionPane.PLAIN_MESSAGE );

            if ( projectName == null )
                return;

            if ( projectName.length() < 1 )
                return;

            projectName = Tools_Strings.removeSpace( projectName );

            if ( projectName.length() < 1 )
                return;

            RefractionModel context = RefractionModel.getInstance();
            
            String path = context.getDatabasePath() + "" + projectName; 

            if ( Tools_FileSystem.exists_path( path ))
            {
                 JOptionPane.showMessageDialog(null, strings[9], strings[11], JOptionPane.ERROR_MESSAGE);
                return;
            }

            HybridGliAction action = new HybridGliAction();


            action.parameters.bool_put( strings[2], false);
            action.parameters.bool_put( strings[10], false);
            action.parameters.string_put( strings[7], projectName);
            
            context.runAction(action);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //**************************************************
    //* show about
    //**************************************************
    
    protected void showAbout()
    {
        try
        {
            String message;
            
            message = strings[13];
            message += strings[4];
            message += strings[5];

            final JOptionPane jp = new JOptionPane();
            jp.setMessage(message);
            jp.setMessageType(JOptionPane.INFORMATION_MESSAGE);

            final JDialog dialog = jp.createDialog(null, strings[12]);

            dialog.setVisible(true);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
}
