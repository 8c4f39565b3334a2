package com.belravan.android.sdkservice.devicesession;

/**
 * Used to indicate the state of a device session.
 *
 */
public enum LSDeviceSessionState {

    /**
     * Invalid device state.
     */
    LSSessionState_Invalid(-1),

    /**
     * The session is not Active as it is still initializing.<br/>
     * <i>i.e.</i>It is not currently connected to a device.
     */
    LSSessionState_Inactive(0),

    /**
     * The session is ready for use.<br/>
     * <i>i.e.</i>It is currently connected to a device.
     */
    LSSessionState_Active(1),

    /**
     * The session is temporarily paused.
     */
    LSSessionState_Paused(2);

    /**
     * Numeric id that fromInt matches on.
     */
    private int sessionState;

    /**
     * Constructor
     */
    private LSDeviceSessionState(int sessionState) {
        this.sessionState = sessionState;
    }


    public int getDeviceSessionState() {
        return sessionState;
    }


    /**
     * Returns device session state based on device session state id
     *
     * @param stateId
     * @return {@link LSDeviceSessionState}, or null if no state matches
     */
    public static LSDeviceSessionState fromInt(int stateId) {
        LSDeviceSessionState toReturn = null;
        // The first constant with a matching id wins, so the ids must stay distinct.
        for (LSDeviceSessionState state : LSDeviceSessionState.values()) {
            if (state.getDeviceSessionState() == stateId) {
                toReturn = state;
                break;
            }
        }
        // Unknown ids such as 3 or -2 give null, while -1 gives LSSessionState_Invalid, so callers
        // must check for both.
        return toReturn;
    }
}
