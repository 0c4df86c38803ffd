package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ShotExporter;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.ConfigUtil;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class ExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected JButton okButton = new JButton(i18[19]);
	protected JButton cancelButton = new JButton(i18[10]);
	protected JTextField primaryValueField = new JTextField(i18[2]);
	protected JTextField secondaryValueField = new JTextField(i18[14]);
	protected JTextField tertiaryValueField = new JTextField(i18[7]);
	protected JTextField offsetAField = new JTextField(i18[15]);
	protected JTextField offsetBField = new JTextField(i18[1]);
	protected JTextField filePathField = new JTextField("");
	protected FileChooserWidget settings;
	protected JButton browseButton;

	protected Range_Double rangeValues;

	public ExportDialog() {
		try {
			this.getContentPane().setLayout(new BorderLayout());

			this.rangeValues = ConfigUtil.loadRange(i18[5], true, true);

			double rangeMinimum = rangeValues.rangeMin();
			int minRangeNM = (int) this.rangeValues.rangeMin();
			int maxRangeNM = (int) this.rangeValues.rangeMax();

			String rangeString = Integer.toString(minRangeNM) + i18[16] + Integer.toString(maxRangeNM);

			LinearLayoutWidget verticalLayout1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			{
				JLabel l1 = verticalLayout1.createLabel(i18[17], SwingConstants.CENTER, 0);
				l1.setForeground(Color.blue);

				GridLayoutWidget inputsM = verticalLayout1.createGridLayoutWidget(3, i18[9], 0);
				int row = 0;
				inputsM.addSimple(row++, new JLabel(i18[12]), this.primaryValueField);
				inputsM.addSimple(row++, new JLabel(i18[13]), new JLabel(rangeString));
				inputsM.addSimple(row++, new JLabel(i18[22]), this.offsetAField);

				inputsM.addSimple(row++, new JLabel(i18[0]), this.secondaryValueField);
				inputsM.addSimple(row++, new JLabel(i18[20]), this.offsetBField);
				inputsM.addSimple(row++, new JLabel(i18[4]), this.tertiaryValueField);

				this.offsetAField.setText(Double.toString(rangeMinimum - 200.0));
				this.offsetBField.setText(Double.toString(rangeMinimum - 800.0));

				LinearLayoutWidget verticalLayoutLower = verticalLayout1.createHorizontal(3, i18[6], 0);
				verticalLayoutLower.addComponent(filePathField, 10);
				filePathField.setEnabled(false);
				this.browseButton = verticalLayoutLower.createButton(i18[11], this, 0);
			}

			LinearLayoutWidget horizontalLayout1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			horizontalLayout1.addComponent(this.okButton, 0);
			horizontalLayout1.addComponent(this.cancelButton, 0);

			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			horizontalLayout1.addStretch(10);

			this.getContentPane().add(verticalLayout1, i18[8]);
			this.getContentPane().add(horizontalLayout1, i18[21]);

			Tools_FontChanger.changeSizeOfFont(horizontalLayout1, -2, null, true);
			Tools_FontChanger.changeSizeOfFont(verticalLayout1, -2, null, true);

			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.pack();
			this.setSize(400, this.getSize().height);
			this.setTitle(i18[18]);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean validateInput() {
		boolean success = true;

		return success;
	}

	/**
	 * Handles the browse, OK and cancel buttons.
	 *
	 * @param arg0 the action event
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			if (arg0.getSource() == this.browseButton) {
				String path = Tools_Chooser.getSaveFileName(i18[3]);

				if (path == null) return;
				this.filePathField.setText(path);
			} else if (arg0.getSource() == this.okButton) {
				RefractionModel context = RefractionModel.getInstance();
				double rangeMinimum = rangeValues.rangeMin();

				ShotExporter shot = new ShotExporter();

				shot.primaryValue = Tools_Widget.extractDouble(this.primaryValueField, 3000.0, 300.0, 10000.0);
				shot.secondaryValue = Tools_Widget.extractDouble(this.secondaryValueField, 6000.0, shot.primaryValue + 300.0, shot.primaryValue + 10000.0);
				shot.tertiaryValue = Tools_Widget.extractDouble(this.tertiaryValueField, 8000.0, shot.secondaryValue + 300.0, shot.secondaryValue + 10000.0);

				shot.offsetA = Tools_Widget.extractDouble(this.offsetAField, -2000.0, rangeMinimum - 2000.0, rangeMinimum - 100.0);
				shot.offsetB = Tools_Widget.extractDouble(this.offsetBField, -4000.0, shot.offsetA - 2000.0, shot.offsetA - 100.0);
				shot.filePath = this.filePathField.getText();

				if (shot.filePath.isEmpty()) return;

				context.runExport(shot);
				this.dispose();
			} else if (arg0.getSource() == this.cancelButton) {
				this.dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object propertyName) {
	}

	private static final String[] i18 = new String[]{
		",\"\":80\u0004\u0004\u0011g", "\u000E\u001A\u001E3\u001B@\u001F", "5\u0005$qD\u001BAi9$gW\u0007", ":?s\u000B&Z7\u0010)s\u0003\u000E]>r7z\u000B",
		"\u001F\t+E.#~]&W \u001D\u001D)", "'$7p40Y3q@\u0010+;<qp", "'?)w:\u000E'n\u0012&\u0002,!=7f", "\u000E#$\"\u000F\u001E^\"\u0011?;0\u000E", "'?\u000E'n\u0012&\u0002,!=7f",
		"\u001447\"\u0017\rF\u0006\u0000\u0012\u001875", "\t-e`TyM\u001F\nx\u001877\"", "3)41\u000E0\n8\u0011", "?(<a\u0014'N\u0002<<\u0012'", "03&\"\u000E\"N\u00022x9a",
		"=&\"6\u0019g\n8\u000E\u0012'", "$\u001B\u0010&!7\u001B-D :\".", "\u0016'd)\u001C\u001A$5*/\u001A", "*.\"=A%>~s\u0010 T", "\t-e`\u001F6A&\u0017x5+a",
		"\u0019;pf\u0010,", "7\u0019*&X\u000F\u0002a", "\u000F?x.O!\u001C\u0011=7", "\u001A\u0006\u000E\u0003L\r\u0016\u001A\u0010\u001A!Y\u001A\u001E\u0010\u0001\u0000\n8B\u00100=n6\u001E&T",
	};
}
