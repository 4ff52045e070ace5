package com.renretro.figures.common.messages;

/**
 * STAND-IN for the host product's renderer: one phase of routing the lines between boxes.
 */
public class RerouteAssociationsMessage extends OblongFigureMessage {

	public enum Phase {
		RESET, MAKE_STUBS, SPREAD_STUBS, MAKE_LINE_PARTS
	}

	public final Phase phase;

	public RerouteAssociationsMessage(Phase phase) {
		this.phase = phase;
	}
}
