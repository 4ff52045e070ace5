package com.renretro.model.api.io;

import java.util.List;

/**
 * An element of an XML document, read by name.
 */
public interface INode {

	/** The attribute's value, or null when the element has no such attribute. */
	String getAttribute(String name);

	/** The attribute's integer value; 0 when it is absent. */
	int getIntegerAttribute(String name);

	/** The first child element of that name, or null. */
	INode getChildNode(String name);

	List<INode> getChildNodes(String name);
}
