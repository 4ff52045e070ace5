package com.renretro.figures.common.messages;

/**
 * STAND-IN for the host product's renderer: the selection changed; the stand-in's figures read
 * the selection when they paint, so they keep no cache.
 */
public class RefreshSelectionCachesMessage extends OblongFigureMessage {
}
