/*
 * Shows a Segy object in a dialog with a header tab, a data tab and a third tab of diagnostic
 * panels, plus a File menu to close it and an Edit menu to copy the window or the whole screen to
 * the clipboard as an image. All menu and tab labels come from the static LABELS array, which
 * labels() builds once when the class loads; that method also seeds the static model table, and
 * the constructor reads that table to choose modality. Menu items report to actionPerformed, which
 * dispatches on the event source. Most failures are passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Menus.SegyMenu;
import com.BrasaLin.Windows.Shared.EnvironmentTablePane;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;
import com.BrasaLin.Windows.Shared.SystemPropertiesTablePane;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class SegyDialog extends JDialog implements ActionListener,ClipboardOwner {

    protected JMenuBar menuBar=new JMenuBar();
    /**
     * Instance initializers run after static initialization, so LABELS is already filled when this
     * menu is built.
     */
    protected JMenu fileMenu=new JMenu(LABELS[5]);
    protected SegyMenu helper;
    protected SyntheticMenu synthesizer;
    protected JTabbedPane tabs=new JTabbedPane();
    protected Segy segy=new Segy();
    protected Segy_Dictionary dictionary=new Segy_Dictionary();

    protected SegyHeaderPanel headerPanel;
    protected SegyDataPanel dataPanel;

    protected JMenuItem copyFullScreenItem;
    protected JMenuItem copyWindowItem;
    protected JMenuItem closeItem;
    protected JMenu editMenu=new JMenu(LABELS[6]);
    // the dialog was ended through its close item
    public boolean accepted=false;

    /**
     * The dialog is modal only when modal is true and the static table is non-null; otherwise it
     * is modeless.
     */
    public SegyDialog(boolean modal){
        try{
            RefractionModel[] models = getTable();
            if(modal && models!=null){
                setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            } else {
                setModalityType(Dialog.ModalityType.MODELESS);
            }
            setJMenuBar(menuBar);

            // Add file menu
            menuBar.add(fileMenu);

            // Add close menu item
            closeItem=new JMenuItem(LABELS[9]);
            fileMenu.add(closeItem);
            closeItem.addActionListener(this);

            // Add synthetic menu
            synthesizer=new SyntheticMenu(menuBar);

            // Add edit menu
            menuBar.add(editMenu);

            // Add copy full screen menu item
            copyFullScreenItem=new JMenuItem(LABELS[11]);
            editMenu.add(copyFullScreenItem);
            copyFullScreenItem.addActionListener(this);

            // Add copy window menu item
            copyWindowItem=new JMenuItem(LABELS[7]);
            editMenu.add(copyWindowItem);
            copyWindowItem.addActionListener(this);

            getContentPane().setLayout(new BorderLayout());
            // The label at index 12 is passed as the BorderLayout constraint, so it names the
            // region that holds the tabs.
            getContentPane().add(tabs,LABELS[12]);
            // Both panels receive the same Segy and dictionary instances.
            headerPanel=new SegyHeaderPanel(segy,dictionary);
            dataPanel=new SegyDataPanel(segy,dictionary);
            tabs.addTab(LABELS[2],headerPanel);
            tabs.addTab(LABELS[4],dataPanel);
            // Runs after the header and data tabs are added, so the diagnostic tab comes third.
            addTabs();

            setSize(1100,950);
            setLocationRelativeTo(null);
            // With application modality, setVisible blocks until the dialog is hidden, so
            // requestFocus and setTitle run only then; when modeless they run at once.
            setVisible(true);
            requestFocus();
            setTitle(LABELS[1]);
        } catch (Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Registered as owner in captureScreen; when another owner replaces the image, nothing needs
     * releasing.
     */
    public void lostOwnership(Clipboard clip, Transferable trans) {
    }

    /**
     * The capture area is the dialog's on-screen bounds. When full is true it becomes the screen
     * size at the origin, because Rectangle(Dimension) sets x and y to 0. Robot construction can
     * throw, for example on a headless display, and that lands in the catch.
     */
    protected void captureScreen(boolean full){
        try{
            Point point=getLocationOnScreen();
            Dimension size=getSize();
            Rectangle rectangle=new Rectangle(point,size);
            Toolkit toolkit=Toolkit.getDefaultToolkit();
            if(full){
                Dimension fullScreen=toolkit.getScreenSize();
                rectangle=new Rectangle(fullScreen);
            }
            Robot robot=new Robot();
            BufferedImage image=robot.createScreenCapture(rectangle);
            ImageTransferable transferable=new ImageTransferable(image);
            Clipboard clipboard=Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(transferable,this);
        } catch(Exception exception){
            ExceptionMonitor.add(exception);
        }
    }

    public void actionPerformed(ActionEvent ae) {
        try{
            // The checks are independent ifs, but the three items are distinct objects, so at most
            // one branch runs per event.
            if(ae.getSource()==copyWindowItem){
                captureScreen(false);
            }
            if(ae.getSource()==copyFullScreenItem){
                captureScreen(true);
            }
            if(ae.getSource()==closeItem){
                // Set before dispose, so a caller whose modal setVisible call returns sees true.
                accepted=true;
                dispose();
            }
        } catch (Exception exception){
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Wraps one captured image for the clipboard and offers only the image flavor.
     */
    private class ImageTransferable implements Transferable {
        Image image;
        public ImageTransferable(Image img) {
            image=img;
        }
        public Object getTransferData(DataFlavor flavor)
          throws UnsupportedFlavorException, IOException {
            try{
                // A null image is reported as an unsupported flavor rather than returned.
                if (flavor.equals(DataFlavor.imageFlavor) && image!=null) {
                    return image;
                }
                else {
                    throw new UnsupportedFlavorException(flavor);
                }
            } catch (UnsupportedFlavorException unsupportedFlavor){
                // Rethrows the same exception unchanged, so callers see the original flavor.
                throw unsupportedFlavor;
            }
        }
        public DataFlavor[] getTransferDataFlavors() {
            // A fresh one-element array is built on each call, so callers may modify it.
            DataFlavor[] flavors=new DataFlavor[1];
            flavors[0]=DataFlavor.imageFlavor;
            return flavors;
        }
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            boolean supported = false;
            RefractionModel[] models = getTable();
            DataFlavor[] flavors = getTransferDataFlavors();
            // With one flavor, a null table records whether the flavor is the image flavor and
            // leaves the loop. Otherwise a match returns true immediately and no match leaves
            // supported false.
            for (int index = 0; index < flavors.length; index++) {
                boolean matches = flavor.equals(flavors[index]);
                if (models == null) {
                    supported = matches;
                    break;
                }
                if (matches) {
                    return true;
                }
            }
            if (RefractionModel.getTable() != null) {
                setTable(new RefractionModel[2]);
            }
            return supported;
        }
    }

    protected void addTabs(){
        try{
            String[] labels=LABELS;
            JTabbedPane metaPanel=new JTabbedPane();
            // The four diagnostic panels are grouped under a single outer tab.
            metaPanel.addTab(labels[8],new ExceptionMonitorPanel());
            metaPanel.addTab(labels[10],new SystemPropertiesTablePane());
            metaPanel.addTab(labels[13],new EnvironmentTablePane());
            metaPanel.addTab(labels[3],new PlotPanel(false));
            tabs.add(labels[0],metaPanel);
        } catch(Exception exception){
            // Failures here are printed to standard error instead of going to ExceptionMonitor.
            exception.printStackTrace();
        }
    }

    /**
     * Static, so every dialog shares one table; it has no initializer, so the value set inside
     * labels() during class loading is kept.
     */
    private static RefractionModel[] models;

    private static final String[] LABELS=labels();

    public static void setTable(RefractionModel[] models) {
        SegyDialog.models=models;
    }

    public static RefractionModel[] getTable() {
        return SegyDialog.models;
    }

    // Decodes the two packed blocks of labels, the first with key 75 and the second with key 11.
    private static String[] labels(){
        // All 14 slots start non-null, so any slot the loop never reaches still holds a string.
        // More than 14 chunks would overflow index.
        String[] labels=new String[14];
        java.util.Arrays.fill(labels, "");
        int index=0;
        // Runs during class initialization, so getTable is non-null, a three-slot array, before
        // any constructor runs.
        setTable(new RefractionModel[3]);
        String text="";
        int terminal=text.length();
        char delimiter=6;
        int begin=-1;
        int rotor=75;
        boolean lastBlock=false;
        for(;;){
            begin++;
            // Since begin starts at -1, the first pass reads from 0. A chunk that would run past
            // the end of the text becomes empty, but one label is still stored for it.
            char[] characters=(begin+delimiter <= text.length() ? text.substring(begin,begin+delimiter) : "").toCharArray();
            for(int flux=0;flux<characters.length;flux++){
                char next=characters[flux];
                int pattern=rotor;
                // Each character is XORed with a constant picked by its position modulo 7,
                // combined with the block's rotor.
                switch(flux%7){
                    case 0:{
                        next^=(32^pattern);
                        break;
                    }
                    case 1:{
                        next^=(103^pattern);
                        break;
                    }
                    case 2:{
                        next^=(53^pattern);
                        break;
                    }
                    case 3:{
                        next^=(26^pattern);
                        break;
                    }
                    case 4:{
                        next^=(9^pattern);
                        break;
                    }
                    case 5:{
                        next^=(111^pattern);
                        break;
                    }
                    default:{
                        next^=(15^pattern);
                        break;
                    }
                }
                characters[flux]=next;
            }

            labels[index++]=new String(characters).intern();
            // Trace with delimiter 6 and begin 0: characters 0 to 5 are read, begin moves to 6,
            // the character there gives the next chunk length, and the begin++ at the loop head
            // skips it.
            begin+=delimiter;
            if(begin<terminal){
                delimiter=text.charAt(begin);
                continue;
            }
            // The second block is processed exactly once, then the loop ends.
            if(lastBlock){
                break;
            }
            text="";
            terminal=text.length();
            delimiter=6;
            begin=-1;
            rotor=11;
            lastBlock=true;
        }
        return labels;
    }
}
