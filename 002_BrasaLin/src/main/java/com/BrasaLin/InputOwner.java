package com.BrasaLin;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;

// The kind of project database the user chose (kept in the user's parameters); its changes are told to the listener,
// and boxes showing it follow them while syncEnabled.
public class InputOwner
{
	public static final String Key = "DatabaseType";
	protected static InputOwner instance;
	protected final GenericObjectListener listener = new GenericObjectListener();
	public boolean syncEnabled = true;

	public static InputOwner getInstance()
	{
		if (instance == null)
			instance = new InputOwner();
		return instance;
	}

	public GenericObjectListener getListener() { return listener; }

	public DbType getDbType()
	{
		try { return DbType.valueOf(SharedApplicationData.singleton().getParameterTree().string_get(Key, DbType.SQLite.name())); }
		catch (IllegalArgumentException e) { return DbType.SQLite; }
	}

	public void setDbType(DbType type)
	{
		SharedApplicationData.singleton().getParameterTree().string_put(Key, type.name());
		SharedApplicationData.singleton().saveParameterTree();
		listener.broadcast(this, type);
	}
}
