package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// Where the values of a layer's slot come from.
public enum FftAmplitudeAttribute { Function, AsciiTable, DelayTimeModel, Database, UpholeSurvey }
