package com.BrasaLin;

import com.SoldeBex.Shared.GenericObjectListener;

// Fields editing one trace header entry of a Segy dictionary.
public class TraceFieldGroup extends HeaderFieldGroup
{
	public TraceFieldGroup(GenericObjectListener.Listener owner)
	{
		super(owner);
	}
}
