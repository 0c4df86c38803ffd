package com.BrasaLin;

// What holds an ensemble set (EnsembleSet).
public interface ComponentOwner
{
}
