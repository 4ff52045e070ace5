package com.renretro.viewer.diagrams.client;

import java.io.Serializable;

/**
 * Data class for loading the diagram class data, model, configuration and 
 * icon data from the server.
 */
public class DiagramData implements Serializable {

	private static final long serialVersionUID = -8540520250889219032L;

	/**
	 * Public fields filled directly. Each holds one complete XML document as a string.
	 */
	public String classDataXML;
	
	public String modelXML;
	
	public String configurationXML;
	
	public String iconXML;
}
