/*
 * Generates synthetic traces into every trace of an incoming ensemble, with header-driven timing
 * and random noise, and provides a Swing editor for the parameters. The editor is built once by
 * editorWidget. Its fields are copied into the shared params store by storeParameters, which runs
 * on field actions, on selection changes and at the start of work. work first writes averaged
 * header values into each trace, then picks a per-trace value from the selected mode and fills
 * each trace with a damped-cosine pulse plus uniform noise. All keys, labels and column names come
 * by index from the static strings table.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.SampleAccumulator;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.ConfigUtil;
import com.BrasaLin.Windows.Shared.RadioButtonPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JTextField;

/****************************************************************************************************
 *
 * 		Class:  SyntheticTraceWorker3
 *
 *  Purpose:  Fill ensemble with synthetic traces
 *
 ********************************************************************************************************************************************************************/

public class SyntheticTraceWorker3
	extends EnsembleWorker_Base
	implements
		GenericObjectListener.Listener, ActionListener, Messenger.Listener
	{
		/**
		 * Holds the last input passed to work, even when it was empty. The output methods hand it
		 * back.
		 */
		protected Ensemble ensemble=null;

		/**
		 * Also acts as the guard for storeParameters and refreshComboLists, which do nothing until
		 * the widgets exist.
		 */
		protected LinearLayoutWidget editorPanel=null; // null = not constructed yet

		protected RadioButtonPanel modeSelector;
		protected JTextField mode1LowField,mode1HighField;
		protected JTextField mode2LowField,mode2HighField;
		protected JTextField angleField,durationField,mode0Field;
		protected ComboStringListWrapper sourceList,targetList;
		protected JTextField spanField,offsetField;

		/**
		 * Key ranges fetched on the first work call and reused on every later call, since nothing
		 * here resets them.
		 */
		protected Range_Double rangeA=null,rangeB=null;
		protected SampleAccumulator sampleAccumulator=new SampleAccumulator();
		/**
		 * Holds 63 entries filled once by the static initializer. Every parameter key, label,
		 * dictionary name and output name in this class is taken from it by index.
		 */
		private static final String[] strings;
		static
			{
			    final String[] table=new String[63];
			    int count=0;
			    String concatString="";
			    int concatLength="".length();
			    char subChar=8;
			    int offset=-1;
			// Reads a length-prefixed chunk and XORs each character with chMask^intMask, where
			// intMask cycles through seven values by position (n%7). The chunk is stored in the
			// table, and the next length is taken from the character after it. Stage 0 ends the
			// loop and publishes the table once the input runs out.
			LOOP:
				while (true) {
					int chMask=64;
					++offset;
					String equalsString=concatString.substring(offset,offset+subChar);
					int stage=-1;
					while (true) {
						char[] chars=equalsString.toCharArray();
						for (int n=0;n<chars.length;++n) {
							int intMask;
							switch (n%7) {
							    case 0:
							        intMask=0x7E;
							        break;
							    case 1:
							    	intMask=0x1F;
							        break;
							    case 2:
							        intMask=0x28;
							        break;
								case 3:
									intMask=0x73;
							        break;
								case 4:
							        intMask=0x5D;
							        break;
							    case 5:
							        intMask=0x4D;
							        break;
							    default:
							        intMask=0x16;
							        break;
								}
							chars[n]=(char)(chars[n]^(chMask^intMask));
						}
		        		String string=(new String(chars)).intern();

		                switch (stage) {
		                    case 0:
		                    	table[count++]=string;
							    offset+=subChar;
								if (offset<concatLength) {
							        subChar=concatString.charAt(offset);
		                            break;
		                    	}
								strings=table;
								break LOOP;

							default:
		                        table[count++]=string;
		                        offset+=subChar;
								if (offset<concatLength) {
							        subChar=concatString.charAt(offset);
		                            continue LOOP;
		                    	}
						        concatString="";
						        concatLength="".length();
						        subChar=8;
						        offset=-1;
		                        break;
						}
						// every later chunk is decoded with the second key
						chMask=53;
						++offset;
						equalsString=concatString.substring(offset,offset+subChar);
						stage=0;
					}
				}
			}
		/**
		 * Sets the EnsembleWorker_Base descriptive fields. Any exception is only logged, so the
		 * object is still built.
		 */
		public SyntheticTraceWorker3()
			{try
			{
			title=strings[28];
			category=strings[57];
			description=strings[27];
			listed=true;
			experimental=false;
			hidden=false; // ensembleWorker_Base variables
			}catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}}

	@Override public String uniqueID()
		{return strings[1];}

	@Override public void handleMessenger(Messenger.Message msg, Object obj1, Object obj2)
		{try
		{
			if(msg==Messenger.Message.ColumnsModified||msg==Messenger.Message.ProjectVersionChanged)
				refreshComboLists();
		}catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}}

	/**
	 * Fired by the mode radio panel and both combo lists. It stores and broadcasts all parameters,
	 * then sets which fields are enabled. Mode 1 enables the mode1 pair, mode 2 enables the mode2
	 * pair, the angle field is enabled in modes 1 and 2, and mode0Field only in mode 0. Index 3
	 * leaves all five disabled. A second broadcast, with a different message, follows the key
	 * writes.
	 */
	@Override public void handleGenericObjectListener(Object listening, Object obj)
		{try
		{
			storeParameters(true);

			String source_key=sourceList.getSelectedString();
			String target_key=targetList.getSelectedString();

			int mode=modeSelector.getSelectedIndex();

			mode1LowField.setEnabled(mode==1);
			mode1HighField.setEnabled(mode==1);
			mode2HighField.setEnabled(mode==2);
			mode2LowField.setEnabled(mode==2);
			angleField.setEnabled(mode==1||mode==2);
			mode0Field.setEnabled(mode==0);

			params.string_put(strings[21],source_key);
			params.string_put(strings[14],target_key);

			broadcast(this, strings[24]);
		}catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}}

	/**
	 * Initializes the refraction model before the panel check, so it runs even when no editor
	 * exists yet. The source list gets the filtered keys in sorted order, and the target list gets
	 * all keys unsorted.
	 */
	protected void refreshComboLists()
		{	
			try{
			RefractionModel.getInstance().initialize();

			if(editorPanel==null)
				return;

			ArrayList<String> keylist=null;
			if(AppType.isRefraction())
				{keylist=ConfigUtil.filteredKeys(strings[51]);}
			Collections.sort(keylist);
			sourceList.setStringArray(keylist);

			keylist=ConfigUtil.allKeys();
			targetList.setStringArray(keylist);
		}catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}}

	@Override public void actionPerformed(ActionEvent e)
		{try
		{
			storeParameters(true);
		}catch(Exception e2){com.SoldeBex.Shared.ExceptionMonitor.add(e2);}}

	/**
	 * Copies widget values into params without a broadcast.
	 */
	@Override public void getParametersFromWidget()
		{try
		{
			storeParameters(false);
		}catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}}

	/**
	 * Writes the mode index, both combo keys and nine numeric fields into params, each field read
	 * through Tools_Widget.extractDouble with three numeric arguments. It broadcasts only when
	 * asked, so work can refresh params silently.
	 */
	public void storeParameters(boolean broadcast_flag)
		{try
		{
			if(editorPanel==null)
				return;

			String source_key=sourceList.getSelectedString();
			String target_key=targetList.getSelectedString();

			params.int_put(strings[47],modeSelector.getSelectedIndex());
			params.string_put(strings[21],source_key);
			params.string_put(strings[14],target_key);

			params.double_put(strings[4],Tools_Widget.extractDouble(mode2LowField,500.,200.,1000.));
			params.double_put(strings[46],Tools_Widget.extractDouble(mode2HighField,500.,200.,3000.));
			params.double_put(strings[49],Tools_Widget.extractDouble(mode1LowField,500.,200.,1000.));
			params.double_put(strings[32],Tools_Widget.extractDouble(mode1HighField,500.,200.,3000.));
 			params.double_put(strings[20],Tools_Widget.extractDouble(angleField,50.,5.,90.));
			params.double_put(strings[50],Tools_Widget.extractDouble(mode0Field,500.,200.,1000.));
			params.double_put(strings[6],Tools_Widget.extractDouble(durationField,1000.,1000.,3000.));

			params.double_put(strings[10],Tools_Widget.extractDouble(spanField,5000.0,1000.0,30000.0));
			params.double_put(strings[41],Tools_Widget.extractDouble(offsetField,10.0,0.0,100.0));

			if(broadcast_flag)
				broadcast(this, strings[25]);
		}catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}}

	@Override public boolean hasEditorWidget()
		{return true;}

	/**
	 * Builds the panel lazily on the first call and returns the same panel afterwards. Initial
	 * field text and enabled states come from params, using the radio panel's actual selection
	 * after selectIndex. Exceptions are logged and rethrown to the caller.
	 */
	@Override public javax.swing.JComponent editorWidget() throws Exception
		{try
		{
			if(editorPanel==null)
			{
				editorPanel=LinearLayoutWidget.vert(3, null);
	
				double maxDuration_default=params.double_get(strings[6],1000.);
				durationField=new JTextField(Double.toString(maxDuration_default));
				durationField.addActionListener(this);
				editorPanel.addHorzPair(new JLabel(strings[56]),0,durationField,10);

				int modeIndex=params.int_get(strings[47],0);
				modeSelector=new RadioButtonPanel(LinearLayoutWidget.Direction.Horizontal, strings[33],strings[58],strings[45],strings[37]);
				modeSelector.selectIndex(modeIndex);
				editorPanel.addComponent(modeSelector,0);
				modeSelector.getListeners().addListener(this);
				// Re-reads the index so the enabled flags below follow what the panel accepted,
				// not the raw stored value.
				modeIndex=modeSelector.getSelectedIndex();

				GridLayoutWidget gridPanel=editorPanel.createGridLayoutWidget(0, 0);
				int gridItem=0;

				double valueDefault=params.double_get(strings[49],500.);
				mode1LowField=new JTextField(Double.toString(valueDefault));
				mode1LowField.addActionListener(this);
				mode1LowField.setEnabled(modeIndex==1);

				valueDefault=params.double_get(strings[32],500.);
				mode1HighField=new JTextField(Double.toString(valueDefault));
				mode1HighField.addActionListener(this);
				mode1HighField.setEnabled(modeIndex==1);

				valueDefault=params.double_get(strings[46],500.);
				mode2HighField=new JTextField(Double.toString(valueDefault));
				mode2HighField.addActionListener(this);
				mode2HighField.setEnabled(modeIndex==2);

				valueDefault=params.double_get(strings[4],500.);
				mode2LowField=new JTextField(Double.toString(valueDefault));
				mode2LowField.addActionListener(this);
				mode2LowField.setEnabled(modeIndex==2);

				double angleDefault=params.double_get(strings[20],50.);
				angleField=new JTextField(Double.toString(angleDefault));
				angleField.addActionListener(this);
				angleField.setEnabled(modeIndex==1||modeIndex==2);

				gridPanel.addSimple(gridItem++,new JLabel(strings[26]),mode1LowField);
				gridPanel.addSimple(gridItem++,new JLabel(strings[18]),mode1HighField);
				gridPanel.addSimple(gridItem++,new JLabel(strings[7]),mode2HighField);
				gridPanel.addSimple(gridItem++,new JLabel(strings[39]),mode2LowField);
				gridPanel.addSimple(gridItem++,new JLabel(strings[30]),angleField);

				valueDefault=params.double_get(strings[50],500.);
				mode0Field=new JTextField(Double.toString(valueDefault));
				mode0Field.addActionListener(this);
				mode0Field.setEnabled(modeIndex==0);

				gridPanel.addSimple(gridItem++,new JLabel(strings[62]),mode0Field);

				String first_source_key=params.string_get(strings[21],strings[54]);
				String first_target_key=params.string_get(strings[14],strings[54]);
				sourceList=new ComboStringListWrapper();
				sourceList.listener().addListener(this);
				// The preferred keys are set before refreshComboLists fills the lists.
				sourceList.setPreferredSelected(first_source_key);

				targetList=new ComboStringListWrapper();
				targetList.listener().addListener(this);
				targetList.setPreferredSelected(first_target_key);

				gridPanel.addSimple(gridItem++,new JLabel(strings[38]),sourceList);
				gridPanel.addSimple(gridItem++,new JLabel(strings[22]),targetList);

				double spanDefault=params.double_get(strings[10],5000.0);
				double offsetDefault=params.double_get(strings[41],0.0);
				spanField=new JTextField(Double.toString(spanDefault));
				offsetField=new JTextField(Double.toString(offsetDefault));
				spanField.addActionListener(this);
				offsetField.addActionListener(this);
				gridPanel.addSimple(gridItem++,new JLabel(strings[60]),spanField);
				gridPanel.addSimple(gridItem++,new JLabel(strings[48]),offsetField);

				// Must come after both lists exist, because it fills them only once editorPanel is
				// non-null.
				refreshComboLists();
				editorPanel.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(editorPanel,-2,null,true);
				// Registering here means later column or project-version messages repopulate the
				// lists.
				Messenger.singleton().addListener(this);
				getParametersFromWidget();
			}
			return(editorPanel);
			
		}catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);throw e;}}

	/**
	 * Failures are logged and turn into workSucceeded=false with the exception message rather than
	 * a throw.
	 */
	@Override protected void work(Ensemble input) throws Exception
		{try
		{
			ensemble=input;
			if(input.traceCount()<1)
				return;

			storeParameters(false);

			// Cached ranges keep their first values, so later changes to the key configuration are
			// not seen here.
			if(rangeA==null)
				rangeA=ConfigUtil.keyRange(strings[15],true,true);
			if(rangeB==null)
				rangeB=ConfigUtil.keyRange(strings[8],true,true);

			int mode_default=params.int_get(strings[9],0);
			double minVel=params.double_get(strings[5],500.);
			double maxVel=params.double_get(strings[35],500.);
			double minVelZ=params.double_get(strings[23],500.);
			double maxVelZ=params.double_get(strings[17],500.);
			double angle=params.double_get(strings[11],50.);

			// The percentage is scaled to a fraction and clamped to [0.1, 0.9]. An input of 5
			// gives 0.1, and 95 gives 0.9.
			angle=Math.max(0.1,angle*0.01);
			angle=Math.min(angle,0.9);

			// linear ramp over the central part of the range, flat outside it
			double width=rangeA.range();
			// Worked example: a range of 0..1000 with angle 50 gives halfGap 500 and eased 250.
			// That makes minX 250, maxX 750 and a slope of (maxVelZ-minVelZ)/500.
			double halfGap=angle*width;
			double eased=(width-halfGap)/2.;
			double minX=rangeA.rangeMin()+eased;
			double maxX=rangeA.rangeMax()-eased;
			double slope=(maxVelZ-minVelZ)/(maxX-minX);
			double offset=minVelZ-slope*minX;
			double minZ=0.,maxZ=0.;

			// Mode 2 replaces the line with one over rangeB that falls from maxVel at minZ to
			// minVel at maxZ.
			if(mode_default==2)
			{
				width=rangeB.range();
				halfGap=angle*width;
				eased=(width-halfGap)/2.;
				minZ=rangeB.rangeMin()+eased;
				maxZ=rangeB.rangeMax()-eased;
				slope=(minVel-maxVel)/(maxZ-minZ);
				offset=maxVel-slope*minZ;
			}

			int iDepth=ensemble.dictionary().getEntryIndex(strings[31],strings[55]);
			int iVelx1=ensemble.dictionary().getEntryIndex(strings[3],strings[40]);
			int iVel1=ensemble.dictionary().getEntryIndex(strings[2],strings[34]);
			int iDepth1=ensemble.dictionary().getEntryIndex(strings[12],strings[43]);
			int iVel2=ensemble.dictionary().getEntryIndex(strings[13],strings[34]);
			int iDepth2=ensemble.dictionary().getEntryIndex(strings[61],strings[43]);
			// Stores the mean of the two depth headers at iVelx1 and the mean of the two velocity
			// headers at iDepth. The mode branches below read these entries back, so this loop
			// must run first.
			for(int i=0;i<input.traceCount();++i)
			{
				EnsembleTrace boundTrace=input.trace(i);
				double depth1=boundTrace.header().getDouble(iDepth1);
				double depth2=boundTrace.header().getDouble(iDepth2);
				double midDepth=0.5*(depth1+depth2);
				boundTrace.header().putDouble(iVelx1,midDepth);
				double vel1=boundTrace.header().getDouble(iVel1);
				double vel2=boundTrace.header().getDouble(iVel2);
				double midVel=0.5*(vel1+vel2);
				boundTrace.header().putDouble(iDepth,midVel);
			}

			double timeSpan=params.double_get(strings[36],1000.);
			double velx=params.double_get(strings[52],500.);
			double dt=4.0;

			int n=0;

			// The sample count is rounded to the nearest whole number at a fixed 4 ms interval, so
			// 1000 gives 250 samples.
			n=(int)(0.5+timeSpan/dt);
			double travelDistance=params.double_get(strings[59],5000.);
			// The squared distance is the divisor for bandwidth, so the later offset term is
			// bandwidth*offset²/distance². A distance of 5000 divides by 25,000,000.
			travelDistance*=travelDistance;
			double bandwidth=params.double_get(strings[0],0.);
			bandwidth=bandwidth/travelDistance;
			String offsetColumn=params.string_get(strings[53],"");
			String attenuationColumn=params.string_get(strings[29],strings[42]);
			float[] samples=new float[n];

			int iVelx2=ensemble.dictionary().getEntryIndex(strings[61],offsetColumn);
			int iVelx3=ensemble.dictionary().getEntryIndex(strings[12],offsetColumn);
			int iAtten1=ensemble.dictionary().getEntryIndex(strings[61],attenuationColumn);
			int iAtten2=ensemble.dictionary().getEntryIndex(strings[12],attenuationColumn);
			int iOffset=ensemble.dictionary().getEntryIndex(strings[3],strings[16]);
			for(int i=0;i<input.traceCount();++i)
			{
				EnsembleTrace boundTrace=input.trace(i);
				double velx2=boundTrace.header().getDouble(iVelx2);
				double velx3=boundTrace.header().getDouble(iVelx3);
				double atten2=boundTrace.header().getDouble(iAtten2);
				double atten1=boundTrace.header().getDouble(iAtten1);
				double offset1=boundTrace.header().getDouble(iOffset);
				double offsetSquared=bandwidth*offset1*offset1;

				// velx keeps its last value when no branch below assigns it
				if(mode_default==2)
				{
					double velz1=boundTrace.header().getDouble(iDepth);
					// At exactly minZ or maxZ the clamp and the linear branch both run. The linear
					// branch runs last and gives the same end value.
					if(velz1<=minZ)
						velx=maxVel;
					if(velz1>=maxZ)
						velx=minVel;
					if(velz1>=minZ && velz1<=maxZ)
						velx=slope*velz1+offset;
				}
				if(mode_default==1)
				{
					double velz1=boundTrace.header().getDouble(iVelx1);
					if(velz1<=minX)
						velx=minVelZ;
					if(velz1>=maxX)
						velx=maxVelZ;
					if(velz1>=minX && velz1<=maxX)
						velx=slope*velz1+offset;
				}

				// The pulse peaks at the sample where isamp*dt equals t. Its amplitude there is
				// cos(0)*exp(0)=1 before scaling.
				for(int isamp=0;isamp<n;++isamp)
				{
					samples[isamp]=0.f;
					double t=velx+velx2+velx3+offsetSquared;
					float absT=(float)Math.abs(0.001*t-isamp*0.001*dt);
					float z=(float)(Math.cos(absT/0.007f)*Math.exp(0.0-absT/0.012f));
					float velz=(float)(atten2+atten1);
					// Math.random lies in [0,1), so r falls in (-velz, velz]. Each sample is 100
					// times the pulse plus this noise.
					float r=velz*2.f*(0.5f-(float)Math.random());
					samples[isamp]+=100.f*(z+r);
				}

				// The shared samples array is reused for every trace and fully rewritten each
				// time.
				boundTrace.data().insertArray(samples,n);
				boundTrace.data().setFirstSampleCoord(.0f);
				boundTrace.data().setSampleInterval((float)dt);
			}
		}catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);workSucceeded=false;workErrorMessage=e.getMessage();}}

	@Override public int outputCount()
		{return 1;}

	/**
	 * Valid only for index 0, once work has stored an input.
	 */
	@Override public boolean outputValid(int index) throws Exception
		{
			if(index!=0)
				return false;
			return ensemble!=null;
		}

	/**
	 * Any index other than 0 gets the second name, even though output returns null for it.
	 */
	@Override public String outputName(int index) throws Exception
		{
			if(index==0)
				return strings[44];

			return strings[19];
		}

	@Override public Ensemble output(int index) throws Exception
		{
			if(index==0)
				return ensemble;
			return null;
		}

	public void reloadEditorWidgetFromParams()
		{
		}
}
