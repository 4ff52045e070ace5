/*
 * Adapts a node of a parsed GWT XML document to INode, so readers such as ModelTypeImpl can work
 * on it by element and attribute name. Each lookup scans the node's children again and wraps each
 * match in a new NodeImpl; nothing is cached.
 */
package com.renretro.viewer.diagrams.client;

import com.renretro.model.api.io.INode;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * An INode over a node of a parsed GWT XML document.
 */
public class NodeImpl implements INode {

	private final Node node;

	public NodeImpl(Node node) {
		this.node = node;
	}

	public String getAttribute(String name) {
		// Nodes that are not elements, such as text, have no attributes, and an absent attribute
		// gives null, as INode promises.
		if (!(node instanceof Element) || !((Element) node).hasAttribute(name))
			return null;
		return ((Element) node).getAttribute(name);
	}

	public int getIntegerAttribute(String name) {
		String value = getAttribute(name);
		// The value is parsed as a double and cast, which cuts toward zero: "12.7" gives 12 and
		// "-3.5" gives -3. An absent attribute gives 0, and text that is not a number throws
		// NumberFormatException.
		return value == null ? 0 : (int) Double.parseDouble(value);
	}

	public INode getChildNode(String name) {
		// Builds the whole list and returns its first entry, or null when there is none.
		List<INode> children = getChildNodes(name);
		return children.isEmpty() ? null : children.get(0);
	}

	public List<INode> getChildNodes(String name) {
		List<INode> result = new ArrayList<INode>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct element children with exactly that node name; text and comment nodes are
			// skipped, and deeper levels are not searched.
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
				result.add(new NodeImpl(child));
		}
		return result;
	}
}
