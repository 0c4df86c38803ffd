package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.TomographySection;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ObjectPicker;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyDialog;
import com.BrasaLin.Windows.Shared.Observer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class FwiPanel extends JSplitPane implements ApplicationFrame,ActionListener,ItemListener,Observer.Listener,Messenger.Listener,GenericObjectListener.Listener
{

    protected class ViewOptionsPanel extends LinearLayoutWidget implements ActionListener,ItemListener
    {
        private final static String[] strings;

        // Decodes the string table of this panel
        static
        {
            String[] decoded = new String[11];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0004';
            int index = -1;
            int salt = 22;
            boolean lastPass = false;
            while (true)
            {
                index++;
                if (index + chunkLength > data.length()) break;
                char[] chars = data.substring(index, index + chunkLength).toCharArray();
                for (int pos = 0; pos < chars.length; pos++)
                {
                    int mask;
                    switch (pos % 7)
                    {
                        case 0:
                            mask = 32;
                            break;
                        case 1:
                            mask = 20;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 47;
                            break;
                        case 4:
                            mask = 20;
                            break;
                        case 5:
                            mask = 61;
                            break;
                        default:
                            mask = 41;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (salt ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((index += chunkLength) < dataLength)
                {
                    chunkLength = data.charAt(index);
                    continue;
                }
                if (lastPass) break;
                data = "";
                dataLength = "".length();
                chunkLength = '\u0011';
                index = -1;
                salt = 123;
                lastPass = true;
            }
            strings = decoded;
        }

        public PlotPanel mapView;
        public JComboBox<String> modeCombo = new JComboBox<String>();
        public JComboBox<String> offsetCombo = new JComboBox<String>();
        public JTextField valueField = new JTextField("");
        public JCheckBox layerOneCheck = new JCheckBox(strings[4]);
        public JCheckBox layerTwoCheck = new JCheckBox(strings[5]);
        public JButton exportButton;
        public boolean suppressEvents = false;

        public ViewOptionsPanel(boolean shotView)
        {
            super(Direction.Vertical,0,null);
            try
            {

                LinearLayoutWidget horz = createHorizontal(0,null,0);
                horz.addComponent(modeCombo,0);
                horz.addComponent(new JLabel(strings[10]),0);
                horz.addComponent(offsetCombo,2);
                horz.addComponent(new JLabel(strings[3]),0);
                horz.addComponent(valueField,2);
                modeCombo.addItem(strings[9]);  //0
                modeCombo.addItem(strings[6]);  //1
                modeCombo.addItem(strings[1]);  //2
                modeCombo.addItem(strings[7]);  //3
                modeCombo.setSelectedIndex(0);
                modeCombo.addItemListener(this);
                offsetCombo.addItemListener(this);
                valueField.addActionListener(this);
                valueField.setEnabled(modeCombo.getSelectedIndex() == 3);
                offsetCombo.setEnabled((modeCombo.getSelectedIndex() == 1) ||
                                       (modeCombo.getSelectedIndex() == 2));
                {
                    LinearLayoutWidget chk = createHorizontal(0,null,0);
                    chk.addComponent(layerTwoCheck,0);
                    layerTwoCheck.addActionListener(this);
                    chk.addComponent(layerOneCheck,0);
                    layerOneCheck.addActionListener(this);
                    exportButton = chk.createButton(strings[8],this,0);
                    chk.addStretch(10);

                    Tools_FontChanger.changeSizeOfFont(horz,-2,null,true);
                    Tools_FontChanger.changeSizeOfFont(chk,-2,null,true);
                }
                mapView = new PlotPanel(true);
                mapView.setInteractive(true);
                mapView.setInteractive(true);
                addComponent(mapView,10);
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
        public void populateOffsets()
        {
            RefractionModel[] contexts = FwiPanel.getApplicationContexts();
            try
            {

                RefractionModel top = RefractionModel.current();

                FwiModel model = top.fwiModel();
                offsetCombo.removeAllItems();
                if (model == null) return;
                for (int i = 0; i <  model.countZ(); i++)
                {
                    double ofs = model.originZ() + (i * model.spacingZ());
                    offsetCombo.addItem(Double.toString(ofs));
                    if (contexts == null) return;
                }
                offsetCombo.setSelectedIndex(0);
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
        public void updateBasemap()
        {
            try
            {
                RefractionModel top = RefractionModel.current();
                FwiModel model = top.fwiModel();
                Canvas canvas = mapView.getCanvas();
                canvas.clear();
                if (model == null)
                {
                    canvas.redraw();
                    return;
                }
                ExecutionFlags grid = null;

                if (modeCombo.getSelectedIndex() == 0) grid = model.overview();
                if (modeCombo.getSelectedIndex() == 1)
                {
                    int ofs = offsetCombo.getSelectedIndex();
                    grid = model.layerSlice(ofs);
                }
                if (modeCombo.getSelectedIndex() == 2)
                {
                    int prc = offsetCombo.getSelectedIndex();
                    grid = model.crossSlice(prc);
                }
                if (modeCombo.getSelectedIndex() == 3)
                {
                    float val = (float) Tools_Widget.extractDouble(valueField, 0.0, 0.0, 100000.0);
                    grid = model.thresholdSlice(val);
                }
                if (grid != null)
                {
                    grid.autoRange = true;
                    canvas.addLayer(grid, 0);
                }
                if (layerOneCheck.isSelected())
                {
                    try
                    {
                        canvas.addLayer(ColumnLogger.retrieve(strings[0]), 0);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                if (layerTwoCheck.isSelected())
                {
                    try
                    {
                        canvas.addLayer(ColumnLogger.retrieve(strings[2]), 0);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
                canvas.redraw();
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
        @Override
        public void itemStateChanged(ItemEvent itemEvent)
        {
            try
            {
                if (this.suppressEvents) return;
                valueField.setEnabled(modeCombo.getSelectedIndex() == 3);
                offsetCombo.setEnabled((modeCombo.getSelectedIndex() == 1)||
                                       (modeCombo.getSelectedIndex() == 2));
                if (itemEvent.getSource() == modeCombo)
                {
                    updateBasemap();
                }
                if (itemEvent.getSource() == offsetCombo)
                {
                    updateBasemap();
                }
            } catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
        @Override
        public void actionPerformed(ActionEvent actionEvent)
        {
            try
            {
                updateBasemap();
            } catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }
    private static RefractionModel[] applicationContexts;
    private final static String[] strings;

    // Decodes the string table of this panel
    static
    {
        String[] decoded = new String[96];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0011';
        setApplicationContexts(new RefractionModel[2]);
        int index = -1;
        int salt = 79;
        boolean lastPass = false;
        while (true)
        {
            index++;
            if (index + chunkLength > data.length()) break;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
                int mask;
                switch (pos % 7)
                {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (salt ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(index);
                continue;
            }
            if (lastPass) break;
            data = "";
            dataLength = "".length();
            chunkLength = '\u000e';
            index = -1;
            salt = 123;
            lastPass = true;
        }
        strings = decoded;
    }

    protected ViewOptionsPanel shotPanel = new ViewOptionsPanel(true);
    protected ViewOptionsPanel receiverPanel = new ViewOptionsPanel(false);
    protected ChartCanvas plotPanel;
    protected ObjectPicker selection = new ObjectPicker();
    protected JButton tomographyButton;
    protected ComboStringListWrapper directoryList = new ComboStringListWrapper();
    protected boolean listUpdating = true;
    protected JLabel startLabel = new JLabel("",JLabel.RIGHT);
    protected JLabel endLabel = new JLabel("",JLabel.RIGHT);
    protected JLabel shotCountLabel = new JLabel("",JLabel.RIGHT);
    protected JLabel receiverCountLabel = new JLabel("",JLabel.RIGHT);
    protected JLabel sampleCountLabel = new JLabel("",JLabel.RIGHT);
    protected JLabel totalSizeLabel = new JLabel("",JLabel.RIGHT);
    @Override
    public String getTitle() {return strings[72];}
    @Override
    public String getSubtitle() {return strings[25];}
    @Override
    public String getTooltip() {return strings[87];}
    @Override
    public boolean isClosable() {return true;}
    protected JTextField headerField = new JTextField(strings[49]);
    protected JTextField outputField = new JTextField(strings[64]);
    protected JTextField sourceField = new JTextField(strings[92]);
    protected JTextField modelField = new JTextField(strings[16]);
    protected JButton browseButton;
    protected JTextField parallelField = new JTextField("");
    protected JButton parallelButton;
    protected ComboStringListWrapper columnList;
    protected JTextField minOffsetField = new JTextField(strings[85]);
    protected JTextField maxOffsetField = new JTextField(strings[55]);
    protected JCheckBox enableCheck = new JCheckBox(strings[90]);
    protected DefaultListModel<String> listModel = new DefaultListModel<String>();
    protected JList<String> list = new JList<String>();
    protected JButton clearButton;
    protected JTextField pickTimeField = new JTextField(strings[88]);
    protected JButton applyButton;
    protected JCheckBox resetCheck = new JCheckBox(strings[27]);
    protected JButton saveButton;
    protected ButtonGroup typeGroup = new ButtonGroup();
    protected JRadioButton constantRadio = new JRadioButton(strings[3]);
    protected JRadioButton linearRadio = new JRadioButton(strings[81]);
    protected JLabel messageLabel = new JLabel(" ");
    protected JTextField columnNameField = new JTextField(strings[40]);
    protected JTextField linearField = new JTextField(strings[32]);
    protected JTextField constantField = new JTextField(strings[51]);
    protected JTextField offsetField = new JTextField(strings[78]);
    protected JTextField limitField = new JTextField(strings[30]);
    protected JCheckBox exportCheck = new JCheckBox(strings[66]);
    protected JCheckBox weightCheck = new JCheckBox(strings[53]);
    protected JTextField weightField = new JTextField("");
    protected JCheckBox biasCheck = new JCheckBox(strings[62]);
    protected JTextField biasField = new JTextField(strings[71]);
    protected TomographyDialog tomography;
    protected String columnName;


    public FwiPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try
        {
            setLeftComponent(createLeftPane());
            setRightComponent(createRightPane());
            Messenger.singleton().addListener(this);
            refreshDirectoryList();
            loadSelectedModel();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    protected ComboStringListWrapper buildColumnList()
    {
        try
        {
            ComboStringListWrapper list = new ComboStringListWrapper(strings[20]);
            RefractionModel top = RefractionModel.current();
            ITraceTable traceTable = top.project().traceTable();
            ArrayList<String> array = traceTable.columns(strings[60]);
            list.setStringArray(array);
            list.listener().addListener(this);
            return list;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected JComponent createRightPane()
    {
        try
        {
            JTabbedPane t = new JTabbedPane();
            t.addTab(strings[86],receiverPanel);
            plotPanel = new ChartCanvas(2);
            t.addTab(strings[28], plotPanel);
            return t;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected JComponent createLeftPane()
    {
        try
        {
            JTabbedPane t = new JTabbedPane();
            t.addTab(strings[22],createStatusPanel());
            t.addTab(strings[2],createDataPanel());
            t.addTab(strings[13],createOptionsPanel());
            t.addTab(strings[57],createPickPanel());
            t.addTab(strings[54],createListPanel());
            return t;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected JComponent createListPanel()
    {
        try
        {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0,null);
            clearButton = panel.createButton(strings[94],this,0);
            panel.addComponent(new JScrollPane(list),10);
            return panel;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected void clearResults()
    {
        try
        {
            listModel.clear();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    protected JComponent createOptionsPanel()
    {
        try
        {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0,null);

            typeGroup.add(constantRadio);
            typeGroup.add(linearRadio);
            constantRadio.setSelected(true);
            constantRadio.addActionListener(this);
            linearRadio.addActionListener(this);
            {
                GridLayoutWidget g = panel.createGridLayoutWidget(3,strings[58],0);
                int column = 0;
                g.addSimple(column++,constantRadio,constantField);
                g.addSimple(column++,linearRadio,linearField);
                constantField.setEnabled(constantRadio.isSelected());
                linearField.setEnabled(linearRadio.isSelected());
            }
            {
                GridLayoutWidget g = panel.createGridLayoutWidget(0,strings[45],0);
                int column = 0;
                g.addSimple(column++,new JLabel(strings[46]),offsetField);
                g.addSimple(column++,new JLabel(strings[24]),limitField);
            }

            {
                String label1 = strings[50];
                LinearLayoutWidget vert = panel.createVertical(0,strings[11],0);
                vert.addComponent(new JLabel(label1,JLabel.CENTER),0);
                vert.addComponent(weightCheck,0);
                weightCheck.setSelected(true);
                vert.addHorzPair(new JLabel(strings[52]),0,weightField,10);

                label1 = strings[23];
                vert = panel.createVertical(0,strings[67],0);
                vert.addComponent(new JLabel(label1,JLabel.CENTER),0);
                vert.addComponent(biasCheck,0);
                biasCheck.setSelected(false);
                vert.addHorzPair(new JLabel(strings[26]),0,biasField,10);
            }
            panel.addHorzPair(new JLabel(strings[21]),0,columnNameField,10);
            panel.addComponent(exportCheck,0);
            saveButton = panel.createButton(strings[68],this,0);
            panel.addComponent(messageLabel,0);
            panel.addStretch(10);
            return panel;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected JComponent createDataPanel()
    {
        try
        {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0,null);
            {
                browseButton = new JButton(strings[69]);
                browseButton.addActionListener(this);
                parallelButton = new JButton(strings[35]);
                parallelButton.addActionListener(this);
                columnList = buildColumnList();
                GridLayoutWidget g = panel.createGridLayoutWidget(3,strings[1],0);
                int column = 0;
                g.addSimple(column++,new JLabel(" "),enableCheck);
                g.addSimple(column++,new JLabel(strings[95]),minOffsetField);
                g.addSimple(column++,new JLabel(strings[44]),maxOffsetField);
            }
            {
                GridLayoutWidget g = panel.createGridLayoutWidget(3,strings[38],0);
                int column = 0;
                g.addSimple(column++,new JLabel(strings[39]),headerField);
                g.addSimple(column++,new JLabel(strings[56]),outputField);
                g.addSimple(column++,new JLabel(strings[65]),sourceField);
                g.addSimple(column++,new JLabel(strings[5]),modelField);
                g.addSimple(column++,new JLabel(strings[59]),columnList);
                g.addSimple(column++,new JLabel(" "),browseButton);
                g.addSimple(column++,new JLabel(strings[47]),parallelField);
                g.addSimple(column++,new JLabel(" "),parallelButton);
                int count = Runtime.getRuntime().availableProcessors();
                if (count <= 2)
                {
                    parallelButton.setEnabled(false);
                    parallelField.setEnabled(false);
                    JLabel warn = new JLabel(strings[76]);
                    warn.setForeground(Color.red);
                    g.addComponent(warn,column++,0,1.0,1.0,1,2);
                }

            }
            panel.addStretch(10);
            return panel;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected JComponent createPickPanel()
    {
        try
        {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3,null);
            LinearLayoutWidget vert = panel.createVertical(0,strings[10],0);
            JLabel noteLabel = new JLabel(strings[84],JLabel.CENTER);
            noteLabel.setForeground(Color.red);
            vert.addComponent(noteLabel,0);
            vert.addHorzPair(new JLabel(strings[36]),0,pickTimeField,10);
            vert.addComponent(resetCheck,0);
            resetCheck.setSelected(true);
            applyButton = vert.createButton(strings[83],this,0);
            Tools_FontChanger.changeSizeOfFont(panel,-2,null,true);
            panel.addStretch(10);
            return panel;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected JComponent createStatusPanel()
    {
        try
        {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0,null);
            {
                // Tomography
                LinearLayoutWidget horz = panel.createHorizontal(0,strings[48],0);
                horz.addComponent(directoryList,10);
                directoryList.listener().addListener(this);
                tomographyButton = horz.createButton(strings[70],this,0);
            }
            GridLayoutWidget g = panel.createGridLayoutWidget(0,strings[9],0);
            {
                int column = 0;
                g.addSimple(column++, new JLabel(strings[79]), startLabel);
                g.addSimple(column++, new JLabel(strings[37]), endLabel);
                g.addSimple(column++, new JLabel(strings[0]), shotCountLabel);
                g.addSimple(column++, new JLabel(strings[77]), receiverCountLabel);
                g.addSimple(column++, new JLabel(strings[73]), sampleCountLabel);
                g.addSimple(column++, new JLabel(strings[63]), totalSizeLabel);
            }
            JLabel doubleLabel = new JLabel(strings[42],JLabel.CENTER);
            doubleLabel.setForeground(Color.blue);
            doubleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            panel.addComponent(doubleLabel,0);
            panel.addComponent(shotPanel,11);
            shotPanel.mapView.getCanvas().clearHandlers();
            shotPanel.mapView.getCanvas().addHandler(selection);
            selection.addListener(this);
            return panel;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    protected void refreshDirectoryList()
    {
        RefractionModel[] contexts = FwiPanel.getApplicationContexts();
        try
        {
            listUpdating = true;
            RefractionModel top = RefractionModel.current();
            String modelDirectory = top.projectPath();
            ArrayList<String> dirs = Tools_FileSystem.subdirectories(modelDirectory, false);
            ArrayList<String> array = new ArrayList<String>();
            for (String str : dirs)
            {
                if (contexts == null) return;
                if (!str.equalsIgnoreCase(strings[82])) array.add(str);
            }
            directoryList.setStringArray(array);
            listUpdating = false;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
     protected void updateInfoLabels()
    {
        try
        {
            RefractionModel top = RefractionModel.current();
            FwiModel model = top.fwiModel();
            shotPanel.populateOffsets();
            receiverPanel.populateOffsets();
            clearResults();
            if (model == null)
            {
                startLabel.setText("");
                endLabel.setText("");
                shotCountLabel.setText("");
                receiverCountLabel.setText("");
                sampleCountLabel.setText("");
                totalSizeLabel.setText("");
                return;
            }
            startLabel.setText(Double.toString(model.spacingX()));
            endLabel.setText(Double.toString(model.spacingZ()));
            shotCountLabel.setText(Integer.toString(model.countX()));
            receiverCountLabel.setText(Integer.toString(model.countY()));
            sampleCountLabel.setText(Integer.toString(model.countZ()));
            double totalSamples = (double) model.countX() * model.countY() * model.countZ();
            double estimatedBytes = totalSamples * 8.0;
            double mb = estimatedBytes * 0.000001;
            int megaByteCount = 1 + (int) mb;
            totalSizeLabel.setText(Integer.toString(megaByteCount));
            shotPanel.updateBasemap();
            receiverPanel.updateBasemap();

        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadSelectedModel()
    {
        try
        {
            String name = directoryList.getSelectedString();
            if (name == null) return;
            if (name.length() < 1) return;
            FwiModel model = new FwiModel(name);
            RefractionModel top = RefractionModel.current();
            top.setFwiModel(model);
            updateInfoLabels();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void runTomography()
    {
        try
        {
            if (this.tomography == null) this.tomography = new TomographyDialog(TomographyDialog.Mode.FWI3D,TomographyDialog.Interpolation.Linear);
            this.tomography.run();
            if (this.tomography.accepted)
            {
                refreshDirectoryList();
                RefractionModel top = RefractionModel.current();
                FwiModel model = top.fwiModel();
                if (model != null)
                {
                    listUpdating = true;
                    directoryList.setPreferredSelected(model.folderName());
                    listUpdating = false;
                }
                updateInfoLabels();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    protected void applyPickSettings()
    {
        try
        {
            RefractionModel top = RefractionModel.current();
            FwiModel model = top.fwiModel();
            if (model == null)
            {
                JOptionPane.showMessageDialog(null,strings[14],strings[29],JOptionPane.ERROR_MESSAGE);
                return;
            }
            int factCount = RefractionModel.getInstance().getPickModel().getNodeCount();
            if (factCount < 1)
            {
                JOptionPane.showMessageDialog(null,strings[19],strings[74],JOptionPane.ERROR_MESSAGE);
                return;
            }
            double minTime = Tools_Widget.extractDouble(pickTimeField,100.0,1.0,1000.0);
            boolean doReset = resetCheck.isSelected();
            model.createStartModel((float) minTime,doReset);
            clearResults();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    protected void exportResults()
    {
        try
        {
            RefractionModel top = RefractionModel.current();
            FwiModel model = top.fwiModel();
            if (model == null) return;

            appendComputedColumn(model.shotStations,top.shotTable(),strings[12],false);
            appendComputedColumn(model.receiverStations,top.receiverTable(),strings[18],true);
            if (exportCheck.isSelected()) ColumnLogger.store(columnName);
            clearResults();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    protected void appendComputedColumn(HashMap_Integers<FwiModel.Station> picks, Table_Abstract table, String factColName,boolean openModel)
    {
        RefractionModel[] contexts = FwiPanel.getApplicationContexts();
        try
        {
            boolean useWeight,useBias,constant;
            double weight,constVal,bias,offsetMin,offsetMax;
            RefractionModel top = RefractionModel.current();
            FwiModel model = top.fwiModel();
            if (model == null) return;
            columnName = columnNameField.getText();
            columnName = Tools_Strings.removeCrap(columnName, true);
            if (columnName.length() < 2) return;
            columnName = strings[15] + columnName;
            useBias = biasCheck.isSelected();
            bias = Tools_Widget.extractDouble(biasField,1.0,-10.0,10.0);
            weight = Tools_Widget.extractDouble(weightField,1.0, -10.0, 10.0);
            useWeight = weightCheck.isSelected();
            constant = constantRadio.isSelected();
            constVal = Tools_Widget.extractDouble(constantField,0.0,-30000.0,30000.0);
            double linearVal = 100.0;
            if (constant == false) linearVal = Tools_Widget.extractDouble(linearField,100.0,1.0,30000.0);
            offsetMin = Tools_Widget.extractDouble(offsetField,0.0,-30000.0,30000.0);
            offsetMax = Tools_Widget.extractDouble(limitField,1000.0,100.0,30000.0);
            {
                int tColumn = table.column_append(columnName, DataType.Double);
                int pickCol = table.column_indexOfColumn(factColName);
                int biasCol = table.column_indexOfColumn(strings[4]);
                int xCol = table.column_indexOfColumn(strings[80]);
                int yCol = table.column_indexOfColumn(strings[91]);
                int offsetCol = table.column_indexOfColumn(strings[93]);
                int elevCol = -9999;
                if (table.column_exists(strings[7]))
                {
                    elevCol = table.column_indexOfColumn(strings[61]);
                }
                for (int i = 0; i < table.row_count(); i++)
                {
                    double easting = table.getDouble(i, xCol);
                    double northing = table.getDouble(i, yCol);
                    double offset = table.getDouble(i, offsetCol);
                    double zero = 0.0;
                    if (contexts == null) return;
                    if (elevCol >= 0)
                    {
                        zero = table.getDouble(i, elevCol);
                    }
                    int pick = table.getInt(i, pickCol);
                    double start = constVal;
                    if (!constant) start = offset - linearVal;
                    double q = offset - zero;
                    model.evaluate(easting, northing, q, start, offsetMin, offsetMax);
                    double time = model.result;
                    if (useBias)
                    {
                        double emp = bias * table.getDouble(i, biasCol);
                        time += emp;
                    }
                    if (useWeight && picks.containsKey(pick))
                    {
                        FwiModel.Station trio = picks.get(pick);
                        time += (weight * trio.delay);
                    }

                    table.putDouble(i, tColumn, time);
                    if (contexts == null) break;
                }
                top.getDatabase().saveColumn(table,columnName);
            }

            if (openModel)
            {
                try
                {
                    model.history().addWithTime(strings[75]);
                    model.history().add(strings[41]+columnName);
                    if (useWeight)
                    {
                        model.history().add(strings[33]+Double.toString(weight));
                    }
                    if (exportCheck.isSelected()) model.history().add(strings[43]);
                    if (constant)
                    {
                        model.history().add(strings[34]+Double.toString(constVal));
                    }
                    else
                    {
                        model.history().add(strings[31]+Double.toString(linearVal));
                    }
                    model.history().add(strings[6]+Double.toString(offsetMin));
                    model.history().add(strings[8]+Double.toString(offsetMax));
                    model.history().save();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            RefractionModel.current();
            if (actionEvent.getSource() == clearButton)
            {
                this.clearResults();
                return;
            }
            if (actionEvent.getSource() == applyButton)
            {
                applyPickSettings();
                return;
            }
            if (actionEvent.getSource() == saveButton)
            {
                exportResults();
                return;
            }
            if (actionEvent.getSource() == linearRadio)
            {
                constantField.setEnabled(constantRadio.isSelected());
                linearField.setEnabled(linearRadio.isSelected());
                return;
            }
            if (actionEvent.getSource() == constantRadio)
            {
                constantField.setEnabled(constantRadio.isSelected());
                linearField.setEnabled(linearRadio.isSelected());
                return;
            }
            if (actionEvent.getSource() == tomographyButton)
            {
                runTomography();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void onCommand(Observer sender, String mode)
    {
    }
    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
    }
    public void handleMessenger(Messenger.Message message, Object sender, Object message2)
    {
    }
    protected void refreshPlot()
    {
        try
        {
            plotPanel.clear();
            RefractionModel top = RefractionModel.current();
            TomographyModel tModel = top.tomographyModel();
            if (tModel == null) return;
            double x1 = selection.x1;
            double y1 = selection.y1;
            double x2 = selection.x2;
            double y2 = selection.y2;
            tModel.locate(x1,y1,true,true);
            double min1 = tModel.value;
            tModel.locate(x2,y2,true,true);
            double min2 = tModel.value;
            TomographySection volume = tModel.newSection();
            tModel.fillSection(volume,x1,y1,x2,y2);
            volume.setMinimum((float) min1);
            volume.setMaximum((float)min2,1000.0f);
            plotPanel.panel(0).setSection(volume,1000);
            plotPanel.panel(1).setSection(volume,1002);

            plotPanel.setPanelTitle(0,strings[89]);
            plotPanel.setPanelTitle(1,strings[17]);
            plotPanel.setLayerKind(ChartStyles.LayerKind.Normal);
            plotPanel.refresh();
            shotPanel.mapView.getCanvas().repaint();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void handleGenericObjectListener(Object sender, Object data)
    {
        try
        {
            if (sender == selection) refreshPlot();

            if (sender != directoryList) return;
            if (listUpdating) return;
            loadSelectedModel();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public static void setApplicationContexts(RefractionModel[] value) {
        applicationContexts = value;
    }
    public static RefractionModel[] getApplicationContexts() {
        return applicationContexts;
    }
}
