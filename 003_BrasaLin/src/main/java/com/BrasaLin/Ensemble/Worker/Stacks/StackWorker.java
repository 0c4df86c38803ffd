package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

// //////////////////////////////////////////////////////////////////////
// StackWorker calculates stacks for an input ensemble and passes the
// ensemble through as its output
// //////////////////////////////////////////////////////////////////////

public class StackWorker extends EnsembleWorker_Base implements
   IParameterWidgetListener, ActionListener, ItemListener
{
	
	public StackWorker() {
	    try {
	
	        displayName = strings[12];
	        groupName = strings[2];
	
	        helpText = strings[17];
	        editable = true;
	    }
	    catch (Exception ex) {
	        ExceptionMonitor.add(ex);
	    }
	}

	@Override
	public String uniqueID() {
		return strings[3];
	}

	//
	// IParameterWidgetListener interface
	//

	public void handleParameterWidgetChanged(Object owner) {
		try {
			applyWidgetValues();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (editorLayout == null) {
				return;
			}

			applyWidgetValues();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	//
	// EnsembleWorker_Base interface
	//

	@Override
	public boolean hasEditorWidget() {
	   return true;
	}

	// Methods to implement in most subclasses //////////////////////////

	@Override
	public JComponent editorWidget() throws Exception {
	   try {
	      if (editorLayout == null) {
	         RefractionModel rc = RefractionModel.getInstance();
	         rc.refresh();

	         editorLayout =
	            new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

	         int pages = parameters.int_get(strings[6], 2);
	         double thickness = parameters.double_get(strings[16], 48);
	         double window = parameters.double_get(strings[10], 16);

	         thicknessField = new JTextField(Double.toString(thickness));
	         shiftField = new JTextField(Double.toString(window));
	         pagesField = new JTextField(Integer.toString(pages));

	         thicknessField.addActionListener(this);
	         shiftField.addActionListener(this);
	         pagesField.addActionListener(this);

	         int col = 0;

	         GridLayoutWidget grid =
	            editorLayout.createGridLayoutWidget(3, 0);

	         grid.addSimple(col++, new JLabel(strings[4]), thicknessField);
	         grid.addSimple(col++, new JLabel(strings[13]), shiftField);
	         grid.addSimple(col++, new JLabel(strings[14]), pagesField);

	         editorLayout.addStretch(10);
	         Tools_FontChanger.changeSizeOfFont(editorLayout,
	               -2, null, true);
	      }

	      return editorLayout;
	   }
	   catch (Exception ex) {
	      ExceptionMonitor.add(ex);
	      throw ex;
	   }
	}

	public void reloadEditorWidgetFromParams() 
	{
		
	}

	protected void applyWidgetValues() {
		try {
			int npages = Tools_Widget.extractInteger(pagesField, 1, 1, 10);
			parameters.int_put(strings[15], npages);

			double thickness = Tools_Widget.extractDouble(thicknessField, 100, 32, 500);
			parameters.double_put(strings[5], thickness);

			double window = Tools_Widget.extractDouble(shiftField, 8, 4, 64);
			parameters.double_put(strings[11], window);

			broadcast(this, strings[8]);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// methods to override in subclasses ////////////////////////////////

	public String getColumnName() {
		try {
			return strings[7] + parameters.string_get(strings[0], "");
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return "";
		}
	}

	public void itemStateChanged(ItemEvent ev) {
		try {
			applyWidgetValues();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// ActionListener interface ////////////////////////////////////////

	public void actionPerformed(ActionEvent ev) {
		try {
			applyWidgetValues();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Fill output ////////////////////////////////////////////////////////

	protected void work(Ensemble input) throws Exception {
	   try {
	      inputEnsemble = input;

	      // **
	      // Calculate stack
	      // **

	      int npages = parameters.int_get(strings[6], 2);

	      double thickness = parameters.double_get(strings[16], 48);
	      double window = parameters.double_get(strings[10], 16);
	      double dmax = parameters.double_get(strings[18], 0);

	      window = Math.min(window, thickness / 2.0);

	      stack.calculate(input, npages, (float)thickness, (float) window);
	      stack.applyMaximum(dmax);
	   }
	   catch (Exception ex) {
	      ExceptionMonitor.add(ex);
	      workSucceeded = false;
	      workError = ex.getMessage();
	   }
	}

	// //////////////////////////////////////////////////////////////////////
	// Output
	// //////////////////////////////////////////////////////////////////////

	public int outputCount() {
	   return 1;
	}

	public boolean outputValid(int index) throws Exception {
	   try {
	      switch (index) {
	         case 0:
	            return inputEnsemble != null;
	            
	         default:
	            return false;
	      }
	   }
	   catch (Exception ex) {
	      throw passThrough(ex);
	   }
	}

	public String outputName(int index) throws Exception {
	   try {
	      switch (index) {
	         case 0:
	            return strings[9];
	            
	         default:
	            break;
	      }
	   }
	   catch (Exception ex) {
	      throw passThrough(ex);
	   }
	   
	   return strings[1];
	}

	@Override
	public Ensemble output(int index) throws Exception {
	   try {
	      switch (index) {
	         case 0:
	            return inputEnsemble;
	            
	         default:
	            return null;
	      }
	   }
	   catch (Exception ex) {
	      throw passThrough(ex);
	   }
	}

	private static Exception passThrough(Exception ex) {
		return ex;
	}

	// //////////////////////////////////////////////////////////////////////
	// Data
	// //////////////////////////////////////////////////////////////////////

	protected com.BrasaLin.Stack.StackCalculator stack = new com.BrasaLin.Stack.StackCalculator();
	protected Ensemble inputEnsemble = null;
	protected float samples[] = null;

	// editor widgets

	protected LinearLayoutWidget editorLayout;
	
	protected JTextField thicknessField;
	protected JTextField shiftField;
	protected JTextField pagesField;



	//
	// Strings
	//

	private static final String[] strings;

	static {
		String[] decoded = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0004';
		int position = -1;
		decode: while (true) {
			int key = 72;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int stageCopy = stage;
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
						String value = new String(buffer).intern();
						int countCopy = charCount;
						switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break decode;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue decode;
								}
								encoded = "";
								encodedLength = ""
										.length();
								chunkLength = '\u0013';
								position = -1;
								break;
						}
						key = 95;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char[] target = buffer;
					int targetKey = chunkKey;
					int slot = charIndex;
					char original = target[slot];
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 16;
							break;
						case 1:
							mask = 54;
							break;
						case 2:
							mask = 115;
							break;
						case 3:
							mask = 34;
							break;
						case 4:
							mask = 112;
							break;
						case 5:
							mask = 40;
							break;
						default:
							mask = 124;
							break;
					}
					target[slot] = (char) (original ^ (targetKey ^ mask));
					charIndex++;
				}
			}
		}
	}
}
