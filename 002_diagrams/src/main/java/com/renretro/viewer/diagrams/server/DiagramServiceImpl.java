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
		
		DiagramData dd = new DiagramData();
		
		// A rejected name throws out of this block, leaving its field and every later one null.
		// Unreadable files give "" instead.
		try{
			// base directory: the working directory unless overridden by a system property
			File f = new File(".");
			
			if (System.getProperty("renretro.uploadThis.dir") != null) {
				f = new File(System.getProperty("renretro.uploadThis.dir"));
			}
			
			
			File file = new File(f, "model");
			file = resolveInside(file, diagramName + ".xml");
			dd.modelXML = loadFile(file);
			
			File file2 = new File(f, "diagram");
			file2 = resolveInside(file2, diagramName + ".ajsv");
			dd.classDataXML = loadFile(file2);
			
			// The name is fixed and takes no client input, so it needs no containment check.
			File file3 = new File(f, "configuration.xml");
			dd.configurationXML = loadFile(file3);

			File file4 = new File(f, "icon");
			file4 = resolveInside(file4, diagramName + ".xml");
			dd.iconXML = loadFile(file4);
			
		}
		catch( Exception e){
			e.printStackTrace();
		}
		
		return dd;
	}
	
	private static File resolveInside(File dir, String name) throws IOException{
		File base = dir.getCanonicalFile();
		File file = new File(base, name).getCanonicalFile();
		// After canonicalizing, Path.startsWith compares whole name elements, so a name using ".."
		// or reaching a sibling like "model2" is rejected.
		if (!file.toPath().startsWith(base.toPath())) {
			throw new IOException("Diagram outside of folder " + base + ": " + name);
		}
		return file;
	}
	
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

		// Any read failure returns an empty string, never null.
		return "";
	}
}
