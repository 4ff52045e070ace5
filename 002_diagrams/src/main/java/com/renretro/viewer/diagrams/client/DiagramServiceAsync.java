/*
 * Asynchronous counterpart of DiagramService; the DiagramData arrives through the callback.
 */
package com.renretro.viewer.diagrams.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface DiagramServiceAsync {

	void getDiagramData(String name, AsyncCallback<DiagramData> asyncCallback);
}
