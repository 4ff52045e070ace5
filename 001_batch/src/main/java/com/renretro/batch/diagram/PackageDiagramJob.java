/*
 * Collects the types of one Java package for a package diagram. The job has no root type and turns
 * project filtering off. It keeps only the package's handle identifier, rebuilds the fragment
 * through JavaCore when collectTypes runs, then takes the types ModelTypeUtil returns for it.
 */
package com.renretro.batch.diagram;

import com.renretro.batch.export.ExportSettings;
import com.renretro.batch.export.FilterSettings;
import com.renretro.batch.export.ProgressReporter;
import com.renretro.batch.messages.JobStatus;
import com.renretro.model.api.util.ModelTypeUtil;
import com.renretro.model.common.members.IModelType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;

public class PackageDiagramJob extends AbstractDiagramJob {
	/**
	 * Kept as a handle string; the fragment is recreated from it on each collectTypes call.
	 */
	final String packageHandle;
	public PackageDiagramJob(IFolder baseFolder,IPackageFragment fragment,FilterSettings config,
		JobStatus elementStatus,Collection<String> projectNames,
		boolean exportImage,boolean exportCopy) {
		// prefix the base name
		super(baseFolder,config.prefixedName(fragment.getElementName()),config,elementStatus,null,projectNames,false,exportImage,exportCopy);
		this.packageHandle=fragment.getHandleIdentifier();
	}
	@Override
	int getMinTypeCount() {
		// With at most 30 allowed in filtered mode, a filtered package diagram holds between 2 and
		// 30 types.
		return 2;// we need at least two
	}
	@Override
	Set<IModelType> collectTypes(ProgressReporter reporter) {
		final Set<IModelType> result=new HashSet<IModelType>();
		IPackageFragment fragment=(IPackageFragment) JavaCore.create(this.packageHandle);
		result.addAll(ModelTypeUtil.getTypes(fragment));
		return result;
	}
	public static String getLabel(){
		return ExportSettings.decode("");
	}
}
