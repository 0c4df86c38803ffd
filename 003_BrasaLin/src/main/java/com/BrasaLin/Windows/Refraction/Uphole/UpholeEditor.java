package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.TravelTimeSolver;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Uphole.RefractionPlot;
import com.BrasaLin.Refraction.Uphole.RefractionTrace;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.RangeMarker;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.Paintables.SelectionBox;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ObjectPicker;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerEventHandler;
import com.BrasaLin.Windows.Shared.Observer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//===========================================================
// Panel for displaying and editing the uphole model
//===========================================================
public class UpholeEditor extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, Observer.Listener, ApplicationFrame, ChangeListener  {
    protected JButton           loadButton;                 // Load uphole file
    protected JButton           addButton;                  // Import additional uphole file
    protected JButton           saveButton;                 // Save uphole file
    protected JCheckBox         basemapCheck;               // On/off for first point basemap
    protected JCheckBox         gridCheck;                  // On/off for second point basemap
    protected JButton           runButton;                  // Redraw the map
    protected JComboBox         modeCombo;                  // Drawing mode
    protected RefractionPlot        model;                      // Uphole model
    protected PlotPanel       mapPanel;                   // Map
    protected ControlPointHandler shotHandler;                // event handler for mouse movements on the map
    protected PointerEventHandler    receiverHandler;            // mouse handler for moving the model pointer
    protected ObjectPicker      modelHandler;               // Corner dragging window
    protected JTextField        depthField;                 // Value used to configure the model
    protected PlotPanel       velocityPanel;              // Gridded result display
    protected JTextField        minVelocityField;
    protected JTextField        smoothingField;
    protected JComboBox         sourceCombo;
    protected JButton           applyButton;                // Apply gridding parameters
    protected PlotPanel       sectionPanelB;              // Right section panel
    protected PlotPanel       sectionPanelA;              // Left section panel
    protected ChartCanvas         logPanel;                   // Plots of the selected window
    public SelectionBox    selectionOverlay  = new SelectionBox ();          // Selection window overlay
    private static final String[] STRINGS;

