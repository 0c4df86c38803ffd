package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPanel extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener {
    
    protected DelayTimeSettings settings;
    protected JList<String> modeList = new JList<String>();
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();
    
    protected LinearLayoutWidget basicPanel;
    protected JTextField basicValueField = new JTextField(labels[7]);
    protected JComboBox<String> basicUsageBox = new JComboBox<String>();
    
    protected LinearLayoutWidget detailPanel;
    protected JTextField detailValueField1 = new JTextField(labels[3]);
    protected JTextField detailValueField2 = new JTextField(labels[3]);
    protected JComboBox<String> detailUsageBox = new JComboBox<String>();
    
    protected LinearLayoutWidget frequencyPanel;
    protected JTextField frequencyField1 = new JTextField(labels[3]);
    protected JTextField frequencyField2 = new JTextField(labels[5]);
    
    protected LinearLayoutWidget timePanel;
    protected JTextField timeField = new JTextField(labels[3]);
    protected JComboBox<String> timeUsageBox = new JComboBox<String>();
    protected ComboStringListWrapper timeSourceList = new ComboStringListWrapper();
    protected JButton timeButton;
    
    protected ComboStringListWrapper sourceList = new ComboStringListWrapper();
    protected LinearLayoutWidget sourcePanel;
    protected JButton sourceButton;
    
    protected LinearLayoutWidget optionPanel;
    protected JComboBox<String> optionBox = new JComboBox<String>();
    
    DelayModel modelData;
    
    protected class PolygonUsageComboBox extends JComboBox<String> {
        private static final String[] itemLabels;
        
        // decodes the item labels
        static {
            String[] decoded = new String[3];
            java.util.Arrays.fill(decoded, "");
            int index = 0;
            String encoded = "";
            int length = "".length();
            char chunkLength = '\u000e';
            int position = -1;

            while (true) {
                position++;
                if (position + chunkLength > length)
                    break;
                char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

                for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                    int key;
                    switch (charIndex % 7) {
                        case 0: key = 43; break;
                        case 1: key = 43; break;
                        case 2: key = 100; break;
                        case 3: key = 87; break;
                        case 4: key = 119; break;
                        case 5: key = 122; break;
                        default: key = 126; break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (101 ^ key));
                }

                decoded[index++] = new String(chars).intern();
                position += chunkLength;
                if (position < length) {
                    chunkLength = encoded.charAt(position);
                    continue;
                }
                break;
            }

            itemLabels = decoded;
        }
        
        public PolygonUsageComboBox() {
            addItem(itemLabels[2]);
            addItem(itemLabels[0]);
            addItem(itemLabels[1]);
        }
        
        public PolygonUsage getUsage() {
            return PolygonUsage.values()[getSelectedIndex()];
        }
    }
    
    public DelayTimeWizardPanel(DelayTimeSettings settings, DelayModel modelData) {
        super(LinearLayoutWidget.Direction.Horizontal, 3, null);
        
        try {
            this.modelData = modelData;
            Table_Abstract sourceTable = this.modelData.sources;
            Table_Abstract optionTable = this.modelData.receivers;
            
            this.settings = settings;
            
            basicPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            detailPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            timePanel =  new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            optionPanel =  new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            sourcePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            frequencyPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            sourcePanel.addComponent(new JLabel(labels[8]), 0);
            sourcePanel.addComponent(sourceList, 0);
            sourceButton = sourcePanel.createButton(labels[21], this, 0);
            sourcePanel.addStretch(100);
            
            sourceList.setStringArray(ColumnLogger.buildSourceList(sourceTable,optionTable));
            
            optionBox.addItem(labels[12]);
            optionBox.addItem(labels[2]);
            optionBox.setSelectedIndex(0);
            
            optionPanel.addComponent(new JLabel(labels[4]), 0);
            optionPanel.addComponent(optionBox, 0);
            optionPanel.addStretch(100);
            
            timePanel.addComponent(new JLabel(labels[11]), 0);
            timePanel.addComponent(timeField, 0);
            timePanel.createGapLabel(10);
            timePanel.addComponent(timeUsageBox, 0);
            timePanel.createGapLabel(10);
            timePanel.addComponent(new JLabel(labels[16]), 0);
            timePanel.addComponent(timeSourceList, 0);
            timeButton = timePanel.createButton(labels[6], this, 0);
            timePanel.addStretch(100);
            
            ArrayList<String> typeNames = ColumnLogger.buildSourceList(sourceTable,optionTable);
            typeNames.add(0, labels[13]);
            timeSourceList.setStringArray(typeNames);
            populateUsageBox(timeUsageBox);
            
            frequencyPanel.addComponent(new JLabel(labels[10]), 0);
            frequencyPanel.addComponent(frequencyField1, 0);
            frequencyPanel.addComponent(new JLabel(labels[17]), 0);
            frequencyPanel.addComponent(frequencyField2, 0);
            frequencyPanel.addStretch(100);
            
            detailPanel.addComponent(new JLabel(labels[20]), 0);
            detailPanel.addComponent(detailValueField1, 0);
            detailPanel.addComponent(new JLabel(labels[15]), 0);
            detailPanel.addComponent(detailValueField2, 0);
            detailPanel.createGapLabel(10);
            detailPanel.addComponent(detailUsageBox, 0);
            detailPanel.addStretch(100);
        
            populateUsageBox(detailUsageBox);
            
            basicPanel.addComponent(new JLabel(labels[1]), 0);
            basicPanel.addComponent(basicValueField, 0);
            basicPanel.createGapLabel(10);
            basicPanel.addComponent(basicUsageBox, 0);
            basicPanel.addStretch(100);
            
            populateUsageBox(basicUsageBox);
            
            cardPanel.setLayout(cardLayout);
            
            DefaultListModel<String> modeModel = new DefaultListModel<String>();
            modeModel.addElement(this.settings.basicKey);
            modeModel.addElement(this.settings.detailKey);
            modeModel.addElement(this.settings.timeKey);
            modeModel.addElement(this.settings.optionKey);
            modeModel.addElement(this.settings.sourceKey);
            
            cardPanel.add(basicPanel, this.settings.basicKey);
            cardPanel.add(detailPanel, this.settings.detailKey);
            cardPanel.add(timePanel, this.settings.timeKey);
            cardPanel.add(optionPanel, this.settings.optionKey);
            cardPanel.add(sourcePanel, this.settings.sourceKey);
            cardPanel.add(frequencyPanel, this.settings.frequencyKey);
    
            modeList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            modeList.getSelectionModel().addListSelectionListener(this);
            
            modeList.setModel(modeModel);
    
            LinearLayoutWidget infoPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
            infoPanel.addComponent(new JLabel(labels[18]), 0);
            infoPanel.addComponent(new JScrollPane(modeList), 10);
            createGapLabel(30);
            addComponent(cardPanel, 10);
            
            modeList.setSelectedIndex(0);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            Table_Abstract sourceTable = modelData.sources;
            Table_Abstract optionTable = modelData.receivers;
            if (event.getSource() == timeButton) {
                ArrayList<String> names = ColumnLogger.buildSourceList(sourceTable,optionTable);
                names.add(0, labels[19]);
                timeSourceList.setStringArray(names);
            } else if (event.getSource() == sourceButton) {
                sourceList.setStringArray(ColumnLogger.buildSourceList(sourceTable,optionTable));
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }
    
    @Override
    public void refresh() {
        try {
            settings.selectedModel = RefractionModel.getInstance().getModel();
            basicUsageBox.setVisible(settings.selectedModel.isReady());
            timeUsageBox.setVisible(settings.selectedModel.isReady());
            detailUsageBox.setVisible(settings.selectedModel.isReady());
            if (!settings.selectedModel.isReady()) {
                basicUsageBox.setSelectedIndex(0);
                timeUsageBox.setSelectedIndex(0);
                detailUsageBox.setSelectedIndex(0);
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }
    
    protected void populateUsageBox(JComboBox<String> box) {
        try {
            box.addItem(labels[0]);
            box.addItem(labels[9]);
            box.addItem(labels[14]);
            box.setSelectedIndex(0);
            box.setVisible(settings.selectedModel.isReady());
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected boolean updating = false;
    
    @Override
    public void valueChanged(ListSelectionEvent event) {
        try {
            if (!updating) {
                settings.selectedMode = modeList.getSelectedValue();
                cardLayout.show(cardPanel, settings.selectedMode);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected PolygonUsage usageOf(JComboBox<String> box) {
        try {
            if (box.getSelectedIndex() == 1) {
                return PolygonUsage.Inside;
            } else if (box.getSelectedIndex() == 2) {
                return PolygonUsage.Outside;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        return PolygonUsage.NotUsed;
    }
    
    @Override
    public boolean isComplete() {
        return true;
    }
    
    @Override
    public void saveValues() {
        try {
            settings.sourceName = sourceList.getSelectedString();
            settings.firstOption = optionBox.getSelectedIndex() == 0;
            settings.timeValue = Tools_Widget.extractDouble(timeField, 1000.0, 1.0, 100000.0);
            settings.timeUsage = usageOf(timeUsageBox);
            settings.timeSourceUsed = timeSourceList.getSelectedIndex() >= 1;
            settings.timeSourceName = timeSourceList.getSelectedString();
            settings.detailValue1 = Tools_Widget.extractDouble(detailValueField1, 0.0, -1e20, 1e20);
            settings.detailValue2 = Tools_Widget.extractDouble(detailValueField2, 0.0, -1e20, 1e20);
            settings.detailUsage = usageOf(detailUsageBox);
            settings.basicValue = Tools_Widget.extractDouble(basicValueField, 0.0, -1e20, 1e20);
            settings.basicUsage = usageOf(basicUsageBox);
    
            settings.frequency1 = Tools_Widget.extractDouble(frequencyField1, 1000.0, 100.0, 20000.0);
            settings.frequency2 = Tools_Widget.extractDouble(frequencyField2, 1000.0, 100.0, 20000.0);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }
    
    @Override
    public void reset() {
        try {
            updating = true;
            int selected = modeList.getSelectedIndex();
            DefaultListModel<String> model = new DefaultListModel<String>();
            model.addElement(settings.basicKey);
            model.addElement(settings.detailKey);
            model.addElement(settings.timeKey);
            model.addElement(settings.optionKey);
            model.addElement(settings.sourceKey);
            selected = Math.min(selected, 4);
            modeList.setModel(model);
            modeList.setSelectedIndex(selected);
            settings.selectedMode = modeList.getSelectedValue();
            cardLayout.show(cardPanel, settings.selectedMode);
            updating = false;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        updating = false;
    }
    
    private static final String[] labels;
    
    // decodes the labels from two encoded blocks, each with its own seed
    static {
        String[] decoded = new String[22];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0016';
        int position = -1;
        int seed = 48;
        boolean lastBlock = false;

        while (true) {
            position++;
            if (position + chunkLength > length)
                break;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                int key;
                switch (charIndex % 7) {
                    case 0: key = 118; break;
                    case 1: key = 65; break;
                    case 2: key = 16; break;
                    case 3: key = 106; break;
                    case 4: key = 61; break;
                    case 5: key = 73; break;
                    default: key = 80; break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
            }

            decoded[index++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }

            lastBlock = true;
            encoded = "";
            length = "".length();
            chunkLength = '\u0016';
            position = -1;
            seed = 122;
        }

        labels = decoded;
    }
}
