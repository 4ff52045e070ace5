/*
 * Serializable value holding one class name and its x and y location, copied from a model node.
 */
package com.renretro.viewer.diagrams.client;

import com.renretro.model.api.io.INode;

import java.io.Serializable;

public class ClassData implements Serializable {

	private static final long serialVersionUID = 3998354353525820134L;

	private String className;

	private int xLocation;

	private int yLocation;

	public ClassData() {

	}

	/**
	 * Reads the node's "class", "xLocation" and "yLocation" attributes; the no-argument
	 * constructor leaves the name null and both locations 0.
	 */
	public ClassData(INode classNode) {
		this.className = classNode.getAttribute("class");
		this.xLocation = classNode.getIntegerAttribute("xLocation");
		this.yLocation = classNode.getIntegerAttribute("yLocation");
	}

	public String getClassName() {
		return className;
	}
	
	public int getXLocation() {
		return xLocation;
	}

	public int getYLocation() {
		return yLocation;
	}

}
