package com.belravan.android.sdk.firmware;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.bleconnectivity.TransferChannel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * This class reads the available firmware version(s) from assets
 * If an update is required, this class deploys the update bundle to the pen
 * <pre>
 * Usage: 
 * Create an instance of the updater
 * Call <code>begin()</code> to initialize
 * When the callback is received, call <code>fetchLatestVersion</code>
 * Call <code>checkStatus</code> with the pen's version to see whether an upgrade is available or required
 * If an upgrade is needed, call <code>performUpdate</code>, passing in a context
 * </pre>
 */

public class FirmwareUpdater {

    private final int retryLimit = 3;
    int counter = 0;
    private final String componentName = "Firmware";

    // -- cached data
    private long requestedVersion = 0L;
    private BleTransport transport;

    /**
     * A version string that cannot be parsed gives -1, which falls below both checks and yields
     * required.
     */
    public UpdateStatus checkStatus(String version) {
        UpdateStatus update = UpdateStatus.none;

        requestedVersion = versionFromString(version);
        // May load the manifest and parse it on the calling thread.
        fetchLatestVersion();
        // the listener has the manifest's version before it offers the update
        if (listener != null) listener.onVersionAvailable(latestVersion);

        // available applies when the pen's version is below the manifest's.
        if ( requestedVersion < latestVersion ) {
            update = requestedVersion < latestVersion ? UpdateStatus.available : UpdateStatus.none;
        }

        // Java assertions are skipped unless enabled, so by default this checks nothing.
        assert(latestVersion >= 1125921381679104L);
        // Below this fixed minimum the update is required, overriding available.
        if (requestedVersion < 1125921381679104L) {
            update = UpdateStatus.required;
        }

        return update;
    }

    /** Debug info */
    static final String TAG = FirmwareUpdater.class.getSimpleName();
    private static boolean debug = false;
    /** Latest firmware version found in the manifest */
    static long latestVersion = 0;
    /**
     * Guards the static manifest and latestVersion while they are loaded.
     */
    private final Object lock = new Object();
    public boolean inProgress = false;

    /** Firmware manifest */
    static Document manifest;

    /** Notify app of firmware status / version */
    FirmwareListener listener;

    // transfer progress, shared with the transfer listener
    static int transferredBytes = 0;
    /**
     * Static, shared with BundleTransferListener and TransferDelayTask.
     */
    static int fileIndex = 0;
    static int fileCount = 0;

    public FirmwareUpdater(BleTransport transport) {
        this.transport = transport;
        // Clears the static manifest, so every new instance loads it again.
        manifest = null;
    }

    /**
     * Sets the listener of the manifest and version callbacks.
     */
    public void setListener(FirmwareListener listener) {
        this.listener = listener;
    }

    /**
     * Initialize the firmware updater and immediately start processing the current version
     * @param listener
     */
    public void begin(FirmwareListener listener) {

        if (debug) Log.d(TAG, "Initing FW Update.");

        assert(listener != null);
        this.listener = listener;

        // Static progress counters are reset, so the latest begin() affects all instances.
        transferredBytes = 0;
        fileIndex = 0;
        fileCount = 0;
        requestedVersion = 0;
        inProgress = false;

        // Load the manifest now
        if (null == manifest) loadManifest();
    }

