/*
 * Tests of the diagram jobs on the shared Shapes workspace. Each job is built from a root type, a
 * package or a diagram file, plus filter settings. collectTypes is checked for the types a job
 * reaches, and gatherTypes for the status and selected types after the secondary filter.
 * dropSubsumed is checked for which of several jobs is excluded, and render for what it writes,
 * skips or reports. Every test writes under a freshly emptied out folder of the Shapes project and
 * reports to a Recorder.
 */
package com.renretro.batch.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renretro.batch.TestWorkspace;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.TypeCache;
import com.renretro.batch.messages.JobStatus;
import com.renretro.filters.api.Activator;
import com.renretro.filters.common.switches.ModelElementFilterAndSwitchValues;
import com.renretro.model.api.util.TypeUtil;
import com.renretro.model.common.members.IModelType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFolder;
import org.junit.Before;
import org.junit.Test;

/**
 * The diagram jobs: which types each collects, gathers and renders.
 */
public class DiagramJobsTest {

	private static final Collection<String> PROJECTS = Arrays.asList(TestWorkspace.PROJECT);
	private IFolder out;
	/**
	 * JUnit builds a new instance for each test, so every test starts with empty entries and
	 * errors.
	 */
	private final TestWorkspace.Recorder reporter = new TestWorkspace.Recorder();

	@Before
	public void setUp() throws Exception {
		// The folder is deleted and recreated before each test, so files from an earlier test
		// never exist. The render tests rely on this.
		out = TestWorkspace.folder("out");
	}

	static FilterSettings settings(String name, String secondary, boolean visible, boolean selected) {
		// The primary filter is always AllTypes, and the script is "+ AllTypes". The secondary
		// signature and both flags are passed through. The tests use the flags as sub/super types,
		// inward/outward dependencies or callers/callees.
		return new FilterSettings(name, values("AllTypes"), values(secondary), visible, selected, "+ AllTypes"); //$NON-NLS-1$
	}

	static ModelElementFilterAndSwitchValues values(String signature) {
		return new ModelElementFilterAndSwitchValues(Activator.getDefault().getDisplayStyleRegistry().getModelTypeFilter(signature));
	}

	static IModelType type(String name) throws Exception {
		return TypeUtil.toModelType(TestWorkspace.type(name));
	}

	/**
	 * A TreeSet sorts and removes repeats, so assertions do not depend on the order the jobs
	 * return.
	 */
	static Set<String> names(Collection<IModelType> types) {
		Set<String> names = new TreeSet<String>();
		for (IModelType t : types)
			names.add(t.getFullyQualifiedName());
		return names;
	}

	static Set<String> set(String... names) {
		return new TreeSet<String>(Arrays.asList(names));
	}

	private static Set<IModelType> selected(AbstractDiagramJob job) throws Exception {
		// Reads the job's private field through TestWorkspace.field, which also searches the super
		// classes.
		return TestWorkspace.field(job, "selectedTypes");
	}

	private AbstractDiagramJob hierarchy(String root, boolean subTypes, boolean superTypes, boolean byProject) throws Exception {
		return new HierarchyDiagramJob(out, type(root), settings("Hierarchy", "AllTypes", subTypes, superTypes), JobStatus.FILTERED,
			PROJECTS, byProject, false, false);
	}

	@Test
	public void hierarchyTakesSubOrSuperTypes() throws Exception {
		// Sub types of Shape are Circle and Square, plus the root itself.
		assertEquals(set("shapes.Circle", "shapes.Shape", "shapes.Square"), names(hierarchy("shapes.Shape", true, false, false).collectTypes(reporter)));
		// Super types of Square include Named, Shape and java.lang.Object, plus the root.
		assertEquals(set("java.lang.Object", "shapes.Shape", "shapes.Square", "shapes.Named"),
			names(hierarchy("shapes.Square", false, true, false).collectTypes(reporter)));
		// With the project flag set, java.lang.Object drops out, so only types of the listed
		// projects remain.
		assertEquals(set("shapes.Shape", "shapes.Square", "shapes.Named"),
			names(hierarchy("shapes.Square", false, true, true).collectTypes(reporter)));
	}

	@Test
	public void fieldTypesAreTheNavigableContainedTypes() throws Exception {
		FieldTypeDiagramJob job = new FieldTypeDiagramJob(out, type("shapes.Drawing"), settings("Fields", "AllTypes", true, true),
			JobStatus.FILTERED, PROJECTS, false, false, false);
		// Drawing's fields List<Shape>, Circle[] and int count yield Shape and Circle. Neither
		// List nor int appears.
		assertEquals(set("shapes.Circle", "shapes.Drawing", "shapes.Shape"), names(job.collectTypes(reporter)));
	}

