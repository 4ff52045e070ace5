package com.renretro.filters.api.ui;

import com.renretro.filters.common.text.IParsingTrace;

/**
 * The owner of a filter script that a {@link FilterScriptEditor} edits.
 */
public interface IFilterScriptHost {

	void switchValuesUpdated();

	boolean isReadOnly();

	Object getId();

	/** Milliseconds to wait after an edit before the script is handed on. */
	long getRefreshDelay();

	/** Takes the edited script and answers what could not be read. */
	IParsingTrace setFilterScript(String newFilterScript);

	String getFilterScript();
}
