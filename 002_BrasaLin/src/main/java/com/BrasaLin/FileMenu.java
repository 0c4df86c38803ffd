/*
 * Builds a five-item file menu on a menu bar and routes each click by comparing the event source
 * with the stored items. The clicks open a project view, create a named project, show an about
 * box, add a project from a path field, or load a survey into a file list. Project creation and
 * path entry both end in ProjectSession.get().addProject, so new projects land in the session.
 * Display texts and property keys come from a thirteen-entry static table built at class load.
 * Every handler catches its exceptions and passes them to ExceptionMonitor.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Echos.EchosLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import com.BrasaLin.Refraction.RefractionModel;

public class FileMenu implements ActionListener {
    protected JMenu menu = new JMenu(strings[4]);
    protected JMenuItem openItem;
    protected JMenuItem createItem;
    protected JMenuItem aboutItem;
    protected JMenuItem pathItem;
    protected JMenuItem surveyItem;

    public FileMenu(JMenuBar menuBar) {
        try {
            menuBar.add(menu);
            // Items are appended in this order, which is the order they appear in the menu, and
            // each one registers this object as its listener.
            openItem = addItem(menu, strings[5]);
            createItem = addItem(menu, strings[10]);
            aboutItem = addItem(menu, strings[1]);
            pathItem = addItem(menu, "");
            surveyItem = addItem(menu, "");
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * On failure the error is recorded and null is returned, which leaves that item field null so
     * that no click branch in actionPerformed can match it.
     */
    protected JMenuItem addItem(JMenu menu, String text) {
        try {
            JMenuItem item = new JMenuItem(text);
            menu.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        
        return null;
    }
	
	@Override
    public void actionPerformed(ActionEvent e) {
		try {
			IComponentManager cm = SharedApplicationData.singleton().getComponentManager();
		
			if (e.getSource()==openItem) {
				cm.showComponent(OpenProjectView.class.getName(), strings[6], strings[6], true);			
			}
			else if (e.getSource()==createItem) {
				promptNewProject();
			}
			else if (e.getSource()==aboutItem) {
				showAbout();
			}
			else if (e.getSource()==pathItem) {
				ProjectPathField field = new ProjectPathField(1, Constants.Statics);
				// The project is added only when the user presses OK and the field reports itself
				// valid; Cancel, closing the dialog or an invalid entry adds nothing. Unlike
				// promptNewProject, it stores a fresh ProjectInfo without setting any properties
				// on it.
				if (JOptionPane.showConfirmDialog(null, field, strings[10], JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION && field.getValid())
					ProjectSession.get().addProject(new ProjectInfo(), field.getProjectName());
			}
			else if (e.getSource()==surveyItem) {
				// Both prompts are shown before anything is checked, so cancelling the first still
				// brings up the second.
				String study = JOptionPane.showInputDialog(null, "", "", JOptionPane.PLAIN_MESSAGE);
				String survey = JOptionPane.showInputDialog(null, "", "", JOptionPane.PLAIN_MESSAGE);
				// A null from either prompt, from Cancel or from closing the dialog, stops the
				// action before any survey is loaded.
				if (study==null || survey==null)
					return;
				FileListPanel files = new FileListPanel();
				// The loaded survey fills a new FileListPanel, which is then handed to the
				// component manager to display.
				files.populate(EchosLoader.openSurvey(study, survey, 0));
				cm.showComponent(files, "", "");
			}
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
    }
	
	/**
	 * Asks for a project name. If a name survives cleaning and no path of that name exists under
	 * the model's database path, it registers a new project with three preset properties.
	 */
	protected void promptNewProject() {
		try {
			String s = JOptionPane.showInputDialog(null, strings[12], strings[10], JOptionPane.PLAIN_MESSAGE);
			
			if (s==null)
				return;
			if (s.length()<1)
				return;
			s = Tools_Strings.removeSpace(s);
			// The name is tested again after Tools_Strings.removeSpace, so that only a non-empty
			// cleaned name is used for the path and the property.
			if (s.length()<1)
				return;
			
			RefractionModel c = RefractionModel.instance();
			
			// The name is appended with nothing in between, so any separator must already end the
			// database path. For example, a path ending in a separator plus the name Alpha gives
			// that path followed directly by Alpha.
			String s2 = c.getDatabasePath()+""+s;
			
			// An existing path stops creation with an error dialog, so an existing project folder
			// is not registered again.
			if (Tools_FileSystem.exists_path(s2)) {
				JOptionPane.showMessageDialog(null, strings[8], strings[8], JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			ProjectInfo p = new ProjectInfo();
			// Two boolean properties start false, and a string property records the cleaned name;
			// all three keys come from the static table.
			p.properties.bool_put(strings[7], false);
			p.properties.bool_put(strings[11], false);
			p.properties.string_put(strings[9], s);
			ProjectSession.get().addProject(p, s);
		} catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}
	
	/**
	 * Joins table entries 0, 3 and 2 in that order into one message and shows it in a dialog
	 * titled with the about item's own text. The dialog from createDialog is modal, so setVisible
	 * blocks until it is closed.
	 */
	protected void showAbout() {
		try {
			String s = "";
			
			s += strings[0];
			s += strings[3];
			s += strings[2];
			
			JOptionPane jop = new JOptionPane();
			jop.setMessage(s);
			jop.setMessageType(JOptionPane.INFORMATION_MESSAGE);
			JDialog dialog = jop.createDialog(null, strings[1]);
			dialog.setVisible(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	private static final String strings[];
    
    // Decodes the XOR-masked menu and dialog texts.
    static {
        // Thirteen slots: the first pass, in mode -1, fills slot 0. Modes 0 through 10 each fill
        // the next slot and advance the mode, and mode 11 fills slot 12 and exits.
        String values[] = new String[13];
        int index = 0;
        int mode = -1;
        String key = "";
        
        decode:
        while (true) {
            char chars[] = key.toCharArray();
			int i;
            for (i=0; chars.length>i; i++) {
				int num = 0;
				
                // Key values by position modulo 5 are 110, 23, 54, 106 and 49. For example, a
                // character at position 7 uses 54, since 7 % 5 is 2.
                switch (i % 5) {
                    case 0 :
                        num = 110;
						break;
                    case 1 :
                        num = 23;
						break;
                    case 2 :
                        num = 54;
						break;
                    case 3 :
                        num = 106;
						break;
                    default :
                        num = 49;
                }
				
				chars[i] = (char)(chars[i]^num);
            }
			
            // Interning makes each stored entry share the pooled String instance for equal text.
            String s = new String(chars).intern();
			
            switch (mode) {
                case 0 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 1;
                    break;
				case 1 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 2;
                    break;
				case 2 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 3;
                    break;
                    
                case 3 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 4;
                    break;
                    
                case 4 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 5;
                    break;
                    
                case 5 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 6;
                    break;
                    
                case 6 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 7;
                    break;
                    
                case 7 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 8;
                    break;
                    
                case 8 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 9;
                    break;
                    
                case 9 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 10;
                    break;
                    
                case 10 :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 11;
                    break;
                    
                case 11 :
                    values[index] = s;
                    break decode;
                    
                default :
                    values[index] = s;
                    index++;
                    key = "";
                    mode = 0;
            }
            
        }
        
        strings = values;
    }
}
