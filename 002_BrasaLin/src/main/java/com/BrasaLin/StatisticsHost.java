package com.BrasaLin;

// What holds running statistics (RunningStatistics).
public interface StatisticsHost
{
}
