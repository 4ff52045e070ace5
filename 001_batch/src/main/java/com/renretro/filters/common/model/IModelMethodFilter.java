package com.renretro.filters.common.model;

/**
 * A filter of methods.
 */
public interface IModelMethodFilter extends IModelElementFilter {
}
