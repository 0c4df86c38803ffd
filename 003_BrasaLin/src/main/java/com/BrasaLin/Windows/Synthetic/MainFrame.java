package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class MainFrame extends JFrame {
	protected SyntheticPane mainPanel;

	public MainFrame() {
		try {
			this.mainPanel = new SyntheticPane();

			this.getContentPane().setLayout(new BorderLayout());

			this.getContentPane().add(this.mainPanel, i18[0]);
			this.setSize(1100, 950);
			this.setLocationRelativeTo(null);
			this.setTitle(i18[1]);
			this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] i18 = new String[]{
		")x>1P/{{%\u0004D\u001Bp <(", "V\u0010$\u001D(vI\u0015\u000F9:9Y",
	};
}
