package com.BrasaLin;

// Kinds of project database.
public enum DbType
{
	SQLite, Access, CSV, OpenBase
}
