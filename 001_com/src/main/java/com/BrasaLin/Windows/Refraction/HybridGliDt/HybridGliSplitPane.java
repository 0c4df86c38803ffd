/*
 * Builds a horizontal split pane with a tabbed control area on the left and a map plot panel on
 * the right, driving the HybridGLI runner held by the shared RefractionModel singleton. Button and
 * checkbox clicks come in through actionPerformed, while combo selections and runner notices come
 * in through handleGenericObjectListener; both tell sources apart by comparing them with the
 * stored widget fields. The runner serves the project selection, layer names and layer data, and
 * runs or new projects are started by handing a HybridGliAction to the model. Each redraw clears
 * the canvas, adds the data layer, re-adds the chosen overlays, then refreshes. Apart from the
 * static label setup, each method catches its own exceptions and reports them to ExceptionMonitor
 * instead of passing them on.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIRunner;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Split pane that controls the HybridGLI workflow and shows the generated map products.
 */
public class HybridGliSplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener{

    /**
     * The combo list with all sub-dirs.
     */
    protected ComboStringListWrapper directoryCombo;

    /**
     * Button to create a new project.
     */
    protected JButton newProjectButton;

    /**
     * Button to run the project setup action.
     */
    protected JButton runButton;

    /**
     * Button to refresh the available directories.
     */
    protected JButton refreshButton;

    /**
     * The plot panel.
     */
    protected PlotPanel mapPanel;

    /**
     * Combo list with layer files.
     */
    protected ComboStringListWrapper layerCombo;

    /**
     * Button to refresh the list of layer files.
     */
    protected JButton refreshLayersButton;

    /**
     * Checkbox that determines to apply map overlays.
     */
    protected JCheckBox overlayCheckBox;

    /**
     * Checkbox that determines to show the outline of the map.
     */
    protected JCheckBox outlineCheckBox;

    /**
     * Button to show the selected layer file.
     */
    protected JButton showButton;

    /**
     * Second tabulator panel.
     */
    protected HybridGliTabPanel tabPanel;

    /**
     * Dialog for the new project's name and elevation, created on the first createNewProject call
     * and reused on later calls.
     */
    protected InputDialog inputDialog;

