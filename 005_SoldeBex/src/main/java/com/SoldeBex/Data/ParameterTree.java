/*
 * Keeps typed named parameters (booleans, ints, longs, doubles, strings, string lists and nested
 * trees) in seven insertion-ordered maps and moves them to and from an XML file. Keys are kept per
 * type, so one name can hold an int and a string at once. save builds a document with a parameters
 * root and fills it through writeToNode; read clears the tree, parses the file and fills it
 * through readFromNode, which recurses into tree elements. Missing keys fall back to defaults, and
 * the list and tree getters create what is missing, so callers can fill them in place.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParameterTree
{
	protected final LinkedHashMap<String, Boolean> bools = new LinkedHashMap<String, Boolean>();
	protected final LinkedHashMap<String, Integer> ints = new LinkedHashMap<String, Integer>();
	protected final LinkedHashMap<String, Long> longs = new LinkedHashMap<String, Long>();
	protected final LinkedHashMap<String, Double> doubles = new LinkedHashMap<String, Double>();
	protected final LinkedHashMap<String, String> strings = new LinkedHashMap<String, String>();
	protected final LinkedHashMap<String, ArrayList<String>> stringLists = new LinkedHashMap<String, ArrayList<String>>();
	protected final LinkedHashMap<String, ParameterTree> trees = new LinkedHashMap<String, ParameterTree>();

	/**
	 * Index 0 is the root element, 1 to 7 are the entry elements in write order, 8 is a list item,
	 * and 9 and 10 are the key and value attribute names.
	 */
	protected static final String[] TAGS = { "parameters", "bool", "int", "long", "double", "string", "stringList", "tree", "item", "key", "value" };

	public void clear()
	{
		bools.clear();
		ints.clear();
		longs.clear();
		doubles.clear();
		strings.clear();
		stringLists.clear();
		trees.clear();
	}

	// a one-argument get of a key that was never put answers false, 0 or the empty string
	public boolean bool_exists(String key) { return bools.containsKey(key); }
	public boolean bool_get(String key) { return bool_get(key, false); }
	public boolean bool_get(String key, boolean defaultValue) { return bools.getOrDefault(key, defaultValue); }
	public void bool_put(String key, boolean value) { bools.put(key, value); }

	public boolean int_exists(String key) { return ints.containsKey(key); }
	public int int_get(String key) { return int_get(key, 0); }
	public int int_get(String key, int defaultValue) { return ints.getOrDefault(key, defaultValue); }
	public void int_put(String key, int value) { ints.put(key, value); }

	/**
	 * Writes the stored int, or the default, into the field as text.
	 */
	public void int_get(JTextField field, String key, int defaultValue)
	{
		field.setText(Integer.toString(int_get(key, defaultValue)));
	}

	public boolean long_exists(String key) { return longs.containsKey(key); }
	public long long_get(String key) { return long_get(key, 0L); }
	public long long_get(String key, long defaultValue) { return longs.getOrDefault(key, defaultValue); }
	public void long_put(String key, long value) { longs.put(key, value); }

	public boolean double_exists(String key) { return doubles.containsKey(key); }
	public double double_get(String key) { return double_get(key, 0.0); }
	public double double_get(String key, double defaultValue) { return doubles.getOrDefault(key, defaultValue); }
	public void double_put(String key, double value) { doubles.put(key, value); }

	public double double_get_range(String key, double defaultValue, double minimum, double maximum)
	{
		// The default is applied first, then the clamp: with range 0 to 10 and 12 stored the
		// answer is 10, and a missing key answers the clamped default.
		return Math.max(minimum, Math.min(maximum, double_get(key, defaultValue)));
	}

	public void double_get(JTextField field, String key, double defaultValue)
	{
		field.setText(Double.toString(double_get(key, defaultValue)));
	}

	public boolean string_exists(String key) { return strings.containsKey(key); }
	public String string_get(String key) { return string_get(key, ""); }
	public String string_get(String key, String defaultValue) { return strings.getOrDefault(key, defaultValue); }
	public void string_put(String key, String value) { strings.put(key, value); }
	/**
	 * A copy of the string keys in insertion order; changing it leaves the tree unchanged.
	 */
	public ArrayList<String> string_keyList() { return new ArrayList<String>(strings.keySet()); }

	public boolean stringList_exists(String key) { return stringLists.containsKey(key); }

	public ArrayList<String> stringList_get(String key)
	{
		// An absent key gets a new empty list stored under it, so the returned list is the live
		// one and additions to it are saved.
		return stringLists.computeIfAbsent(key, k -> new ArrayList<String>());
	}

	/**
	 * Stores a copy, so later changes to values do not reach the tree.
	 */
	public void stringList_put(String key, java.util.List<String> values) { stringLists.put(key, new ArrayList<String>(values)); }

	public boolean ParameterTree_exists(String key) { return trees.containsKey(key); }

	public ParameterTree ParameterTree_get(String key)
	{
		// As with stringList_get, a missing child is created and stored, so ParameterTree_exists
		// answers true after the first get.
		ParameterTree tree = trees.get(key);
		if (tree == null)
		{
			tree = new ParameterTree();
			trees.put(key, tree);
		}
		return tree;
	}

	public void save(String path)
	{
		try
		{
			// Any failure in building or writing goes to the monitor and nothing is thrown; the
			// output is indented.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(TAGS[0]);
			document.appendChild(root);
			writeToNode(root, false, false);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(new File(path)));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void read(String path)
	{
		try
		{
			// Clearing first means a path that is not a file leaves an empty tree, and a malformed
			// value stops reading while keeping the entries read before it.
			clear();
			if (!new File(path).isFile())
				return;
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
			readFromNode(document.getDocumentElement());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected static void addEntry(Element node, String tag, String key, Object value)
	{
		Element element = node.getOwnerDocument().createElement(tag);
		element.setAttribute(TAGS[9], key);
		// A null value leaves out the value attribute; list and tree elements are written this
		// way.
		if (value != null)
			element.setAttribute(TAGS[10], value.toString());
		node.appendChild(element);
	}

	protected static <T> Map<String, T> ordered(Map<String, T> map, boolean sorted)
	{
		// Sorting copies the map into a TreeMap ordered by case-sensitive string comparison;
		// otherwise the insertion order is kept.
		return sorted ? new TreeMap<String, T>(map) : map;
	}

	public void writeToNode(Element node, boolean clearNode, boolean sorted)
	{
		// Without clearNode, entries are appended after whatever the node already holds.
		if (clearNode)
			while (node.getFirstChild() != null)
				node.removeChild(node.getFirstChild());
		for (Map.Entry<String, Boolean> e : ordered(bools, sorted).entrySet()) addEntry(node, TAGS[1], e.getKey(), e.getValue());
		for (Map.Entry<String, Integer> e : ordered(ints, sorted).entrySet()) addEntry(node, TAGS[2], e.getKey(), e.getValue());
		for (Map.Entry<String, Long> e : ordered(longs, sorted).entrySet()) addEntry(node, TAGS[3], e.getKey(), e.getValue());
		for (Map.Entry<String, Double> e : ordered(doubles, sorted).entrySet()) addEntry(node, TAGS[4], e.getKey(), e.getValue());
		for (Map.Entry<String, String> e : ordered(strings, sorted).entrySet()) addEntry(node, TAGS[5], e.getKey(), e.getValue());
		for (Map.Entry<String, ArrayList<String>> e : ordered(stringLists, sorted).entrySet())
		{
			addEntry(node, TAGS[6], e.getKey(), null);
			for (String item : e.getValue())
				addEntry((Element) node.getLastChild(), TAGS[8], "", item);
		}
		for (Map.Entry<String, ParameterTree> e : ordered(trees, sorted).entrySet())
		{
			addEntry(node, TAGS[7], e.getKey(), null);
			// The child tree is written into its own element with the same sorting choice.
			e.getValue().writeToNode((Element) node.getLastChild(), false, sorted);
		}
	}

	public void readFromNode(Element node)
	{
		// Merges into this tree without clearing it: a repeated key overwrites, and a tree element
		// fills any existing child of that name.
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			// Text nodes, such as the indentation that save writes, are skipped, and so are
			// elements with unknown tags.
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element) children.item(i);
			String tag = element.getTagName();
			String key = element.getAttribute(TAGS[9]);
			// An absent attribute reads as the empty string, which makes the int, long and double
			// parses throw NumberFormatException and reads as false for a bool.
			String value = element.getAttribute(TAGS[10]);
			if (tag.equals(TAGS[1])) bools.put(key, Boolean.parseBoolean(value));
			else if (tag.equals(TAGS[2])) ints.put(key, Integer.parseInt(value));
			else if (tag.equals(TAGS[3])) longs.put(key, Long.parseLong(value));
			else if (tag.equals(TAGS[4])) doubles.put(key, Double.parseDouble(value));
			else if (tag.equals(TAGS[5])) strings.put(key, value);
			else if (tag.equals(TAGS[6]))
			{
				ArrayList<String> list = new ArrayList<String>();
				// getElementsByTagName gathers item elements at any depth below the list element.
				NodeList items = element.getElementsByTagName(TAGS[8]);
				for (int j = 0; j < items.getLength(); j++)
					list.add(((Element) items.item(j)).getAttribute(TAGS[10]));
				stringLists.put(key, list);
			}
			else if (tag.equals(TAGS[7])) ParameterTree_get(key).readFromNode(element);
		}
	}

	public void print(int indent)
	{
		// Prints each type in insertion order after indent spaces; a nested tree prints its key,
		// then its contents two spaces deeper.
		String pad = " ".repeat(indent);
		for (Map.Entry<String, Boolean> e : bools.entrySet()) System.out.println(pad + e.getKey() + " = " + e.getValue());
		for (Map.Entry<String, Integer> e : ints.entrySet()) System.out.println(pad + e.getKey() + " = " + e.getValue());
		for (Map.Entry<String, Long> e : longs.entrySet()) System.out.println(pad + e.getKey() + " = " + e.getValue());
		for (Map.Entry<String, Double> e : doubles.entrySet()) System.out.println(pad + e.getKey() + " = " + e.getValue());
		for (Map.Entry<String, String> e : strings.entrySet()) System.out.println(pad + e.getKey() + " = " + e.getValue());
		for (Map.Entry<String, ArrayList<String>> e : stringLists.entrySet()) System.out.println(pad + e.getKey() + " = " + e.getValue());
		for (Map.Entry<String, ParameterTree> e : trees.entrySet())
		{
			System.out.println(pad + e.getKey());
			e.getValue().print(indent + 2);
		}
	}
}
