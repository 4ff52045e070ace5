package com.renretro.batch.handlers;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class JobsTest {
	@Test
	public void smoke() {
		assertNotNull(com.renretro.batch.Activator.getDefault());
	}
}
