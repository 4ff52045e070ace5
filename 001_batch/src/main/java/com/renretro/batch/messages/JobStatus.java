package com.renretro.batch.messages;

/**
 * State of a diagram job: diagram-file jobs take all their types, generated jobs go through the
 * secondary filter; a job is excluded or, once rendered, written.
 */
public enum JobStatus {
	ALL_TYPES, FILTERED, EXCLUDED, WRITTEN
}
