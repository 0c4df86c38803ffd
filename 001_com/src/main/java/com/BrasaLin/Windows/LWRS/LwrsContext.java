/*
 * Builds a split-pane workspace around one seismic line: the left side stacks option,
 * parameter-diagram, sequence and pick-control panels, and the right side holds tabs for a
 * semblance view, a canvas of the line's surface, a velocity view and three gather views. The line
 * always comes from the option panel through getSeismicData. The views receive it through
 * updateProfiles when the option panel or a recompute message signals a change. Canvas clicks
 * reach selectClosestProfile through the control-point handler, while the run button copies the
 * grid fields into a QC context and hands it to the refraction model. Labels and titles are read
 * from a static string table filled when the class loads.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Stack.StackGeometry;
import com.BrasaLin.Stack.StackGeometryItem;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Refraction.Picking.RuntimeFlags;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Stack.OptionFlags;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LwrsContext extends JSplitPane
implements ItemListener, GenericObjectListener.Listener, Messenger.Listener, ActionListener, ChangeListener,
ApplicationFrame{

	
/**
 * The velocity view and every gather view receive this same holder instance, so replacing its
 * ensemble field is seen by all of them at once.
 */
public static class EnsembleHolder{
		public Ensemble ensemble;
	}
	
protected EnsembleHolder holder=new EnsembleHolder();
	
	/**
	 * Source of the seismic line; its change events reach handleGenericObjectListener with it as
	 * sender and trigger updateProfiles.
	 */
	protected OptionFlags stackPanel;

	

	protected LayerPanel controlPanel=new LayerPanel();
	
	protected SequenceWidget sequenceWidget;
	/**
	 * Taken from the sequence widget in createSequencePanel and later handed to the velocity and
	 * gather views and to the QC context, so it must exist before createProfileTabs runs.
	 */
	protected EnsembleWorker_Sequence sequenceWorker;
	
	protected JTabbedPane tabs=new JTabbedPane();
	
/**
 * Any exception from the option panel is printed and turned into null, so callers must treat null
 * as no line. refreshSemblance and launchQualityControl check for it, whereas updateProfiles
 * passes it on to the views unchanged.
 */
