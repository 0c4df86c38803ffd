/*
 * Plain fields the wizard pages read and write, with no behaviour of their own.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionModel;

// The values the delay-time wizard pages collect: the names of their cards and what each card sets.
public class DelayTimeSettings
{
	/**
	 * The card names and keys are constants, but sourceCard equals sourceKey and frequencyCard
	 * equals frequencyKey, so a string compare cannot tell those pairs apart.
	 */
	public final String triggerCard = "Trigger", delayCard = "Delay", channelCard = "Channel", modeCard = "Mode", sourceCard = "Source", frequencyCard = "Frequency";
	public final String basicKey = "Basic", detailKey = "Detail", timeKey = "Time", optionKey = "Option", sourceKey = "Source", frequencyKey = "Frequency";
	/**
	 * A new instance starts on the Trigger card in Basic mode.
	 */
	public String currentCard = triggerCard, selectedMode = basicKey;
	/**
	 * Both stay null until a page sets them.
	 */
	public RefractionModel polygon = null, selectedModel = null;

	public String source = "", channelname = "", sourceName = "", timeSourceName = "";
	public boolean upholeMode = true, is_single_channel = false, runEndChannelPageUsed = false, firstOption = true, timeSourceUsed = false;
	public int usedRunEndChannel = 0;
	public double sampleRate = 1000.0, cutoffWave = 0, reflectiveWave = 0, threshold = 0, lowFrequency = 1000.0, highFrequency = 1000.0;
	public double timeValue = 1000.0, detailValue1 = 0, detailValue2 = 0, basicValue = 0, frequency1 = 1000.0, frequency2 = 1000.0;
	/**
	 * Every usage starts as NotUsed.
	 */
	public PolygonUsage sampleRateMode = PolygonUsage.NotUsed, shotDelayMode = PolygonUsage.NotUsed, triggerMode = PolygonUsage.NotUsed;
	public PolygonUsage timeUsage = PolygonUsage.NotUsed, detailUsage = PolygonUsage.NotUsed, basicUsage = PolygonUsage.NotUsed;
}
