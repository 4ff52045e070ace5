package com.renretro.figures.common.messages;

/**
 * STAND-IN for the host product's renderer: a message handed to the figures of a diagram; a
 * figure that handles it for good sets {@link #consumed}.
 */
public class OblongFigureMessage {
	public boolean consumed;
}
