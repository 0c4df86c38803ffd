package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Messenger.Message;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ObjectPicker;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ArrayHelper;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelHolder;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ListSelectionDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelConfirmDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPickDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSetupDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelSlot;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ParameterNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SurfaceLayerModelPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ElevationStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.VelocityModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNamePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.*;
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class DelayTimeModelPanel extends
		JSplitPane implements ApplicationFrame,
		ActionListener, Messenger.Listener,
		GenericObjectListener.Listener,
		ItemListener,
		ChangeListener,
		MouseListener,
		ModelHolder {

	DelayModel wizardState;
	WizardDialog wizardDialog;

	protected PlotPanel primaryCanvas;
	protected PlotPanel secondaryCanvas;
	protected JTree modelTree;

	protected ModelPanel lowerView = new ModelPanel(true, false);
	protected ModelPanel upperView = new ModelPanel(false, true);
	protected ObjectPicker selectionHandler = new ObjectPicker();

	protected SequenceList sequence = new SequenceList(3);

	ArrayHelper currentModel;
	DelayTreeModel treeModel;

	// model selection controls
	protected JButton openButton;
	protected ComboStringListWrapper modelSelector = new ComboStringListWrapper();
	protected boolean updating = true;
	JScrollPane treeScroll;
	JButton detailsButton;
	JButton editButton;
	JButton renameButton;
	JButton resetButton;

	// model setting controls
	protected JButton actionButton;
	protected ButtonGroup modeGroup = new ButtonGroup();
	protected JRadioButton firstModeRadio = new JRadioButton(strings[18]);
	protected JRadioButton secondModeRadio = new JRadioButton(strings[39]);
	protected JRadioButton thirdModeRadio = new JRadioButton(strings[61]);
	protected JLabel statusLabel = new JLabel(" ");

	protected JTextField nameField = new JTextField(strings[0]);
	protected JTextField secondModeField = new JTextField(strings[43]);
	protected JTextField thirdModeField = new JTextField(strings[11]);
	protected JTextField firstModeField = new JTextField(strings[31]);

	protected JTextField minValueField = new JTextField(strings[14]);
	protected JTextField maxValueField = new JTextField(strings[16]);
	protected JCheckBox enableCheck = new JCheckBox(strings[4]);
	protected JCheckBox zeroMeanCheck = new JCheckBox(strings[60]);
	protected JTextField zeroMeanField = new JTextField("");
	protected JCheckBox tieCheck = new JCheckBox(strings[30]);
	protected JTextField tieField = new JTextField(strings[37]);

	// process control
	protected JRadioButton timeRadio = new JRadioButton(strings[34]);
	protected JRadioButton velocityRadio = new JRadioButton(strings[32]);
	protected ButtonGroup unitGroup = new ButtonGroup();
	protected JTextField scaleField = new JTextField(strings[15]);
	protected int seriesCount = 4;
	protected int currentIndex = 0;
	protected JComboBox<String> indexCombo = new JComboBox<String>();

	protected JCheckBox sequenceCheck = new JCheckBox(strings[51]);

	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[63];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 91;
		boolean secondBlock = false;
		while (true) {
			position++;
			if (position + chunkLength > data.length()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 121;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u000e';
			position = -1;
			key = 12;
			secondBlock = true;
		}
		strings = decoded;
	}

	@Override
	public String getTitle() {
		return strings[46];
	}

	@Override
	public String getSubtitle() {
		return strings[38];
	}

	@Override
	public String getTooltip() {
		return strings[3];
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	public DelayTimeModelPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			this.setRightComponent(this.createRightTabs());

			this.setLeftComponent(this.createSideTabs());

			Messenger.singleton().addListener(this);
			this.refreshModelList();

			this.loadSelectedModel();

			sequence.setStepCount(this.indexCombo.getSelectedIndex() + 1);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void openAsciiComponent() throws Exception {
		try {
			IComponentManager manager = SharedApplicationData.singleton()
					.getComponentManager();
			manager.showComponent(
					com.BrasaLin.Windows.ASCII.DataBrowserPane.class
							.getName(), strings[26], strings[48], false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadSelectedModel() {
		try {
			String path = this.modelSelector.getSelectedString();
			if (path == null)
				return;
			if (path.length() < 1)
				return;
			ArrayHelper model = new ArrayHelper(path);
			this.setModel(model);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void recalculateAll() {

		try {
			int count = this.sequence.layers.size();
			double scale = Tools_Widget.extractDouble(this.scaleField, 100,
					1f, 10000);
			for (int i = 0; i < count; i++) {
				ModelLayer stage = this.sequence.layers.get(i);
				try {
					stage.compute(
							this.currentModel,
							stage.startX,
							stage.startY,
							stage.endX,
							stage.endY,
							this.velocityRadio.isSelected(),
							scale);
				} catch (Exception e) {
					throw e;
				}
				this.sequence.views.get(i).getCanvas().refresh();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void stepCalculation() {
		try {
			if (this.currentIndex < 0)
				this.currentIndex = 0;
			if (this.currentIndex > this.indexCombo.getSelectedIndex())
				this.currentIndex = 0;

			ModelLayer stage = this.sequence.layers
					.get(this.currentIndex);
			double scale = Tools_Widget.extractDouble(this.scaleField, 100,
					1f, 10000);

			stage.compute(this.currentModel, this.selectionHandler.x1, this.selectionHandler.y1, this.selectionHandler.x2,
					this.selectionHandler.y2, this.velocityRadio.isSelected(), scale);
			sequence.views.get(this.currentIndex).getCanvas()
					.refresh();

			this.updateVisibleRange();
			this.currentIndex++;
			lowerView.graph.getCanvas()
					.repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object cargo) {
		try {
			if (source == this.modelSelector) {
				if (this.updating)
					return;
				this.loadSelectedModel();
			}

			if (source != this.selectionHandler)
				return;
			if (this.selectionHandler.dragging == true) {
				return;
			}

			if (this.selectionHandler.cancelled)
				return;
			stepCalculation();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	void loadProjectModel() {
		try {
			ListSelectionDialog dialog = new ListSelectionDialog(null,
					strings[35]);
			String path = SharedApplicationData.singleton().modelPath;
			if (ArrayHelper.exists(path)) {
				ArrayHelper model = new ArrayHelper(path);
				this.setModel(model);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void setModel(ArrayHelper model) {
		try {
			if (model == currentModel)
				return;
			if (currentModel != null)
				currentModel.close();
			wizardDialog = null;
			wizardState = null;
			this.currentModel = model;
			this.treeModel = new DelayTreeModel(currentModel);

			this.currentModel.setLayerEnabled(0, true);
			this.currentModel.addListener(this);

			this.modelTree.setModel(treeModel);
			this.lowerView.setModel(model);
			upperView.setModel(model);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// import a model and select it
	protected void importModel() {
		try {
			ModelSetupDialog dialog = new ModelSetupDialog();
			dialog.showDialog();
			if (dialog.isConfirmed()) {
				ArrayHelper model = new ArrayHelper(dialog
						.getModelName());
				this.refreshModelList();
				this.updating = true;
				this.modelSelector.setPreferredSelected(model.getModelName());
				this.updating = false;
				this.setModel(model);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {

	}

	protected void updateVisibleRange() {
		try {
			ArrayList<ModelLayer> stages = new ArrayList<ModelLayer>();
			for (int i = 0; i <= indexCombo.getSelectedIndex(); i++) {
				ModelLayer stage = this.sequence.layers.get(i);
				stages.add(stage);
			}

			this.lowerView.setLayers(stages);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (e.getSource() == this.indexCombo) {
				this.currentIndex = 0;
				this.sequence.setStepCount(this.indexCombo.getSelectedIndex() + 1);
				updateVisibleRange();
			}
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	protected DatabaseConnection getProjectDatabase() {
		try {
			return RefractionModel.singleton().getDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	@Override
	public void handleMessenger(Message message, Object sender, Object cargo) {
		try {
			if (message == Message.ProjectPolygonModified) {
				this.lowerView.refresh();
				this.upperView.refresh();
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (openButton == event.getSource()) {
				importModel();
				return;
			}

			if (event.getSource() == this.detailsButton) {
				this.openAsciiComponent();
			}

			if (event.getSource() == this.editButton) {
				this.runModelWizard();

			}

			if (event.getSource() == this.resetButton) {
				RefractionModel.singleton().getDelayTimeData().reset();
				RefractionModel.singleton().recompute();
				Messenger.broadcast(Message.ProjectPolygonModified, this, null);
			}

			if (event.getSource() == this.sequenceCheck) {
				this.sequence.setStepMode(this.sequenceCheck.isSelected());
			}

			if (event.getSource() == this.renameButton) {
				ModelPickDialog dialog = new ModelPickDialog(
						this.currentModel);
				dialog.showDialog();
				if (dialog.isConfirmed()) {
					String newName = dialog.getInputText();
					String path = dialog.getSelectedValue();
					this.currentModel.setNames(newName, path);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createSideTabs() {
		try {
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(strings[40], this.createTreePanel());
			tabs.addTab(strings[42], this.createCalcPanel());
			return tabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;

	}

	protected JComponent createRightTabs() {
		try {
			JTabbedPane tabs = new JTabbedPane();

			tabs.addTab(strings[21], this.upperView);
			upperView.graph.getCanvas()
					.clear();
			this.sequence = new SequenceList(4);
			tabs.addTab(strings[58], this.sequence);
			return tabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;

	}

	protected JComponent createSettingsPanel() {
		try {
			LinearLayoutWidget editPanel = LinearLayoutWidget.vert(0,
					null);

			// method panel
			modeGroup.add(firstModeRadio);
			modeGroup.add(secondModeRadio);
			modeGroup.add(thirdModeRadio);

			firstModeRadio.setSelected(true);

			firstModeRadio.addActionListener(this);
			secondModeRadio.addActionListener(this);
			thirdModeRadio.addActionListener(this);
			GridLayoutWidget methodArea = editPanel.createGridLayoutWidget(3, strings[45], 0);
			int row = 0;
			methodArea.addSimple(row++, firstModeRadio, firstModeField);
			methodArea.addSimple(row++, secondModeRadio, secondModeField);
			methodArea.addSimple(row++, thirdModeRadio, thirdModeField);

			firstModeField.setEnabled(firstModeRadio.isSelected());
			secondModeField.setEnabled(secondModeRadio.isSelected());
			thirdModeField.setEnabled(thirdModeRadio.isSelected());

			// Limit panel
			GridLayoutWidget limitLayout = editPanel.createGridLayoutWidget(
					0, strings[57], 0);
			row = 0;
			limitLayout.addSimple(row++, new JLabel(strings[12]), minValueField);
			limitLayout.addSimple(row++, new JLabel(strings[2]), maxValueField);

			String s = strings[49];
			LinearLayoutWidget zeroArea = editPanel.createVertical(0, strings[6], 0);
			zeroArea.addComponent(new JLabel(s, SwingConstants.CENTER), 0);
			zeroArea.addComponent(zeroMeanCheck, 0);
			zeroMeanCheck.setSelected(true);
			zeroArea.addHorzPair(new JLabel(strings[7]), 0,
					zeroMeanField, 10);

			s = strings[52];
			LinearLayoutWidget tieArea = editPanel.createVertical(0,
					strings[47], 0);
			tieArea.addComponent(new JLabel(s, SwingConstants.CENTER), 0);
			tieArea.addComponent(tieCheck, 0);
			tieCheck.setSelected(false);
			tieArea.addHorzPair(new JLabel(strings[41]), 0,
					tieField, 10);

			editPanel.addHorzPair(new JLabel(strings[62]), 0,
					this.nameField, 10);
			editPanel.addComponent(enableCheck, 0);
			this.actionButton = editPanel.createButton(strings[59],
					this, 0);

			editPanel.addComponent(statusLabel, 0);
			editPanel.addStretch(10);
			return editPanel;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JComponent createCalcPanel() {
		try {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			LinearLayoutWidget calc = new LinearLayoutWidget(
					Direction.Vertical, 3, null);
			for (int i = 1; i <= seriesCount; i++) {
				String text = Integer.toString(i) + strings[19];
				indexCombo.addItem(text);
			}

			indexCombo.setSelectedIndex(2);
			indexCombo.addItemListener(this);
			calc.addComponent(indexCombo, 0);

			calc.addComponent(sequenceCheck, 0);
			sequenceCheck.setSelected(true);
			sequenceCheck.addActionListener(this);

			GridLayoutWidget unitPanel = calc.createGridLayoutWidget(3, strings[55], 0);
			int row = 0;
			unitPanel.addSimple(row++, timeRadio, velocityRadio);
			unitPanel.addSimple(row++, new JLabel(strings[17]), scaleField);
			unitGroup.add(timeRadio);
			unitGroup.add(velocityRadio);
			velocityRadio.setSelected(true);

			Tools_FontChanger.changeSizeOfFont(calc, -2, null, true);

			panel.add(calc, strings[33]);

			return panel;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;

	}

	protected JComponent createTreePanel() {
		try {
			JSplitPane value = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

			LinearLayoutWidget modelLayout = layout.createHorizontal(0, strings[5], 0);

			modelLayout.addComponent(this.modelSelector, 10);
			this.modelSelector.listener()
					.addListener(this);

			this.openButton = modelLayout.createButton(strings[13], this, 0);

			// model handling buttons
			LinearLayoutWidget buttons = LinearLayoutWidget.horz(0, null);
			 detailsButton = buttons.createButton(strings[22], this, 1);
			 editButton = buttons.createButton(strings[8], this, 1);
			renameButton = buttons.createButton(strings[36], this, 1);
			 resetButton = buttons.createButton(strings[25], this, 0);

			layout.addComponent(buttons, 0);

			// model tree
			JLabel topLabel = new JLabel(strings[53],
					SwingConstants.LEFT);
			topLabel.setForeground(Color.blue);
			topLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			layout.addComponent(topLabel, 0);

			JLabel bottomLabel = new JLabel(strings[50],
					SwingConstants.LEFT);
			bottomLabel.setForeground(Color.blue);
			bottomLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			layout.addComponent(bottomLabel, 0);

			ArrayHelper dm = new ArrayHelper();
			DelayTreeModel tm = new DelayTreeModel(dm);

			modelTree = new JTree();
			modelTree.setModel(tm);
			modelTree.addMouseListener(this);

			this.treeScroll = new JScrollPane(modelTree);
			layout.addComponent(treeScroll, 10);
			value.setTopComponent(layout);
			value.setBottomComponent(this.lowerView);
			value.setOneTouchExpandable(true);
			value.setDividerLocation(0.5);

			this.lowerView.graph.getCanvas().clear();
			this.lowerView.graph.getCanvas()
					.addHandler(this.selectionHandler);
			selectionHandler.addListener(this);
			return value;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected void refreshModelList() {
		try {
			this.updating = true;
			ArrayList<String> names = ArrayHelper.listModelNames();

			this.modelSelector.setStringArray(names);

			this.updating = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void runModelWizard() {
		try {
			if (wizardDialog == null) {
				wizardState = new DelayModel(this.currentModel);
				ArrayList<WizardDialog.WizardPage> steps = new ArrayList<WizardDialog.WizardPage>();

				ElevationStep nameCard = new ElevationStep(this.wizardState);

				LayerModelPage layerCard = new LayerModelPage(
						this.wizardState);

				VelocityModelPage velocityCard = new VelocityModelPage(
						this.wizardState);
				DelayModePanel modeCard = new DelayModePanel(this.wizardState);

				steps.add(new WizardDialog.WizardPage(nameCard, strings[9],
						strings[10]));
				steps.add(new WizardDialog.WizardPage(layerCard, strings[44],
					strings[23]));
				steps.add(new WizardDialog.WizardPage(velocityCard, strings[27],
						strings[54]));
				steps.add(new WizardDialog.WizardPage(modeCard, strings[24],
						strings[56]));

				wizardDialog = new WizardDialog(steps, strings[20],
						600, 550);
			} else {
				wizardState.reset();
				wizardState.reload();
			}

			wizardDialog.start();
			if (wizardDialog.succeeded == false)
				return;
			wizardState.apply();
			this.upperView.setModel(currentModel);
			this.lowerView.setModel(currentModel);
			currentModel.setNames(wizardState.name,
					wizardState.name);
			com.BrasaLin.Refraction.RefractionModel.singleton()
				.getProject()
					.getHistory().addWithTime(strings[28] + wizardState.name);
			com.BrasaLin.Refraction.RefractionModel.singleton()
				.getProject()
					.getHistory()
					.add(wizardState.getModelDescription());
			com.BrasaLin.Refraction.RefractionModel.singleton()
				.getProject()
					.getHistory()
					.add(wizardState.getDepthDescription());
			com.BrasaLin.Refraction.RefractionModel.singleton()
				.getProject()
					.getHistory()
					.add(wizardState.getLayerDescription());

			if (wizardState.datumMode == DelayTimeModel2.DatumMode.ZeroMean)
				com.BrasaLin.Refraction.RefractionModel.singleton()
						.getProject().getHistory()
						.add(strings[29]);
			if (wizardState.datumMode == DelayTimeModel2.DatumMode.TieToAnother) {
				String tieTarget = wizardState.tiedModelName;
				com.BrasaLin.Refraction.RefractionModel.singleton().getProject()
						.getHistory()
						.add(strings[1] + tieTarget);
			}
			com.BrasaLin.Refraction.RefractionModel.singleton()
				.getProject().getHistory().save();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			Point p = e.getLocationOnScreen();
			p = e.getPoint();
			ModelNode context = null;
			TreePath path = modelTree.getClosestPathForLocation(p.x, p.y);
			Object obj = path.getLastPathComponent();
			if (obj == null)
				return;
			if (obj instanceof ModelNode)
				context = (ModelNode) obj;
			if (obj instanceof ParameterNode) {
				ParameterNode node = (ParameterNode) obj;
				context = node.getNode();
			}
			if (context == null)
				return;
			if (!(context.getSlot() == ModelSlot.Elevation || context
					.getSlot() == ModelSlot.Velocity))
				return;

			ModelConfirmDialog wizard = new ModelConfirmDialog(context,
					this.currentModel);

			wizard.showDialog();
			if (wizard.isConfirmed() == false)
				return;
			double value = wizard.getDefaultValue();
			ModelRecord data = context.getRecord();
			DelayTimeModel s = wizard.getModel();
			this.currentModel.applyModel(s, data, context, value);

			this.upperView.graph.repaint();
			this.lowerView.graph.repaint();
			this.recalculateAll();
			currentModel.save(currentModel.getModelName(), true);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	@Override
	public void onTreeChanged(Object sender, String cargo) {
		try {
			this.modelTree.setModel(this.treeModel);
			int rows = this.modelTree.getRowCount();
			for (int i = 0; i < rows; i++) {
				this.modelTree.expandRow(i);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
