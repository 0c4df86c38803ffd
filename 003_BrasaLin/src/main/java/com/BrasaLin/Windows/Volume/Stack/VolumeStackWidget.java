/*
 * Implements a Swing side panel that picks a database table and three of its columns, then writes
 * computed per-trace values into ensemble headers. Control changes do not recompute anything.
 * Dataset and column changes set m_surface to null, and the refresh button reloads the table list.
 * Slider moves, the enable box and the broadcast button notify subscribers of m_listener. Callers
 * then run updateEnsembleHeaders, which lazily runs buildSurface to load m_stackTable and
 * m_columnName and build the interpolated surface, or stackEnsembleHeaders, which reuses that
 * loaded table. Every public method reports failures to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurfaceInterpolator;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.ExecutionGuard;
import com.BrasaLin.Volume.Project;
import com.BrasaLin.Well.WellTableLoader;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the listener for its own controls, so every combo, slider, radio and button event lands
 * in one of the handler methods below.
 */
public class VolumeStackWidget extends LinearLayoutWidget implements ListSelectionListener,ActionListener,GenericObjectListener.Listener,IParameterWidgetListener
{
  /**
   * Outside code subscribes here, and each broadcast passes this widget as caller and null as
   * argument.
   */
  public GenericObjectListener listener() { return(m_listener); }
  protected GenericObjectListener  m_listener = new GenericObjectListener();

  protected JCheckBox           m_enableCheckBox = new JCheckBox(str[12]);
  protected ComboStringListWrapper m_datasetCombo = new ComboStringListWrapper();
  protected JButton               m_refreshButton = new JButton(str[15]);
  protected ComboStringListWrapper m_firstColumnCombo = new ComboStringListWrapper();
  protected ComboStringListWrapper m_secondColumnCombo= new ComboStringListWrapper();
  protected ComboStringListWrapper    m_thirdColumnCombo  = new ComboStringListWrapper();
  protected SliderWidget                m_offsetSlider = null;
  protected SliderWidget         m_velocitySlider = null;
  protected RadioButtonPanel               m_modeWidget = null;
  protected JButton                m_broadcastButton = null;

  /**
   * Rows loaded by buildSurface, reset to null at the start of each rebuild, and read again by
   * stackEnsembleHeaders.
   */
  protected Table_Abstract         m_stackTable = null;
  /**
   * Third column name captured when the table is loaded, so stackEnsembleHeaders uses the same
   * value column that was loaded even if the combo has since changed.
   */
  protected String                  m_columnName = null;
  /**
   * A null value means stale, and the next updateEnsembleHeaders call rebuilds it.
   */
  protected SurfaceInterpolator               m_surface = null;


