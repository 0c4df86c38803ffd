/*
 * Saves a parameter tree holding every value type, plus a nested subtree and a string with XML
 * special characters, to a file. It then reads that file into a second tree and expects each value
 * to come back equal.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterTreeTest
{
	@Test
	void savedTreeReadsBack(@TempDir Path dir)
	{
		ParameterTree tree = new ParameterTree();
		tree.bool_put("on", true);
		tree.int_put("count", 7);
		// 1L << 40 lies beyond the int range, so the value comes back only if it is kept as a
		// long.
		tree.long_put("id", 1L << 40);
		tree.double_put("rate", 0.25);
		tree.string_put("name", "a <b> & c");
		tree.stringList_put("files", List.of("x", "y"));
		tree.ParameterTree_get("sub").int_put("depth", 3);
		String path = dir.resolve("p.xml").toString();
		tree.save(path);

		ParameterTree read = new ParameterTree();
		// This key is expected to be gone after read, so reading replaces the tree's contents
		// instead of merging into them.
		read.string_put("stale", "gone");
		read.read(path);
		assertTrue(read.bool_get("on"));
		assertEquals(7, read.int_get("count"));
		assertEquals(1L << 40, read.long_get("id"));
		assertEquals(0.25, read.double_get("rate"));
		assertEquals("a <b> & c", read.string_get("name"));
		assertEquals(List.of("x", "y"), read.stringList_get("files"));
		assertEquals(3, read.ParameterTree_get("sub").int_get("depth"));
		assertFalse(read.string_exists("stale"));
	}

}
