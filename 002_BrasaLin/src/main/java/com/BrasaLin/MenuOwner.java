package com.BrasaLin;

// What a menu bar belongs to.
public interface MenuOwner
{
}
