package com.BrasaLin.Action.Import;

// the folder import of the import options: project folders copied into the statics project with their offsets
public class FolderImport extends ActionRuntime
{
}
