package com.renretro.filters.common.util;

import com.renretro.filters.common.model.IModelElementFilter;

/**
 * Chooses filters from a registry.
 */
public interface IModelElementFilterFilter {

	/** Accepts the filters that have a prepared form to export. */
	IModelElementFilterFilter EXPORTABLE = new IModelElementFilterFilter() {
		@Override
		public boolean accepts(IModelElementFilter filter) {
			return filter.toPreparedFilter() != null;
		}
	};

	boolean accepts(IModelElementFilter filter);
}
