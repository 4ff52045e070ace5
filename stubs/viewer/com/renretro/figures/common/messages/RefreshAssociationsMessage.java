package com.renretro.figures.common.messages;

import com.renretro.figures.common.boxes.ClassBox;

import java.util.List;

/**
 * STAND-IN for the host product's renderer: one phase of finding the lines between the boxes.
 */
public class RefreshAssociationsMessage extends OblongFigureMessage {

	public enum Phase {
		CLEAR, FIELDS_AND_INHERITANCE, DEPENDENCY
	}

	/** The names of a box's type. */
	public static class ClassBoxInfo {
		public final String qualifiedName;
		public final String name;
		public final ClassBox classBox;

		public ClassBoxInfo(String qualifiedName, String name, ClassBox classBox) {
			this.qualifiedName = qualifiedName;
			this.name = name;
			this.classBox = classBox;
		}
	}

	public final List<ClassBoxInfo> classBoxInfos;
	public final Phase phase;

	public RefreshAssociationsMessage(List<ClassBoxInfo> classBoxInfos, Phase phase, List<ClassBox> classBoxes) {
		this.classBoxInfos = classBoxInfos;
		this.phase = phase;
	}

	/** The box of the type of that qualified name, or null. */
	public ClassBox find(String qualifiedName) {
		for (ClassBoxInfo info : classBoxInfos)
			if (info.qualifiedName.equals(qualifiedName))
				return info.classBox;
		return null;
	}
}
