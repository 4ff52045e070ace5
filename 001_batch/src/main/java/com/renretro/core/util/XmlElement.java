package com.renretro.core.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Read access to an XML document or element: attributes, named children and text.
 */
public class XmlElement {

	private final Node node;

	public XmlElement(Node node) {
		this.node = node;
	}

	/** The attribute's value, or null where the element has no such attribute. */
	public String getAttribute(String name) {
		if (!(node instanceof Element) || !((Element) node).hasAttribute(name))
			return null;
		return ((Element) node).getAttribute(name);
	}

	public boolean getBooleanAttribute(String name) {
		return Boolean.parseBoolean(getAttribute(name));
	}

	/** The first child element of that name, or null. */
	public XmlElement getChild(String name) {
		List<XmlElement> children = getChildren(name);
		return children.isEmpty() ? null : children.get(0);
	}

	public List<XmlElement> getChildren(String name) {
		List<XmlElement> result = new ArrayList<XmlElement>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName()))
				result.add(new XmlElement(n));
		}
		return result;
	}

	public String getText() {
		return node.getTextContent();
	}
}
