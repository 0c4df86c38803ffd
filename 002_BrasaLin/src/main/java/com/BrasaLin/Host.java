package com.BrasaLin;

// What holds parameter items (ParameterItem).
public interface Host
{
}