    /**
     * Generates a HybridGliSplitPane.
     */
    public HybridGliSplitPane(){
        super(JSplitPane.HORIZONTAL_SPLIT);
        // Both checkboxes must exist before createControlPanel runs, because it lays them out and
        // registers listeners on them; created later, that call would fail and return null.
        overlayCheckBox=new JCheckBox(labels[6]);
        outlineCheckBox=new JCheckBox(labels[8]);
        tabPanel=new HybridGliTabPanel();
        try{
            // Building the tabs assigns directoryCombo and layerCombo, which the refresh calls
            // below need, so this step must come first.
            setLeftComponent(createTabbedPane());
            setRightComponent(createMapPanel());
            refreshDirectoryList();
            RefractionModel mdl=RefractionModel.getInstance();
            HybridGLIRunner arr=mdl.getHybridGliRunner();
            // Placed after refreshDirectoryList so the combo already holds the directory names
            // when it is given the runner's selected project.
            directoryCombo.setPreferredSelected(arr.getSelectedProject());
            refreshLayerList();
        }
        catch(Exception e){
            // One try covers every step, so a failure such as getting the model skips the
            // remaining steps, including the layer list load.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * @return The tabbed pane that shows all of the tabulators.
     */
    protected JComponent createTabbedPane(){
        try{
            JTabbedPane retVal=new JTabbedPane();
            // The first tab holds the controls and the second holds the tabPanel built in the
            // constructor.
            retVal.addTab(labels[14], createControlPanel());
            retVal.addTab(labels[16], tabPanel);
            return(retVal);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
            return(null);
        }
    }

    /**
     * @return The panel that contains all the HybridGLI controls.
     */
    protected JComponent createControlPanel(){
        try{
            LinearLayoutWidget retVal=LinearLayoutWidget.vert(3, null);

            LinearLayoutWidget panel=retVal.createVertical(0, labels[9], 0);

            directoryCombo=new ComboStringListWrapper();
            panel.addComponent(directoryCombo, 0);
            // Selection changes in this combo reach handleGenericObjectListener, which selects the
            // project and reloads the layer list.
            directoryCombo.listener().addListener(this);

            // Each button reports to this pane, and actionPerformed tells them apart by source
            // identity.
            runButton=panel.createButton(labels[20], this, 0);

            refreshButton=panel.createButton(labels[7], this, 0);

            newProjectButton=panel.createButton(labels[15], this, 0);

            panel=retVal.createVertical(0, labels[13], 0);

            layerCombo=new ComboStringListWrapper();
            panel.addHorzPair(new JLabel(labels[19]),0, layerCombo, 10);
            layerCombo.listener().addListener(this);

            refreshLayersButton=panel.createButton(labels[17], this, 0);

            panel.addHorzPair(overlayCheckBox, 10, outlineCheckBox, 10);
            overlayCheckBox.addActionListener(this);
            outlineCheckBox.addActionListener(this);

            showButton=panel.createButton(labels[11], this,0);

            // Both overlays start enabled; setSelected fires no ActionEvent, so no redraw happens
            // during construction.
            overlayCheckBox.setSelected(true);
            outlineCheckBox.setSelected(true);

            retVal.addStretch(10);
            // Called after all controls are added so the font change reaches each of them.
            Tools_FontChanger.changeSizeOfFont(retVal,-2, null, true);
            return(retVal);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
            return(null);
        }
    }

    /**
     * @return The panel that displays the map layers.
     */
    protected JComponent createMapPanel(){
        try{
            // Kept in a field because the show and overlay methods draw on its canvas.
            mapPanel=new PlotPanel(true);
            return(mapPanel);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
            return(null);
        }
    }

    @Override
    public void handleGenericObjectListener(Object arg0, Object descr) {
        try{
            String dscr=null;
            try{
                // Only a String description is kept; any other type leaves dscr null, so a runner
                // notice is then ignored.
                if(descr!=null && descr instanceof String) dscr=(String) descr;
            }
            catch(Exception e){
                throw e;
            }
            RefractionModel mdl=RefractionModel.getInstance();
            HybridGLIRunner arr=mdl.getHybridGliRunner();
            if(arg0==directoryCombo){
                // Passes -9999 as the second argument, where createNewProject passes the entered
                // elevation, then reloads layers for the new selection.
                arr.selectProject(directoryCombo.getSelectedString(),-9999);
                refreshLayerList();
                return;
            }
            if(arg0==layerCombo){
                showSelectedLayer();
                return;
            }
            try{
                // Only a notice from the runner whose description equals label 18, ignoring case,
                // refreshes the layer list; every other source or description ends here.
                if(arg0!=arr || dscr==null || !(dscr.equalsIgnoreCase(labels[18]))) return;
            }
            catch(Exception e){
                throw e;
            }
            refreshLayerList();
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent arg0) {
        try{
            SharedApplicationData.singleton().getComponentManager();
            try{
                // Toggling either checkbox redraws the whole selected layer, because overlays are
                // only added during a full redraw and cannot be removed one at a time.
                if((arg0.getSource()==overlayCheckBox) ||
                   (arg0.getSource()==outlineCheckBox) ||
                   (arg0.getSource()==showButton)){
                    showSelectedLayer();
                    return;
                }
            }
            catch(Exception a){
                throw a;
            }
            if(arg0.getSource()==refreshLayersButton){
                refreshLayerList();
                return;
            }
            if(arg0.getSource()==refreshButton){
                // The layer list is reloaded right after the directory list so both combos reflect
                // the same refresh.
                refreshDirectoryList();
                refreshLayerList();
                return;
            }
            if(arg0.getSource()==runButton){
                launchAction();
                return;
            }
            if(arg0.getSource()==newProjectButton){
                createNewProject();
            }
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Apply map and outline overlays.
     */
    protected void applyOverlays(){
        try{
            try{
                if(overlayCheckBox.isSelected()){
                    // A new overlay is built on every call with width argument 3 and light gray,
                    // then added with index -9999 where the data layer uses 0. If this step
                    // throws, the rethrow skips the outline overlay as well.
                    ExecutionFlags df=ColumnLogger.createOverlay(labels[3], 3, Color.LIGHT_GRAY);
                    mapPanel.getCanvas().addLayer(df,-9999);
                }
            }
            catch(Exception e){
                throw e;
            }
            try{
                if(outlineCheckBox.isSelected()){
                    ExecutionFlags df=ColumnLogger.createOverlay(labels[2], 3, Color.LIGHT_GRAY);
                    mapPanel.getCanvas().addLayer(df, -9999);
                }
            }
            catch(Exception e){
                throw e;
            }
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Loads the idle canvas layer.
     */
    protected void loadDefaultLayer(){
        try{
            // Follows the same sequence as showSelectedLayer, but an empty layer built with
            // arguments 50 and 50 replaces the runner's layer data.
            mapPanel.getCanvas().clearPaintables();
            ExecutionFlags data=ColumnLogger.createEmptyLayer(50,50,labels[12],true);
            try{
                if(data!=null) mapPanel.getCanvas().addLayer(data,0);
            }
            catch(Exception e){
                throw e;
            }
            //overlays:
            applyOverlays();

            mapPanel.setTitle(layerCombo.getSelectedString());
            mapPanel.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
            mapPanel.getCanvas().refresh();
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Shows the contents of the selected HybridGLI layer file in the map canvas.
     */
    protected void showSelectedLayer(){
        try{
            // Clearing first stops layers and overlays from piling up, since every redraw adds
            // them again.
            mapPanel.getCanvas().clearPaintables();
            RefractionModel mdl=RefractionModel.getInstance();
            HybridGLIRunner arr=mdl.getHybridGliRunner();
            // loadLayer may return null; then only the overlays are drawn, and the title is still
            // set from the combo.
            ExecutionFlags data=arr.loadLayer(layerCombo.getSelectedString());
            try{
                if(data!=null) mapPanel.getCanvas().addLayer(data,0);
            }
            catch(Exception e){
                throw e;
            }
            //overlays:
            applyOverlays();

            mapPanel.setTitle(layerCombo.getSelectedString());
            mapPanel.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
            // Refresh comes last so the canvas repaints once with all layers and the style in
            // place.
            mapPanel.getCanvas().refresh();
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Refreshes the layer list.
     */
    protected void refreshLayerList(){
        try{
            RefractionModel mdl=RefractionModel.getInstance();
            HybridGLIRunner arr=mdl.getHybridGliRunner();
            // The names come from the runner, so this must follow selectProject for the combo to
            // list the new project's layers.
            layerCombo.setStringArray(arr.getLayerNames());
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Refreshes the directories.
     */
    protected void refreshDirectoryList(){
        try{
            RefractionModel mdl=RefractionModel.getInstance();
            String root=mdl.projectPath();
            // Each subdirectory of the project path becomes one entry in the project combo.
            ArrayList<String> dirs= Tools_FileSystem.subdirectories(root,false);
            directoryCombo.setStringArray(dirs);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Launches the HybridGliAction encapsulating the current parameters.
     */
    protected void launchAction(){
        try{
            HybridGliAction act=new HybridGliAction();
            // A run sets labels 22 and 21 to false, while createNewProject sets labels 23 and 0
            // instead, which is what separates the two uses of the same action class.
            act.parameters.bool_put(labels[22], false);
            act.parameters.bool_put(labels[21], false);
            RefractionModel mdl=RefractionModel.getInstance();
            mdl.runAction(act);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Requests all parameters to setup a new HybridGLI project and generates a new HybridGliAction to
     * setup the data.
     */
    protected void createNewProject(){
        try{
            try{
                if(inputDialog==null) inputDialog=new InputDialog(null,labels[4],labels[10],labels[1]);
            }
            catch(Exception e){
                throw e;
            }
            inputDialog.showDialog();
            String projectName=inputDialog.getFieldText(0);
            // The elevation is read before the name is checked, so it is taken even when the name
            // is later rejected.
            double elevation=inputDialog.getValue(1,3000,500,20000);
            if(projectName==null) return;
            if(projectName.length()<1) return;
            projectName= Tools_Strings.removeSpace(projectName);
            // The length is checked again after removeSpace, so a name that shrinks below two
            // characters is dropped without a message.
            if(projectName.length()<2) return;
            RefractionModel mdl=RefractionModel.getInstance();
            String dir=mdl.projectPath();
            // The project path and the name are joined directly, with nothing added between them.
            dir=dir+""+projectName;
            // An existing directory stops the process with an error dialog before the runner or
            // any action is touched.
            if(Tools_FileSystem.exists_path(dir)){
                JOptionPane.showMessageDialog(null, labels[5], labels[24], JOptionPane.ERROR_MESSAGE);
                return;
            }
            //modify the data/cache to reflect the new project:
            RefractionModel mdl1=RefractionModel.getInstance();
            HybridGLIRunner arr=mdl1.getHybridGliRunner();
            // The runner is given the name and entered elevation before the action below is
            // started.
            arr.selectProject(projectName, elevation);
            //trigger an action to account for the new directory:
            HybridGliAction act=new HybridGliAction();
            act.parameters.bool_put(labels[23], false);
            act.parameters.bool_put(labels[0], false);
            RefractionModel mdl2=RefractionModel.getInstance();
            mdl2.runAction(act);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Filled once when the class is initialised, which always happens before any constructor runs,
     * so labels are ready for the widgets built there.
     */
    private static final String[] labels = getLabels();

    /**
     * Decodes the packed label table: two blocks of length-prefixed chunks, each XOR-masked.
     */
    private static String[] getLabels(){
        String[] retVal = new String[25];
        // Every entry starts as "", so an index the decoding never reaches holds an empty string
        // rather than null.
        java.util.Arrays.fill(retVal, "");
        int index = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk uses this fixed length; each later length is read from the
        // character just after the previous chunk.
        int chunkLength = 11;
        // Starts at -1 because the loop increments first. After a chunk of 11 at 0 to 10, pos
        // moves to 11, where the next length is read, and pos++ then starts the next chunk at 12.
        int pos = -1;
        int blockKey = 47;
        boolean secondBlock = false;
        while(true){
            pos++;
            // A chunk that would run past the end becomes an empty array, giving "" for that
            // entry.
            char[] chars = (pos + chunkLength <= packed.length() ? packed.substring(pos, pos + chunkLength) : "").toCharArray();
            for(int charIndex = 0; charIndex < chars.length; charIndex++){
                int mask;
                // The mask cycles every 7 characters and is combined with the block key. For
                // example, character 8 gives 8 % 7 = 1, mask 57, and 47 ^ 57 = 22 in the first
                // block.
                switch(charIndex % 7){
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (blockKey ^ mask));
            }
            // Each chunk fills the next entry, and interning makes equal labels share one
            // instance.
            retVal[index++] = new String(chars).intern();
            // A length character after the chunk keeps the loop in the current block; otherwise
            // control moves to the block switch below.
            if((pos += chunkLength) < packedLength){
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The second block is the last, so running out of characters there ends decoding.
            if(secondBlock) break;
            packed = "";
            packedLength = packed.length();
            // The second block restarts from its own first chunk with length 16 and key 10, and
            // later entries continue from the current index.
            chunkLength = 16;
            pos = -1;
            blockKey = 10;
            secondBlock = true;
        }
        return retVal;
    }
}
