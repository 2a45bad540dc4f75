package com.draratia.comic.util;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches an XML document from a url and reads values of its child nodes.
 */
public class XmlUtils {

	/** Returns the parsed document, or null when it cannot be fetched or parsed. */
	public static Document getDocument(String url) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Returns the text of the first node with the given name, or null when there is none. */
	public static String getNodeValueByName(NodeList nodes, String name) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (name.equals(node.getNodeName())) {
				return node.getTextContent();
			}
		}
		return null;
	}
}
