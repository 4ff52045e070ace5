/*
 * Builds DOM documents element by element, wraps nodes for reading, and serializes a document as
 * indented XML into a workspace file. A DOM document takes only one document element, so
 * createRootElement is called once per document. Elements for the rest of the tree are then added
 * with appendElement and addTextElement, which reach the document through the parent element.
 */
package com.renretro.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Building, reading and writing XML documents in the workspace.
 */
public class XmlUtils {

	public static final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	public static Element createRootElement(Document doc, String name) {
		Element root = doc.createElement(name);
		doc.appendChild(root);
		return root;
	}

	/**
	 * The child is created by the parent's own document, so it can be appended without importing,
	 * and it goes after any existing children.
	 */
	public static Element appendElement(Element parent, String name) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		return child;
	}

	public static void addTextElement(Element parent, String name, String text) {
		appendElement(parent, name).setTextContent(text);
	}

	/** Wraps a document or an element for reading. */
	public static XmlElement parseNode(Node node) {
		return new XmlElement(node);
	}

	/** Writes the document to the file, creating or replacing it. */
	public static void writeDocument(Document doc, IFile file, IProgressMonitor monitor) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The transform writes into memory first, so the workspace file gets the whole text in one
		// call.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		// An existing file has its contents replaced with force on and no local history kept. A
		// missing file is created, also with force on.
		if (file.exists())
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, monitor);
		else
			file.create(new ByteArrayInputStream(out.toByteArray()), true, monitor);
	}

	private XmlUtils() {
	}
}
