/*
 * Walks the class output folder that holds Main, turns each .class file's relative path into a
 * class name and initialises that class. Every failure is gathered, so one assertion reports them
 * all.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

// Every class in the build loads: its static initialiser (string tables included) runs without an error.
class ClassesLoadTest
{
	@Test
	void everyBuiltClassLoads() throws Exception
	{
		Path classes = Path.of(com.BrasaLin.Application.Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> failures = new ArrayList<>();
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
				// Throwable is caught because initialiser failures arrive as errors such as
				// ExceptionInInitializerError.
				try { Class.forName(name, true, getClass().getClassLoader()); }
				catch (Throwable e) { failures.add(name + ": " + e); }
			}
		}
		assertTrue(failures.isEmpty(), String.join("\n", failures));
	}
}
