/*
 * Maps the integer codes of button and status events to enum constants in both directions:
 * getButtonType gives a constant's code and fromInt turns a code back into a constant. The codes
 * fall into blocks by their high byte (0x01, 0x02, 0x03 and 0x04). Any code with no matching case
 * in fromInt becomes VES_UNKNOWNBUTTON.
 */
package com.belravan.android.sdkservice.bleconnectivity;

public enum VESButtonTypes {
    VES_RECORDBUTTON(0x0102),
    VES_PAUSEBUTTON(0x0103),
    VES_STOPBUTTON(0x0104),
    VES_ADDBOOKMARKBUTTON(0x0105),
    VES_POSITIONBARBUTTON(0x0106),
    VES_JUMPBACKBUTTON(0x0107),
    VES_JUMPFORWARDBUTTON(0x0108),
    VES_SLOWPLAYBUTTON(0x0109),
    VES_RESETSPEEDPLAYBUTTON(0x010A),
    VES_SPEEDPLAYBUTTON(0x010B),
    VES_MUTEBUTTON(0x010C),
    VES_DELETESESSIONBUTTON(0x010D),
    VES_ZEROPERCENTBUTTON(0x010E),
    VES_HUNDREDPERCENTBUTTON(0x010F),
    VES_RECORDMODEBUTTON(0x0110),
    VES_PREVBOOKMARKBUTTON(0x0111),
    VES_NEXTBOOKMARKBUTTON(0x0112),
    
    VES_SMARTPENSTATUS(0x0401),

    VES_PAIRINGBUTTON(0x0201),

    VES_TAGSTARBUTTON(0x0202),
    VES_TAGFLAGBUTTON(0x0203),
    VES_TAGTAGBUTTON(0x0204),
    VES_TAGASTERISKBUTTON(0x0205),
    VES_TAGCROSSBUTTON(0x0206),
    VES_TAGDIAMONDBUTTON(0x0207),
    VES_TAGLETTERTBUTTON(0x0208),
    VES_TAGFOLDERBUTTON(0x0209),
    VES_TAGPINBUTTON(0x020A),

    VES_HOMEBUTTON(0x0301),
    VES_SHORTCUTONEBUTTON(0x0302),
    VES_SHORTCUTTWOBUTTON(0x0303),
    VES_SHORTCUTTHREEBUTTON(0x0304),
    VES_SHORTCUTFOURBUTTON(0x0305),
    VES_SHORTCUTFIVEBUTTON(0x0306),
    VES_SHORTCUTSIXBUTTON(0x0307),
    
    /**
     * Fallback constant returned by fromInt for unmatched codes. Its own code has no case in the
     * switch, so fromInt(0x270F) also reaches the default and returns this constant.
     */
    VES_UNKNOWNBUTTON(0x270F);
    
    
	
	/**
	 * The code passed to the constructor; fromInt relies on these values being distinct across
	 * constants.
	 */
	private int buttonType;
	
	VESButtonTypes(int buttonType)
	{
		this.buttonType = buttonType;
	}
	
	public int getButtonType()
	{
		return buttonType;
	}
	
	/**
	 * Converts a raw code into its constant by an explicit switch rather than by searching
	 * values(), so each new constant needs a matching case here. For example, fromInt(0x0203)
	 * returns VES_TAGFLAGBUTTON, while fromInt(0x0113), just past the last 0x01 code, returns
	 * VES_UNKNOWNBUTTON.
	 */
	public static VESButtonTypes fromInt(int buttonType)
	{
		VESButtonTypes vesButtonType;
		
		switch(buttonType)
		{
	    
		case ( 0x0102): vesButtonType = VES_RECORDBUTTON; break;
		case ( 0x0103): vesButtonType = VES_PAUSEBUTTON; break;
		case ( 0x0104): vesButtonType = VES_STOPBUTTON; break;
		case ( 0x0105): vesButtonType = VES_ADDBOOKMARKBUTTON; break;
		case ( 0x0106): vesButtonType = VES_POSITIONBARBUTTON; break;
		case ( 0x0107): vesButtonType = VES_JUMPBACKBUTTON; break;
		case ( 0x0108): vesButtonType = VES_JUMPFORWARDBUTTON; break;
		case ( 0x0109): vesButtonType = VES_SLOWPLAYBUTTON; break;
		case (0x010A): vesButtonType = VES_RESETSPEEDPLAYBUTTON; break;
		case (0x010B): vesButtonType = VES_SPEEDPLAYBUTTON; break;
		case (0x010C): vesButtonType = VES_MUTEBUTTON; break;
		case (0x010D): vesButtonType = VES_DELETESESSIONBUTTON; break;
		case (0x010E): vesButtonType = VES_ZEROPERCENTBUTTON; break;
		case (0x010F): vesButtonType = VES_HUNDREDPERCENTBUTTON; break;
		case (0x0110): vesButtonType = VES_RECORDMODEBUTTON; break;
		case (0x0111): vesButtonType = VES_PREVBOOKMARKBUTTON; break;
		case (0x0112): vesButtonType = VES_NEXTBOOKMARKBUTTON; break;
	    
		case (0x0401): vesButtonType = VES_SMARTPENSTATUS; break;

		case (0x0201): vesButtonType = VES_PAIRINGBUTTON; break;

		case (0x0202): vesButtonType = VES_TAGSTARBUTTON; break;
		case (0x0203): vesButtonType = VES_TAGFLAGBUTTON; break;
		case (0x0204): vesButtonType = VES_TAGTAGBUTTON; break;
		case (0x0205): vesButtonType = VES_TAGASTERISKBUTTON; break;
		case (0x0206): vesButtonType = VES_TAGCROSSBUTTON; break;
		case (0x0207): vesButtonType = VES_TAGDIAMONDBUTTON; break;
		case (0x0208): vesButtonType = VES_TAGLETTERTBUTTON; break;
		case (0x0209): vesButtonType = VES_TAGFOLDERBUTTON; break;
		case (0x020A): vesButtonType = VES_TAGPINBUTTON; break;

		case (0x0301): vesButtonType = VES_HOMEBUTTON; break;
		case (0x0302): vesButtonType = VES_SHORTCUTONEBUTTON; break;
		case (0x0303): vesButtonType = VES_SHORTCUTTWOBUTTON; break;
		case (0x0304): vesButtonType = VES_SHORTCUTTHREEBUTTON; break;
		case (0x0305): vesButtonType = VES_SHORTCUTFOURBUTTON; break;
		case (0x0306): vesButtonType = VES_SHORTCUTFIVEBUTTON; break;
		case (0x0307): vesButtonType = VES_SHORTCUTSIXBUTTON; break;
		// Any code outside the listed cases, including negative values, ends here instead of
		// throwing, so callers never receive null.
		default: vesButtonType = VES_UNKNOWNBUTTON;
		}
		
		return vesButtonType;
	}
}
