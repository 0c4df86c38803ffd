package com.BrasaLin;

// Kinds of project, each kept in its own projects folder.
public enum Constants
{
	Statics, AVO, Velocity, Geometry, Residual;

	public static int flag = 0;
	public static int loopGuard = 0;
}
