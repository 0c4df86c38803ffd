package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceScanner;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;

public class ProgressDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor {
	protected JProgressBar progressBar = new JProgressBar();
	protected JTextField messageField = new JTextField("");
	
	protected TraceScanner scanner;
	protected boolean started = false;
	protected Timer timer = new Timer(100, this);
	protected int tickCount = 0;
	
	private static final String[] strings;
	
	// Decodes the string table
	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = ')';
		int position = -1;
		int key = 49;
		boolean lastPart = false;
		
		while (true) {
			++position;
			char[] chars = (position + partLength <= encoded.length() ? encoded.substring(position, position + partLength) : "").toCharArray();
			
			for (int i = 0; i < chars.length; ++i) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 19;
						break;
					case 2:
						mask = 28;
						break;
					case 3:
						mask = 111;
						break;
					case 4:
						mask = 49;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 68;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			
			if (lastPart) break;
			
			// The second encoded block uses its own key
			encoded = "";
			encodedLength = "".length();
			partLength = '\u0006';
			position = -1;
			key = 70;
			lastPart = true;
		}
		
		strings = decoded;
	}
	
	public ProgressDialog(TraceScanner scanner, String title) {
		try {
			this.scanner = scanner;
			
			Container cp = getContentPane();
			cp.setLayout(new BorderLayout());
			
			LinearLayoutWidget lw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			lw.addComponent(messageField, 0);
			lw.addComponent(progressBar, 0);
			
			progressBar.setMinimum(0);
			progressBar.setMaximum(1000);

			cp.add(lw, strings[2]);

			timer.start();

			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			
			setSize(getSize().width + 300, getSize().height);
			setTitle(title);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setPercentDone(double p) {
		try {
			p = Math.max(p, 0);
			p = Math.min(p, 99.99);
			
			progressBar.setValue((int)(10 * p));
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setMessage(String s) {
		try {
			messageField.setText(s);
			messageField.paintImmediately(0, 0, 500, 30);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() != timer) return;
			
			System.out.println(strings[0] + tickCount);
			
			++tickCount;
			if (tickCount < 3) return;
			
			timer.stop();
			timer = null;
			
			if (!started) {
				started = true;
				
				// Start scan
				scanner.scan(RefractionModel.getInstance().getTraceData().traceTable(), this);
				
				System.out.println(strings[1]);
				
				dispose();
			}
			else {
				System.out.println(strings[3]);
				
				dispose();
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
