package com.renretro.figures.common.root;

import com.renretro.filters.api.DisplayStyleRegistry;
import com.renretro.filters.common.text.IParsingTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the host product's filter script parser. Its own plain rule: each line that is
 * not empty and not a comment (#) reads "+ SIGNATURE" or "- SIGNATURE", optionally with
 * "(values)"; every other line is reported.
 */
public class FilterScriptParser {

	private static final String LINE = "[+-]\\s*[A-Za-z][\\w.]*\\s*(\\(.*\\))?"; //$NON-NLS-1$

	public FilterScriptParser(DisplayStyleRegistry registry) {
	}

	public IParsingTrace parse(String script) {
		final List<String> problems = new ArrayList<String>();
		String[] lines = script == null ? new String[0] : script.split("\\r?\\n"); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (!line.isEmpty() && !line.startsWith("#") && !line.matches(LINE)) //$NON-NLS-1$
				problems.add((i + 1) + ": " + line); //$NON-NLS-1$
		}
		return new IParsingTrace() {
			@Override
			public List<String> getProblems() {
				return problems;
			}
		};
	}
}
