package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// The result of the last near-surface run: the vertical times along the middle in-line and cross-line of the grid.
public class ElevationCorrectionPanel extends JPanel implements ApplicationFrame, Messenger.Listener
{
	protected static TomographyModel lastModel;
	protected static RefractionModel[] guards = null;

	// Models that hold back the near-surface statics; none lets them write.
	public static RefractionModel[] guardModels() { return guards; }

	protected ChartCanvas canvas = new ChartCanvas(2);

	public ElevationCorrectionPanel()
	{
		super(new BorderLayout());
		add(canvas, BorderLayout.CENTER);
		canvas.setLayerKind(ChartStyles.LayerKind.Normal);
		Messenger.singleton().addListener(this);
		TomographyUtils.showSections(canvas, lastModel);
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		if (message != Messenger.Message.TomoVNSModelChanged || !(data instanceof TomographyModel))
			return;
		lastModel = (TomographyModel) data;
		TomographyUtils.showSections(canvas, lastModel);
	}
}
