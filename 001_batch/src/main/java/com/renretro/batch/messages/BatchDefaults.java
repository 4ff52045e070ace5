package com.renretro.batch.messages;

/**
 * Defaults of the generated diagram jobs.
 */
class BatchDefaults {

	/** Generated diagrams go through the secondary filter and the size limits. */
	static final JobStatus INITIAL_STATUS = JobStatus.FILTERED;

	private BatchDefaults() {
	}
}
