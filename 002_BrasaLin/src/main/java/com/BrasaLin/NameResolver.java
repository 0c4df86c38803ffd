package com.BrasaLin;

// Full class names of plugins: a name without a package is taken from this package.
public class NameResolver
{
	public static String resolveName(String name)
	{
		return name.indexOf('.') >= 0 ? name : NameResolver.class.getPackage().getName() + "." + name;
	}
}
