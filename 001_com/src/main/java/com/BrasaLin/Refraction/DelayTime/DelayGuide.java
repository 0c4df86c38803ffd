package com.BrasaLin.Refraction.DelayTime;

// What guides the delay-time split of a trace between its shot and its receiver.
public class DelayGuide
{
	public enum GuideType
	{
		SoftwareDeterminesBest,
		JustUseUpholeTime,
		None;

		public final String Description = name();
	}

	public static int indexOf(GuideType type)
	{
		return type == null ? 0 : type.ordinal();
	}

	public static GuideType fromIndex(int index)
	{
		GuideType[] types = GuideType.values();
		return index >= 0 && index < types.length ? types[index] : GuideType.SoftwareDeterminesBest;
	}
}
