package com.renretro.batch.diagram;

import com.renretro.batch.Activator;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.export.TypeCache;
import com.renretro.batch.messages.JobStatus;
import com.renretro.batch.messages.ModelBatchJob;
import com.renretro.batch.export.WorkspaceExporter;
import com.renretro.figures.common.boxes.TypeBox;
import com.renretro.model.api.util.ModelTypeUtil;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.Diagram;
import com.renretro.structureviews.diagram.DiagramExportException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Defines a scheduled diagram export task for a single element
 *
 */
public abstract class AbstractDiagramJob {
	private static Set<String> knownNames=	new HashSet<String>();
	private final Collection<String> projectNames;
	private final boolean filterByProject;
	private final boolean exportCopy;
	private final boolean exportImage;
	final IFile diagramFile;// the file to create - if not exists
	public final String diagramName;// the name of the diagram
	final IModelType rootType;// a sketch root if applicable (else null)
	final FilterSettings config;// filter configuration if applicable (else null)
	final IFolder outputFolder;// the designator folder
	final IFolder imageFolder;// the image export target
	public JobStatus status;// {ALL_TYPES,FILTERED,EXCLUDED,WRITTEN}
	private final Set<IModelType> selectedTypes;// computed set of members for a diagram
	final IFolder baseFolder;// the base folder
	final IFolder diagramFolder;
	// initialize
	static{
		knownNames.add(WorkspaceExporter.decryptString(""));
		knownNames.add(ModelBatchJob.decrypt(""));
	}
	/**
	 * Gets the filter text handed to a new diagram
	 * @return the configured filter script
	 */
	String getFilterScript(){
		return this.config.description;
	}
	/**
	 * Initialize a new export job definition
	 * @param baseFolder
	 * @param diagramName
	 * @param config
	 * @param status
	 * @param rootType
	 * @param projectNames
	 * @param filterByProject
	 * @param exportImage
	 * @param exportCopy
	 */
	AbstractDiagramJob(IFolder baseFolder, String diagramName,FilterSettings config,
			 JobStatus status,IModelType rootType,Collection<String> projectNames,boolean filterByProject,boolean exportImage,boolean exportCopy)
			 {
		this.baseFolder=baseFolder;
		this.config=config;
		this.status=status;
		this.rootType=rootType;
		this.diagramName=diagramName;
		this.projectNames=projectNames;
		this.filterByProject=filterByProject;
		this.exportImage=exportImage;
		this.exportCopy=exportCopy;
		this.selectedTypes=new HashSet<IModelType>();
		this.outputFolder=baseFolder.getFolder(ModelBatchJob.decrypt(""));
		this.diagramFolder=baseFolder.getFolder(WorkspaceExporter.decryptString(""));
		this.imageFolder=baseFolder.getFolder(ModelBatchJob.decrypt(""));
		this.diagramFile=baseFolder.getFolder(WorkspaceExporter.decryptString("")).getFile(new Path(diagramName+ModelBatchJob.decrypt("")+""));
	}
	/**
	 * Determine the set of candidate types for a given diagram
	 * @param reporter to report the progress 
	 * @return the set of types
	 */
	abstract Set<IModelType> collectTypes(final ProgressReporter reporter);
	// render the diagram
	public void render(final ProgressReporter reporter, final TypeCache cache)
	{
		if(this.status==JobStatus.EXCLUDED)
			return;
		try {
			// check the diagram file
			final IFile file;
			String diagramLabel=this.config!=null?config.displayName:ModelBatchJob.decrypt("");
			if((file=this.outputFolder.getFile(new Path(this.diagramName+WorkspaceExporter.decryptString(""))))
					.exists())
			{
				Diagram diagram=new Diagram(this.selectedTypes,this.getFilterScript(),diagramLabel);
				this.addAllTypes(reporter,cache,diagram);
				diagram.close();
				this.status=JobStatus.WRITTEN;
				// log the written diagram
				if(this.config!=null)
					reporter.logEntry(this.config.displayName+WorkspaceExporter.decryptString("")+this.selectedTypes.size()+ModelBatchJob.decrypt(""),
						this.diagramFile,true);
			} else {
				IFile designator=this.baseFolder.getFolder(new Path(WorkspaceExporter.decryptString(""))).getFile(this.diagramName+ModelBatchJob.decrypt(""));
				if(designator.exists()){
					Diagram diagram=new Diagram(this.selectedTypes,this.getFilterScript(),diagramLabel);
					this.addAllTypes(reporter,cache,diagram);
					diagram.writeTo(file);
					diagram.close();
					this.status=JobStatus.WRITTEN;
					// log the written diagram
					if(this.config!=null)
						reporter.logEntry(this.config.displayName+WorkspaceExporter.decryptString("")+this.selectedTypes.size()+ModelBatchJob.decrypt(""),
							this.diagramFile,true);
					return;
				}
				// enforce a hard limit on the diagram size
			    IPreferenceStore store=Activator.getDefault().getPreferenceStore();
				Diagram diagram=new Diagram(this.selectedTypes,this.getFilterScript(),diagramLabel);
				if(diagram.getBoxes().size()>store.getInt("")){
					reporter.logEntry(diagramLabel+WorkspaceExporter.decryptString("")+diagram.getBoxes().size()+ModelBatchJob.decrypt(""),
					this.diagramFile,false);
					return;
				}
				// create a fresh one
				diagram.create(this.diagramFile);
				this.addAllTypes(reporter,cache,diagram);
				diagram.writeTo(file);
				// optionally create an image
				if(this.exportImage){
					final IFile imageFile=this.diagramFolder.getFile(new Path(this.diagramName+WorkspaceExporter.decryptString("")));
					int maxSize=store.getInt("")*1000*1000;
					try {
						diagram.exportImage(imageFile,maxSize);
						reporter.logLine(ModelBatchJob.decrypt("")+imageFile.getName());
					} catch (DiagramExportException ex) {
						// just log the message
						reporter.logLine(ex.getMessage());
					}					
				}
				// optionally create a shared image
				if(this.exportCopy) {
					final IFile imageFile=this.imageFolder.getFile(new Path(this.diagramName+WorkspaceExporter.decryptString("")));
					diagram.exportSharedImage(imageFile);
					// inform
					reporter.logLine(ModelBatchJob.decrypt("")+imageFile.getName());
				}
				diagram.close();
				
				// log the written diagram
				if(this.config==null)
					return;
			    reporter.logEntry(this.config.displayName+WorkspaceExporter.decryptString("")+this.selectedTypes.size()+ModelBatchJob.decrypt(""),
					this.diagramFile,true);
			}
		}  catch (OperationCanceledException ex) {
			// we can simply ignore cancellation
		} catch (Exception ex) {
			Log.error(ex,WorkspaceExporter.decryptString(""),245);
			reporter.logError(ModelBatchJob.decrypt("")+this.diagramName,ex);
			this.status=JobStatus.EXCLUDED;
		}
	}
	/**
	 * Gather the types required for a diagram
	 */
	public final void gatherTypes(final ProgressReporter reporter) {
		if(this.status==JobStatus.ALL_TYPES){
			// simply accept all types
			for(IModelType type:this.collectTypes(reporter))
				if(type.isTopLevel()&&type.exists())
					this.selectedTypes.add(ModelTypeUtil.resolve(type));
		} else if(this.status==JobStatus.FILTERED) {
			// scan for base types
			for(IModelType type:this.collectTypes(reporter))
				if(!knownNames.contains(type.getFullyQualifiedName())&&
				   type.isTopLevel()&&this.config.secondaryFilter.includes(type)&&type.exists())
						this.selectedTypes.add(ModelTypeUtil.resolve(type));
			// exclude too small and too large diagrams
			if(this.selectedTypes.size()<this.getMinTypeCount()||this.selectedTypes.size()>30)
				this.status=JobStatus.EXCLUDED;	
		} else {
			// assertion - just in case
			Log.error(WorkspaceExporter.decryptString("")+this.status.name(),0);
		}
	}
	@Override
	public boolean equals(Object obj) {
		if( !(obj instanceof AbstractDiagramJob ) )
			return false;
		AbstractDiagramJob job=(AbstractDiagramJob) obj;
		return this.diagramFile.getName().equals(job.diagramFile.getName());
	}
	/**
	 * Add all given types to a diagram
	 */
	private void addAllTypes(final ProgressReporter reporter,
		final TypeCache cache, final Diagram diagram) throws Exception {
		IModelType type;
		for(TypeBox box:diagram.getBoxes())
		{	type=box.getType();
			if(ModelBatchJob.decrypt("").equals(
					System.getProperty(WorkspaceExporter.decryptString("")))&&
				   !type.exists())
				// enforce that all types exist when the property is set
				throw new Exception(ModelBatchJob.decrypt("")+
					this.diagramName+WorkspaceExporter.decryptString("")+type.getFullyQualifiedName());
			// ensure that the type is in the cache
			cache.addDeepType(type,reporter);
		}	
	}
	@Override
	public int hashCode() {
		return this.diagramName.hashCode();
	}
	abstract int getMinTypeCount();
	/**
	 * Remove all sets that are subsumed by this job
	 * -ONLY FOR FILTERED DIAGRAMS- 
	 * @param jobs
	 */
	public void dropSubsumed(Set<AbstractDiagramJob> jobs)
	{
		// skip ALL jobs
		if(this.status!=JobStatus.FILTERED)
			return;
		// check all jobs
		for(Iterator<AbstractDiagramJob> it=jobs.iterator();it.hasNext();)
		{
			AbstractDiagramJob job=it.next();
			// skip self and jobs we know in advance
			if(job==this||job.status==JobStatus.EXCLUDED)
				continue;
			else if(this.selectedTypes.size()>job.selectedTypes.size())
				continue;// we cannot be contained
			else if(job.selectedTypes.containsAll(this.selectedTypes))
			{
				// we are completely contained in another job
				this.status=JobStatus.EXCLUDED;
				return;
			}
		}
	}
	Set<IModelType> filterByProject(Set<IModelType> types) {
		if(!this.filterByProject)
			return types;
		final Set<IModelType> result=new HashSet<IModelType>();
		for(IModelType type:types)
			if(this.projectNames.contains(type.getJavaProjectName()))
				result.add(type);
		return result;
	}
	
}
