package com.BrasaLin;

// Kinds of mouse events a mouse tracker handles.
public enum EventType
{
	MousePressed, MouseReleased, MouseClicked, MouseDragged, MouseMoved
}
