/*
 * Single-byte type codes of the MessagePack format that MsgPacker writes. The fix codes hold a
 * small count or length in their low bits. The 8/16/32/64 variants are followed by that many bits
 * of length or value.
 */
package com.belravan.android.sdk.bleconnectivity.messagepack;

/**
 * Message pack constants
 */
public class MsgPackConstants {
        /**
         * The low four bits hold the entry count, so a map of 3 entries starts with 0x83.
         */
        public static final byte MSG_PACK_FIX_MAP = (byte) 0x80;  //  0x80 - 0x8f  (fixmap)
        /**
         * The low four bits hold the element count, up to 15.
         */
        public static final byte MSG_PACK_FIX_ARRAY = (byte) 0x90; // 0x90 - 0x9f (fixarray)
        /**
         * The low five bits hold the byte length, so up to 31 bytes need only one header byte.
         */
        public static final byte MSG_PACK_FIX_RAW = (byte) 0xa0; // 0xa0 - 0xbf
        public static final byte MSG_PACK_FIX_STR = MSG_PACK_FIX_RAW;
        public static final byte MSG_PACK_NIL = (byte) 0xc0;
        public static final byte MSG_PACK_FALSE = (byte) 0xc2;
        public static final byte MSG_PACK_TRUE = (byte) 0xc3;
        public static final byte MSG_PACK_LS_STR6 = (byte) 0xc9;
        public static final byte MSG_PACK_LS_STR1 = (byte) 0xc4;
        /**
         * Followed by a two-byte big-endian length. RAW_32 uses four length bytes and RAW_8 uses
         * one.
         */
        public static final byte MSG_PACK_RAW_16 = (byte) 0xda;
        public static final byte MSG_PACK_RAW_32 = (byte) 0xdb;
        public static final byte MSG_PACK_RAW_8 = (byte) 0xd9;
        public static final byte MSG_PACK_STR_16 = MSG_PACK_RAW_16;
        public static final byte MSG_PACK_STR_32 = MSG_PACK_RAW_32;
        public static final byte MSG_PACK_STR_8 = MSG_PACK_RAW_8;
        public static final byte MSG_PACK_LS_STR16 = (byte) 0xd4;
        public static final byte MSG_PACK_LS_STR32 = (byte) 0xd5;
        /**
         * The top three bits are 111 and the low five bits are the value's two's complement,
         * covering -32 to -1.
         */
        public static final byte MSG_PACK_NEG_INT_5 = (byte) 0xe0;
        /**
         * The 16 forms are followed by a two-byte count and the 32 forms by a four-byte count.
         */
        public static final byte MSG_PACK_ARRAY_16 = (byte) 0xdc;
        public static final byte MSG_PACK_ARRAY_32 = (byte) 0xdd;
        public static final byte MSG_PACK_MAP_16 = (byte) 0xde;
        public static final byte MSG_PACK_MAP_32 = (byte) 0xdf;
        public static final byte MSG_PACK_FLOAT_32 = (byte) 0xca;
        public static final byte MSG_PACK_FLOAT_64 = (byte) 0xcb;
        /**
         * Unsigned integers, followed by 1, 2, 4 or 8 big-endian bytes.
         */
        public static final byte MSG_PACK_UINT_8 = (byte) 0xcc;
        public static final byte MSG_PACK_UINT_16 = (byte) 0xcd;
        public static final byte MSG_PACK_UINT_32 = (byte) 0xce;
        public static final byte MSG_PACK_UINT_64 = (byte) 0xcf;
        /**
         * Signed integers, followed by 1, 2, 4 or 8 big-endian bytes.
         */
        public static final byte MSG_PACK_INT_8 = (byte) 0xd0;
        public static final byte MSG_PACK_INT_16 = (byte) 0xd1;
        public static final byte MSG_PACK_INT_32 = (byte) 0xd2;
        public static final byte MSG_PACK_INT_64 = (byte) 0xd3;
        /**
         * MessagePack reserves 0xc1 and never assigns it a type.
         */
        public static final byte MSG_PACK_UNUSED = (byte) 0xc1;
}
