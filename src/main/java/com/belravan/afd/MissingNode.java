/*
 * Stands in for a path absent from the archive, so AfdDocument.getNode never returns null; opening
 * it throws IOException.
 */
package com.belravan.afd;

import java.io.IOException;
import java.io.InputStream;

class MissingNode extends AfdNode {
    final AfdDocument afd;
    String path;

    @Override
    public InputStream openStream() throws IOException {
        throw new IOException("File not found");
    }

    public MissingNode(AfdDocument afd, AfdDocument owner, String path) {
        super(owner);
        this.afd = afd;
        this.path = path;
    }
}
