package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ObjectPicker;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ArrayHelper;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ElevationDepthModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelConfirmDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelEntryDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelHolder;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelLayer;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPickDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelRecord;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSlot;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ParameterNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StringChoiceDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SurfaceLayerModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ElevationStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ZeroMeanStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SequenceList;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class DelayTimeWizardPanel extends JSplitPane implements ApplicationFrame, ActionListener,  Messenger.Listener, GenericObjectListener.Listener, ItemListener, ChangeListener, MouseListener, ModelHolder
{
    DelayModel wizardState;								/// Wizard state area
    WizardDialog wizardDialog;							/// Wizard dialog

    protected PlotPanel upperGraph;
    protected PlotPanel lowerGraph;

    protected JTree modelTree;
    protected ModelPanel upperEditor = new ModelPanel(true, false);
    protected ModelPanel lowerEditor = new ModelPanel(false, true);

    protected ObjectPicker eventHandler = new ObjectPicker();
    protected SequenceList sequenceList = new SequenceList(3);

    ArrayHelper delayModel;
    DelayTreeModel treeModel;
    protected JButton loadButton;
    protected ComboStringListWrapper modelList = new ComboStringListWrapper();
    protected boolean suppressEvents = true;

    JScrollPane treeScroll;

    JButton  browserButton;
    JButton wizardButton;
    JButton editButton;
    JButton resetButton;

    /// Options panel action button
    protected JButton actionButton;
    protected ButtonGroup radioGroup = new javax.swing.ButtonGroup();
    protected JRadioButton firstRadio = new JRadioButton(STRINGS[37]);
    protected JRadioButton secondRadio = new JRadioButton(STRINGS[19]);
    protected JRadioButton thirdRadio = new JRadioButton(STRINGS[14]);
    protected JLabel statusLabel = new JLabel(" ");

    protected JTextField primaryField = new JTextField(STRINGS[3]);
    protected JTextField secondField = new JTextField(STRINGS[51]);
    protected JTextField thirdField = new JTextField(STRINGS[60]);
    protected JTextField firstField = new JTextField(STRINGS[62]);
    protected JTextField dField = new JTextField(STRINGS[20]);
    protected JTextField eField = new JTextField(STRINGS[12]);
    protected JCheckBox firstCheck = new JCheckBox(STRINGS[28]);
    protected JCheckBox secondCheck = new JCheckBox(STRINGS[40]);
    protected JTextField secondValueField = new JTextField("");
    protected JCheckBox thirdCheck = new JCheckBox(STRINGS[44]);
    protected JTextField thirdValueField = new JTextField(STRINGS[47]);
    protected JRadioButton firstOptionRadio = new JRadioButton(STRINGS[43]);
    protected JRadioButton secondOptionRadio = new JRadioButton(STRINGS[7]);
    protected ButtonGroup sequenceGroup = new ButtonGroup();
    protected JTextField scaleField = new JTextField(STRINGS[49]);
    protected int sequenceCount = 4;
    protected int currentIndex = 0;
    protected JComboBox<String> sequenceCombo = new JComboBox<String>();
    protected JCheckBox sequenceToggle = new JCheckBox(STRINGS[34]);

    /**
     * Constructor
     */
    public DelayTimeWizardPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try
        {
            setRightComponent(createRightComponent());
            setLeftComponent(createLeftComponent());
            Messenger.singleton().addListener(this);

            refreshModelList();
            loadSelectedModel();
            sequenceList.setStepCount(1 + this.sequenceCombo.getSelectedIndex());
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Show the text browser component
     */
    protected void showBrowser()
            throws Exception
    {
        try
        {
            IComponentManager man = SharedApplicationData.singleton().getComponentManager();
            String name = com.BrasaLin.Windows.ASCII.DataBrowserPane.class.getName();
            man.showComponent(name, STRINGS[53], STRINGS[0], false);
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }



    /**
     * Load Selected Model
     */
    protected void loadSelectedModel()
    {
        try
        {
            String modName = modelList.getSelectedString();
            if(modName == null) return;
            if(modName.length() < 1) return;

            ArrayHelper mod = new ArrayHelper(modName);
            setModel(mod);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Compute all layers
     */
    protected void computeAll()
    {
        try
        {
            int cnt = this.sequenceList.layers.size();
            double scalefactor = Tools_Widget.extractDouble(scaleField, 100.0, 1.0, 10000.0);
            for(int i = 0; i < cnt; i++)
            {
                ModelLayer l = this.sequenceList.layers.get(i);
                l.compute(delayModel, l.startX, l.startY, l.endX, l.endY, secondOptionRadio.isSelected(), scalefactor);
                this.sequenceList.views.get(i).getCanvas().refresh();
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Next Calculation
     */
    protected void advanceCalculation()
    {
        try
        {
            while(currentIndex < 0) { currentIndex++; }
            if(currentIndex > this.sequenceCombo.getSelectedIndex()) { currentIndex = 0; }

                ModelLayer l = this.sequenceList.layers.get(currentIndex);
                double scalefactor = Tools_Widget.extractDouble(scaleField, 100.0, 1.0, 10000.0);
                l.compute(delayModel, this.eventHandler.x1, this.eventHandler.y1, this.eventHandler.x2, this.eventHandler.y2, secondOptionRadio.isSelected(), scalefactor);
                this.sequenceList.views.get(currentIndex).getCanvas().refresh();
                updateVisibleLayers();
            currentIndex++;
            this.upperEditor.plot.getCanvas().repaint();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Handle Direct Generic Object Actions
     */
    public void handleGenericObjectListener(Object source, Object name)
    {
        try
        {
            if(source == this.modelList) {
                if(this.suppressEvents) return;
                loadSelectedModel();
            }
            if(source == this.eventHandler) {
                if(this.eventHandler.dragging) return;
                if(this.eventHandler.cancelled) return;
                advanceCalculation();
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Load current project data
     */
    void loadCurrentProject() {
        try
        {
            StringChoiceDialog dlg = new StringChoiceDialog(null, STRINGS[35]);
            String path = SharedApplicationData.singleton().modelPath;
            if(ArrayHelper.exists(path)==false)
                return;
            ArrayHelper modelLayers = new ArrayHelper(path);
            setModel(modelLayers);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Set the layer model data
     */
    protected void setModel(ArrayHelper layers)
    {
        try
        {
            if(layers == this.delayModel) return;

            if(this.delayModel != null)
                this.delayModel.close();

            wizardDialog = null;
            wizardState = null;

            this.delayModel = layers;
            this.treeModel = new DelayTreeModel(delayModel);
            delayModel.setLayerEnabled(0, true);
            delayModel.addListener(this);

            this.modelTree.setModel(treeModel);

            this.upperEditor.setModel(layers);
            this.lowerEditor.setModel(layers);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Open a saved model
     */
    protected void openSavedModel()
    {
        try
        {
            ModelEntryDialog dlg = new ModelEntryDialog();
            dlg.showDialog();
            if(dlg.isConfirmed() == false) return;
            String modName = dlg.getModelName();
            ArrayHelper layers = new ArrayHelper(modName);
            refreshModelList();

            this.suppressEvents = true;
            modelList.setPreferredSelected(layers.getModelName());
            this.suppressEvents = false;
            setModel(layers);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * State changed
     */
    @Override
    public void stateChanged(ChangeEvent ev)
    {
    }

    /**
     * Update visible layers
     */
    protected void updateVisibleLayers()
    {
        try
        {
            ArrayList<ModelLayer> layers = new ArrayList<ModelLayer>();
            for(int i = 0; i <= this.sequenceCombo.getSelectedIndex(); i++)
            {
                ModelLayer l = this.sequenceList.layers.get(i);
                layers.add(l);
            }
            this.upperEditor.setLayers(layers);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Item State Changed
     */
    @Override
    public void itemStateChanged(ItemEvent ev)
    {
        try
        {
            if(ev.getSource() == this.sequenceCombo) {
                currentIndex = 0;
                this.sequenceList.setStepCount(1 + this.sequenceCombo.getSelectedIndex());
                updateVisibleLayers();
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Return a reference to the project data system
     */
    protected DatabaseConnection getProjectData()
    {
        try
        {
            return RefractionModel.singleton().getDatabase();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Handle global state messages
     */
    public void handleMessenger(Messenger.Message message, Object src, Object param)
    {
        try
        {
            if(message == Messenger.Message.ProjectPolygonModified) {
                this.upperEditor.reload();
                this.lowerEditor.reload();
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Action Listener
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if(this.loadButton == event.getSource()) { this.openSavedModel(); return; }
            if(event.getSource() == this.browserButton) showBrowser();
            if(event.getSource() == this.wizardButton) runWizard();
            if(event.getSource() == this.resetButton) { RefractionModel.singleton().getDelayTimeData().reset(); RefractionModel.singleton().recompute();
                Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, null); }
            if(event.getSource() == this.sequenceToggle) { this.sequenceList.setStepMode(this.sequenceToggle.isSelected()); }
            if(event.getSource() == this.editButton) {
                ModelPickDialog dlg = new ModelPickDialog(this.delayModel);
                dlg.showDialog();
                if(dlg.isConfirmed() == true) {
                    String type = dlg.getInputText();
                    String source = dlg.getSelectedValue();
                    this.delayModel.setNames(type, source);
                }
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Create and return left component
     */
    protected JComponent createLeftComponent()
    {
        try
        {
            JTabbedPane sideTabs = new JTabbedPane();
            sideTabs.addTab(STRINGS[29], createTreePanel());
            sideTabs.addTab(STRINGS[10], createSequencePanel());
            return sideTabs;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Create and return right component
     */
    protected JComponent createRightComponent()
    {
        try
        {
            JTabbedPane workspaceTabs = new JTabbedPane();
            workspaceTabs.addTab(STRINGS[25], this.lowerEditor);
            lowerEditor.plot.getCanvas().clear();

            sequenceList = new SequenceList(4);
            workspaceTabs.addTab(STRINGS[45], sequenceList);

            return workspaceTabs;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Create and return selection panel
     */
    protected JComponent createOptionsPanel()
    {
        try
        {
            LinearLayoutWidget vbox = LinearLayoutWidget.vert(0, null);
            radioGroup.add(firstRadio); radioGroup.add(secondRadio); radioGroup.add(thirdRadio);
            firstRadio.setSelected(true);
            firstRadio.addActionListener(this);
            secondRadio.addActionListener(this);
            thirdRadio.addActionListener(this);

            GridLayoutWidget grid = vbox.createGridLayoutWidget(3, STRINGS[46], 0);
            int cnt = 0;
                grid.addSimple(cnt++, firstRadio, firstField);
                grid.addSimple(cnt++, secondRadio, secondField);
                grid.addSimple(cnt++, thirdRadio, thirdField);

            firstField.setEnabled(firstRadio.isSelected());
            secondField.setEnabled(secondRadio.isSelected());
            thirdField.setEnabled(thirdRadio.isSelected());

            grid = vbox.createGridLayoutWidget(0, STRINGS[48], 0);
            cnt = 0;
                grid.addSimple(cnt++, new JLabel(STRINGS[2]), dField);
                grid.addSimple(cnt++, new JLabel(STRINGS[41]), eField);

            String s = STRINGS[6];
            LinearLayoutWidget vc = vbox.createVertical(0,STRINGS[17], 0);
            vc.addComponent(new JLabel(s, JLabel.CENTER), 0);
            vc.addComponent(secondCheck, 0);
                secondCheck.setSelected(true);
            vc.addHorzPair(new JLabel(STRINGS[52]), 0, secondValueField, 10);

            s = STRINGS[30];
            vc = vbox.createVertical(0,STRINGS[36], 0);
            vc.addComponent(new JLabel(s, JLabel.CENTER), 0);
            vc.addComponent(thirdCheck, 0);
            thirdCheck.setSelected(false);
            vc.addHorzPair(new JLabel(STRINGS[1]), 0, thirdValueField, 10);

            vbox.addHorzPair(new JLabel(STRINGS[15]), 0, primaryField, 10);
            vbox.addComponent(firstCheck, 0);

            //// Add action button
            this.actionButton = vbox.createButton(STRINGS[26], this, 0);
            vbox.addComponent(statusLabel, 0);

            vbox.addStretch(10);
            return vbox;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Create and return sequence panel
     */
    protected JComponent createSequencePanel()
    {
        try
        {
            JPanel container = new JPanel();
            container.setLayout(new BorderLayout());

            LinearLayoutWidget vbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,null);

            for(int i = 1; i <= this.sequenceCount; i++)
                sequenceCombo.addItem(Integer.toString(i) + STRINGS[57]);
            sequenceCombo.setSelectedIndex(2);
            sequenceCombo.addItemListener(this);
            vbox.addComponent(sequenceCombo, 0);

            vbox.addComponent(sequenceToggle, 0);
            sequenceToggle.setSelected(true);
            sequenceToggle.addActionListener(this);


            GridLayoutWidget grid = vbox.createGridLayoutWidget(3, STRINGS[16], 0);
            int cnt = 0;
                grid.addSimple(cnt++, firstOptionRadio, secondOptionRadio);
                grid.addSimple(cnt++, new JLabel(STRINGS[27]), scaleField);

            sequenceGroup.add(firstOptionRadio);
            sequenceGroup.add(secondOptionRadio);
            secondOptionRadio.setSelected(true);

            Tools_FontChanger.changeSizeOfFont(vbox, -2, null,true);

            container.add(vbox, STRINGS[32]);
            return container;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Create and return tree panel
     */
    protected JComponent createTreePanel()
    {
        try
        {
            JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

            LinearLayoutWidget lbox = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget hbox = lbox.createHorizontal(0, STRINGS[24], 0);
                hbox.addComponent(this.modelList, 10);
            modelList.listener().addListener(this);
            this.loadButton = hbox.createButton(STRINGS[11], this, 0);

            hbox = LinearLayoutWidget.horz(0, null);
            this.browserButton = hbox.createButton(STRINGS[55], this, 1);
            this.wizardButton = hbox.createButton(STRINGS[61], this, 1);
            this.editButton = hbox.createButton(STRINGS[39], this, 1);
            this.resetButton = hbox.createButton(STRINGS[21], this, 0);
            lbox.addComponent(hbox, 0);

            JLabel lab = new JLabel(STRINGS[54], JLabel.LEFT);
            lab.setForeground(Color.blue);
            lab.setBorder(BorderFactory.createRaisedBevelBorder());
            lbox.addComponent(lab, 0);

            JLabel lab2 = new JLabel(STRINGS[58], JLabel.LEFT);
            lab2.setForeground(Color.blue);
            lab2.setBorder(BorderFactory.createRaisedBevelBorder());
            lbox.addComponent(lab2, 0);

            ArrayHelper mod = new ArrayHelper();
            DelayTreeModel treeModel = new DelayTreeModel(mod);
            this.modelTree = new JTree();
            modelTree.setModel(treeModel);
            modelTree.addMouseListener(this);
            this.treeScroll = new JScrollPane(modelTree);

            lbox.addComponent(this.treeScroll, 10);

            splitter.setTopComponent(lbox);
            splitter.setBottomComponent(this.upperEditor);
            splitter.setOneTouchExpandable(true);
            splitter.setDividerLocation(0.5);

            upperEditor.plot.getCanvas().clear();
            upperEditor.plot.getCanvas().addHandler(this.eventHandler);
            eventHandler.addListener(this);

            return splitter;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Refresh list of existing models
     */
    @SuppressWarnings("unchecked")
    protected void refreshModelList()
    {
        try
        {
            suppressEvents = true;
            ArrayList<String> list = ArrayHelper.listModelNames();
            modelList.setStringArray(list);
            suppressEvents = false;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Run wizard dialog
     */
    protected void runWizard()
    {
        try
        {
            if (wizardDialog == null)
            {
                this.wizardState = new DelayModel(this.delayModel);
                ArrayList<WizardDialog.WizardPage> pages = new ArrayList<>();
                ElevationStep elevStep = new ElevationStep(this.wizardState);
                SurfaceLayerModelPanel surfaceStep = new SurfaceLayerModelPanel(this.wizardState);
                ElevationDepthModelPanel depthStep = new ElevationDepthModelPanel(this.wizardState);
                ZeroMeanStep zeroStep = new ZeroMeanStep(this.wizardState);

                pages.add(new WizardDialog.WizardPage(elevStep, STRINGS[13], STRINGS[8]));
                pages.add(new WizardDialog.WizardPage(surfaceStep, STRINGS[31], STRINGS[18]));
                pages.add(new WizardDialog.WizardPage(depthStep, STRINGS[5], STRINGS[4]));
                pages.add(new WizardDialog.WizardPage(zeroStep, STRINGS[50], STRINGS[33]));

                wizardDialog = new WizardDialog(pages, STRINGS[59], 600, 550);
            }
            else {
                this.wizardState.reset();
                this.wizardState.reload();
            }

            wizardDialog.start();
            if(wizardDialog.succeeded == false) return;

            this.wizardState.apply();

            this.lowerEditor.setModel(this.delayModel);
            this.upperEditor.setModel(this.delayModel);
            this.delayModel.setNames(this.wizardState.name, this.wizardState.name);

            History history = RefractionModel.singleton().getProject().getHistory();
            history.addWithTime(STRINGS[9]+ this.wizardState.name);
            RefractionModel.singleton().getProject().getHistory().add(this.wizardState.getModelDescription());
            RefractionModel.singleton().getProject().getHistory().add(this.wizardState.getDepthDescription());
            RefractionModel.singleton().getProject().getHistory().add(this.wizardState.getLayerDescription());
            if(this.wizardState.datumMode == DelayTimeModel2.DatumMode.ZeroMean)
                RefractionModel.singleton().getProject().getHistory().add(STRINGS[42]);
            if(this.wizardState.datumMode == DelayTimeModel2.DatumMode.TieToAnother)
                RefractionModel.singleton().getProject().getHistory().add(STRINGS[22]+ this.wizardState.tiedModelName);
            RefractionModel.singleton().getProject().getHistory().save();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Mouse Clicked
     */
    @Override
    public void mouseClicked(MouseEvent event)
    {
        try
        {
            Point pt = event.getLocationOnScreen();
            pt = event.getPoint();

            ModelNode node = null;
            TreePath p = this.modelTree.getClosestPathForLocation(pt.x, pt.y);
            Object target = p.getLastPathComponent();
            if(target == null) return;
            if(target instanceof ModelNode) node = (ModelNode)target;
            if(target instanceof ParameterNode) {
                ParameterNode pn = (ParameterNode)target;
                node = pn.getNode();
            }
            if(node == null) return;
            if(node.getSlot() != ModelSlot.Elevation &&
                    node.getSlot() != ModelSlot.Velocity) return;

            ModelConfirmDialog dlg = new ModelConfirmDialog(node, delayModel);
            dlg.showDialog();
            if(dlg.isConfirmed() == false) return;
            double value = dlg.getDefaultValue();

            ModelRecord r = node.getRecord();
            DelayTimeModel m = dlg.getModel();
            delayModel.applyModel(m, r, node, value);
            lowerEditor.plot.repaint();
            upperEditor.plot.repaint();
            computeAll();
            delayModel.save(delayModel.getModelName(), true);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Mouse Pressed
     */
    @Override
    public void mousePressed(MouseEvent event) {}

    /**
     * Mouse Released
     */
    @Override
    public void mouseReleased(MouseEvent event) {}

    /**
     * Mouse Entered
     */
    @Override
    public void mouseEntered(MouseEvent event) {}

    /**
     * Mouse Exited
     */
    @Override
    public void mouseExited(MouseEvent event) {}

    /**
     * Tree Changed
     */
    @Override
    public void onTreeChanged(Object source, String name)
    {
        try
        {
            this.modelTree.setModel(this.treeModel);
            int c = this.modelTree.getRowCount();
            for(int i = 0; i < c; i++)
            {
                this.modelTree.expandRow(i);
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    //##==--------------------------------------------------------------------------==##//

    private static final String[] STRINGS;

    @Override
    public String getTitle()
    {
        return STRINGS[38];
    }

    @Override
    public boolean isAvailable()
    {
        return false;
    }

    @Override
    public String getSubtitle()
    {
        return STRINGS[56];
    }

    @Override
    public String getTooltip()
    {
        return STRINGS[23];
    }

    // Decodes the packed string table
    static {
        String[] decoded = new String[63];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\f';
        int offset = -1;
        outer: while (true) {
            int key = 90;
            offset++;
            String chunk = (offset + chunkLength <= packed.length() ? packed.substring(offset, offset + chunkLength) : "");
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int chunkKey = key;
                int charIndex = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = chunkKey;
                    charCount = remaining;
                    if (remaining <= charIndex) {
                        String text = new String(buffer).intern();
                        int lengthCopy = charCount;
                        switch (currentMode) {
                            case 0:
                                decoded[count++] = text;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0007';
                                offset = -1;
                                break;
                        }
                        key = 5;
                        offset++;
                        chunk = (offset + chunkLength <= packed.length() ? packed.substring(offset, offset + chunkLength) : "");
                        mode = 0;
                        break;
                    }
                    char[] target = buffer;
                    int currentKey = chunkKey;
                    int at = charIndex;
                    char original = target[at];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 15;
                            break;
                        case 1:
                            mask = 62;
                            break;
                        case 2:
                            mask = 94;
                            break;
                        case 3:
                            mask = 91;
                            break;
                        case 4:
                            mask = 104;
                            break;
                        case 5:
                            mask = 88;
                            break;
                        default:
                            mask = 50;
                            break;
                    }
                    target[at] = (char) (original ^ (currentKey ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
