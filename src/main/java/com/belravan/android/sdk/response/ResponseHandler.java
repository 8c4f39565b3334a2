package com.belravan.android.sdk.response;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belravan.android.sdk.bleconnectivity.BleTransport;
import com.belravan.android.sdk.bleconnectivity.HexCodec;
import com.belravan.android.sdk.bleconnectivity.PenCommandSender;
import com.belravan.android.sdk.bleconnectivity.ServerTimeSyncTask;
import com.belravan.android.sdk.event.QueryEndData;
import com.belravan.android.sdk.events.CommandResponse;
import com.belravan.android.sdk.events.SyncEvent;
import com.belravan.android.sdk.session.ClientListener;
import com.belravan.android.sdk.session.PenCommandHandler;
import com.belravan.android.sdk.session.PenSession;
import com.belravan.android.sdk.session.device.PenSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * This class helps transports package responses to be sent to listening applications.
 */
public class ResponseHandler {
  private static final String logTag = ResponseHandler.class.getSimpleName();

  /** The code for the response command. */
  private byte commandCode = 0;
  private String module = null;
  private String command = null;
  private String[] inputData = null;
  
  private ResponseListener listener = null;
  private ByteArrayOutputStream responseBuffer = null;
  private boolean skipFinish = false;

  public ResponseHandler(String module, String command) {
    this.module = module;
    this.command = command;
  }
  
  /**
   * Set the input data.
   * @param strs Input data as a String array.
   */
  public void setInputData(String[] strs) {
    inputData = strs;
  }
  
  /**
   * Provide a listener for the response.
   * @param rl The object to be notified with the response.
   */
  public void setListener(ResponseListener rl) {
    listener = rl;
  }
  
  /**
   * Append the data received from the transport.
   * @param res A block of response data as a byte array stream.
   */
  public void appendResponse(ByteArrayOutputStream res) {
    // The first block is kept whole, header included, and becomes the buffer itself. Each later
    // block has its own 3-byte header dropped, so the buffer keeps a single header at the front. A
    // later block of 3 bytes or fewer carries no payload and is logged and dropped.
    if (responseBuffer == null) {
      responseBuffer = res;
    }
    else {
      byte[] b = res.toByteArray();
      // Example: a 20-byte first block and a 10-byte second block give a 20 + 7 = 27 byte buffer.
      if (b.length > 3) {   // Ignore response message header (the first 3 bytes)
        responseBuffer.write(b, 3, b.length - 3);
      }
      else {
        Log.e(logTag, "setResponseBundle() - Invalid response size = " + res.size() + ", ignoring.");
      }
    }
  }
  
  /**
   * Set a flag used by the sync-all operation to prevent the ResponseHandler from informing the
   * app about the completion of the 'query all data' command before all others complete. 
   * @param b Boolean indicating whether the 'query report complete' should be suppressed.
   */
  public void setSkipFinish(boolean b) {
    this.skipFinish = b;
  }

  public byte getCommandCode() {
    return commandCode;
  }

  public void setCommandCode(byte code) {
    commandCode = code;
  }
  
