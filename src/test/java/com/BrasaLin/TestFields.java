package com.BrasaLin;

import java.lang.reflect.Field;

// The tests reach the items, widgets and state of the program's menus and windows through their fields, by name.
public final class TestFields
{
	private TestFields() { }

	// the field of that name that the object's class or a class above it declares
	public static Field declared(Object owner, String name) throws NoSuchFieldException
	{
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			}
			catch (NoSuchFieldException e) { }
		throw new NoSuchFieldException(name);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception
	{
		return (T)declared(owner, name).get(owner);
	}
}
