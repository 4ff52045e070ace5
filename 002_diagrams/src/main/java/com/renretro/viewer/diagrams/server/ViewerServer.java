package com.renretro.viewer.diagrams.server;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Serves the compiled viewer (a war folder) and the diagram service on 127.0.0.1. The port is the
 * system property renretro.viewer.port (8888 by default, 0 for any free port); the data folder is
 * the service's renretro.uploadThis.dir.
 */
public class ViewerServer {

	public static Server start(File warFolder, int port) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1"); //$NON-NLS-1$
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/"); //$NON-NLS-1$
		context.setResourceBase(warFolder.getAbsolutePath());
		context.addServlet(DiagramServiceImpl.class, "/diagrams/DiagramService"); //$NON-NLS-1$
		context.addServlet(DefaultServlet.class, "/"); //$NON-NLS-1$
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		File war = new File(args.length > 0 ? args[0] : "target/war"); //$NON-NLS-1$
		Server server = start(war, Integer.getInteger("renretro.viewer.port", 8888)); //$NON-NLS-1$
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		System.out.println("Viewer at http://127.0.0.1:" + port + "/Diagrams.html?diagram=NAME"); //$NON-NLS-1$ //$NON-NLS-2$
		server.join();
	}
}
