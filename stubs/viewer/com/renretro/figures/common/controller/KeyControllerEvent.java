package com.renretro.figures.common.controller;

/**
 * STAND-IN for the host product's renderer: an arrow key the figures may use.
 */
public class KeyControllerEvent extends ControllerEvent {

	public enum Key {
		ARROW_DOWN, ARROW_UP
	}

	public final Key key;

	public KeyControllerEvent(Key key) {
		this.key = key;
	}
}