public SeismicLine getSeismicData(){
	try{
		SeismicLine result=stackPanel.getSeismicLine();
		
		return result;
	} catch(Exception error){
		error.printStackTrace();
		return null;
	}
}
	
	// --- Start of controls ---
	
	

	protected RuntimeFlags pickControl;
	
	protected GridLayoutWidget parameterGrid;

	// --- Parameter grid widgets:
	
	protected JTextField minVelocityField=new JTextField(strings[22]);
	protected JTextField maxVelocityField=new JTextField(strings[1]);
	protected JTextField velocityCountField=new JTextField(strings[12]);
	
	protected JTextField offsetMinField=new JTextField("");
	protected JTextField offsetMaxField=new JTextField(strings[36]);
	protected JTextField traceSpacingField=new JTextField("");
	
	protected JTextField rangeMinField=new JTextField(strings[23]);
	protected JTextField rangeMaxField=new JTextField(strings[25]);
	protected JTextField stepField=new JTextField(strings[24]);
	
	
	
	protected JButton runButton;
	
	// --- End of parameter widgets ---
	
	
	// --- Profile tab widgets:
	protected SemblanceView semblanceView;
	protected VelocityView velocityPanel;
	protected ArrayList<GatherView> gatherViews=new ArrayList();
	
	protected JButton updateButton;
	protected PlotPanel canvasWidget;
	
	protected JLabel statusLabel=new JLabel("", SwingConstants.LEFT);
	
	/**
	 * Created lazily by the first refreshSemblance call and then kept. Comparing a sender against
	 * it in handleGenericObjectListener is how canvas events are told apart from option-panel
	 * changes.
	 */
	protected ControlPointHandler eventHandler;
	
	// --- End of control widgets ---
	
	public LwrsContext(){
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try{
			
			// The left side is built first because it creates sequenceWorker, which
			// createProfileTabs passes into the velocity and gather views; swapping these two
			// calls would hand them null.
			setLeftComponent(createSequencePanel());
			setRightComponent(createProfileTabs());
		} catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
	
	
	protected JComponent createSequencePanel(){
		try{
			stackPanel=new OptionFlags(false, this, 0);
		
			// Panels go into controlPanel in the order option flags, diagram, sequence, pick
			// control; the diagram panel is built after the worker exists but before the sequence
			// widget is added.
			controlPanel.addPanel(ButtonIcon.Profile, stackPanel, strings[32]);
			
			// --- Sequence widget:
			
			sequenceWidget=new SequenceWidget(strings[28], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker=sequenceWidget.syncAndGetWorker();
			// Registering this context lets worker messages reach handleMessenger, where
			// ProfileSemblanceRecomputed refreshes the views.
			sequenceWorker.addListener(this);
			
			controlPanel.addPanel(ButtonIcon.Diagram, createDiagramPanel(), strings[33]);
			controlPanel.addPanel(ButtonIcon.Sequence, sequenceWidget, strings[18]);
			
			pickControl=new RuntimeFlags();
			controlPanel.addPanel(ButtonIcon.PickControl, pickControl, strings[26]);
			
			
			return controlPanel;
		} catch(Exception error){
			ExceptionMonitor.add(error);
			
			return null;
		}
	}
	
	protected JComponent createProfileTabs(){
		try{
			// Tab indices follow the addTab order below: 0 semblance view, 1 canvas panel, 2
			// velocity view, 3 to 5 gather views. stateChanged relies on index 1 and
			// selectClosestProfile on index 0.
			tabs.addChangeListener(this);
			
			semblanceView=new SemblanceView(null);
			tabs.addTab(strings[13], semblanceView);
			
			LinearLayoutWidget sequencePanel=LinearLayoutWidget.vert(3, null);
			
			LinearLayoutWidget toolPanel=sequencePanel.createHorizontal(3, null, 0);
			
			updateButton=toolPanel.createButton(strings[27], this, 0);
			
			toolPanel.addComponent(statusLabel, 10);
			
			canvasWidget=new PlotPanel(false);
			sequencePanel.addComponent(canvasWidget, 10);
			
			tabs.addTab(strings[17], sequencePanel);
			
			velocityPanel=new VelocityView(holder, null, sequenceWorker);
			tabs.addTab(strings[29], velocityPanel);
			
			gatherViews=new ArrayList();
			
			// Three gather tabs, titled with one shared prefix followed by 1, 2 and 3.
			for(int n=1; n<=3; ++n){
				GatherView view=new GatherView(holder, null, sequenceWorker);
				gatherViews.add(view);
				
				tabs.addTab(strings[11]+Integer.toString(n), view);
			}
			
			return tabs;
		} catch(Exception error){
			ExceptionMonitor.add(error);
			
			return null;
		}
	}
	
	protected JComponent createDiagramPanel(){
		try{
			LinearLayoutWidget panel=LinearLayoutWidget.vert(4, null);
					
			panel.addComponent(createParameterGrid(), 0);
			
			JLabel image=new JLabel(strings[34]);
			image.setBorder(BorderFactory.createRaisedBevelBorder());
			image.setBackground(Color.yellow);
			panel.addComponent(image, 0);
			
			// This context listens to the run button, so its clicks reach actionPerformed and then
			// launchQualityControl.
			runButton=panel.createButton(strings[19], this, 0);
			
			panel.addStretch(10);
			
			return panel;
		} catch(Exception error){
			ExceptionMonitor.add(error);
			
			return null;
		}
	}
	
	protected JComponent createParameterGrid(){
		try{
			GridLayoutWidget result=new GridLayoutWidget(0, strings[3]);
			
			// row is post-incremented per call, giving the nine fields rows 0 to 8 in the order
			// listed, with the step field above the range fields.
			int row=0;
			
			result.addSimple(row++, new JLabel(strings[10]), minVelocityField);
			result.addSimple(row++, new JLabel(strings[8]), maxVelocityField);
			result.addSimple(row++, new JLabel(strings[21]), velocityCountField);
			result.addSimple(row++, new JLabel(strings[35]), offsetMinField);
			result.addSimple(row++, new JLabel(strings[37]), offsetMaxField);
			result.addSimple(row++, new JLabel(strings[15]), traceSpacingField);
			result.addSimple(row++, new JLabel(strings[31]), stepField);
			result.addSimple(row++, new JLabel(strings[30]), rangeMinField);
			result.addSimple(row++, new JLabel(strings[14]), rangeMaxField);
			
			return result;
		} catch(Exception error){
			ExceptionMonitor.add(error);
			
			return null;
		}
	}
	
	/**
	 * For each maximum field, the third number passed to Tools_Widget is the matching minimum just
	 * read plus 100, so each minimum must be read before its maximum. For example, if rangeMin
	 * reads as 1200, rangeMax is read with 1300 and 30000 as its last two arguments.
	 */
	protected void applyWidgetParameters(StackParameters calculator){
		try{
			calculator.autoRange=false;

			double rangeMin, rangeMax;
			
			rangeMin=Tools_Widget.extractDouble(rangeMinField, 0, 0, 25000);
			rangeMax=Tools_Widget.extractDouble(rangeMaxField, 0, rangeMin+100, 30000);
			calculator.setRange(rangeMin, rangeMax);
			
			double velocityMin, velocityMax;
			int stepCount;
			
			velocityMin=Tools_Widget.extractDouble(minVelocityField, 1000, 10, 25000);
			velocityMax=Tools_Widget.extractDouble(maxVelocityField, 7000, velocityMin+100, 30000);
			stepCount=Tools_Widget.extractInteger(velocityCountField, 50, 20, 200);
			calculator.setVelocityRange(velocityMin, velocityMax);
			calculator.setVelocityCount(stepCount);
			
			double offsetMin, offsetMax, traceSpacing;
			
			offsetMin=Tools_Widget.extractDouble(offsetMinField, 100, 0, 3000);
			offsetMax=Tools_Widget.extractDouble(offsetMaxField, 2000, offsetMin+100, 100000);
			traceSpacing=Tools_Widget.extractDouble(traceSpacingField, 8, 1, 32);
			calculator.setOffsetRange(offsetMin, offsetMax);
			calculator.setTraceSpacing(traceSpacing);
			
			double step;
			
			step=Tools_Widget.extractDouble(stepField, 25, 5, 200);
			calculator.setStep(step);
		} catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
	
	// --- Start of event handlers ---
	
	@Override
	public void stateChanged(ChangeEvent e){
		try{
			// Prints the newly selected index to standard output on every tab change.
			System.out.println(strings[9]+tabs.getSelectedIndex());
			
			// Index 1 is the canvas tab, so its surface plot is rebuilt each time that tab is
			// shown; other tabs only log.
			if(tabs.getSelectedIndex()==1)
				refreshSemblance();
			
		} catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event){
		try{
			// Sources are compared by identity, so only these two buttons act and any other source
			// is ignored.
			if(event.getSource()==runButton)
				launchQualityControl();
			 else if(event.getSource()==updateButton)
					refreshSemblance();
		} catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
	public void refreshSemblance(){
		try{
			// Status is blanked and set to red first, so only the error branches below leave
			// visible text.
			statusLabel.setText(" ");
			statusLabel.setForeground(Color.red);
			
			SeismicLine seismicData=getSeismicData();
			
			canvasWidget.setTitle(strings[16]);
			Canvas canvas=canvasWidget.getCanvas();
			// Clearing paintables and handlers means each call starts from an empty canvas. The
			// control-point handler is attached again only when the line passes every check below.
			canvas.clearPaintables();
			canvas.clearHandlers();
			
			// This refresh shows the emptied canvas even when an error branch follows.
			canvas.refresh();
			
			if(eventHandler==null){
				// Created once and registered with this context, so its events come back through
				// handleGenericObjectListener and drive selectClosestProfile.
				eventHandler=new ControlPointHandler(1);
				eventHandler.addListener(this);
			}
			
			// Checks run in order: no line, missing index file, then a surface with fewer than one
			// valid item. The first that fails sets its message, and nothing is drawn.
			if(seismicData==null)
				statusLabel.setText(strings[4]);
			 else if(!seismicData.getIndexFile().exists())
				statusLabel.setText(strings[6]);
			 else if(seismicData.getSurface().getValidCount()<1)
					statusLabel.setText(strings[7]);
			 else{
					GridPaintable grid=seismicData.buildGrid();
					
					canvas.addLayer(grid, -9999);
					canvas.addLayer(seismicData.getSurface(), -9999);
					canvas.addEventHandler(eventHandler);
					
				}
			
			// The inverted layer kind is set whether or not layers were added, and the final
			// refresh paints the result.
			canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
			
			canvas.refresh();
		} catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
	/**
	 * Needs a line from getSeismicData and an existing eventHandler; otherwise the exception goes
	 * to ExceptionMonitor and no tab changes. It is called only from handleGenericObjectListener
	 * when eventHandler is the sender.
	 */
	protected void selectClosestProfile(){
		try{
			StackGeometry surface=getSeismicData().getSurface();
			
			// --- Find profile geometry closest to
			// --- the marker current time:
			
			int markerTime=eventHandler.markerTime, markerTraceIndex=0, minDistance=100000;
			
			for(int traceIndex=0; traceIndex<surface.getItemCount(); ++traceIndex){
				StackGeometryItem geometryItem=surface.getItem(traceIndex);
				
				// Distance is the absolute gap between an item's time and the marker time, plus 10
				// when the item has no traces, so empty items lose to near ones. Example: with
				// marker 500, item 0 at 495 without traces scores 15 and item 1 at 510 with traces
				// scores 10, so item 1 wins.
				int distance=Math.abs(geometryItem.time-markerTime);
				if(geometryItem.getTraceCount()<1)
					distance+=10;
				
				// Strict less-than keeps the first item on ties. With no items, or none closer
				// than 100000, index 0 is used.
				if(distance<minDistance){
					minDistance=distance;
					markerTraceIndex=traceIndex;
				}
			}
			
			// After the profile is selected, the semblance tab at index 0 is brought to the front.
			semblanceView.selectProfile(markerTraceIndex);
			
			// --- Activate semblance profile view:
			tabs.setSelectedIndex(0);
			
		} catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
	/**
	 * Shows an unparented error dialog when there is no line or it has fewer than one trace.
	 * Otherwise the grid values go into context.parameters and the worker reads its own widgets,
	 * so both parameter sets are current before the refraction model singleton executes the
	 * context.
	 */
	public void launchQualityControl(){
		try{
			com.BrasaLin.Action.QC.QcContext context=new com.BrasaLin.Action.QC.QcContext();
			context.seismicLine=getSeismicData();
			
			if(context.seismicLine==null)
				JOptionPane.showMessageDialog(null, strings[2], "", JOptionPane.ERROR_MESSAGE);
			 else if(context.seismicLine.getTraceCount()<1)
					JOptionPane.showMessageDialog(null, strings[5], "", JOptionPane.ERROR_MESSAGE);
			 else{
					applyWidgetParameters(context.parameters);
					sequenceWorker.getParametersFromWidgets();
					context.worker=sequenceWorker;
					
					RefractionModel.getInstance().execute(context);
					
				}
		} catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
	public void updateProfiles(){
		try{
			// --- Supply the current seismic data
			// --- to the semblance view, the velocity
			// --- view and the gather views:
			
			semblanceView.setSeismicData(getSeismicData());
			// getSeismicData is called again for each view, so each one queries the option panel
			// anew instead of sharing one result.
			velocityPanel.setSeismicData(getSeismicData());
			
			for(GatherView view: gatherViews)
				view.setSeismicData(getSeismicData());
		} catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument){
		try{
			// Other messages are ignored.
			if(message==Messenger.Message.ProfileSemblanceRecomputed)
				updateProfiles();
		} catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}
	
	@Override
	public void itemStateChanged(java.awt.event.ItemEvent event){}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object argument){
		try{
			// Identity checks pick the action; events from any other sender are ignored.
			if(sender==eventHandler)
				selectClosestProfile();
			 else if(sender==stackPanel)
					updateProfiles();
			
		} catch(Exception error){
			ExceptionMonitor.add(error);
		}
	}

    @Override
    public String getTitle() {
        // Title, subtitle and tooltip are entries of the string table; the tooltip shares its
        // entry with the sequence widget's title.
        return strings[20];
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getSubtitle() {
        return strings[0];
    }

    @Override
    public String getTooltip() {
        return strings[28];
    }

    /**
     * Filled once by the static block during class initialization, before any instance field
     * initializer reads it; valid indices run from 0 to 37.
     */
    private static final String[] strings;
    /**
     * Holds the array last passed to setKeys, and getKeys returns that same array. The static
     * block stores a fresh four-element array here.
     */
    private static int[] keyState;

    public static void setKeys(int[] value) {
        keyState = value;
    }

    public static int[] getKeys() {
        return keyState;
    }

    private static Exception wrapException(Exception inner) {
        return inner;
    }

    // Decodes the string table from two encoded sources.
    static {
        // Every slot starts as an empty string, so any slot the loop does not reach reads as empty
        // rather than null.
        String[] encodedStrings = new String[38];
        java.util.Arrays.fill(encodedStrings, "");
        int[] keys = new int[4];
        int index = 0;

        String source = "";

        int position = "".length();
        setKeys(keys);
        int code = 4;
        int index0 = -1;
        outer:
        while (true) {
            // Each chunk of the first source is taken in a new outer pass with delta 90. After the
            // reset below, chunks of the second source stay in the inner loop with delta 112.
            int delta = 90;
            index0 = index0 + 1;
            // A chunk is cut only when code characters remain from index0; otherwise an empty
            // chunk is used, which still fills a slot.
            String chunk = (index0 + code <= source.length() ? source.substring(index0, index0 + code) : "");

            int type = -1;
            while (true) {
                char[] charBuffer = chunk.toCharArray();
                int charIndex = 0;
                while (true) {
                    if (charBuffer.length <= charIndex) {
                        break;
                    }

                    char ch = charBuffer[charIndex];
                    char keyOrComplement;
                    // Each character is XORed with delta XORed with one of seven constants chosen
                    // by its position modulo 7, so the key pattern repeats every seven characters.
                    switch (charIndex % 7) {
                        case 0:
                            keyOrComplement = (char) (delta ^ 9);
                            break;
                        case 1:
                            keyOrComplement = (char) (delta ^ 56);
                            break;
                        case 2:
                            keyOrComplement = (char) (delta ^ 119);
                            break;
                        case 3:
                            keyOrComplement = (char) (delta ^ 102);
                            break;
                        case 4:
                            keyOrComplement = (char) (delta ^ 52);
                            break;
                        case 5:
                            keyOrComplement = (char) (delta ^ 122);
                            break;
                        default:
                            keyOrComplement = (char) (delta ^ 106);
                    }

                    charBuffer[charIndex] = (char) (ch ^ keyOrComplement);
                    ++charIndex;
                }

                String text = new String(charBuffer);
                // Interning makes equal texts share one String instance. Each result takes the
                // next table slot in order.
                text = text.intern();

                encodedStrings[index++] = text;

                // index0 moves past the chunk, and the character found there gives the next
                // chunk's length. With type 0, running past position ends the loop. With type -1,
                // the next chunk restarts the outer loop, and running past the end resets the
                // source state so the inner loop continues on the second source.
                if (type == 0) {
                    if ((index0 += code) < position) {
                        code = source.charAt(index0);
                    } else {
                        break outer;
                    }
                } else {
                    if ((index0 += code) < position) {
                        code = source.charAt(index0);
                        continue outer;
                    }

                    source = "";
                    position = "".length();
                    code = 4;
                    index0 = -1;
                }

                delta = 112;
                index0 = index0 + 1;
                chunk = (index0 + code <= source.length() ? source.substring(index0, index0 + code) : "");
                type = 0;
            }
        }

        // The field is assigned only after the loop finishes, so readers see the complete table.
        strings = encodedStrings;

    }
}
