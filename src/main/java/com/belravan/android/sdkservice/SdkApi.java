package com.belravan.android.sdkservice;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IInterface;
import android.os.RemoteException;

import com.belravan.android.sdkservice.devicesession.LSDeviceSessionCallback;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionDataListener;
import com.belravan.android.sdkservice.devicesession.LSSessionConnectionResultListener;
import com.belravan.android.sdkservice.devicesession.device.LSDeviceRecord;
import com.belravan.android.sdkservice.lsdatastore.data.PaperBackground;
import com.belravan.android.sdkservice.transport.LSTransportType;

public interface SdkApi extends IInterface {
	
    public boolean registerListeners( String clientId
							        , LSDeviceSessionCallback lsDeviceSessionCallbackImpl
							        , LSSessionConnectionDataListener lsSessionConnectionDataListener
							        , LSSessionConnectionResultListener lsSessionConnectionResultListener
								 ) throws RemoteException;
    public void startBleScan( String clientId
							) throws RemoteException;
    public void stopBleScan( String clientId
					       ) throws RemoteException;
			
    public void abortFirmwareUploadToSmartpen( String packageName
							                 ) throws RemoteException;
    public void archiveNotebook( String packageName
						       , String title
						       , int ord
						       ) throws RemoteException;
    public void audioRecordingPaused( String packageName
							        ) throws RemoteException;
    public void audioRecordingStarted( String packageName
							         ) throws RemoteException;
    public void audioRecordingStopped( String packageName
							         ) throws RemoteException;
    public int canSupportFeatures( String version
								 , int[] levels
								 ) throws RemoteException;
    public boolean connectToDeviceUsingRecord( String packageName
											 , LSDeviceRecord record
											 ) throws RemoteException;
    public void disconnectFromBleDevice( String packageName
							           ) throws RemoteException;
    public  void enableAutoPairingMode( String packageName
								       , boolean value
								      ) throws RemoteException;
    public LSTransportType getActiveTransportType( String packageName
								                 ) throws RemoteException;
    public void getAllPenInfo( String packageName
							 ) throws RemoteException;
    public int getAllTransportsCount( String packageName
                                    ) throws RemoteException;
    public void getArchiveCounter( String packageName
						         , String title
						         , int pageSize
						         ) throws RemoteException;
    public void getArchiveTable( String packageName
						       , long index
						       ) throws RemoteException;
    public Bitmap getBackgroundImage( String packageName
							        , long pageId
							        , Rect rect 
							        ) throws RemoteException;
    public void getBatteryInfo( String packageName
							  ) throws RemoteException;
    public void getConnectedPenName( String packageName
								   ) throws RemoteException;
    public void getDocumentInfo( String packageName
							   , String arg0
							   ) throws RemoteException;
    public void getDocumentList( String packageName
							   ) throws RemoteException;
    public int getNotebookCopyIndex( long notebookId
							       ) throws RemoteException;
    public String getNotebookGuid( long notebookId
							     ) throws RemoteException;
    public Bitmap getNotebookCoverImage( String packageName
									   , String notebookGuid
									   , int width
									   , int heightt
									   ) throws RemoteException;
    public String getPageAfdLocation( long arg0
							        ) throws RemoteException;
    public void getPageInfo( String packageName
						   , long arg0
						   ) throws RemoteException;
    public String getPageLabel( long arg0
					          ) throws RemoteException;
    public PaperBackground getPaperBackground( String packageName
							                 , long arg0
							                 ) throws RemoteException;
    public int getPaperCopyIndex( String packageName
							    , long arg0
							    ) throws RemoteException;
    public String getPaperGuid( String packageName
						      , long arg0
						      ) throws RemoteException;
    public int getPenActivationState( String packageName
								    ) throws RemoteException;
    public String getPenActivationToken( String packageName
								       ) throws RemoteException;
    public void getPenId( String packageName
					    ) throws RemoteException;
    public void getPenInfo( String packageName
					      , LSSessionConnectionDataListener arg0
					      ) throws RemoteException;
    public void getPenList( String packageName
					      , LSSessionConnectionDataListener arg0
					      ) throws RemoteException;
    public String getPenName( String packageName
					        ) throws RemoteException;
    public void getPenProperty( String packageName
							  , String arg0
							  ) throws RemoteException;
    public void getPenTime( String packageName
						  ) throws RemoteException;
    public void getSoftwareVersion( String packageName
							      ) throws RemoteException;
    public boolean getUpdatesCheckTriggered() throws RemoteException;
    public boolean isScanAndConnectByService() throws RemoteException;
    public void pauseSession( String packageName
						    ) throws RemoteException;
    public boolean isScanning() throws RemoteException;
    public void queryStrokesAfterTimestamp( String packageName
									      , long arg0
									      ) throws RemoteException;
    public void queryStrokesOnPage( String packageName
							      , long arg0
							      ) throws RemoteException;
    public void queryStrokesOnPageAfterTimestamp( String packageName
											    , long arg0
											    , long arg1
											    ) throws RemoteException;

    public void removePairedDevice( String packageName
							      , byte[] address
							      ) throws RemoteException;
    public void removePairedDeviceByPos( String packageName
								       , int pos
								       ) throws RemoteException;
    public void resumeSession( String packageName
						     ) throws RemoteException;
    public void setConnectedPenName( String packageName
				                   , String penName
				                   ) throws RemoteException;
    public void setDeviceScanDuration( String packageName
							         , long arg0
							         ) throws RemoteException;
    public void setHandOrientation( String packageName
							      , boolean arg0
							      ) throws RemoteException;
    public void setListenForNewConnections( String packageName
								          , boolean arg0
								          ) throws RemoteException;
    public void setMaxActiveConnections( String packageName
							           , int arg0
							           ) throws RemoteException;
    public void setPenActivationState( String packageName
							         , int arg0
							         ) throws RemoteException;
    public void setPenActivationToken( String packageName
							         , String arg0
							         ) throws RemoteException;
    public void setPenProperty( String packageName
							  , String arg0
							  , String arg1
							  ) throws RemoteException;
    public void setPromptForAllPairingRequests( String packageName
									          , boolean arg0
									          ) throws RemoteException;
    public void setScanAndConnectByService( boolean arg0
								          ) throws RemoteException;
    public void setSoundOnSetting( String packageName
							     , boolean arg0
							     ) throws RemoteException;
    public void setUpdatesCheckTriggered( boolean arg0
								        ) throws RemoteException;
    public void showPenRegistrationView( String packageName
								       ) throws RemoteException;
    public void showPenSettingsView( String packageName
								   ) throws RemoteException;
    public void skipFirmwareUploadToSmartpen( String packageName
								            ) throws RemoteException;
    public void startFindingConnectedPen( String packageName
								        ) throws RemoteException;
    public void startFirmwareUploadToSmartpen( String packageName
								             ) throws RemoteException;
    public void unpairThePen( String packageName
						    ) throws RemoteException;
    public void startSession( String packageName
						    , byte[] address
                            , LSDeviceSessionCallback lsDeviceSessionCallbackImpl
                            , LSSessionConnectionDataListener lsSessionConnectionDataListener
							, LSSessionConnectionResultListener lsSessionConnectionResultListener
							) throws RemoteException;
    public void stopFindingConnectedPen( String packageName
								       ) throws RemoteException;
    public void stopSession( String packageName
						   ) throws RemoteException;
}
