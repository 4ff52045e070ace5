package com.renretro.filters.common.text;

import java.util.List;

/**
 * What a parse of a filter script could not read.
 */
public interface IParsingTrace {

	/** One message for each line that could not be read; empty when all were read. */
	List<String> getProblems();
}
