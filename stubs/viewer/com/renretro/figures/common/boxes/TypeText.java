package com.renretro.figures.common.boxes;

/**
 * STAND-IN for the host product's renderer: a type name inside a box that has a menu of its
 * own; the stand-in writes type names as plain text and makes none.
 */
public class TypeText {
}
