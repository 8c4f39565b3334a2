/*
 * Reads the optional synctimes.info entry of an AFD into start and end times, a sync-parameters
 * string and a partial-document flag. The constructor does all the parsing and closes the stream;
 * without the entry, the fields keep their defaults.
 */
package com.belravan.afd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SyncInfo {
    private AfdDocument afd;
    /**
     * Long.MIN_VALUE marks a time that the file did not provide.
     */
    private long endTime = Long.MIN_VALUE;
    private long startTime = Long.MIN_VALUE;
    private String syncParameters = "";
    private boolean partialAfd = false;

    public SyncInfo(AfdDocument afd) throws IOException {
        this.afd = afd;

        InputStream syncFile = null;
        try {
            // getEntryStream returns null for a missing entry, which leaves all defaults in place.
            syncFile = this.afd.getEntryStream("synctimes.info");
            if (syncFile != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(syncFile));
                String curLine;
                while ((curLine = reader.readLine()) != null) {
                    // Splitting with limit 2 keeps colons inside the value. Keys are trimmed and
                    // compared ignoring case, so "start-time: 1500" sets startTime to 1500.
                    String[] parts = curLine.split(":", 2);
                    if (parts[0].trim().equalsIgnoreCase("Start-Time")) {
                        startTime = Long.parseLong(parts[1].trim());
                    } else if (parts[0].trim().equalsIgnoreCase("End-Time")) {
                        endTime = Long.parseLong(parts[1].trim());
                    } else if (parts[0].trim().equalsIgnoreCase("Sync-parameters")) {
                        // An empty value keeps the empty-string default, so getSyncParameters
                        // never returns null.
                        if (parts[1] != null && !parts[1].trim().isEmpty()) {
                            syncParameters = parts[1].trim();
                        }
                    } else if (parts[0].trim().equalsIgnoreCase("Partial-AFD")) {
                        try {
                            int partialAFD = Integer.parseInt(parts[1].trim());
                            // Only exactly 1 marks a partial document; other numbers or unparsable
                            // text leave it false.
                            if (partialAFD == 1) {
                                partialAfd = true;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            // A bad Start-Time or End-Time ends reading here: later lines are skipped, while
            // values already read are kept.
            System.err.println("NumberFormatException thrown when parsing Start or End Time parameter from 'synctimes.info' file.");
        } finally {
            if (syncFile != null) {
                syncFile.close();
            }
        }
    }


    public String getSyncParameters() {
        return syncParameters;
    }

}
