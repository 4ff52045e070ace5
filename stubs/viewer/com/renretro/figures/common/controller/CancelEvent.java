package com.renretro.figures.common.controller;

/**
 * STAND-IN for the host product's renderer: Escape pressed.
 */
public class CancelEvent extends ControllerEvent {
}
