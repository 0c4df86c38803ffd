package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// The quantities a layer of a delay-time model holds at each shot and receiver.
public enum ModelSlot { DelayTime, Elevation, Velocity }
