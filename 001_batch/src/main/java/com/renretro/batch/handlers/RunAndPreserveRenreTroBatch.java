/*
 * Runs the batch on the selected file with preserve set to true.
 */
package com.renretro.batch.handlers;

import com.renretro.model.common.util.Unobfuscated;

import org.eclipse.jface.action.IAction;

public class RunAndPreserveRenreTroBatch extends AbstractBatchAction implements
		Unobfuscated {

	public void run(IAction action) {
		runBatch(action, true);
	}

}