	@Test
	public void dependenciesGoInwardOrOutward() throws Exception {
		DependencyDiagramJob inward = new DependencyDiagramJob(out, type("shapes.Circle"), settings("Deps", "AllTypes", true, false),
			JobStatus.FILTERED, PROJECTS, false, false, false);
		// Only Drawing refers to Circle, through its Circle[] field, so the inward set is Circle
		// and Drawing.
		assertEquals(set("shapes.Circle", "shapes.Drawing"), names(inward.collectTypes(reporter)));
		DependencyDiagramJob outward = new DependencyDiagramJob(out, type("shapes.Circle"), settings("Deps", "AllTypes", false, true),
			JobStatus.FILTERED, PROJECTS, false, false, false);
		Set<String> found = names(outward.collectTypes(reporter));
		// containsAll allows further types. Circle refers to its super type Shape and calls
		// MathUtil.square, but never names Drawing.
		assertTrue(found.toString(), found.containsAll(set("shapes.Circle", "shapes.Shape", "shapes.util.MathUtil")));
		assertFalse(found.contains("shapes.Drawing"));
	}

	@Test
	public void callGraphTakesCallersOrCallees() throws Exception {
		CallGraphDiagramJob callers = new CallGraphDiagramJob(out, type("shapes.util.MathUtil"), settings("Calls", "AllTypes", true, false),
			JobStatus.FILTERED, PROJECTS, false, false, false);
		// Circle.area and Square.area both call MathUtil.square, so the callers are those two
		// classes plus MathUtil.
		assertEquals(set("shapes.Circle", "shapes.Square", "shapes.util.MathUtil"), names(callers.collectTypes(reporter)));
		CallGraphDiagramJob callees = new CallGraphDiagramJob(out, type("shapes.Drawing"), settings("Calls", "AllTypes", false, true),
			JobStatus.FILTERED, PROJECTS, false, false, false);
		Set<String> found = names(callees.collectTypes(reporter));
		// Drawing.total calls Shape.area only. MathUtil is called from the subclasses, not from
		// Drawing.
		assertTrue(found.toString(), found.containsAll(set("shapes.Drawing", "shapes.Shape")));
		assertFalse(found.contains("shapes.util.MathUtil"));
	}

	private PackageDiagramJob utilPackage(String name) throws Exception {
		// Uses the shapes.util package, reached through Point's package fragment.
		return new PackageDiagramJob(out, TestWorkspace.type("shapes.util.Point").getPackageFragment(),
			settings(name, "AllTypes", true, true), JobStatus.FILTERED, PROJECTS, false, false);
	}

	@Test
	public void packageTakesItsTypes() throws Exception {
		// Only the package's own two types, none of the types they refer to.
		assertEquals(set("shapes.util.MathUtil", "shapes.util.Point"), names(utilPackage("Package").collectTypes(reporter)));
	}

	@Test
	public void diagramFileJobReadsTheClassesAndScriptOfTheFile() throws Exception {
		// Class elements are taken as written, so shapes.Gone appears in collectTypes even though
		// the project has no such type.
		DiagramFileJob job = new DiagramFileJob(out, TestWorkspace.write(out.getFile("source"),
			"<ajsv><diagram filterScript=\"+ Classes\"><class className=\"shapes.Circle\" project=\"Shapes\"/>"
				+ "<class className=\"shapes.Gone\" project=\"Shapes\"/></diagram></ajsv>"), false, false);
		assertEquals(set("shapes.Circle", "shapes.Gone"), names(job.collectTypes(reporter)));
		assertEquals("+ Classes", job.getFilterScript());
		job.gatherTypes(reporter);
		// gatherTypes drops the missing type: the status becomes ALL_TYPES and only Circle is
		// selected.
		assertEquals(JobStatus.ALL_TYPES, job.status);
		assertEquals(set("shapes.Circle"), names(selected(job)));
	}

