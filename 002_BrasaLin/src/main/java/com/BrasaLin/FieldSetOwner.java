package com.BrasaLin;

// What holds a set of settings fields (SettingsFieldSet).
public interface FieldSetOwner
{
}