  /**
   * Publish a response to a previous request send to the transport.
   * A ResponseListener shall be used instead of pen client event if not null.
   * An other wise the pen client event shall be generated for the response. 
   * Also see setListener().
   * @param pen PenSession to inform.
   * @return boolean false if a ResponseListener handled the response or a data query has not finished.
   */
  public boolean informApp(PenSession pen) {
    // This is the return value. It stays true unless a ResponseListener takes the response, or an
    // 'edq' response arrives without a non-zero 'fin'.
    boolean providedPenStatusEvent = true;
    boolean informClient = false;
    long queryDate = 0;
    
    // With no pen or nothing appended there is nothing to publish, and the default true is
    // returned.
    if (pen == null || responseBuffer == null) return providedPenStatusEvent;

    //Transfer key data into required elements.
    byte[] b = responseBuffer.toByteArray();
    
    CommandResponse r = null;
    try {  
      // This strips the one remaining 3-byte header. A buffer shorter than 3 bytes makes
      // copyOfRange throw IllegalArgumentException, which is caught below. That leaves r null, so
      // nobody is told.
      r = new CommandResponse(module, command, Arrays.copyOfRange(b, 3, b.length));
    }
    catch (java.lang.IllegalArgumentException exception) {
      Log.e(logTag, "informApp: Exception on parsing the current event with the following message: " + exception.getMessage());
    }
    
    if (r != null) {
      
      // A listener takes precedence over every module-specific branch below.
      if (listener != null) {
        listener.onResponse(this, r.getValues());
        providedPenStatusEvent = false;
      }
      
      else if ("dcn".equalsIgnoreCase(module)) {
        // The 'dcn' response is handled only when its command matches the active app id; otherwise
        // nothing is published.
        if (command.equalsIgnoreCase(pen.getActiveAppId())) {
          Integer sid = (Integer)r.getField("sid");
          // Success needs return code 0 and a positive 'sid'. Anything else goes to the client as
          // a plain response.
          if (r.getReturnCode() == 0 && sid != null && sid.intValue() > 0) {
            // Copy various properties associated with the paired pen into the session.
            copyPenAttributes(r, pen);
            // With a ready transport but no PenSettings, nothing is done and the client is not
            // told.
            if (pen.getTransport() != null && pen.getTransport().isReady()) {
              PenSettings ps = pen.getTransport().getPenSettings();
              if (ps != null) {
                //check to see if this pen has been paired before.
                if (!ps.isPaired()) {
                  //pen was not already paired so send drm info
                  sendStoredValue(pen, ps);
                }
                else {
                  //pen was already paired to tell pen command handler finish callback with no reason since it was a success.
                  finishCommand(pen);
                  //now store current pen.
                  Context con = pen.getTransport().context;
                  // The pen is recorded as paired only after finishCommand() has run.
                  PairedPenStore.getInstance().pair(con, ps, pen.getActiveAppId());
                }
              }
            }
            else {
              // No transport or transport not ready: the pen is not opened, the client gets the response.
              informClient = true;
            }
          }
          else {
            informClient = true;
          }
        }
      }
      else if ("pda".equalsIgnoreCase(module)) {
        Integer ret = (Integer)r.getField("ret");
        // A missing 'ret' counts as success, the same as 0.
        if (ret == null || ret.intValue() == 0) { //success no return data
          PenSettings ps = null;
          if (pen.getTransport() != null) {
            ps = pen.getTransport().getPenSettings();
          }
          if ("pda".equalsIgnoreCase(command)) {
            if (ps != null) {
              ps.setPaired(true);
              Context con = pen.getTransport().context;
              finishCommand(pen);
              PairedPenStore.getInstance().pair(con, ps, pen.getActiveAppId());
            }
          }
          else if ("drm".equalsIgnoreCase(command)) {
            // The three cases are tried in this order. A dirty store resends the stored device id.
            // Non-empty input data re-reads all four DRD slots. Otherwise the pen is unpaired, its
            // pending commands are cleared, and the handler is told it was forgotten.
            if (PairedPenStore.getInstance().isDirty()) {
              //reset drm info
              sendStoredValue(pen, ps);
              // Clearing the flag here means the next 'drm' response takes one of the other paths.
              PairedPenStore.getInstance().setDirty(false);
            }
            else if (inputData != null && inputData.length != 0) {
              //reset indices and send request
              sendQueryBatch(pen);
            }
            else if (ps != null && pen.getTransport() != null && pen.getTransport().context != null) {
              ps.setPaired(false);
              Context con = pen.getTransport().context;
              PairedPenStore.getInstance().unpair(con, ps, pen.getActiveAppId());
              pen.clearPending();
              PenCommandHandler handler = pen.getCommandHandler();
              if (handler != null) {
                handler.onForgottenDevice(pen, null);
              }
            }
          }
          else if ("drd".equalsIgnoreCase(command)) {
            //to hex
            String fp = null;
            // 'fp' may arrive as a byte stream or a string, and both become hex. Any other type
            // leaves fp null, and the entry is still queued.
            Object o = r.getField("fp");
            if (o instanceof ByteArrayInputStream) {
              fp = HexCodec.toHexString(HexCodec.readAll((ByteArrayInputStream) o), false);
            }
            else if (o instanceof String) {
              fp = HexCodec.toHexString(((String) o).getBytes(), false);
            }
            Integer typ = (Integer)r.getField("typ");
            String nm = (String)r.getField("nm");
            Long ls = (Long)r.getField("ls");
            PairedPenStore.getInstance().enqueue(fp, typ, nm, ls);
            // This waits for exactly four entries, matching the four DRD requests sent by
            // sendQueryBatch(). The command finishes only if the handler returns true.
            if (PairedPenStore.getInstance().isDirty() && PairedPenStore.getInstance().getEntries().size() == 4) {
              //notify with records
              PenCommandHandler handler = pen.getCommandHandler();
              if (handler != null) {
                if (handler.onPairingTableFull(pen, ps, PairedPenStore.getInstance().getEntries())){
                  finishCommand(pen);
                }
              }
            }
          }
          else if ("pdc".equalsIgnoreCase(command)) {
            Integer cnt = (Integer)r.getField("cnt");
            // When dirty, this response ends the reset; otherwise it triggers the four DRD
            // requests.
            if (PairedPenStore.getInstance().isDirty()) {
              PairedPenStore.getInstance().onReset();
            }
            else  {
              //generate drd commands
              sendQueryBatch(pen);
            }
          }
        }
        else { //value has some return code result
          // Return code 3 on a 'pda' command re-reads the four DRD slots, waits 100 ms, and
          // requests 'pdc'. It then marks the store dirty, so the following 'drd' and 'pdc'
          // responses take their dirty paths.
          if (ret.intValue() == 3 && "pda".equalsIgnoreCase(module) && "pda".equalsIgnoreCase(command)) {
            //reset mark of records
            sendQueryBatch(pen);
            pause(100);
            //generate pdc command
            new PenCommandSender().sendPdcRequest((BleTransport)pen.getTransport());
            PairedPenStore.getInstance().setDirty(true);
          }
        }
        // Every 'pda' module response reaches the client, whatever the branch did.
        informClient = true;
      }
      else if ("esp".equalsIgnoreCase(module) && "edq".equalsIgnoreCase(command)) {
        
        // While a sync-all is running, the query end is not reported. The response is marked ready
        // and passed on like any other.
        if(!skipFinish) {

          int status = -1;
          

          Integer finish = null;
          try {
            // A 'fin' of another type is logged and treated as missing.
            finish = (Integer)r.getField("fin");
          }
          catch (ClassCastException epcc) {
            Log.e(logTag, "informApp - unexpected cast exception while trying to get KEY_RES_TPES_FINISH with message:"+ epcc.getMessage());
          }

          // A missing or zero 'fin' means more data is expected, so informApp() returns false.
          providedPenStatusEvent = (finish != null && finish.intValue() != 0);
          
          if(!providedPenStatusEvent) {
            if(finish == null)
              Log.e(logTag, "informApp - FAILED TO GET FINISH");
          }
          
          // Data is expected to be included along with the finish command.
          Object data = r.getField("dat");
          // status is -1 when no data was forwarded, 0 when it was, and -2 when 'dat' had an
          // unexpected type. Forwarding also closes the buffer.
          if (data != null) {
            if (data instanceof ByteArrayInputStream) {
              byte[] bytes = null;
              ByteArrayInputStream bais = (ByteArrayInputStream)data;
              if (bais.available() > 0 && pen.getTransport() != null) {
                bytes = new byte[bais.available()];
                bais.read(bytes, 0, bais.available());
                pen.getTransport().handleData(bytes, providedPenStatusEvent);
                closeResponse();
                status = 0;
              }
            }
            else if (data instanceof String) {
              byte[] bytes = null;
              String s = (String)data;
              if (s.length() > 0 && pen.getTransport() != null) {
                // String data is passed to the transport as UTF-8 bytes.
                bytes = s.getBytes( Charset.forName("UTF-8") );
                pen.getTransport().handleData(bytes, providedPenStatusEvent);
                closeResponse();
                status = 0;
              }
            }
            else {
              status = -2;
            }
          }

          // Report the end of the data query once the pen has finished.
          if (providedPenStatusEvent) {
            ClientListener listener = pen.getClientListener();
            if (listener != null) {
              QueryEndData queryEnd = new QueryEndData(queryDate);
              queryEnd.setRc(status);
              listener.onDataEvent(pen, queryEnd);
            }
          }
        } else {
          r.setReady();
          informClient = true;
        }
      }
      else if ("gdi".equalsIgnoreCase(module) && "pad".equalsIgnoreCase(command)) {
        Long padInclusive = null;
        // The requested value comes from inputData[0]. If it fails to parse, it is logged and
        // nothing is injected.
        if (inputData != null && inputData.length > 0) {
          try {
            padInclusive = Long.parseLong(inputData[0]);
          }
          catch (NumberFormatException nfe) {
            Log.e(logTag, "informApp - Archive Command Response: failed parsing a long value from m_inputData[0])");
          }
          if (r.getReturnCode() == 0 && r.getField("pad") == null) {
            // The response lacks a PAD value, so inject the requested one.
            Hashtable<String, Object> vals = r.getValues();
            if (vals != null && padInclusive != null) {
              // Inject the PAD value before the callback.
              vals.put("pad", padInclusive);
            }
          }
        }
        informClient = true;
      }
      else if ("cmd".equalsIgnoreCase(module) && "arc".equalsIgnoreCase(command)) {
        informClient = true;
      }
      else if ("cmd".equalsIgnoreCase(module) && "ans".equalsIgnoreCase(command)) {
        
        ClientListener listener = pen.getClientListener();
        if (listener != null) {
          // This needs at least six input entries: [1] parsed as an int, and [3] to [5] as
          // booleans. parseBoolean gives false for anything but "true", ignoring case.
          SyncEvent event = 
                new SyncEvent(inputData[0], Integer.parseInt(inputData[1]), 
                                inputData[2], Boolean.parseBoolean(inputData[3]), 
                                Boolean.parseBoolean(inputData[4]), Boolean.parseBoolean(inputData[5]),
                                getCommandCode(), 0L);
          event.setReturnCode(r.getReturnCode());
          listener.onDataEvent(pen, event);
        }
        else {
          informClient = true;
        }
      }
      else if ("gpt".equalsIgnoreCase(module) && "gpt".equalsIgnoreCase(command)) {
        //pen is sending current pen time do time sync check if we are waiting
        if (pen.getTransport() != null && pen.getTransport().isSyncPending()) {
          pen.getTransport().beginSync();
          ServerTimeSyncTask syncTask = new ServerTimeSyncTask();
          syncTask.pen = pen;
          Long penSeconds = (Long)r.getField("rtc");
          Long offset     = (Long)r.getField("rof"); 
          syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, penSeconds, offset);
        }
        else {
          informClient = true;
        }
      }
      else {
        informClient = true;
      }

      // This is the single place where the plain response reaches the client.
      if (informClient) {
        ClientListener listener = pen.getClientListener();
        if (listener != null) {
          listener.onCommandResponse(pen, r);
        }
      }
    }
    
