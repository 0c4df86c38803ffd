/*
 * Button that, on mouse press, pops up a menu of SQL statements obtained from
 * SharedApplicationData for its query key and reports the chosen statement to a SelectionListener.
 * mousePressed calls showMenu. Each menu item is a SqlMenuItem that carries its SQL text, and the
 * button is the ActionListener for every item, passing that item's sql to the listener. The
 * listener is held only through a WeakReference, so selections are dropped without notice once the
 * listener has been collected.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Tools.FontCache;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class SqlListButton extends JButton implements ActionListener, MouseListener
{
    protected WeakReference<SelectionListener> listener;
    /**
     * Key passed to getListSQL to fetch the statements shown in the menu.
     */
    protected String query;

    /**
     * Error text for an empty statement list, decoded once in the class initializer by XOR with a
     * seven-position mask and the constant 108.
     */
    private static final String emptyMessage;
    static
    {
        char[] chars = "".toCharArray();
        for (int k = 0; k < chars.length; k++)
        {
            int mask;
            switch (k % 7)
            {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 127;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[k] = (char) (chars[k] ^ (108 ^ mask));
        }
        emptyMessage = new String(chars).intern();
    }

    public SqlListButton(String query, String title, SelectionListener listener)
    {
        try
        {
            this.query = query;
            setText(title);
            // Only a mouse listener is registered on the button itself; the action listeners are
            // attached to the menu items.
            addMouseListener(this);
            // The caller must hold a strong reference to the listener, or it can be collected and
            // later selections will be ignored.
            this.listener = new WeakReference<>(listener);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public interface SelectionListener
    {
        void onSelected(SqlListButton caller, String sql);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            Object source = e.getSource();
            SqlMenuItem p = null;
            // Events from sources other than SqlMenuItem are ignored.
            if(source instanceof SqlMenuItem)
            {
                p = (SqlMenuItem) source;
                SelectionListener l = listener.get();
                // get() returns null once the referent is collected, so the callback is skipped in
                // that case.
                if(l != null) l.onSelected(this, p.sql);
            }
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    protected class SqlMenuItem extends JMenuItem
    {
        public String sql;

        public SqlMenuItem(String sql)
        {
            try
            {
                this.sql = sql;
                // The item's label is the SQL statement itself.
                setText(sql);
                setFont(FontCache.defaultFont);
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }

    protected void showMenu(MouseEvent e)
    {
        // The shared flag is read once, before the menu is built.
        boolean b = DatabaseTabbedPane.isInitialized();
        try
        {
            int x = e.getX();
            int y = e.getY();
            Component c = e.getComponent();
            JPopupMenu menu = new JPopupMenu();
            ArrayList<String> gp = SharedApplicationData.singleton().getListSQL(query);
            // An empty list shows an error dialog and no menu; a null list throws, and the
            // exception is recorded.
            if(gp.size() < 1)
            {
                JOptionPane.showMessageDialog(null, emptyMessage, "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            for(String g : gp)
            {
                SqlMenuItem item = new SqlMenuItem(g);
                item.addActionListener(this);
                menu.add(item);
                if (!b) return;
            }
            // The menu opens at the press point, in the coordinates of the component that received
            // the event.
            menu.show(c, x, y);
            menu.setVisible(true);
        }
        catch (Exception exc)
        {
            ExceptionMonitor.add(exc);
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        try
        {
            // The menu opens on press rather than on click or release, which is why the other
            // mouse callbacks are empty.
            showMenu(e);
        }
        catch (Exception e1)
        {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }
}
