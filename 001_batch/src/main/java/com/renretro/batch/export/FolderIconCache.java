/*
 * Maps each model member's icon to a small integer id and stores each distinct icon as a
 * serialized object file in a workspace folder. The constructor first scans the folder, reads each
 * file back through a stream that accepts only String and the SerializedIcon class chain, and
 * records each icon under the id parsed from its file name. getSerializedIconId then renders a
 * member's image to a Base64 PNG. It returns the id already held for an equal icon, or assigns the
 * next id, writes a new file and remembers it. Lookups depend on SerializedIcon's equality and
 * hashing as map keys.
 */
package com.renretro.batch.export;

import com.renretro.core.export.Base64;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.serialized.IIconSerializer;
import com.renretro.model.common.serialized.SerializedIcon;
import com.renretro.model.common.util.Log;
import com.renretro.batch.messages.ModelBatchJob;
import com.renretro.structureviews.diagram.util.ImageRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * Icon cache backed by a folder: icons
 * already written to the given folder are reused, new icons are
 * stored inside it. 
 */
public class FolderIconCache implements IIconSerializer {

	//filename parsing: file names are build from intValues
	private static int parseId(String filename) {
		// The id is the text before the last dot, so a file named 12 plus an extension yields 12.
		// A name without a dot makes substring throw, and a non-numeric stem throws
		// NumberFormatException.
		return Integer.parseInt(filename.substring(0, filename.lastIndexOf('.')));
	}

	/**
	 * Deserialization resolves only classes named String, SerializedIcon or one of its
	 * superclasses. Any other class named in the stream raises InvalidClassException before it is
	 * loaded.
	 */
	private static ObjectInputStream openIconStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (String.class.getName().equals(name))
					return super.resolveClass(desc);
				// Walks up the superclass chain so that the ancestors of SerializedIcon, up to
				// Object, also resolve.
				for (Class<?> c = SerializedIcon.class; c != null; c = c.getSuperclass()) {
					if (c.getName().equals(name))
						return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "unexpected class in icon file");
			}
		};
	}

	/**
	 * The next id to hand out. After construction it is one above the highest id found on disk, or
	 * 0 for a folder with no readable icons.
	 */
	private int nextId;
	private final IFolder folder;
	/**
	 * Index of every known icon, filled from disk and extended by each new write.
	 */
	private final Map<SerializedIcon, Integer> idByIcon;

	public FolderIconCache(IFolder folder) throws Exception {
		this.folder = folder;
		this.idByIcon = new HashMap<SerializedIcon, Integer>();
		nextId = 0;
		// Only files are read and subfolders are skipped. The order in which members are listed
		// does not matter because nextId takes a maximum.
		for (IResource resource : folder.members()) {
			if (resource instanceof IFile) {
				IFile iconFile = (IFile)resource;
				int i = parseId(iconFile.getName());
				Object o;
				InputStream contents = iconFile.getContents();
				try {
					o = openIconStream(contents).readObject();
				}
				catch (InvalidClassException exc) {
					o = null;
				}
				finally {
					// Closing in finally releases the workspace file's stream on both success and
					// failure.
					contents.close();
				}
				if (!(o instanceof SerializedIcon)) {
					Log.error(ModelBatchJob.decrypt(""),
					          246);
				}
				else {
					idByIcon.put((SerializedIcon)o, i);
					// Example: files with ids 0, 3 and 1 leave nextId at 4, so the next new icon
					// gets 4 even though 2 is unused.
					nextId = Math.max(nextId, i + 1);
				}
			}
		}
	}

	/**
	 * Synchronized so that concurrent callers cannot take the same id or modify the map at the
	 * same time. The icon is rendered and PNG-encoded on every call, even when it is already
	 * cached.
	 */
	@Override
	public synchronized int getSerializedIconId(IModelMember modelMember) {
		SerializedIcon serializedIcon = toSerializedIcon(modelMember);
		Integer i = idByIcon.get(serializedIcon);
		if (i != null)
			return i;
		// The id is taken before the write. If writing fails, the counter has still advanced, and
		// the id is still stored and returned below.
		i = nextId++;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(out);
			objOut.writeObject(serializedIcon);
			objOut.flush();
			objOut.close();
			// IFile.create fails with a CoreException if a file with this name already exists.
			// That case lands in the catch block and is only logged.
			folder.getFile(i +
			               FilterSettings.unscrambleText("")).create(new ByteArrayInputStream(out.toByteArray()),
					                                     true, new NullProgressMonitor());
		}
		catch (Exception exc) {
			Log.error(ModelBatchJob.decrypt(""),
			          247);
		}
		idByIcon.put(serializedIcon, i);
		return i;
	}

	/**
	 * Saves the member's registry image as a single-frame PNG, Base64-encodes the bytes, and keeps
	 * the pixel width and height with the encoded text.
	 */
	private static SerializedIcon toSerializedIcon(IModelMember modelMember) {
		ImageData imageData = ImageRegistry.getImage(modelMember).getImageData();

		ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData[] {imageData};
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		imageLoader.save(outputStream, SWT.IMAGE_PNG);
		String serializedPng = Base64.encode(outputStream.toByteArray());

		return new SerializedIcon(serializedPng, imageData.width, imageData.height);
	}

}
