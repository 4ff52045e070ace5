/*
 * Starts the viewer module: it sets the browser window title, turns off page scrolling, installs a
 * global handler that reports any uncaught exception in an alert, and places one DiagramPanel at
 * the top-left corner of the root panel.
 */
package com.renretro.viewer.diagrams.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;

public class Diagrams implements EntryPoint {
	public void onModuleLoad() {
		Window.setTitle("RenreTro Class Diagram Viewer"); //$NON-NLS-1$
		Window.enableScrolling(false);
		
        GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
            public void onUncaughtException(Throwable e) {
                showStack(e);
            }
        });
        
		DiagramPanel canvasHolder = new DiagramPanel();
		RootPanel.get().add(canvasHolder,0,0);
		
	}
	public static void showStack(Throwable e) {
		String msg = e.getClass().getName() + "\n" + e.getMessage() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
        // Only frames mentioning "renretro" are kept, so library and browser frames are dropped.
        for (StackTraceElement s : e.getStackTrace()) {
        	if ( s.toString().contains("renretro"))//$NON-NLS-1$
        		msg += s + "\n\n"; //$NON-NLS-1$
        }
        // The alert shows the exception class name, then its message, then each kept frame
        // followed by a blank line.
        Window.alert(msg);
	}
	
}