    return providedPenStatusEvent;
  }

  /**
   * Reset response handler
   */
  public void reset() {
    if (responseBuffer != null) {
      try {
        // ByteArrayOutputStream.close() has no effect, so this only drops the reference. The next
        // appendResponse() then starts a fresh buffer and keeps its header.
        responseBuffer.close();
        responseBuffer = null;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // The tracker is cancelled with the current code, before the code is zeroed.
    ConnectionTracker.getInstance().cancel(commandCode);
    commandCode = 0;
    module = command = null;
  }
  
  /**
   * Close response buffer
   */
  public void closeResponse() {
    
    if (responseBuffer != null) {
      try {
        responseBuffer.close();
        responseBuffer = null;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  // ---------------------------------------------------------
  
  /**
   * Copy a number of attribute values from a 'DiConnectByPen' response into the pen's session.
   * @param resp Reference to the object representing the most recent 'DiConnectByPen' response message received from a pen.
   * @param pen Reference to the PenSession that obtained the most recent response.
   */
  private void copyPenAttributes(CommandResponse resp, PenSession pen) {

	  // Values must be decimal strings. Any other string or type throws, and nothing here catches
	  // it, so the exception leaves informApp().
	  if (resp == null || pen == null)
		  return;

	  // Copy the attributes from the response to the given PenSession.
	  Object obj = resp.getField("pQEA");
	  if (obj != null)
		  pen.getAttributes().put("pQEA", Integer.parseInt((String)obj));
	  
	  obj = resp.getField("pBkA");
	  if (obj != null)
		  pen.getAttributes().put("pBkA", Integer.parseInt((String)obj));
	  
	  obj = resp.getField("pSAA");
	  if (obj != null)
		  pen.getAttributes().put("pSAA", Integer.parseInt((String)obj));
	  
	  obj = resp.getField("pPAA");
	  if (obj != null)
		  pen.getAttributes().put("pPAA", Integer.parseInt((String)obj));
	  
  }

  /**
   * Inform the pen command handler to finish the drm process for the given pen.
   * @param pen PenSession for given pen.
   */
  private void finishCommand(PenSession pen) {
    PenCommandHandler handler = pen.getCommandHandler();
    if (handler != null) {
      // Notifications are enabled before the handler hears the device is open. The transport must
      // be a BleTransport.
      if (pen.getTransport() != null) {
        ((BleTransport)pen.getTransport()).enableNotifications();
        handler.onOpenedDevice(pen, null);
      }
    }
  }

  /**
   * Send the stored PDA info to the pen.
   * @param pen  PenSession for given pen.
   * @param settings  Settings of the given pen.
   */
  private void sendStoredValue(PenSession pen, PenSettings settings) {
    String pdaInfo = PairedPenStore.getInstance().getDeviceId();
    new PenCommandSender().sendPdaInfo((BleTransport) pen.getTransport(), pdaInfo);
    
  }

  /**
   * Reset the stored DRD records and request every DRD index from the pen.
   * @param pen  PenSession for given pen.
   */
  private void sendQueryBatch(PenSession pen) {
    PairedPenStore.getInstance().clearEntries();
    // The old entries are cleared first, so the four responses fill an empty list. The 50 ms gaps
    // come only between requests, so this blocks the calling thread for 150 ms.
    for (int i = 0; i < 4; i++) {
      new PenCommandSender().sendDrdIndexRequest((BleTransport) pen.getTransport(), i);
      if (i < 3) pause(50);
    }
    
  }
  
  private void pause(long milliseconds) {
    try{
      // An interrupt just ends the wait early, and the interrupt flag is not restored.
      Thread.sleep(milliseconds);
    }
    catch(InterruptedException e){}
  }
}
