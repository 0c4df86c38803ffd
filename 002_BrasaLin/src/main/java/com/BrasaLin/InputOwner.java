package com.BrasaLin;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionModel;

// The kind of database the user chose for the open project (kept in the project's parameters, which open reads); its
// changes are told to the listener, and boxes showing it follow them while syncEnabled.
public class InputOwner
{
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
		try { return DbType.valueOf(RefractionModel.getInstance().getDatabaseType()); }
		catch (IllegalArgumentException e) { return DbType.SQLite; }
	}

	public void setDbType(DbType type)
	{
		RefractionModel.getInstance().getParameters().string_put(RefractionModel.DatabaseType, type.name());
		RefractionModel.getInstance().saveParameters();
		listener.broadcast(this, type);
	}
}
