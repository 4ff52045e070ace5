/*
 * Checks what DiagramServiceImpl.getDiagramData returns for a diagram name while
 * renretro.uploadThis.dir is set to "example". A readable name is expected to fill all four
 * documents, a name that climbs out with ../ to give null in each field, and a missing name to
 * give empty strings except for the configuration.
 */
package com.renretro.viewer.diagrams.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renretro.viewer.diagrams.client.DiagramData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The documents the service reads for a diagram name.
 */
public class DiagramServiceImplTest {

	@Before
	public void setUp() {
		System.setProperty("renretro.uploadThis.dir", "example");
	}

	@After
	public void tearDown() {
		// clearProperty removes the key instead of restoring an earlier value, so a value set
		// before the run is gone afterwards.
		System.clearProperty("renretro.uploadThis.dir");
	}

	@Test
	public void readsTheFourDocumentsOfTheName() {
		DiagramData data = new DiagramServiceImpl().getDiagramData("shapes");
		assertTrue(data.modelXML.contains("<RenreTroWebModel>"));
		assertTrue(data.classDataXML.contains("<ajsv>"));
		assertTrue(data.configurationXML.contains("<RenreTroConfiguration>"));
		assertTrue(data.iconXML.contains("<RenreTroWebIcons>"));
	}

	@Test
	public void aNameOutsideItsFolderLeavesThatFieldAndTheLaterOnesNull() {
		// Unlike the unreadable case below, escaping with ../ is expected to give null rather than
		// "".
		DiagramData data = new DiagramServiceImpl().getDiagramData("../configuration");
		assertNull(data.modelXML);
		assertNull(data.classDataXML);
		assertNull(data.configurationXML);
		assertNull(data.iconXML);
	}

	@Test
	public void anUnreadableFileGivesAnEmptyDocument() {
		DiagramData data = new DiagramServiceImpl().getDiagramData("missing");
		assertEquals("", data.modelXML);
		assertEquals("", data.classDataXML);
		// The configuration document is still expected here, though the other three documents for
		// this name come back empty.
		assertTrue(data.configurationXML.contains("<RenreTroConfiguration>"));
		assertEquals("", data.iconXML);
	}
}
