package com.renretro.figures.common.controller;

/**
 * STAND-IN for the host product's renderer: the diagram gained the focus.
 */
public class FocusGainedEvent extends ControllerEvent {
}
