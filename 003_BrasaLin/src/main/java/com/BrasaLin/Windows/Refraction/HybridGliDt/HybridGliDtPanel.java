package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIRunner;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;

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

public class HybridGliDtPanel extends JSplitPane
implements
	ActionListener,
	GenericObjectListener.Listener
{

	protected ComboStringListWrapper directoryCombo;

	protected JButton createItemButton;
	protected JButton openButton;
	protected JButton refreshButton;

	// Paint Panel
	protected PlotPanel mapPanel;
	protected ComboStringListWrapper layerCombo;
	protected JButton reloadLayersButton;
	protected JCheckBox outlineCheckBox;
	protected JCheckBox labelCheckBox;
	protected JButton runButton;

	protected HybridGliTabPanel optionsPanel;

	// Dialogs
	protected InputDialog inputDialog;

	public HybridGliDtPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		// Panels
		outlineCheckBox=new JCheckBox(strings[7]);
		labelCheckBox=new JCheckBox(strings[1]);
		optionsPanel=new HybridGliTabPanel();

		try {

			setLeftComponent(createTabbedPane());
			setRightComponent(createMapPanel());

			refreshDirectoryList();
			RefractionModel C=RefractionModel.getInstance();
			directoryCombo.setPreferredSelected(C.getHybridGliRunner().getSelectedProject());

			refreshLayerList();

		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createTabbedPane() {
		try {
			JTabbedPane T=new JTabbedPane();
			T.addTab(strings[20],createControlPanel());
			T.addTab(strings[15],optionsPanel);
			return T;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget vert=LinearLayoutWidget.vert(3,null);
			LinearLayoutWidget setup=vert.createVertical(0,strings[21],0);
			{
				directoryCombo=new ComboStringListWrapper();
				setup.addComponent(directoryCombo,0);
				directoryCombo.listener().addListener(this);

				openButton=setup.createButton(strings[24],this,0);
				refreshButton=setup.createButton(strings[16],this,0);
				createItemButton=setup.createButton(strings[19],this,0);
			}
			setup=vert.createVertical(0,strings[2],0);
			{
				layerCombo=new ComboStringListWrapper();
				setup.addHorzPair(new JLabel(strings[6]),0,layerCombo,10);
				layerCombo.listener().addListener(this);
				reloadLayersButton=setup.createButton(strings[17],this,0);
				setup.addHorzPair(outlineCheckBox,10,labelCheckBox,10);
				outlineCheckBox.addActionListener(this);
				labelCheckBox.addActionListener(this);
				runButton=setup.createButton(strings[8],this,0);

				outlineCheckBox.setSelected(true);
				labelCheckBox.setSelected(true);
			}
			vert.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(vert,-2,null,true);
			return vert;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	protected JComponent createMapPanel() {
		try {
			mapPanel=new PlotPanel(true);
			return mapPanel;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	@Override
	public void handleGenericObjectListener(Object source,Object obj) {
		try {

			String notice=null;
			try {
				if( obj!=null && obj instanceof String ) {
					notice=(String)obj;
				}
			} catch(Exception ex) {
				throw (ex);
			}
			HybridGLIRunner G=RefractionModel.getInstance().getHybridGliRunner();
			if( source==directoryCombo ) {
				G.selectProject(directoryCombo.getSelectedString(),-9999.0);
				refreshLayerList();
				return;
			}
			if( source==layerCombo ) {
				loadSelectedLayer();
				return;
			}
			try {
				if( source==G && notice!=null && notice.equalsIgnoreCase(strings[22])) {
					refreshLayerList();
					return;
				}
			} catch(Exception ex) {
				throw (ex);
			}

		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			SharedApplicationData D=SharedApplicationData.singleton();
			D.getComponentManager();
			try {
				if( e.getSource()==outlineCheckBox ||
						e.getSource()==labelCheckBox ||
						e.getSource()==runButton ) {
					loadSelectedLayer();
					return;
				} 
			} catch(Exception ex) {
				throw (ex);
			}
			if( e.getSource()==reloadLayersButton ) {
				refreshLayerList();
				return;
			}
			if( e.getSource()==refreshButton ) {
				refreshDirectoryList();
				refreshLayerList();
				return;
			}
			if( e.getSource()==openButton ) {
				launchNewProject();
				return;
			}
			if( e.getSource()==createItemButton ) {
				createNewLayer();
				return;
			}
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateOverlays() {
		try {
			try {
				if( outlineCheckBox.isSelected() ) {
					mapPanel.getCanvas().addLayer(ColumnLogger.createOverlay(strings[23],3,Color.LIGHT_GRAY),-9999);
				}
			} catch(Exception ex) {
				throw (ex);
			}
			try {
				if( labelCheckBox.isSelected() ) {
					mapPanel.getCanvas().addLayer(ColumnLogger.createOverlay(strings[18],3,Color.LIGHT_GRAY),-9999);
				}
			} catch(Exception ex) {
				throw (ex);
			}
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void loadBasemap() {
		try {
			mapPanel.getCanvas().clear();

			boolean gridOption=true;
			ExecutionFlags grid=ColumnLogger.createEmptyLayer(50,50,strings[11],gridOption);
			try {
				if( grid!=null ) {
					mapPanel.getCanvas().addLayer(grid,0);
				}
			} catch(Exception ex) {
				throw (ex);
			}
			updateOverlays();
			mapPanel.setTitle(layerCombo.getSelectedString());
			mapPanel.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
			mapPanel.getCanvas().redraw();

		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void loadSelectedLayer() {
		try {
			mapPanel.getCanvas().clear();
			HybridGLIRunner G=RefractionModel.getInstance().getHybridGliRunner();
			ExecutionFlags grid=G.loadLayer(layerCombo.getSelectedString());
			try {
				if( grid!=null ) {
					mapPanel.getCanvas().addLayer(grid,0);
				}
			} catch(Exception ex) {
				throw (ex);
			}

			updateOverlays();
			mapPanel.setTitle(layerCombo.getSelectedString());
			mapPanel.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
			mapPanel.getCanvas().redraw();

		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshLayerList() {
		try {
			HybridGLIRunner G=RefractionModel.getInstance().getHybridGliRunner();
			layerCombo.setStringArray(G.getLayerNames());
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshDirectoryList() {
		try {
			RefractionModel C=RefractionModel.getInstance();
			String path=C.getDatabasePath();
			ArrayList<String> dirList=Tools_FileSystem.subdirectories(path,false);
			directoryCombo.setStringArray(dirList);
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void launchNewProject() {
		try {
			HybridGliAction D=new HybridGliAction();
			D.parameters.bool_put(strings[5],false);
			D.parameters.bool_put(strings[12],false);
			RefractionModel.getInstance().runAction(D);
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void createNewLayer() {
		try {
			try {
				if( inputDialog==null ) {
					inputDialog=new InputDialog(null,strings[0],strings[14],strings[3]);
				}
			} catch(Exception ex) {
				throw (ex);
			}

			inputDialog.showDialog();
			String projectName=inputDialog.getFieldText(0);
			double datumZ=inputDialog.getValue(1,3000.0,500.0,20000.0);
			if( projectName==null ) {
				return;
			}
			if( projectName.length()<1 ) {
				return;
			}
			projectName=Tools_Strings.removeSpace(projectName);
			if( projectName.length()<2 ) {
				return;
			}

			RefractionModel C=RefractionModel.getInstance();
			String path=C.getDatabasePath()+
					""+
					projectName;

			if( Tools_FileSystem.exists_path(path)==true ) {
				JOptionPane.showMessageDialog(null,strings[10],strings[9],JOptionPane.ERROR_MESSAGE);
				return;
			}

			HybridGLIRunner M=RefractionModel.getInstance().getHybridGliRunner();
			M.selectProject(projectName,datumZ);

			HybridGliAction D=new HybridGliAction();
			D.parameters.bool_put(strings[4],false);
			D.parameters.bool_put(strings[13],false);
			RefractionModel C2=RefractionModel.getInstance();
			C2.runAction(D);

		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decoded=new String[25];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String packed="";
		int packedLength="".length();
		char chunkLength='\u0017';
		int position=-1;
		outer:
		while( true ) {
			int key=19;
			position++;
			if (position + chunkLength > packed.length()) break;
			String chunk=packed.substring(position,position+chunkLength);
			int stage=-1;
			while( true ) {
				char[] chars=chunk.toCharArray();
				for( int index=0; index<chars.length; index++ ) {
					int mask;
					switch( index%7 ) {
						case 0:
							mask=82;
							break;
						case 1:
							mask=42;
							break;
						case 2:
							mask=63;
							break;
						case 3:
							mask=68;
							break;
						case 4:
							mask=8;
							break;
						case 5:
							mask=28;
							break;
						default:
							mask=83;
							break;
					}
					chars[index]=(char)(chars[index]^(key^mask));
				}
				String value=new String(chars).intern();
				switch( stage ) {
					case 0:
						decoded[count++]=value;
						if( (position+=chunkLength)<packedLength ) {
							chunkLength=packed.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++]=value;
						if( (position+=chunkLength)<packedLength ) {
							chunkLength=packed.charAt(position);
							continue outer;
						}
						packed="";
						packedLength="".length();
						chunkLength='\u0004';
						position=-1;
						break;
				}
				key=27;
				position++;
				chunk=packed.substring(position,position+chunkLength);
				stage=0;
			}
		}
		strings=decoded;
	}
}
