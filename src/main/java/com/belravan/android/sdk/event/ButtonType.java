/*
 * Maps the numeric codes of pen buttons to enum constants and back: getCode gives a constant's
 * code, and fromCode turns a received code into its constant. Codes are grouped by their high
 * byte, 0x01xx, 0x02xx, 0x03xx and 0x04xx, and any code fromCode does not list yields
 * VES_UNKNOWNBUTTON.
 */
package com.belravan.android.sdk.event;

/**
 * Button types with their codes
 */
public enum ButtonType {

	/**
	 * Each constant's code must match the case for it in fromCode; the two lists are kept in step
	 * by hand.
	 */
	VES_RECORDBUTTON (0x0102),
	VES_PAUSEBUTTON (0x0103),
	VES_STOPBUTTON (0x0104),
	VES_ADDBOOKMARKBUTTON (0x0105),
	VES_POSITIONBARBUTTON (0x0106),
	VES_JUMPBACKBUTTON (0x0107),
	VES_JUMPFORWARDBUTTON (0x0108),
	VES_SLOWPLAYBUTTON (0x0109),
	VES_RESETSPEEDPLAYBUTTON (0x010a),
	VES_SPEEDPLAYBUTTON (0x010b),
	VES_MUTEBUTTON (0x010c),
	VES_DELETESESSIONBUTTON (0x010d),
	VES_ZEROPERCENTBUTTON (0x010e),
	VES_HUNDREDPERCENTBUTTON (0x010f),
	VES_RECORDMODEBUTTON (0x0110),
	VES_PREVBOOKMARKBUTTON (0x0111),
	VES_NEXTBOOKMARKBUTTON (0x0112),
	VES_SMARTPENSTATUS (0x0401),
	VES_PAIRINGBUTTON (0x0201),
	VES_TAGSTARBUTTON (0x0202),
	VES_TAGFLAGBUTTON (0x0203),
	VES_TAGTAGBUTTON (0x0204),
	VES_TAGASTERISKBUTTON (0x0205),
	VES_TAGCROSSBUTTON (0x0206),
	VES_TAGDIAMONDBUTTON (0x0207),
	VES_TAGLETTERTBUTTON (0x0208),
	VES_TAGFOLDERBUTTON (0x0209),
	VES_TAGPINBUTTON (0x020a),
	VES_HOMEBUTTON (0x0301),
	VES_SHORTCUTONEBUTTON (0x0302),
	VES_SHORTCUTTWOBUTTON (0x0303),
	VES_SHORTCUTTHREEBUTTON (0x0304),
	VES_SHORTCUTFOURBUTTON (0x0305),
	VES_SHORTCUTFIVEBUTTON (0x0306),
	VES_SHORTCUTSIXBUTTON (0x0307),
	/**
	 * Fallback for unlisted codes; fromCode reaches it only through its default branch, even for
	 * this constant's own code.
	 */
	VES_UNKNOWNBUTTON (0x270F), ;

	/**
	 * Set once by the constructor and never changed afterward.
	 */
	private int code;

	private ButtonType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Looks a code up by an explicit switch rather than by scanning values(), so a new constant
	 * needs its own case here as well, or its code comes back as VES_UNKNOWNBUTTON. For example,
	 * fromCode(0x0105) gives VES_ADDBOOKMARKBUTTON, while fromCode(0x0113) falls to the default.
	 */
	public static ButtonType fromCode(int code) {
		// Every branch, default included, overwrites this, so the method never returns null.
		ButtonType result = null;
		switch (code) {
		case 0x0102:
			result = VES_RECORDBUTTON;
			break;
		case 0x0103:
			result = VES_PAUSEBUTTON;
			break;
		case 0x0104:
			result = VES_STOPBUTTON;
			break;
		case 0x0105:
			result = VES_ADDBOOKMARKBUTTON;
			break;
		case 0x0106:
			result = VES_POSITIONBARBUTTON;
			break;
		case 0x0107:
			result = VES_JUMPBACKBUTTON;
			break;
		case 0x0108:
			result = VES_JUMPFORWARDBUTTON;
			break;
		case 0x0109:
			result = VES_SLOWPLAYBUTTON;
			break;
		case 0x010a:
			result = VES_RESETSPEEDPLAYBUTTON;
			break;
		case 0x010b:
			result = VES_SPEEDPLAYBUTTON;
			break;
		case 0x010c:
			result = VES_MUTEBUTTON;
			break;
		case 0x010d:
			result = VES_DELETESESSIONBUTTON;
			break;
		case 0x010e:
			result = VES_ZEROPERCENTBUTTON;
			break;
		case 0x010f:
			result = VES_HUNDREDPERCENTBUTTON;
			break;
		case 0x0110:
			result = VES_RECORDMODEBUTTON;
			break;
		case 0x0111:
			result = VES_PREVBOOKMARKBUTTON;
			break;
		case 0x0112:
			result = VES_NEXTBOOKMARKBUTTON;
			break;
		case 0x0401:
			result = VES_SMARTPENSTATUS;
			break;
		case 0x0201:
			result = VES_PAIRINGBUTTON;
			break;
		case 0x0202:
			result = VES_TAGSTARBUTTON;
			break;
		case 0x0203:
			result = VES_TAGFLAGBUTTON;
			break;
		case 0x0204:
			result = VES_TAGTAGBUTTON;
			break;
		case 0x0205:
			result = VES_TAGASTERISKBUTTON;
			break;
		case 0x0206:
			result = VES_TAGCROSSBUTTON;
			break;
		case 0x0207:
			result = VES_TAGDIAMONDBUTTON;
			break;
		case 0x0208:
			result = VES_TAGLETTERTBUTTON;
			break;
		case 0x0209:
			result = VES_TAGFOLDERBUTTON;
			break;
		case 0x020a:
			result = VES_TAGPINBUTTON;
			break;
		case 0x0301:
			result = VES_HOMEBUTTON;
			break;
		case 0x0302:
			result = VES_SHORTCUTONEBUTTON;
			break;
		case 0x0303:
			result = VES_SHORTCUTTWOBUTTON;
			break;
		case 0x0304:
			result = VES_SHORTCUTTHREEBUTTON;
			break;
		case 0x0305:
			result = VES_SHORTCUTFOURBUTTON;
			break;
		case 0x0306:
			result = VES_SHORTCUTFIVEBUTTON;
			break;
		case 0x0307:
			result = VES_SHORTCUTSIXBUTTON;
			break;
		// Any code without a case, negative ones included, ends here.
		default:
			result = VES_UNKNOWNBUTTON;
		}
		return result;
	}
}
