/*
 * Tests of the export helpers on the Shapes workspace. TypeCache is checked for writing each type
 * once as a serialized file and for pruning shallow copies of deep types, and for evaluating the
 * exportable filters. FolderIconCache is checked for numbering icons, FilterSettings for writing
 * values to XML, and ConsoleProgressLogger for its output. Written files are read back with plain
 * Java object streams.
 */
package com.renretro.batch.export;

import static org.junit.Assert.assertEquals;

import com.renretro.batch.TestWorkspace;
import com.renretro.filters.api.Activator;
import com.renretro.filters.common.switches.ModelElementFilterAndSwitchValues;
import com.renretro.model.api.util.TypeUtil;
import com.renretro.model.common.export.ExportedFilterResult;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.serialized.SerializedIcon;
import com.renretro.model.common.serialized.SerializedType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.junit.Test;

/**
 * The export's caches and filter steps.
 */
public class ExportTest {

	private static IModelType type(String name) throws Exception {
		return TypeUtil.toModelType(TestWorkspace.type(name));
	}

	private static Object read(IFile file) throws Exception {
		// Both streams are closed by try-with-resources. Each cache file holds one object.
		try (InputStream in = file.getContents(); ObjectInputStream objects = new ObjectInputStream(in)) {
			return objects.readObject();
		}
	}

	private static ModelElementFilterAndSwitchValues values(String signature) {
		return new ModelElementFilterAndSwitchValues(Activator.getDefault().getDisplayStyleRegistry().getModelTypeFilter(signature));
	}

	@Test
	public void typeCacheWritesEachTypeOnceAndDropsShallowCopiesOfDeepTypes() throws Exception {
		IFolder shallow = TestWorkspace.folder("cache/shallow");
		IFolder deep = TestWorkspace.folder("cache/deep");
		IFolder icons = TestWorkspace.folder("cache/icons");
		TestWorkspace.Recorder reporter = new TestWorkspace.Recorder();
		TypeCache cache = new TypeCache(shallow, deep, icons);
		IModelType circle = type("shapes.Circle");
		cache.addDeepType(circle, reporter);
		// Adding Circle twice still leaves one deep file, named by its identifier.
		cache.addDeepType(circle, reporter);
		assertEquals(Arrays.asList(circle.getModelMemberIdentifier()), TestWorkspace.names(deep));
		// the super type is registered shallow
		IModelType shape = type("shapes.Shape");
		// Deep Circle registers only its super type Shape as shallow. Its single field is a
		// double.
		assertEquals(Arrays.asList(shape.getModelMemberIdentifier()), TestWorkspace.names(shallow));
		SerializedType written = (SerializedType) read(deep.getFile(circle.getModelMemberIdentifier()));
		assertEquals("shapes.Circle", written.getFullyQualifiedName());
		assertEquals(Arrays.asList("shapes.Shape"), written.superTypeNames);
		// The first icon in an empty icon folder gets id 0.
		assertEquals(0, written.iconId);

		// The stamp shows whether the second cache rewrites the file.
		long stamp = deep.getFile(circle.getModelMemberIdentifier()).getModificationStamp();
		// a new cache reads the type files back, but not the icon files: their hidden extension leaves no id to parse
		TypeCache again = new TypeCache(shallow, deep, TestWorkspace.folder("cache/icons2"));
		again.addDeepType(circle, reporter);
		// The stamp is unchanged, so the new cache found Circle's file and did not write it again.
		assertEquals(stamp, deep.getFile(circle.getModelMemberIdentifier()).getModificationStamp());
		again.addDeepType(shape, reporter);
		// Shape is now deep, so its shallow file is removed.
		again.removeRedundantShallowTypes(reporter);
		// Shape's field type Point stays shallow
		assertEquals(Arrays.asList(type("shapes.util.Point").getModelMemberIdentifier()), TestWorkspace.names(shallow));
		// The deep folder holds Circle and Shape.
		assertEquals(2, TestWorkspace.names(deep).size());
		assertEquals(reporter.errors.toString(), 0, reporter.errors.size());
	}

	@Test
	public void typeCacheEvaluatesEachExportableFilter() throws Exception {
		TypeCache cache = new TypeCache(TestWorkspace.folder("cache/s"), TestWorkspace.folder("cache/d"), TestWorkspace.folder("cache/i"));
		List<ExportedFilterResult> results = cache.getExportedFilterResultsFor(type("shapes.Named"));
		// Named gets four filter results from the registry's exportable filters.
		assertEquals(4, results.size());
	}

	private static void writeIcon(IFolder folder, String name, String data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// A 16 by 16 icon with the given data, saved under the given file name.
			out.writeObject(new SerializedIcon(data, 16, 16));
		}
		folder.getFile(name).create(new ByteArrayInputStream(bytes.toByteArray()), true, null);
	}

	@Test
	public void iconCacheReusesIdsAndNumbersNewIconsPastTheLargest() throws Exception {
		IFolder icons = TestWorkspace.folder("icons");
		// The existing icons are 10.x and 2.x. The largest id is 10, so the first new icon gets
		// 11.
		writeIcon(icons, "10.x", "AAAA");
		writeIcon(icons, "2.x", "BBBB");
		FolderIconCache cache = new FolderIconCache(icons);
		int id = cache.getSerializedIconId(type("shapes.Circle"));
		assertEquals(11, id);
		// Square's icon equals Circle's and reuses 11. Named's differs and gets the next id, 12.
		assertEquals(11, cache.getSerializedIconId(type("shapes.Square")));
		assertEquals(12, cache.getSerializedIconId(type("shapes.Named")));
		// New icons are files named by their bare id. Names sort as text, so 2.x comes last.
		assertEquals(Arrays.asList("10.x", "11", "12", "2.x"), TestWorkspace.names(icons));
	}

	@Test
	public void filterValuesStopAtTheirHiddenAttributeName() throws Exception {
		org.w3c.dom.Element element = com.renretro.core.util.XmlUtils.documentBuilderFactory.newDocumentBuilder().newDocument()
			.createElement("filter");
		// Primary filter Classes, secondary AllTypes, both flags true and an empty script.
		FilterSettings settings = new FilterSettings("Classes", values("Classes"), values("AllTypes"), true, true, "");
		try {
			// This call must throw INVALID_CHARACTER_ERR from the DOM. Reaching the next line
			// fails the test.
			settings.writeFilterValues(element, settings.primaryFilter);
			throw new AssertionError("an empty attribute name is written");
		}
		catch (org.w3c.dom.DOMException e) {
			assertEquals(org.w3c.dom.DOMException.INVALID_CHARACTER_ERR, e.code);
		}
	}

	@Test
	public void consoleLoggerPrintsTheShareOfWorkDone() throws Exception {
		java.io.PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Standard output goes to an auto-flushing buffer and is restored in finally even if the
		// logger throws.
		System.setOut(new java.io.PrintStream(out, true));
		try {
			// Total work is 1000. Two steps of 250 make 500, which is 50 percent before "half",
			// and 0 percent before "start".
			ConsoleProgressLogger logger = new ConsoleProgressLogger(1000);
			logger.logLine("start");
			logger.addWork(250);
			logger.addWork(250);
			logger.logLine("half");
		}
		finally {
			System.setOut(console);
		}
		// the time stamp and separators are hidden strings, so a line is the percentage and the text
		assertEquals(Arrays.asList("0start", "50half"), Arrays.asList(out.toString().split("\\R")));
	}
}
