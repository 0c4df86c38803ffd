/*
 * Builds, parses and serializes DOM documents with the JDK's default factories, and finds child
 * elements by tag. Both readers strip whitespace-only text nodes through removeBlankText right
 * after parsing. Both writers go through transformer(), which indents the output, so the
 * indentation added on write does not come back as text nodes when the file is read again.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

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
import org.xml.sax.InputSource;

// DOM helpers: make, read and write documents, and find child elements.
public class Tools_XML
{
	public static Document createDocument() throws Exception
	{
		// The document is empty; callers create and append the root element themselves.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	public static Document readDocument(String fileName) throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		// Must run before the document is handed out, or getFirstChild() could return a blank text
		// node instead of an element.
		removeBlankText(document);
		return document;
	}

	public static Document readDocumentFromString(String xml) throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		removeBlankText(document);
		return document;
	}

	public static void writeDocumentToFile(Document document, String fileName) throws Exception
	{
		transformer().transform(new DOMSource(document), new StreamResult(new File(fileName)));
	}

	public static String writeDocumentToString(Document document) throws Exception
	{
		StringWriter writer = new StringWriter();
		transformer().transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	public static void addBlockComment(Element element, String text)
	{
		element.appendChild(element.getOwnerDocument().createComment(text));
	}

	// The first child element with the tag; with recursive, searched through all descendants.
	public static Element getChildWithTagName(Element parent, String tagName, boolean recursive)
	{
		// Siblings are visited in document order and each one's descendants are searched before
		// the next sibling, so with recursive a deep match in an earlier child wins over a direct
		// child that comes later.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!(node instanceof Element))
				continue;
			if (((Element)node).getTagName().equals(tagName))
				return (Element)node;
			if (recursive)
			{
				Element found = getChildWithTagName((Element)node, tagName, true);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static ArrayList<Element> getChildListWithTagName(Element parent, String tagName)
	{
		ArrayList<Element> list = new ArrayList<Element>();
		// Only direct children are listed, never deeper descendants, in document order; no match
		// gives an empty list.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && ((Element)node).getTagName().equals(tagName))
				list.add((Element)node);
		return list;
	}

	// The element's attribute as a number, or the default when it is missing or not a number.
	public static double getDouble(Element element, String attribute, double defaultValue)
	{
		// The trim lets padded values such as " 2.5 " parse.
		try { return Double.parseDouble(element.getAttribute(attribute).trim()); }
		catch (Exception e) { return defaultValue; }
	}

	protected static Transformer transformer() throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Sets the indent to two spaces per level; OutputKeys.INDENT alone only switches indenting
		// on.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		return transformer;
	}

	// Indented files hold whitespace text nodes; readers take getFirstChild() as the root element.
	protected static void removeBlankText(Node node)
	{
		NodeList children = node.getChildNodes();
		// Walks backwards because the NodeList is live: removing a child shifts later indices,
		// which this order has already visited.
		for (int i = children.getLength() - 1; i >= 0; i--)
		{
			Node child = children.item(i);
			// Only whitespace-only text nodes are dropped; text with content and every other node
			// type are kept and searched in turn.
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
				node.removeChild(child);
			else
				removeBlankText(child);
		}
	}
}
