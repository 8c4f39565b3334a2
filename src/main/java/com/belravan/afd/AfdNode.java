package com.belravan.afd;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * A node of the tree of file names inside an AFD: a folder holds its children by name,
 * a file holds its zip entry.
 */
public class AfdNode {
	final AfdDocument owner;
	private final Map children = new HashMap();
	private ZipEntry entry;

	AfdNode(AfdDocument owner) {
		this.owner = owner;
	}

	/**
	 * Returns the child of the given name, or null.
	 */
	AfdNode child(String name) {
		return (AfdNode) children.get(name);
	}

	/**
	 * Adds the child of the given name, and below it the rest of the path from nextIndex on;
	 * the last node holds the entry.
	 */
	void addEntry(String name, String[] paths, int nextIndex, ZipEntry entry) {
		AfdNode node = new AfdNode(owner);
		children.put(name, node);
		if (nextIndex < paths.length) {
			node.addEntry(paths[nextIndex], paths, nextIndex + 1, entry);
		} else {
			node.entry = entry;
		}
	}

	/**
	 * Opens the file of this node.
	 */
	public InputStream openStream() throws IOException {
		return owner.openEntryStream(entry);
	}
}
