/*
 * Lists pen feedback modes and maps each to a one-byte code: BUZZ 1, FLASH 2, BOTH 3, NONE 4.
 */
package com.belravan.android.sdk.bleconnectivity;

/**
 * Feedback modes.
 *
 */
public enum FeedbackMode
{
    BUZZ,
    FLASH,
    BOTH,
    NONE;

    static byte toCode(FeedbackMode mode)
    {
        // The starting value of 4 matches NONE.
        byte code = 4;
        switch(mode)
        {
            case BUZZ: code = 1;
                break;
            case FLASH: code = 2;
                break;
            case BOTH: code = 3;
                break;
            case NONE: code = 4;
                break;
        }

        return code;
    }
}
