/*
 * Hands out the update files one at a time in array order, reading each one fully into memory from
 * the working directory. Names containing .dfu are zipped first and renamed to .fwz. fileIndex
 * starts at -1; nextFile advances it, and hasMoreFiles compares it with the last position.
 */
package com.belravan.android.sdk.firmware;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class FirmwareFileSource {
    int fileIndex = -1;
    String[] files;
    String directory;

    /**
     * If workingPath is not a directory, files and directory stay null and nextFile returns null.
     */
    FirmwareFileSource(String workingPath, String[] fileNames) {
        File folder = new File(workingPath);
        if (!folder.isDirectory())
            return;

        files = fileNames;
        directory = workingPath;
    }

    FileEntry buildBundleEntry(String fileName) throws IOException {
        // create file entry data and stream from names and path
        FileEntry entry = new FileEntry();
        // the packed file takes the extension .fwz
        entry.name = fileName.replace(".dfu", ".fwz");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(baos);
        // dfu file must be in zip file
        FileInputStream fi = new FileInputStream(directory + "/" + fileName);
        ZipEntry zipEntry = new ZipEntry(fileName);
        // A fixed time means the same file packs to the same bytes on each run.
        zipEntry.setTime(0); // fixed entry timestamp
        zos.putNextEntry(zipEntry);
        byte[] buffer = new byte[2048];
        int len;
        while ((len = fi.read(buffer, 0, buffer.length)) > 0) {
            zos.write(buffer, 0, len);
        }

        fi.close();
        zos.closeEntry();
        zos.close();
        entry.stream = new ByteArrayInputStream(baos.toByteArray());

        return entry;
    }

    FileEntry nextFile() throws IOException {
        FileEntry entry = null;
        FileInputStream fi = null;
        if (files == null || files.length == 0 || fileIndex >= (files.length - 1)) {
            // we're empty or at end of list
            return entry;
        }
        fileIndex++;

        entry = new FileEntry();
        // The test is indexOf > 0, so a name that begins with .dfu is sent unpacked.
        if (files[fileIndex].indexOf(".dfu") > 0) {
            entry = buildBundleEntry(files[fileIndex]);
        } else {
            entry.name = files[fileIndex];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            fi = new FileInputStream(directory + "/" + entry.name);
            byte[] buffer = new byte[2048];
            int len;
            while ((len = fi.read(buffer, 0, buffer.length)) > 0) {
                baos.write(buffer, 0, len);
            }
            entry.stream = new ByteArrayInputStream(baos.toByteArray());
            fi.close();
            baos.close();
            entry.stream.reset();
        }
        return entry;
    }

    boolean hasMoreFiles() {
        // With three names, this turns false once nextFile has returned the third, at fileIndex 2.
        return (fileIndex < (files.length - 1));
    }
}
