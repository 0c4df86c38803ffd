package com.BrasaLin.Refraction;

public class RefractionAnalysis
{
}