    /**
     * Using the Assets API - pop the manifest into an XML object
     * Then kick the app callback
     */
    private void loadManifest() {

        // Checked again under the lock so concurrent callers load the manifest once.
        if (null == manifest) {
            synchronized (lock) {
                if (null == manifest) {
                    try {
                        AssetManager assetManager = transport.getContext().getAssets();
                        InputStream xmlPath = assetManager.open("Firmware/update.xml");

                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        manifest = builder.parse(xmlPath);
                        xmlPath.close();
                    }
                    catch (Exception e)
                    {
                        // On any failure the manifest stays null and the next call tries again.
                        manifest = null;
                        if (debug) Log.e(TAG, "GetAppCacheFirmwareVersionString - ParseConfigurationException");
                        e.printStackTrace();
                    }
                }
            } // leave lock
            // Posted even when loading failed, in which case onManifestLoaded receives null.
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new ManifestReadyTask(this));
            }
        } // we have the manifest, just deliver it
        else {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new ManifestReloadTask(this));
            }
        }

    }

    /**
     * Reads the latest firmware version from the manifest
     */
    public void fetchLatestVersion() {
        // latestVersion is static and, once at least 1, is never read again. A -1 from a bad
        // manifest version keeps it below 1, so later calls retry.
        if (latestVersion < 1) {
            if (null == manifest) {
                loadManifest();
            }
            if (null != manifest) {
                synchronized (lock) {
                    if (latestVersion < 1) {
                        String verString = "";
                        try {
                            XPath xpath = XPathFactory.newInstance().newXPath();
                            // get the FW Version from the manifest
                            XPathExpression expr = xpath.compile("UpdateInfo/GroupList/UpdateGroup/Version/text()");
                            verString = (String) expr.evaluate(manifest, XPathConstants.STRING);
                        } catch (XPathExpressionException e){
                            if (debug) Log.e(TAG, "fetchAppFirmwareVersion() - XPathExpressionException");
                            e.printStackTrace();
                            // "<err>" has no digits, so versionFromString turns it into -1.
                            verString = "<err>";
                        }
                        // set this now so we don't fall through to the delivery with an invalid value
                        latestVersion = versionFromString(verString);
                    }
                } // leave lock

                // Posted after every attempt that had a manifest, including ones that gave -1.
                new Handler(Looper.getMainLooper()).post(new VersionReadyTask(this));
            }
        }

    }

    /**
     * Extracts the first bundle asset into the cache's Firmware folder, replacing files of the
     * same name.
     */
    public void unbundle() throws IOException {
        AssetManager assetManager = null;

        if (transport != null && transport.getContext() != null) {
            assetManager = transport.getContext().getAssets();
        }

        if (assetManager == null) {
            throw new IOException("Missing or corrupt directory structure for FWUpdater assets");
        }

        String [] fileNames =  assetManager.list("Firmware");
        String update = "";
        for (String file : fileNames) {
            // The first name ending in .bnd, in any letter case, is used.
            if (file.toUpperCase().endsWith(".BND")) {
                update = file;
                break;
            }
        }

        InputStream is = null;
        try {
            is = transport.getContext().getAssets().open("Firmware" + File.separator + update);
        } catch (IOException ioe) {
            Log.e(TAG, "IO error while unbundling FW update: " + ioe.getLocalizedMessage());
            ioe.printStackTrace();
            throw ioe;
        }
        // set working path
        File path = new File(transport.getContext().getCacheDir() + File.separator + "Firmware");
        // create directory if not exist
        path.mkdirs();

        // If the folder could not be created, nothing is extracted and no error is raised.
        if (path.exists() && path.isDirectory()) {
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                // Entry names keep their folders, which are created as needed.
                File file = new File(path.getPath() + File.separator + ze.getName());
                file.getParentFile().mkdirs();
                if (debug) Log.d(TAG, "file unzip : " + file.getAbsoluteFile());
                FileOutputStream fout = new FileOutputStream(file);
                for (int c = zin.read(); c != -1; c = zin.read()) {
                    fout.write(c);
                }
                fout.close();
            }
            zin.close();
        }
    }

    /**
     * Returns true once the transfer has started. The outcome arrives later through
     * BundleTransferListener.
     */
    public boolean performUpdate(BleTransport context) {
        // The pen is put into flash mode before the bundle is unpacked.
        prepareDevice(context);

        try {
            unbundle();
        } catch (Exception e) {
            Log.e(TAG, "unpackFwUpdateBundle error, ex=" + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }

        // An empty list is returned when the manifest query fails.
        ArrayList<String> updateFiles = buildFileList();
        // set working path
        String targetPath = context.getContext().getCacheDir() + File.separator + "Firmware" + File.separator + "Files";
        // Files are read from the bundle's Files folder inside the extraction path.
        FirmwareFileSource fwFiles = new FirmwareFileSource(targetPath, updateFiles.toArray(new String[updateFiles.size()]));

        try {
            TransferChannel tc = TransferChannel.getInstance();
            BundleTransferListener tl = new BundleTransferListener(this, tc, context, fwFiles);
            tc.setSpeed(context, true, tl);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "FWUpdater: PerformUpdateFromBundle error, ex=" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Read through the XML file and create the list of firmware update files
     * @return list of file names
     */
    private ArrayList<String> buildFileList() {

        ArrayList<String> updateFiles = new ArrayList<>();

        XPath xpath = XPathFactory.newInstance().newXPath();

        try {
            // get the file names
            XPathExpression expr = xpath.compile("UpdateInfo/GroupList/UpdateGroup/FileList/UpdateFile/FileName/text()");

            if (null == manifest) loadManifest();
            NodeList nodeList = (NodeList) expr.evaluate(manifest, XPathConstants.NODESET);

            // collect every file name
            for (int i = 0; i < nodeList.getLength(); i++) {
                // Names keep the order of the manifest, which is the order they are sent.
                updateFiles.add(nodeList.item(i).getNodeValue());
            }

        } catch (XPathExpressionException e) {
            if (debug) {
                Log.e(TAG, "BuildUpdateList - XPathExpressionException " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        return updateFiles;
    }

    /**
     * Takes a long integer and aligns it with a string format
     * @param ver firmware version number
     * @return format for display major.minor.hotfix(build)
     */
    public static String formatVersion (long ver) {
        // Each field is 16 bits, e.g. packVersion(1,2,3,4) formats as "1.2.3(4)".
        return Long.toString((ver >> 48)&0xFFFF) + "." + Long.toString((ver >> 32)&0xFFFF)
               + "." + Long.toString((ver >> 16)&0xFFFF) + "(" + Long.toString(ver&0xFFFF) + ")";
    }


    /**
     * Takes a version string and aligns it with a long integer
     * @param version major.minor.hotfix(build)
     * @return valid version or -1, if not a valid format
     */
    public long versionFromString (String version) {
        // use any run of non-digits as a divider, leading ones dropped
        String [] divisions = version.replaceFirst("^\\D+", "").split("\\D+");
        // "v1.2.3(4)" becomes 1, 2, 3, 4; split drops the trailing empty part left by ")". Numbers
        // after the fourth are ignored.
        long tick = -1;

        // Fewer than four numbers gives -1. A number too large for int throws
        // NumberFormatException.
        if (divisions.length < 4) {
            if (debug) Log.e(TAG, "versionFromString - badly formed version string encountered " + version);
        } else {
            tick = packVersion(Integer.parseInt(divisions[0]), Integer.parseInt(divisions[1]), Integer.parseInt(divisions[2]), Integer.parseInt(divisions[3]));
        }

        return tick;
    }

    /**
     * @param major major version
     * @param minor minor version
     * @param patch patch version
     * @param build build version
     * @return long int, pre-shifted to the position in the 64-bit return int
     */
    public long packVersion(int major, int minor, int patch, int build) {
        // Each part must be 0..65535. A larger or negative value spills into the neighbouring
        // fields.
        return (((long) major)<<48) | (((long)minor)<<32) | (((long)patch)<<16) | build;
    }

    /**
     * Puts the pen into flash mode
     * @param transport the pen connection
     */
    public void prepareDevice(BleTransport transport) {
        // Sends the flash-mode command; releaseDevice sends the matching stop.
        PenCommandSender sender = new PenCommandSender();
        sender.sendFlashPatternFlash(transport);
    }

    public void releaseDevice (BleTransport transport) {
        PenCommandSender sender = new PenCommandSender();
        sender.sendFlashStop(transport);
    }

}
