package com.BrasaLin;

// What a layer row of the near-surface model is.
public enum RowState
{
	Refracting, Base, Free, UpholeSurvey
}
