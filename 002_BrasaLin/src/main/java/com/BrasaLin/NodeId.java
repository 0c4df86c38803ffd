package com.BrasaLin;

// Identifier of a parameter tree node.
public enum NodeId
{
	Root
}