  public VolumeStackWidget()
  {
    super(Direction.Vertical,3,null);
    JLabel                             lab = null;
    GridLayoutWidget                  grid = null;

    // Builds the controls top to bottom, attaches listeners before reloadDatasets fills the
    // combos, and reports any construction failure without throwing.
    try
    {
    lab = new JLabel(str[10]);
    lab.setBorder(BorderFactory.createRaisedBevelBorder());
    addComponent(lab,0);
    createGapLabel(12);

    addComponent(m_enableCheckBox,0);
    m_enableCheckBox.addActionListener(this);
    
    grid = createGridLayoutWidget(0,str[0],0);
    int  row = 0;
    grid.addSimple(row++,new JLabel(str[6]),m_datasetCombo);
    grid.addSimple(row++,new JLabel(" "),m_refreshButton);
    m_refreshButton.addActionListener(this);
    grid.addSimple(row++,new JLabel(str[13]),m_firstColumnCombo);
    grid.addSimple(row++,new JLabel(str[18]),m_secondColumnCombo);
    grid.addSimple(row++,new JLabel(str[1]),m_thirdColumnCombo);
    m_datasetCombo.listener().addListener(this);
    m_firstColumnCombo.listener().addListener(this);
    m_secondColumnCombo.listener().addListener(this);
    m_thirdColumnCombo.listener().addListener(this);
    // Preferred selections take effect once reloadDatasets and updateColumnChoices fill these
    // lists further down.
    m_firstColumnCombo.setPreferredSelected(str[21]);
    m_secondColumnCombo.setPreferredSelected(str[5]);
    m_thirdColumnCombo .setPreferredSelected(str[3]);

    m_offsetSlider = new SliderWidget(this,null,str[20],0,500.,0.,4000.);
    addComponent(m_offsetSlider,0);

    m_modeWidget = new RadioButtonPanel(LinearLayoutWidget.Direction.Vertical,str[19],str[24],str[9],str[25]);
    // Index 1 is the mode in which updateEnsembleHeaders takes the velocity from the refraction
    // model guard when that guard holds entries.
    m_modeWidget.selectIndex(1);
    addComponent(m_modeWidget,0);
    m_modeWidget.getListeners().addListener(this);

    m_velocitySlider = new SliderWidget(this,null,str[14],0,10000.,100.,15000.);
    addComponent(m_velocitySlider,0);

    m_broadcastButton = createButton(str[2],this,0);

    addStretch(10);
  
    Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
    reloadDatasets();
    }
    catch(Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   * Every table and column list comes from the project singleton's connection.
   */
  protected DatabaseConnection   getDatabase() { return(Project.getInstance().getDatabase()); }

  /**
   * Writes, for each trace, the surface value at its stack X/Y and a derived value built from the
   * offset slider, a velocity and that surface value. Headers are written only when the enable box
   * is checked, the ensemble is non-null and a surface can be built.
   */
  public void updateEnsembleHeaders(Ensemble ens,String modelColumnName)
  {
    Column_Abstract                header = null;
    int  mode =  VolumeStackPanel.getFlag();
    int                                i  = 0;
    int                               nh  = 0;
    boolean                   isCoptimized = false;
    ExecutionGuard                    stackSpec = null;
    EnsembleHeaderDictionary         dict = null;
    EnsembleFirstBreakPickPlotData plotData = null;
    int                      traceCalcEntry = 0;
    int                      traceModelEntry = 0;
    int                            stackXEntry = 0;
    int                            stackYEntry = 0;
    double                    stackX = 0.0;
    double                    stackY = 0.0;
    boolean                  isStacked = false;
    double                         dix;
    double                         diy;
    double                         vel;
    double                         tor;
    double                        offs;
    double                    departMa;

    try {

    if (!m_enableCheckBox.isSelected()) return;

    if (ens == null) return;

    try
    {
    // Lazy rebuild: any combo change set m_surface to null, so the surface is rebuilt here from
    // the current selections.
    if (m_surface == null) buildSurface();
    }
    catch(Exception exception)
    {
    throw wrapException(exception);
    }

    // buildSurface leaves the surface null when the table is missing or empty, so nothing is
    // written then.
    if (m_surface == null) return;

    isCoptimized = false;
    stackSpec = RefractionModel.getInstance().getStackModel().getGuard();
    try
    {
      // The guard velocity is used only in mode 1 and only if the guard exists with at least one
      // entry; otherwise the velocity slider value is used.
      if (m_modeWidget.getSelectedIndex() == 1)
        if (stackSpec != null) 
          if (stackSpec.count() > 0) 
            isCoptimized = true;
    }
    catch(Exception exception)
    {
      throw wrapException(exception);
    }
    try
    {
      isStacked = m_modeWidget.getSelectedIndex() == 2;
    }
    catch(Exception exception)
    {
      throw wrapException(exception);
    }

    // Clears earlier plot series so only the model column is drawn, as black filled squares.
    plotData = ens.pickPlotData();
    plotData.clear();
    plotData.add(modelColumnName,Color.black,3,Java2D_PointSymbol.FilledSquare);

    dict = ens.dictionary();
    // addEntry returns the header slot index, and both slots are then reset to -9999 on the traces
    // below.
    traceModelEntry = dict.addEntry(str[22],modelColumnName,DataType.Float);
    traceCalcEntry = ens.dictionary().addEntry(str[22],str[16],DataType.Float);
    // With a nonzero panel flag every trace is reset; with flag 0 the loop stops after the first
    // trace.
    for(i=0;i<ens.traceCount();i++)
    {
      try
      {
      ens.trace(i).header().putFloat(traceModelEntry,-9999.f);
      ens.trace(i).header().putFloat(traceCalcEntry,-9999.f);
      if (mode != 0) continue;
      }
      catch(Exception exception)
      {
      throw wrapException(exception);
      }
      break;
    }

    if (i >= ens.traceCount()) nh = m_stackTable.column_indexOfColumn("");
    nh = m_stackTable.column_indexOfColumn("");
    nh = m_stackTable.column_indexOfColumn("");

    dict = ens.dictionary();
    // Both stack coordinate entries must already exist in the dictionary, or the headers keep
    // their -9999 values.
    if (!dict.containsEntry(str[22],str[11]))  return;
    if (!ens.dictionary().containsEntry(str[22],str[4])) return;

    stackXEntry = ens.dictionary().getEntryIndex(str[22],str[11]);
    stackYEntry = ens.dictionary().getEntryIndex(str[22],str[4]);

    // Slider values are read once, and diy is replaced per trace only when the guard is in use.
    dix = m_offsetSlider.getDoubleValue();
    diy = m_velocitySlider.getDoubleValue();

    for(i=0;i<ens.traceCount();i++)
    {
      header = ens.trace(i).header();
      stackX = header.getDouble(stackXEntry);
      stackY = header.getDouble(stackYEntry);

      try
      {
      if (mode == 0) return;
      // Per-trace velocity is taken from the guard at the trace position and the offset slider
      // value.
      if (isCoptimized)    diy = stackSpec.valueAt( stackX, stackY, dix );
      }
      catch(Exception exception)
      {
      throw wrapException(exception);
      }

      offs = m_surface.interpolate( stackX, stackY);
      vel = diy;
      tor = dix;
      // Example: offset 500, velocity 10000 and surface value 100 give 500 - 2000*100/10000 = 480.
      departMa = tor - 2000. * offs / vel;

      // Mode 2 adds the surface value instead, so the same numbers give 500 + 100 = 600.
      if (isStacked) departMa = dix + offs;

      // The raw surface value goes to the calculated slot and the derived value goes to the model
      // slot.
      header.putDouble(traceCalcEntry,offs);
      header.putDouble(traceModelEntry,departMa);
      if (mode == 0) break;
    }



    }
    catch(Exception exception)
    {
    ExceptionMonitor.add(exception);
    }
  }

  /**
   * Computes per-trace values by inverse-squared-distance weighting over every row of the table
   * loaded by buildSurface. It writes the weighted value column, the weighted third coordinate and
   * a derived value. The table must already be loaded, or it returns early.
   */
  public void stackEnsembleHeaders(Ensemble ens,String modelColumnName)
  {
    int  mode =  VolumeStackPanel.getFlag();
    Column_Abstract                header = null;
    int                                i  = 0;
    int                               nh  = 0;
    int                              row  = 0;
    EnsembleHeaderDictionary         dict = null;
    EnsembleFirstBreakPickPlotData plotData = null;
    int                      traceCalcEntry = 0;
    int                       traceVtwoEntry = 0;
    int                      traceModelEntry = 0;
    int                            stackXEntry = 0;
    int                            stackYEntry = 0;
    int                           v2Ma = 0;
    int                            zMa = 0;
    double                    stackX = 0.0;
    double                    stackY = 0.0;
    double                    zisum = 0.0;
    double                   mvtwoisum = 0.0;
    int                                j  = 0;
    double                  dix=0.0;
    double                  diy=0.0;
    double                   yVa;
    double                   xVa;
    double                   zVa;
    double                    WISUM;
    double                    swis;
    double                   wis;
    double                   vtOo;
    double                   twoVa;
    double                   departMa;

    try {

    if (ens == null) return;

    plotData = ens.pickPlotData();
    plotData.clear();
    plotData.add(modelColumnName,Color.black,3,Java2D_PointSymbol.FilledSquare);

    dict = ens.dictionary();
    // The model entry is registered under a different group key than the other two entries.
    traceModelEntry = dict.addEntry(str[23],modelColumnName,DataType.Float);
    traceCalcEntry = ens.dictionary().addEntry(str[22],str[17],DataType.Float);
    traceVtwoEntry = ens.dictionary().addEntry(str[22],m_columnName,DataType.Float);
    for(i=0;i<ens.traceCount();i++)
    {
      try
      {
      ens.trace(i).header().putFloat(traceModelEntry,-9999.f);
      ens.trace(i).header().putFloat(traceCalcEntry,-9999.f);
      ens.trace(i).header().putFloat(traceVtwoEntry,-9999.f);
      if (mode != 0) continue;
      }
      catch(Exception exception)
      {
      throw wrapException(exception);
      }
      break;
    }

    // Skips the computation only when every trace was reset and the enable box is clear.
    if (i >= ens.traceCount() && !m_enableCheckBox.isSelected()) return;

    // m_stackTable exists only after buildSurface has run, normally through updateEnsembleHeaders.
    if (m_stackTable == null) return;
    if (m_stackTable.row_count() < 1) return;

    nh = m_stackTable.column_indexOfColumn("");
    zMa = m_stackTable.column_indexOfColumn("");
    j = m_stackTable.column_indexOfColumn("");
    // The value column is the one named when the table was loaded, not the current combo
    // selection.
    v2Ma = m_stackTable.column_indexOfColumn(m_columnName);

    dict = ens.dictionary();
    if (!dict.containsEntry(str[22],str[8]))  return;
    if (!ens.dictionary().containsEntry(str[22],str[7])) return;

    stackXEntry = ens.dictionary().getEntryIndex(str[22],str[11]);
    stackYEntry = ens.dictionary().getEntryIndex(str[22],str[4]);

    dix = m_offsetSlider.getDoubleValue();
    diy = m_velocitySlider.getDoubleValue();

    for(i=0;i<ens.traceCount();i++)
    {
      header = ens.trace(i).header();
      stackX = header.getDouble(stackXEntry);
      stackY = header.getDouble(stackYEntry);

    zisum  = 0.0;
    mvtwoisum = 0.0;
    // Starts at a tiny positive value so the divisions after the row loop never divide by zero.
    WISUM = 1e-60;
    if (mode == 0) return;

    // inverse squared distance weighting over all table rows
    for(row=0;row<m_stackTable.row_count();row++)
    {

    xVa = stackX - m_stackTable.getDouble(row,nh );
    yVa = stackY - m_stackTable.getDouble(row,zMa );
    zVa =          m_stackTable.getDouble(row,j);
    vtOo =           m_stackTable.getDouble(row, v2Ma );

    // Weight is 1/(1+dx²+dy²)², so dx=3, dy=0 gives 1/10 squared = 0.01, while a row at the trace
    // position gets weight 1.
    swis = 1.0 + xVa*xVa + yVa*yVa;
    wis  = 1.0 / swis;
    wis *= wis;

    mvtwoisum += vtOo * wis;
    zisum += zVa * wis;
    WISUM += wis;

    if (mode == 0) return;
    }

    // Example: two rows with weights 1 and 0.01 and values 2000 and 3000 average to (2000+30)/1.01
    // ≈ 2009.9.
    vtOo = mvtwoisum / WISUM;
    twoVa = zisum / WISUM;

    // Example: offset 500, velocity 10000 and weighted value 100 give 500 - 20 = 480.
    departMa = dix - 2000. * twoVa / diy;

    header.putDouble(traceVtwoEntry,vtOo);
    header.putDouble(traceCalcEntry,twoVa);
    header.putDouble(traceModelEntry,departMa);
    if (mode == 0) return;
    }



  }
  catch(Exception ex)
  {
    ExceptionMonitor.add(ex);
  }
}

  /**
   * Reloads the table from the current dataset and column selections, copies three coordinate
   * columns into arrays and builds a gridded interpolator from them. The table and the surface are
   * cleared first, so a failure leaves both null or partly set.
   */
  protected void buildSurface()
  {
    int  mode =  VolumeStackPanel.getFlag();
    String  str0 = null;
    String  str1 = null;
    String  str2 = null;
    double[]  xa = null;
    double[]  ya = null;
    double[]  za = null;
    double  spacing = 0.0;
    int                         i1 = 0;
    int                        lnx = 0;
    int                         x1 = 0;
    int                         y1 = 0;
    int                         z1 = 0;

    try {

    m_surface = null;
    m_stackTable = null;

    str0 = m_datasetCombo.getSelectedString();
    str1 = m_firstColumnCombo.getSelectedString();
    str2 = m_secondColumnCombo.getSelectedString();
    m_columnName = m_thirdColumnCombo.getSelectedString();

    // Passes the dataset and the three selected column names to the loader; a null result stops
    // the build.
    m_stackTable = WellTableLoader.load(str0,str1,str2,m_columnName);

    if (m_stackTable == null) return;
    lnx = m_stackTable.row_count();
    if (lnx < 1) return;

    x1 = m_stackTable.column_indexOfColumn("");
    y1 = m_stackTable.column_indexOfColumn("");
    z1 = m_stackTable.column_indexOfColumn("");

    xa = new double[lnx];
    ya = new double[lnx];
    za = new double[lnx];

    // With a nonzero panel flag every row is copied; with flag 0 only the first row is read before
    // the loop breaks.
    for(i1=0;i1<lnx;i1++)
    {
    try 
    {
    xa[i1] = m_stackTable.getDouble(i1,x1);
    ya[i1] = m_stackTable.getDouble(i1,y1);
    za[i1] = m_stackTable.getDouble(i1,z1);
    if (mode != 0) continue;
    }
    catch(Exception exception)
    {
    throw wrapException(exception);
    }
    break;
    }

    // The interpolator is created only when all rows were copied.
    if (i1 >= lnx)
    {
    m_surface = new SurfaceInterpolator();
    m_surface.setPoints(xa,ya,za);
    }

    // The grid spacing is 200 in metric units and 500 when the refraction model reports feet.
    spacing = 200.0;

    if (RefractionModel.getInstance().units_feet()) spacing = 500.0;

    m_surface.meshEnabled = true;
    m_surface.buildGrid(2000.0,spacing,true);

    }
    catch(Exception exception)
    {
    ExceptionMonitor.add(exception);
    }
  }

  /**
   * Refills the dataset combo from the database table names and then the column combos; the
   * surface is invalidated.
   */
  public void reloadDatasets()
  {
    ArrayList<String>                   list = null;

    try
    {
      m_surface = null;
      list = getDatabase().getTableNames();
      m_datasetCombo.setStringArray(list);
      updateColumnChoices();
    }
    catch(Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   * Null or empty dataset selections leave the column combos unchanged; otherwise all three combos
   * get the same column list.
   */
  public void updateColumnChoices()
  {
    String                        dataset = null;
    ArrayList<String>                 list = null;

    try
    {
      dataset = m_datasetCombo.getSelectedString();
      if (dataset == null) return;
      if (dataset.length() < 1 ) return;

      list = getDatabase().getColumnNames(dataset);
      m_firstColumnCombo.setStringArray(list);
      m_secondColumnCombo.setStringArray(list);
      m_thirdColumnCombo.setStringArray(list);

      m_surface = null;
    }
    catch(Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   * Slider changes only notify subscribers and do not recompute headers themselves.
   */
  public void handleParameterWidgetChanged(Object caller)
  {
    try
    {
      m_listener.broadcast(this,null);
    }
    catch(Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  // list choice event
  public void valueChanged(ListSelectionEvent e)
  {
  }

  // button and check box events
  public void actionPerformed(ActionEvent e)
  {
    try
    {

      // The refresh button reloads lists, while the enable box and the broadcast button only
      // notify subscribers; other sources are ignored.
      if (e.getSource() == m_refreshButton)
      {
        reloadDatasets();
        return;
      }
      if (e.getSource() == m_enableCheckBox)
      {
        m_listener.broadcast(this,null);
        return;
      }
      if (e.getSource() != m_broadcastButton) return;

      m_listener.broadcast(this,null);
    }
    catch(Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  public void handleGenericObjectListener(Object caller,Object argument)
  {
    try
    {
      // A dataset change refreshes the column lists and invalidates the surface.
      if (caller == m_datasetCombo)
      {
        updateColumnChoices();
        m_surface = null;
        return;
      }
      // A column change only invalidates the surface, which is rebuilt on the next
      // updateEnsembleHeaders call.
      if ( (caller == m_firstColumnCombo) ||
           (caller == m_secondColumnCombo) ||
           (caller == m_thirdColumnCombo) )
      {
        m_surface = null;
        return;
      }




    }
    catch(Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   * Returns the same exception, so rethrown errors reach the enclosing catch and ExceptionMonitor
   * unchanged.
   */
  private static Exception wrapException(Exception e)
  {
    return e;
  }

	// Decoded string table.
	private static final String[] str;
    static {
		// All 26 slots start empty, and any slot the loop below does not reach keeps that value.
		String[] decoded = new String[26];
		java.util.Arrays.fill(decoded, "");
		int strIdx = 0;
		String packed = "";
		int packedLength = packed.length();
		// Length of the first part; each later part's length is read from the character that
		// follows the previous part.
		char partLength = '\u0018';
		int pos = -1;

        nextPart:
		while(true) {
			int key = 46;
			pos++;
			// Ends the build when the next part would run past the packed text.
			if(pos + partLength > packedLength) { str = decoded; break nextPart; }
			String part = packed.substring(pos, pos + partLength);
			int pass = -1;

			while(true) {
				char[] chars = part.toCharArray();

				for(int k = 0; k < chars.length; k++) {
					int mask;
					switch(k % 7) {
					case 0:
						mask = 113;
						break;
					case 1:
						mask = 56;
						break;
					case 2:
						mask = 104;
						break;
					case 3:
						mask = 71;
						break;
					case 4:
						mask = 10;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 39;
						break;
					}

					// Each character is XORed with the current key and with a mask that cycles
					// with its position modulo 7.
					chars[k] = (char)(chars[k] ^ (key ^ mask));
				}

				String value = (new String(chars)).intern();
				decoded[strIdx++] = value;
				pos += partLength;

				// After the first source is used up, the second pass reads from a second packed
				// source with key 43; that pass ends the build at its end.
				if(pass == 0) {
					if(pos < packedLength) {
						partLength = packed.charAt(pos);
					} else {
						str = decoded;
						break nextPart;
					}
				} else {
					if(pos < packedLength) {
						partLength = packed.charAt(pos);
						continue nextPart;
					}

					// Switches to the second packed source with a fixed first part length.
					packed = "";
					packedLength = packed.length();
					partLength = '&';
					pos = -1;
				}

				key = 43;
				pos++;
				if(pos + partLength > packedLength) { str = decoded; break nextPart; }
				part = packed.substring(pos, pos + partLength);
				pass = 0;
			}
		}
    }
}
