/*
 * GWT RPC interface that fetches a named DiagramData from the server at the relative path
 * DiagramService; Util lazily creates one async proxy with GWT.create and reuses it on later
 * calls.
 */
package com.renretro.viewer.diagrams.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("DiagramService")
public interface DiagramService extends RemoteService {
	
	DiagramData getDiagramData(String name);
	
	public static class Util {

		private static DiagramServiceAsync instance;

		public static DiagramServiceAsync getInstance() {
			if (instance == null) {
				instance = (DiagramServiceAsync) GWT.create(DiagramService.class);
			}
			return instance;
		}
	}
}
