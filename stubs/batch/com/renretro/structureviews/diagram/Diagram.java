package com.renretro.structureviews.diagram;

import com.renretro.core.util.XmlUtils;
import com.renretro.figures.common.boxes.TypeBox;
import com.renretro.model.common.members.IModelType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * STAND-IN for the host product's diagram renderer: one box per type on a grid, written in the
 * diagram file format and drawn as a plain PNG.
 */
public class Diagram {

	public static final int BOX_WIDTH = 200;
	public static final int BOX_HEIGHT = 100;
	public static final int GAP = 40;

	private final List<TypeBox> boxes = new ArrayList<TypeBox>();
	private final String filterScript;
	private final String label;

	public Diagram(Set<IModelType> types, String filterScript, String label) {
		this.filterScript = filterScript;
		this.label = label;
		TreeMap<String, IModelType> sorted = new TreeMap<String, IModelType>();
		for (IModelType t : types)
			sorted.put(t.getFullyQualifiedName(), t);
		int columns = (int) Math.ceil(Math.sqrt(sorted.size()));
		int i = 0;
		for (IModelType t : sorted.values()) {
			boxes.add(new TypeBox(t, GAP + (i % columns) * (BOX_WIDTH + GAP), GAP + (i / columns) * (BOX_HEIGHT + GAP)));
			i++;
		}
	}

	public List<TypeBox> getBoxes() {
		return boxes;
	}

	/** Writes the diagram to a new file. */
	public void create(IFile file) throws Exception {
		if (!file.exists())
			writeTo(file);
	}

	/** Writes the diagram file: the filter script, the label and one class element per box. */
	public void writeTo(IFile file) throws Exception {
		Document doc = XmlUtils.documentBuilderFactory.newDocumentBuilder().newDocument();
		Element diagram = XmlUtils.appendElement(XmlUtils.createRootElement(doc, "ajsv"), "diagram"); //$NON-NLS-1$ //$NON-NLS-2$
		diagram.setAttribute("filterScript", filterScript == null ? "" : filterScript); //$NON-NLS-1$ //$NON-NLS-2$
		diagram.setAttribute("label", label == null ? "" : label); //$NON-NLS-1$ //$NON-NLS-2$
		for (TypeBox box : boxes) {
			Element c = XmlUtils.appendElement(diagram, "class"); //$NON-NLS-1$
			c.setAttribute("className", box.getType().getFullyQualifiedName()); //$NON-NLS-1$
			c.setAttribute("project", String.valueOf(box.getType().getJavaProjectName())); //$NON-NLS-1$
			c.setAttribute("xLocation", Integer.toString(box.x)); //$NON-NLS-1$
			c.setAttribute("yLocation", Integer.toString(box.y)); //$NON-NLS-1$
		}
		createParents(file);
		XmlUtils.writeDocument(doc, file, null);
	}

	/** Writes the PNG image, refused past maxArea pixels. */
	public void exportImage(IFile file, int maxArea) throws Exception {
		int[] size = imageSize();
		if ((long) size[0] * size[1] > maxArea)
			throw new DiagramExportException("Diagram image " + size[0] + "x" + size[1] + " exceeds " + maxArea + " pixels"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		writePng(file, size);
	}

	public void exportSharedImage(IFile file) throws Exception {
		writePng(file, imageSize());
	}

	public void close() {
		boxes.clear();
	}

	private int[] imageSize() {
		int w = GAP, h = GAP;
		for (TypeBox b : boxes) {
			w = Math.max(w, b.x + BOX_WIDTH + GAP);
			h = Math.max(h, b.y + BOX_HEIGHT + GAP);
		}
		return new int[] {w, h};
	}

	private void writePng(IFile file, int[] size) throws Exception {
		Image image = new Image(Display.getDefault(), size[0], size[1]);
		GC gc = new GC(image);
		gc.setBackground(new Color(255, 255, 255));
		gc.fillRectangle(0, 0, size[0], size[1]);
		for (TypeBox b : boxes) {
			gc.drawRectangle(b.x, b.y, BOX_WIDTH, BOX_HEIGHT);
			gc.drawText(b.getType().getFullyQualifiedName(), b.x + 4, b.y + 4, true);
		}
		gc.dispose();
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] {image.getImageData()};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		image.dispose();
		createParents(file);
		if (file.exists())
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
		else
			file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
	}

	private static void createParents(IFile file) throws CoreException {
		if (file.getParent() instanceof IFolder && !file.getParent().exists()) {
			if (file.getParent().getParent() instanceof IFolder && !file.getParent().getParent().exists())
				((IFolder) file.getParent().getParent()).create(true, true, null);
			((IFolder) file.getParent()).create(true, true, null);
		}
	}
}