    //===========================================================
    // Decode the packed string table
    //===========================================================
    static {
        String[] table = new String[44];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int pos = -1;
        decode: while (true) {
            int seed = 47;
            pos++;
            if (pos + chunkLength > packed.length()) break;
            String chunk = packed.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentSeed = seed;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (currentPass) {
                            case 0:
                                table[count++] = decoded;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                break decode;
                            default:
                                table[count++] = decoded;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue decode;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u000b';
                                pos = -1;
                                break;
                        }
                        seed = 100;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 79;
                            break;
                        case 1:
                            mask = 11;
                            break;
                        case 2:
                            mask = 95;
                            break;
                        case 3:
                            mask = 27;
                            break;
                        case 4:
                            mask = 13;
                            break;
                        case 5:
                            mask = 105;
                            break;
                        default:
                            mask = 126;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentSeed ^ mask));
                    index++;
                }
            }
        }
        STRINGS = table;
    }

    //===========================================================
    // getTitle
    //===========================================================
    @Override
    public String getTitle () {
        return STRINGS[40];
    }

    //===========================================================
    // getHelpTopic
    //===========================================================
    @Override
    public String getTooltip () {
        return STRINGS[27];
    }

    //===========================================================
    // getIconName
    //===========================================================
    @Override
    public String getIconPath () {
        return STRINGS[8];
    }

    //===========================================================
    // isToolbarVisible
    //===========================================================
    @Override
    public boolean isAvailable () {
        return true;
    }

    //===========================================================
    // Constructor
    //===========================================================
    public UpholeEditor () {
        super (HORIZONTAL_SPLIT);
        loadButton        = new JButton   (STRINGS[19]);
        addButton         = new JButton   (STRINGS[11]);
        saveButton        = new JButton   (STRINGS[22]);
        basemapCheck = new JCheckBox (STRINGS[14]);
        gridCheck         = new JCheckBox (STRINGS[16]);
        runButton         = new JButton   (STRINGS[42]);
        modeCombo         = new JComboBox <String>();
        depthField        = new JTextField  (STRINGS[3]);
        minVelocityField     = new JTextField  (STRINGS[39]);
        smoothingField    = new JTextField  (STRINGS[34]);
        sourceCombo       = new JComboBox <String>();
        applyButton       = new JButton     (STRINGS[21]);
        try {
            model             = RefractionModel.getInstance().getPlot();
            shotHandler       = new ControlPointHandler(1);
            shotHandler.addListener (this);
            receiverHandler   = new PointerEventHandler();
            receiverHandler.addListener (this);
            modelHandler      = new ObjectPicker();
            modelHandler.addListener (this);
            this.setLeftComponent (createSplitPane());
            this.setRightComponent (createTabs());

            //...update internals with any saved parameters
            RefractionModel C = RefractionModel.getInstance();
            ParameterTree A = C.getParameters();
            ParameterTree question = A.ParameterTree_get(STRINGS[33]);
            double gap = question.double_get(STRINGS[41],20.0);
            String S = Double.toString(gap);
            depthField.setText (S);S = depthField.getText();

            //...initialize map display
            refresh ();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    //===========================================================
    // Create panel for computation controls
    //===========================================================
    protected JComponent createControlsPanel() {
        try {
            LinearLayoutWidget C   = LinearLayoutWidget.vert(0,null);
            LinearLayoutWidget hor;

            //...create file manipulation buttons
            C.addComponent(loadButton,0);
            C.addComponent(addButton,0);
            C.addComponent(saveButton,0);
            saveButton.addActionListener (this);
            loadButton.addActionListener (this);
            addButton.addActionListener (this);

            //...create the field that configures the model
            C.addHorzPair (new JLabel(STRINGS[23]),1,depthField,8);
            depthField.addActionListener (this);
            C.addStretch (10);

            //...create basemap toggles and the redraw button
            hor = LinearLayoutWidget.horz(0,null);
            hor.addComponent(basemapCheck,0);
            hor.addComponent(gridCheck,0);
            hor.addComponent(runButton,0);
            hor.addStretch (10);
            C.addComponent(hor,0);
            basemapCheck.addActionListener(this);
            gridCheck.addActionListener (this);
            runButton.addActionListener(this);

            //...create the drawing mode combo
            hor = LinearLayoutWidget.horz(0,null);
            hor.addComponent(new JLabel(STRINGS[7]),0);
            hor.addComponent(modeCombo,0);
            modeCombo.addItem(STRINGS[30]);
            modeCombo.addItem(STRINGS[32]);
            modeCombo.addActionListener(this);
            hor.addStretch (10);
            C.addComponent(hor,0);
            return C;
        } catch (Exception E) {
            E.printStackTrace();
            return null;
        }
    }

    //===========================================================
    // Create map panel
    //===========================================================
    protected JComponent createMapPanel () {
        try {
            mapPanel = new PlotPanel(true);
            mapPanel.setAxesVisible(true,true);
            mapPanel.setToolsVisible(true, true);
            mapPanel.getCanvas().refresh();
            return mapPanel;
        } catch (Exception E) {
            E.printStackTrace();
            return null;
        }
    }

    //===========================================================
    // refreshViews
    //===========================================================
    protected void refreshViews () {
        RefractionModel[] list = UpholeGuard.getContexts();

        //...get the map canvas and add the handlers to it
        try {
            Canvas CM = mapPanel.getCanvas();CM.clear();
            Canvas CV          = velocityPanel.getCanvas();CV.clear();

            //...don't add any handlers if there is no data
            if (model.traces.size() <1) return;

            //...in data editing mode we need the shot and receiver handlers
            try {
                if (modeCombo.getSelectedIndex() == 0) {
                    try {
                        CM.addHandler(shotHandler);
                        CM.addHandler(receiverHandler);

                        //...the velocity canvas needs to see changes to shot and receiver attributes
                        CV.addHandler(shotHandler);
                        CV.addHandler(receiverHandler);
                        if (list != null) return;
                    } catch (Exception S) {throw unwrapException(S);}
                }

                //...otherwise we just need the moving window
                try {
                    CM.addHandler(modelHandler);
                    CV.addHandler(modelHandler);
                } catch (Exception S) {throw unwrapException(S);}
            } catch (Exception S) {throw unwrapException(S);}
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    //===========================================================
    // drawMap
    //===========================================================
    protected void drawMap () {
        try {
            Canvas canvs = mapPanel.getCanvas();
            canvs.clearHandlers();
            canvs.clear();
            if (basemapCheck.isSelected()) canvs.addLayer(createPointLayer(STRINGS[43]),0);
            if (gridCheck.isSelected())    canvs.addLayer(createPointLayer(STRINGS[13]),0);
            canvs.addLayer (model,0);
            canvs.addLayer(selectionOverlay,1000);
            canvs.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
            canvs.repaint();
            refreshViews();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    //===========================================================
    // createPointLayer
    //===========================================================
    protected LinePlot createPointLayer (String source) {
        try {
            LinePlot paint = new LinePlot();
            String title = source + STRINGS[36];
            paint.reset();
            paint.drawLines = false;
            RefractionModel C = RefractionModel.getInstance();

            //...attach point layer to the receiver table
            if (source == STRINGS[12]) {
                paint.setTable (C.receiverTable());
                paint.symbol = Java2D_PointSymbol.Plus;
            }

            //...attach point layer to the shot table
            if (source == STRINGS[31]) {
                paint.setTable (C.shotTable());
                paint.symbol     = Java2D_PointSymbol.HollowSquare;
            }

            paint.labelled = false;
            paint.color      = Color.LIGHT_GRAY;
            paint.filled   = false;
            paint.setXColumn(STRINGS[1]);
            paint.setYColumn(STRINGS[25]);
            return paint;
        } catch (Exception E) {ExceptionMonitor.add (E);}
        return null;
    }


    //===========================================================
    // createSplitPane
    //===========================================================
    protected JComponent createSplitPane () {
        try {

            //...create a split pane between controls and map
            JSplitPane P = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            P.setTopComponent(createControlsPanel());
            P.setBottomComponent(createMapPanel());
            return P;
        } catch (Exception E) {
            E.printStackTrace();
            return null;
        }
    }

    //===========================================================
    // drawModel
    //===========================================================
    protected void drawModel () {
        try {
            Canvas canvs = velocityPanel.getCanvas();
            canvs.clearHandlers();
            canvs.clear();
            if (model.traces.size() >= 1) {

                //...model creation involves gridding the velocity data
                double min    = Tools_Widget.extractDouble(minVelocityField,0.0,0.0,2000.0);
                double smooth = Tools_Widget.extractDouble(smoothingField,100.0,5.0,1000.0);
                boolean src;
                try {
                    src = sourceCombo.getSelectedIndex() == 0;
                } catch (Exception S) {throw unwrapException(S);}
                TravelTimeSolver gridder = new TravelTimeSolver (model,smooth,src,min);
                canvs.addLayer (gridder,0);

                //...and the selection window
                canvs.addLayer(selectionOverlay,1000);
            }
            canvs.addLayer(model,2000);
            canvs.getStyles().setLayerKind(ChartStyles.LayerKind.Basemap);
            canvs.repaint();
            refreshViews();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }



    //===========================================================
    // drawSections
    //===========================================================
    protected void drawSections () {
        try {
            Canvas canvsB = sectionPanelB.getCanvas();
            canvsB.clearHandlers();
            canvsB.clear();
            Canvas canvsA = sectionPanelA.getCanvas();
            canvsA.clearHandlers();
            canvsA.clear();

            //...nothing to draw without a surface
            if (model.selected == null) return;

            //...each of the sections shows the model and its surface
            try {
                canvsA.addLayer(model,4001);
                canvsB.addLayer(model,4000);

                canvsA.addLayer(model.selected,1000);
                canvsB.addLayer(model.selected,2000);
            } catch (Exception S) {throw unwrapException(S);}

            //...add fill and line options
            try {
                GridPaintable masks = new GridPaintable();
                masks.horizontalLines   = true;
                masks.verticalLines  = true;
                canvsA.addLayer(masks,1000);
                canvsA.addLayer(model.selected,1000);
            } catch (Exception S) {throw unwrapException(S);}

            try {
                GridPaintable masks = new GridPaintable();
                masks.horizontalLines   = true;
                masks.verticalLines  = true;
                canvsB.addLayer(masks,1000);
                canvsB.addLayer(model.selected,2000);
            } catch (Exception S) {throw unwrapException(S);}

            //...use inverted axes and set the labels
            canvsA.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
            canvsB.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
            sectionPanelA.setXLabel(STRINGS[29]);
            sectionPanelA.setYLabel(STRINGS[18]);
            sectionPanelB.setXLabel(STRINGS[24]);
            sectionPanelB.setYLabel(STRINGS[28]);

            //...redraw section canvas
            canvsA.repaint();
            canvsB.repaint();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    //===========================================================
    // createLogPanel
    //===========================================================
    protected JComponent createLogPanel () {
        try {
            LinearLayoutWidget L = LinearLayoutWidget.vert(0,null);
            LinearLayoutWidget H = LinearLayoutWidget.horz(0,null);
            logPanel = new ChartCanvas(2);

            //...empty header row above the plots
            H.addStretch (10);
            L.addComponent(H,0);
            L.addComponent(logPanel,10);

            return L;
        } catch (Exception E) {
            E.printStackTrace();
            return null;
        }
    }

    //===========================================================
    // createTablePanel
    //===========================================================
    protected JComponent createTablePanel () {
        try {
            LinearLayoutWidget L = LinearLayoutWidget.vert(0,null);
            LinearLayoutWidget H;

            //...add the gridded velocity plot
            velocityPanel = new PlotPanel (false);
            velocityPanel.setAxesVisible(true,true);
            velocityPanel.setToolsVisible(true,true);
            velocityPanel.getCanvas().refresh();

            //...add the gridding options
            H = LinearLayoutWidget.horz(0,null);
            sourceCombo.addItem(STRINGS[5]);
            sourceCombo.addItem(STRINGS[9]);
            H.addComponent(sourceCombo,1);
            H.addComponent(new JLabel(STRINGS[4]),0);
            H.addComponent(minVelocityField,1);
            sourceCombo.addActionListener (this);
            minVelocityField.addActionListener (this);
            H.addComponent(new JLabel(STRINGS[37]),0);
            H.addComponent(smoothingField,1);
            smoothingField.addActionListener (this);
            H.addComponent(applyButton,1);
            applyButton.addActionListener (this);
            H.addStretch(10);
            L.addComponent(H,0);
            L.addComponent(velocityPanel,10);
            return L;
        } catch (Exception E) {
            E.printStackTrace();
            return null;
        }
    }


    //===========================================================
    // createTabs
    //===========================================================
    protected JComponent createTabs () {
        try {

            //...we need section/log/table panes for tab panes
            JTabbedPane tabs = new JTabbedPane();
            JSplitPane P  = new JSplitPane (JSplitPane. HORIZONTAL_SPLIT);

            //...start with section displays
            sectionPanelB = new PlotPanel (false);
            sectionPanelB.setAxesVisible(true,true);
            sectionPanelB.setToolbarVisible(false);
            sectionPanelB.setToolsVisible(true,true);
            sectionPanelB.getCanvas().refresh();
            sectionPanelA = new PlotPanel (false);
            sectionPanelA.setAxesVisible(true,true);
            sectionPanelA.setToolbarVisible(false);
            sectionPanelA.setToolsVisible(true,true);
            sectionPanelA.getCanvas().refresh();
            sectionPanelB.setMinimumSize(new Dimension(300,300));
            sectionPanelA.setMinimumSize(new Dimension(300,300));
            P.setLeftComponent(sectionPanelA);
            P.setRightComponent(sectionPanelB);
            String L = STRINGS[17];
            tabs.add(L,P);

            //...add table and log panes
            tabs.add(STRINGS[2],createTablePanel());
            tabs.add(STRINGS[20],createLogPanel());
            return tabs;
        } catch (Exception E) {
            E.printStackTrace();
            return null;
        }
    }

    //===========================================================
    // stateChanged
    //===========================================================
    @Override
    public void stateChanged (ChangeEvent C) {
    }

    //===========================================================
    // onViewEvent
    //===========================================================
    @Override
    public void onCommand (Observer msg, String topic) {
    }

    //===========================================================
    // handleMessenger
    //===========================================================
    public void handleMessenger (Messenger.Message code, Object src, Object data) {}

    //===========================================================
    // itemStateChanged
    //===========================================================
    @Override
    public void itemStateChanged (ItemEvent E) {}

    //===========================================================
    // updateDisplay
    //===========================================================
    protected void updateDisplay () {
        try {

            //...clear log plot pane
            logPanel.clear();

            //...nothing more to do without a selection window
            if (selectionOverlay.x1 < -9999.) return;
            selectionOverlay.filled = false;
            selectionOverlay.outlined     = true;
            selectionOverlay.lineStyle     = 0;
            selectionOverlay.color  = Color.black;

            //...see if we have data
            RefractionModel C = RefractionModel.getInstance();
            if (model.traces.size() < 1)  return;

            //...we can now create a contour layer from the data model
            RangeMarker contour = new RangeMarker(STRINGS[6],selectionOverlay.x1,selectionOverlay.y1,
                                                       selectionOverlay.x2,selectionOverlay.y2,200);
            contour.setPlot(model);
            logPanel.getCanvas(0).addLayer(contour,2000);
            logPanel.getCanvas(1).addLayer(contour,2001);

            //...add fill options to both plots
            GridPaintable paint = new GridPaintable();
            paint.horizontalLines = true;
            paint.verticalLines   = false;
            logPanel.getCanvas(0).addLayer(paint,1000);
            logPanel.getCanvas(1).addLayer(paint,1000);

            logPanel.setLayerKind(ChartStyles.LayerKind.Normal);
            logPanel.redraw();
            mapPanel.getCanvas().repaint();
            velocityPanel.getCanvas().repaint();
        } catch (Exception S) {ExceptionMonitor.add (S);}
    }

    //===========================================================
    // GenericObjectListener.Listener
    //===========================================================
    public void handleGenericObjectListener (Object src,Object data){
        try {

            //...check model handler (selection window)
            if (src == modelHandler) {
                if (modelHandler.dragging) return;
                if (model.traces.size() >=1) {
                    selectionOverlay.x1 = modelHandler.x1;
                    selectionOverlay.y1 = modelHandler.y1;
                    selectionOverlay.x2   = modelHandler.x2;
                    selectionOverlay.y2   = modelHandler.y2;
                    updateDisplay();
                }
                return;
            }

            //...check pointer movements
            try {
                if (src == receiverHandler) {
                    try {
                        if (model.traces.size() >= 1) {
                            model.computeSmoothing(receiverHandler.x,receiverHandler.y);
                            sectionPanelB.getCanvas().repaint();
                            sectionPanelA.getCanvas().repaint();
                        }
                        return;
                    } catch (Exception S) {throw unwrapException(S);}
                }

            } catch (Exception S) {throw unwrapException(S);}

            //...check shot movements
            if (src == shotHandler) {model.selectNearest(shotHandler.x,shotHandler.y);
                velocityPanel.getCanvas().repaint();mapPanel.getCanvas().repaint();
                drawSections();
            }
        } catch (Exception E) {ExceptionMonitor.add (E);}
    }

    //===========================================================
    // actionPerformed
    //===========================================================
    @Override
    public void actionPerformed (ActionEvent E) {
        try {

            //...regrid the model
            try {
                if (E.getSource() == applyButton || E.getSource() == sourceCombo|| E.getSource() == minVelocityField || E.getSource() == smoothingField) {
                    try {
                        drawModel();
                    } catch (Exception S) {throw unwrapException(S);}
                }
            } catch (Exception S) {throw unwrapException(S);}

            //...manage comboBox selection
            try {
                if (E.getSource() == modeCombo) {
                    refreshViews();
                }
            } catch (Exception S) {throw unwrapException(S);}

            //...reconfigure the model
            try {
                if (E.getSource() == depthField) {
                    refresh();
                    updateDisplay();
                }
            } catch (Exception S) {throw unwrapException(S);}

            //...show and hide different background items
            try {
                if (E.getSource() == runButton|| E.getSource() == basemapCheck|| E.getSource() == gridCheck) {
                    try {
                        drawMap();
                    } catch (Exception S) {throw unwrapException(S);}
                }
            } catch (Exception S) {throw unwrapException(S);}

            //...manage load/save operations
            try {
                if (E.getSource() == saveButton) {
                    saveFile();
                }
            } catch (Exception S) {throw unwrapException(S);}

            try {
                if (E.getSource() == loadButton) {
                    loadFile();
                }
            } catch (Exception S) {throw unwrapException(S);}

            try {
                if (E.getSource() == addButton) {
                    addFile();
                }
            } catch (Exception S) {throw unwrapException(S);}



        } catch (Exception S) {ExceptionMonitor.add (S);}
    }


    //===========================================================
    // loadFile
    //===========================================================
    protected void loadFile () {
        try {
            String path = Tools_Chooser.getFileName();
            RefractionModel C = RefractionModel.getInstance();
            RefractionPlot M = C.getPlot();
            M.loadQuad(path);
            computeResults();
            C.refresh();
            refresh();
        } catch (Exception S) {ExceptionMonitor.add (S);}

    }

    //===========================================================
    // addFile
    //===========================================================
    protected void addFile () {
        try {
            String path = Tools_Chooser.getFileName();
            RefractionModel C = RefractionModel.getInstance();
            RefractionPlot M = C.getPlot();
            M.loadPoints(path);
            C.refresh();
            refresh();
        } catch (Exception S) {ExceptionMonitor.add (S);}
    }


    //===========================================================
    // saveFile
    //===========================================================
    protected void saveFile () {
        try {
            String path = Tools_Chooser.getFileName();
            RefractionModel C = RefractionModel.getInstance();
            RefractionPlot M = C.getPlot();
            M.saveSummary(path);
            computeResults();
            C.refresh();
            refresh();
        } catch (Exception S) {ExceptionMonitor.add (S);}
    }


    //===========================================================
    // computeResults - distance weighted value estimates at sample locations
    //===========================================================
    public void computeResults () {
        RefractionModel[] list = UpholeGuard.getContexts();
        try {

            //...get the model from the context
            RefractionModel C = RefractionModel.getInstance();
            RefractionPlot MOD = C.getPlot();

            //...estimate a value at each sample location
            perSample:
            for (RefractionTrace S:MOD.traces) {
                double sum    = 0.;
                double count  = 1e-20;
                if (list == null) return;

                //...type 0 uses the shot table, type 1 the receiver table
                perType:
                for (int type=0;type<=1;type++) {
                    Table_Abstract X = C.shotTable();
                    if (type == 1) X = C.receiverTable();
                    int colX       = X.column_indexOfColumn(STRINGS[0]);
                    int colY       = X.column_indexOfColumn(STRINGS[35]);
                    int colV       = X.column_indexOfColumn(STRINGS[10]);
                    int colMask    = X.column_indexOfColumn(STRINGS[26]);
                    perRow:
                    for (int row=0; row <X.row_count(); row++) {
                        boolean sub = X.getBool(row,colMask);
                        if (sub) continue perRow;
                        double easting  = X.getDouble(row,colX);
                        double northing = X.getDouble(row,colY);
                        double value    = X.getDouble(row,colV);
                        double dx       = easting  - S.x;
                        double dy       = northing - S.y;
                        double dist2    = dx*dx + dy*dy;
                        double weight = 1000.*1000./(1000.*1000 + dist2*dist2);
                        sum    += (value*weight);
                        count  += weight;
                    }
                }
                S.z = sum/count;
            }
        } catch (Exception E) {ExceptionMonitor.add (E);}
    }

 //===========================================================
 // refresh
 //===========================================================
 protected void refresh () {
     try {
         depthField.getText();
         double gap   = Tools_Widget.extractDouble(depthField,10.,3.,100.);
         model.refreshAll();
         model.setupGrid(150,gap);

         //...draw the map and section selection window
         drawMap();
         drawSections();

         //...save the new stuff to the database
         RefractionModel C = RefractionModel.getInstance();
         ParameterTree A = C.getParameters();
         ParameterTree child = A.ParameterTree_get(STRINGS[15]);
         child.double_put(STRINGS[38],gap);
         C.save();
     } catch (Exception E) {ExceptionMonitor.add (E);}
 }

    //===========================================================
    // Passes the exception through unchanged
    //===========================================================
    private static Exception unwrapException (Exception e) {
        return e;
    }

}
//===========================================================
// End of UpholeEditor object
//===========================================================
