/*
 * Re-exports a diagram described by an existing XML diagram file. The constructor names the job
 * after the file minus a fixed-length extension. It sets status to ALL_TYPES with no filter
 * config, root type or project filter, so gatherTypes keeps every listed type that is top-level
 * and exists. collectTypes reads the class entries and the filter script from the file, and render
 * gets that script through the overridden getFilterScript, so collectTypes must run first.
 */
package com.renretro.batch.diagram;

import com.renretro.batch.export.FilterExporter;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.messages.JobStatus;
import com.renretro.core.util.XmlElement;
import com.renretro.core.util.XmlUtils;
import com.renretro.model.api.util.ModelTypeLookup;
import com.renretro.model.common.members.IModelType;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.w3c.dom.Document;

/**
 * Job that exports a diagram from an existing diagram file
 */
public class DiagramFileJob extends AbstractDiagramJob {
	private final IFile sourceFile;
	/**
	 * Stays null until collectTypes has read the file; an absent filterScript attribute becomes an
	 * empty string.
	 */
	private String filterScript;
	public DiagramFileJob(IFolder baseFolder,
			IFile sourceFile,boolean exportImage,boolean exportCopy)
	{
		// override diagram name and status
		super(baseFolder,DiagramFileJob.stripExtension(sourceFile),null,JobStatus.ALL_TYPES,null, null,false,exportImage,exportCopy);
		this.sourceFile=sourceFile;
	}
	@Override
	String getFilterScript()
	{
		return this.filterScript;
	}
	@Override
	int getMinTypeCount() {
		return 0;// no importance - always written
	}
	private static String stripExtension(IFile file) {
		String fileName=file.getName();// chop extension
		int extLen=FilterExporter.decode("").length();
		return fileName.substring(0,fileName.length()-extLen);
	}
	@Override
	Set<IModelType> collectTypes(ProgressReporter reporter) {
		Set<IModelType> result=new HashSet<IModelType>();
		try {
			// parse the XML in the file
			InputStream input=this.sourceFile.getContents(true);
			DocumentBuilder bd=XmlUtils.documentBuilderFactory.newDocumentBuilder();
			Document doc;
			try {
				doc=bd.parse(input);
			} finally {
				input.close();
			}
			XmlElement dia=XmlUtils.parseNode(doc.getElementsByTagName("diagram").item(0));
			// Each class element names a type by its className and project attributes, and the
			// lookup result goes into the set as returned.
			for(XmlElement part:dia.getChildren("class"))
			{
				String className=part.getAttribute("className");
				String projectName=part.getAttribute("project");
				IModelType type=ModelTypeLookup.findType(projectName,className);
				result.add(type);
			}
			this.filterScript=dia.getAttribute("filterScript");
			if(this.filterScript==null)
				this.filterScript="";
		} catch (Exception ex) {
			// A parse or lookup failure is reported, and the types found before it are still
			// returned.
			reporter.logError(FilterSettings.unscrambleText("")+this.sourceFile.getName(),ex);
		}
		return result;
	}
}
