package com.BrasaLin;

// What hosts a pie chart panel.
public interface PieChartHost
{
}
