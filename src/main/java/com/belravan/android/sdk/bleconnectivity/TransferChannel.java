package com.belravan.android.sdk.bleconnectivity;

import android.util.Log;

import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackMap;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackInteger;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackRaw;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackString;
import com.belravan.android.sdk.response.ResponseCallback;
import com.belravan.android.sdk.response.ResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Sends files to the pen over its command channel, as command maps like every other command.
 * Each command gets one reply map, with the return code "ret" (0 = ok):
 * <pre>
 * speed    {pcl:dpp cmd:puc cmi cma}           connection interval (HandshakeSender)  -> onSpeedChange
 * list     {pcl:fil cmd:lst}                   reply lst: [{nam:str chk:int siz:int}]  -> onFileList
 * put      {pcl:fil cmd:put nam:str off:int dat:raw}
 *                                              one block of a file at byte offset off; a block at
 *                                              offset 0 starts the file anew; blocks of 512 bytes
 *                                                                                      -> onProgress, onFileSent
 * end      {pcl:fil cmd:end nam:str siz:int chk:int}
 *                                              the file is whole: siz bytes, CRC32 chk (Checksums);
 *                                              ret is not 0 if the pen's copy differs  -> onFileSent
 * discard  {pcl:fil cmd:del nam:str}           drop a file, "*" for every file sent
 * install  {pcl:fil cmd:ins}                   install the files sent; reply don:int fai:int, the
 *                                              files installed and failed            -> onInstallProgress, onInstallResult
 * </pre>
 */
public class TransferChannel implements BleConnection {
    private static final String TAG = TransferChannel.class.getSimpleName();
    private static final int BLOCK_SIZE = 512;

    private static TransferChannel instance = null;

    /**
     * Created on first use and kept for the life of the process. Every caller shares this one
     * instance.
     */
    public static TransferChannel getInstance() {
        if (instance == null) {
            instance = new TransferChannel();
        }
        return instance;
    }

    /**
     * Asks the pen for a fast (or slow) connection interval.
     */
    public void setSpeed(BleTransport transport, boolean high, final FileTransferCallback callback) {
        HandshakeSender sender = new HandshakeSender(this, transport);
        // The reply handler is looked up and stored in the sender before the handshake goes out,
        // so the pen's reply has a handler waiting for it.
        sender.channel = transport.lookupByteCallback("dpp", "puc",
                new HandshakeResponseHandler(this, sender, new HandshakeCallback() {
                    @Override
                    public void onResult(boolean result, int ret) {
                        callback.onSpeedChange(result, ret);
                    }
                }));
        sender.sendHandshake(high);
    }

    /**
     * Asks the pen for the files it holds.
     */
    public void requestFileList(BleTransport transport, boolean names, boolean sizes, final FileTransferCallback callback) {
        send(transport, command("lst"), "lst", new ResponseCallback() {
            @Override
            public void onResponse(ResponseHandler handler, Hashtable response) {
                handler.reset();
                ArrayList files = new ArrayList();
                List list = (List) response.get("lst");
                // A reply without lst gives an empty file list, still reported with its return
                // code.
                if (list != null) {
                    for (Object item : list) {
                        Hashtable file = (Hashtable) item;
                        // A chk or siz that is not a number becomes 0.
                        files.add(new RemoteFileInfo((String) file.get("nam"), number(file.get("chk")), number(file.get("siz"))));
                    }
                }
                int ret = returnCode(response);
                callback.onFileList(ret == 0, ret, files);
            }
        });
    }

