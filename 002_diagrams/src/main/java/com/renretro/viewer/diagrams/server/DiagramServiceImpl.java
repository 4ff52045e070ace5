/*
 * Answers a GWT RPC call by reading model, diagram, icon and shared configuration files from a
 * base directory into one DiagramData. Per-diagram file names come from the requested name and
 * must stay inside their subfolder.
 */
package com.renretro.viewer.diagrams.server;

import com.renretro.viewer.diagrams.client.DiagramData;
import com.renretro.viewer.diagrams.client.DiagramService;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DiagramServiceImpl extends RemoteServiceServlet implements
		DiagramService {
	
	private static final long serialVersionUID = 4407377420681640061L;
	
	@Override
	public DiagramData getDiagramData( String diagramName ){
		
		DiagramData data = new DiagramData();
		
		try{
			// base directory: the working directory unless overridden by a system property
			File baseDir = new File(".");
			
			if (System.getProperty("renretro.uploadThis.dir") != null) {
				baseDir = new File(System.getProperty("renretro.uploadThis.dir"));
			}
			
			
			File modelFile = new File(baseDir, "model");
			// An escaping name throws here, so the outer catch skips every later file and returns
			// data with only earlier fields set.
			modelFile = resolveInside(modelFile, diagramName + ".xml");
			data.modelXML = loadFile(modelFile);
			
			File diagramFile = new File(baseDir, "diagram");
			diagramFile = resolveInside(diagramFile, diagramName + ".ajsv");
			data.classDataXML = loadFile(diagramFile);
			
			File configurationFile = new File(baseDir, "configuration.xml");
			data.configurationXML = loadFile(configurationFile);

			File iconFile = new File(baseDir, "icon");
			iconFile = resolveInside(iconFile, diagramName + ".xml");
			data.iconXML = loadFile(iconFile);
			
		}
		catch( Exception e){
			e.printStackTrace();
		}
		
		return data;
	}
	
	private static File resolveInside(File dir, String name) throws IOException{
		// Canonicalizing both paths resolves ".." and symbolic links before the prefix check, so
		// "../x" under model lands beside it and is rejected.
		File base = dir.getCanonicalFile();
		File file = new File(base, name).getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath())) {
			throw new IOException("Diagram outside of folder " + base + ": " + name);
		}
		return file;
	}
	
	/**
	 * Reads the file into a string with the platform default charset; an unreadable file yields an
	 * empty string, not an exception.
	 */
	private String loadFile(File file) throws Exception{
		
		try{
			InputStream in;
			in = new FileInputStream(file);
			byte[] buf = new byte[in.available()];
			in.read(buf);
			in.close();
			return new String(buf);
		}
		catch( Exception e){
			e.printStackTrace();
		}

		return "";
	}
}
