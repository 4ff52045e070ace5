/*
 * These tests check ModelBatchJob.create. A filter whose display name is the package diagram job's
 * label gives a PackageBatchJob, which finds the matching types of the listed projects. An unknown
 * display name gives null and logs entry 1. settings passes the same filter values object as both
 * the primary and the secondary filter.
 */
package com.renretro.batch.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renretro.batch.TestWorkspace;
import com.renretro.batch.diagram.PackageDiagramJob;
import com.renretro.batch.export.FilterSettings;
import com.renretro.filters.api.Activator;
import com.renretro.filters.common.switches.ModelElementFilterAndSwitchValues;
import com.renretro.model.common.members.IModelType;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Choosing the batch job for a filter and finding its types.
 */
public class ModelBatchJobTest {

	/** Settings whose filter keeps the types of the given rule in the shapes packages. */
	private static FilterSettings settings(String name, String primary) {
		// The filter is looked up in the registry by signature, for example "Classes" or
		// "AllTypes".
		ModelElementFilterAndSwitchValues values = new ModelElementFilterAndSwitchValues(
			Activator.getDefault().getDisplayStyleRegistry().getModelTypeFilter(primary));
		// Value 0 holds the package name; the expected result has shapes.util types as well, so
		// subpackages match too.
		values.setValue(0, "shapes");
		return new FilterSettings(name, values, values, true, true, "");
	}

	@Test
	public void packageJobFindsTheMatchingTypesOfOpenNamedProjects() throws Exception {
		TestWorkspace.project();
		// "Closed" is listed next to "Shapes", but only types of the Shapes project come back.
		ModelBatchJob job = ModelBatchJob.create(TestWorkspace.folder("batch-out"), settings(PackageDiagramJob.getLabel(), "Classes"),
			Arrays.asList("Shapes", "Closed"), true, false, false);
		assertTrue(job instanceof PackageBatchJob);
		// A TreeSet sorts the names, so the comparison does not depend on the order findTypes
		// returns them in.
		Set<String> found = new TreeSet<String>();
		for (IModelType t : job.findTypes(new TestWorkspace.Recorder()))
			found.add(t.getFullyQualifiedName());
		assertEquals(new TreeSet<String>(Arrays.asList("shapes.Circle", "shapes.Drawing", "shapes.Shape", "shapes.Square",
			"shapes.util.MathUtil", "shapes.util.Point")), found);
		// createTasks must end in StringIndexOutOfBoundsException; if it returns instead, the
		// AssertionError fails the test.
		try {
			job.createTasks(new TestWorkspace.Recorder());
			throw new AssertionError("a diagram name is prefixed with two letters of the hidden display name");
		}
		catch (StringIndexOutOfBoundsException e) {
			// the package jobs' names start with the first two letters of the hidden display name
		}
	}

	@Test
	public void unknownDisplayNameGivesNoJob() throws Exception {
		TestWorkspace.LogCollector log = new TestWorkspace.LogCollector();
		try {
			assertNull(ModelBatchJob.create(TestWorkspace.folder("batch-out"), settings("Unknown", "AllTypes"),
				Arrays.asList("Shapes"), true, false, false));
			// Besides the null job, an entry with code 1 must have been logged.
			assertTrue(log.find(1) != null);
		}
		finally {
			log.close();
		}
	}
}
