package com.renretro.structureviews.diagram;

/**
 * STAND-IN for the host product's renderer error: a diagram image could not be written.
 */
public class DiagramExportException extends Exception {

	private static final long serialVersionUID = 1L;

	public DiagramExportException(String message) {
		super(message);
	}
}