    /**
     * Sends a file from the given byte on, a block at a time, then checks it with the pen.
     */
    public void sendFile(BleTransport transport, String name, InputStream stream, int skipBytes, FileTransferCallback callback) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[BLOCK_SIZE];
        int len;
        // The whole stream is read into memory first. That way blocks can start at any offset and
        // the CRC covers the whole file.
        while ((len = stream.read(buffer, 0, buffer.length)) > 0) {
            data.write(buffer, 0, len);
        }
        stream.close();
        // Sending starts at skipBytes. At 0 the first block starts the file anew on the pen. At or
        // past the end of the data, only the end command goes.
        new FileSender(transport, name, data.toByteArray(), skipBytes, callback).sendBlock();
    }

    /**
     * Asks the pen to drop the named file, or every file sent for "*".
     */
    public void sendFileName(BleTransport transport, String name, FileTransferCallback callback) {
        MsgPackMap map = command("del");
        map.addToMap(new MsgPackString("nam"), new MsgPackString(name));
        send(transport, map, "del", new ResponseCallback() {
            @Override
            public void onResponse(ResponseHandler handler, Hashtable response) {
                handler.reset();
            }
        });
    }

    /**
     * Asks the pen to install the files sent.
     */
    public void installFiles(BleTransport transport, final FileTransferCallback callback) {
        send(transport, command("ins"), "ins", new ResponseCallback() {
            @Override
            public void onResponse(ResponseHandler handler, Hashtable response) {
                handler.reset();
                int ret = returnCode(response);
                // A missing don or fai counts as 0. Progress is reported once, from this one
                // reply, just before the result.
                callback.onInstallProgress(ret == 0, number(response.get("don")), number(response.get("fai")));
                callback.onInstallResult(ret == 0, ret);
            }
        });
    }

    private static MsgPackMap command(String name) {
        MsgPackMap map = new MsgPackMap(true);
        map.addToMap(new MsgPackString("pcl"), new MsgPackString("fil"));
        map.addToMap(new MsgPackString("cmd"), new MsgPackString(name));
        return map;
    }

    private static void send(BleTransport transport, MsgPackMap map, String name, ResponseCallback callback) {
        byte[] packed = map.pack();
        // The handler is registered under fil and the command name as part of posting the frame.
        transport.postTypedFrame(transport.lookupByteCallback("fil", name, callback), packed);
    }

    private static int number(Object value) {
        // Any Number is cut to an int. Null or anything else gives 0.
        return (value instanceof Number) ? ((Number) value).intValue() : 0;
    }

    private static int returnCode(Hashtable response) {
        Object ret = response.get("ret");
        // Only an Integer counts. A missing ret, or one of another type, gives -1, which every
        // caller here treats as failure.
        return (ret instanceof Integer) ? (Integer) ret : -1;
    }

    /**
     * Sends the blocks of one file, each after the pen's reply to the one before.
     */
    private static class FileSender implements ResponseCallback {
        final BleTransport transport;
        final String name;
        final byte[] data;
        final FileTransferCallback callback;
        final int skipBytes;
        int offset;
        /**
         * Set once the end command is sent, so its reply finishes the file instead of moving the
         * offset.
         */
        boolean ending = false;

        FileSender(BleTransport transport, String name, byte[] data, int skipBytes, FileTransferCallback callback) {
            this.transport = transport;
            this.name = name;
            this.data = data;
            this.skipBytes = skipBytes;
            this.offset = skipBytes;
            this.callback = callback;
        }

        void sendBlock() {
            // Empty data goes straight to the end command with siz 0.
            if (offset >= data.length) {
                MsgPackMap map = command("end");
                map.addToMap(new MsgPackString("nam"), new MsgPackString(name));
                map.addToMap(new MsgPackString("siz"), new MsgPackInteger(data.length));
                try {
                    // If the checksum fails, the end command goes without chk.
                    map.addToMap(new MsgPackString("chk"), new MsgPackInteger(Checksums.compute(new ByteArrayInputStream(data), data.length)));
                } catch (IOException e) {
                    Log.e(TAG, "sendFile() - checksum failed: " + e.getMessage());
                }
                ending = true;
                send(transport, map, "end", this);
                return;
            }
            // The last block is shorter: 1300 bytes go as 512, 512 and 276 bytes at offsets 0, 512
            // and 1024.
            int size = Math.min(BLOCK_SIZE, data.length - offset);
            byte[] block = new byte[size];
            System.arraycopy(data, offset, block, 0, size);
            MsgPackMap map = command("put");
            map.addToMap(new MsgPackString("nam"), new MsgPackString(name));
            map.addToMap(new MsgPackString("off"), new MsgPackInteger(offset));
            map.addToMap(new MsgPackString("dat"), new MsgPackRaw(block));
            send(transport, map, "put", this);
        }

        @Override
        public void onResponse(ResponseHandler handler, Hashtable response) {
            handler.reset();
            int ret = returnCode(response);
            // the pen took the block: the offset moves past it
            if (ret == 0 && !ending) {
                offset += Math.min(BLOCK_SIZE, data.length - offset);
            }
            if (ret != 0) {
                // The count is the bytes the pen took, counted from skipBytes.
                callback.onFileSent(false, ret, offset - skipBytes);
            } else if (ending) {
                callback.onFileSent(true, 0, data.length - skipBytes);
            } else if (!callback.onProgress(offset, data.length)) {
                callback.onFileSent(false, -1, offset - skipBytes);
            } else {
                // The next block goes only after this reply, so one block is in flight at a time.
                sendBlock();
            }
        }
    }
}