	@Test
	public void gatherTypesKeepsSecondaryFilterAndSizeLimits() throws Exception {
		AbstractDiagramJob classes = new HierarchyDiagramJob(out, type("shapes.Shape"), settings("Hierarchy", "Classes", true, false),
			JobStatus.FILTERED, PROJECTS, false, false, false);
		// With the Classes secondary filter all three hierarchy types pass and the status stays
		// FILTERED. With Interfaces, where none is an interface, the job becomes EXCLUDED.
		classes.gatherTypes(reporter);
		assertEquals(JobStatus.FILTERED, classes.status);
		assertEquals(set("shapes.Circle", "shapes.Shape", "shapes.Square"), names(selected(classes)));
		AbstractDiagramJob interfaces = new HierarchyDiagramJob(out, type("shapes.Shape"), settings("Hierarchy", "Interfaces", true, false),
			JobStatus.FILTERED, PROJECTS, false, false, false);
		interfaces.gatherTypes(reporter);
		assertEquals(JobStatus.EXCLUDED, interfaces.status);
	}

	@Test
	public void dropSubsumedExcludesOneOfTwoEqualFilteredDiagrams() throws Exception {
		PackageDiagramJob a = utilPackage("Aa");
		PackageDiagramJob b = utilPackage("Bb");
		DiagramFileJob file = new DiagramFileJob(out, TestWorkspace.write(out.getFile("util"),
			"<ajsv><diagram><class className=\"shapes.util.Point\" project=\"Shapes\"/></diagram></ajsv>"), false, false);
		// Each job compares itself against this set, which also contains itself.
		Set<AbstractDiagramJob> jobs = new HashSet<AbstractDiagramJob>(Arrays.asList(a, b, file));
		for (AbstractDiagramJob job : jobs)
			job.gatherTypes(reporter);
		// dropSubsumed runs only after every job has gathered, in a fixed order, because it
		// compares gathered selections.
		for (AbstractDiagramJob job : Arrays.asList(a, b, file))
			job.dropSubsumed(jobs);
		assertEquals(JobStatus.EXCLUDED, a.status);
		assertEquals(JobStatus.FILTERED, b.status);
		// Of the two equal package jobs, a is excluded and b kept. The file job, holding only
		// Point, keeps ALL_TYPES.
		assertEquals(JobStatus.ALL_TYPES, file.status);
	}

	@Test
	public void renderStopsAtTheHiddenPropertyOrSkipsADiagramOverTheLimit() throws Exception {
		// Separate folders for the cache's shallow types, deep types and icons.
		TypeCache cache = new TypeCache(TestWorkspace.folder("out/shallow"), TestWorkspace.folder("out/deep"), TestWorkspace.folder("out/icons"));
		AbstractDiagramJob existing = hierarchy("shapes.Shape", true, false, false);
		existing.gatherTypes(reporter);
		// A file with the diagram's name already exists before render runs.
		TestWorkspace.write(out.getFile(existing.diagramName), "<ajsv/>");
		existing.render(reporter, cache);
		// adding the types reads a system property by its hidden name, which Java refuses
		assertEquals(JobStatus.EXCLUDED, existing.status);
		// The job ends EXCLUDED, and the first recorded error names the diagram.
		assertTrue(reporter.errors.toString(), reporter.errors.get(0).contains(existing.diagramName));

		AbstractDiagramJob fresh = hierarchy("shapes.Square", false, true, true);
		fresh.gatherTypes(reporter);
		fresh.render(reporter, cache);
		// the size limit is read under a hidden preference name, so every non-empty new diagram is over it
		assertEquals(JobStatus.FILTERED, fresh.status);
		// The entry is the Recorder's written flag and the name: the diagram was reported as not
		// written, and no file is created.
		assertTrue(reporter.entries.toString(), reporter.entries.contains("false:Hierarchy3"));
		assertFalse(out.getFile(fresh.diagramName).exists());
	}

	@Test
	public void renderWritesTheNewDiagramOfADiagramFileJob() throws Exception {
		IFolder target = TestWorkspace.folder("out/fresh");
		// A file job with an empty diagram, rendered into a fresh target folder.
		DiagramFileJob job = new DiagramFileJob(target, TestWorkspace.write(out.getFile("empty"), "<ajsv><diagram/></ajsv>"), false, false);
		job.gatherTypes(reporter);
		job.render(reporter, new TypeCache(TestWorkspace.folder("out/shallow"), TestWorkspace.folder("out/deep"), TestWorkspace.folder("out/icons")));
		// The error list is the assertion message, so a failure shows what render reported.
		assertEquals(reporter.errors.toString(), JobStatus.ALL_TYPES, job.status);
		assertTrue(target.getFile(job.diagramName).exists());
	}
}
