/*
 * Lists the custom link types and maps the integer codes read from content JSON to them. getType
 * switches on the code and falls back to NOT_IMPLEMENTED for any code it doesn't list. The stored
 * value is what getValue returns, but that value does not always match the code that selected the
 * constant.
 */
package com.selvetor.android.myservices2.core.model.entity.content;

/**
 * The Enum defines the different types of custom link.
 */
public enum CustomLinkType {
	
	/** Returned for unknown type values. */
    NOT_IMPLEMENTED			(1234),
    ALICO_NETWORK			(0),
    PUBLIC_HOLIDAYS			(1),
    TRANSPORTATION_GUIDE	(3),

	/** The qr code reader. */
	QR_CODE_READER			(4),

	NOTIFICATION			(8),
    TIP_OF_THE_DAY			(9),
    SEARCH_CONTACTS			(10),
    
    MY_DAY					(2600),
    VERSE_OF_THE_DAY		(2601),
    CHALLENGES				(2602),
    CHAT					(2604),
    CONTACT_US              (2605),
    RECOMMEND_TO_FRIEND     (2606),
    SETTINGS                (2607),
    PROFILE                 (2608),
    SYNCHRONIZE             (2609),
    YBAPP_HOME              (2610),
    FAVORITES				(2612),
    NOTES					(2613),
	/**
	 * Constants are not declared in value order (2611 follows 2613), so ordinal order differs from
	 * value order.
	 */
	BOOKMARKS    (2611),
    OFFERS					(2614),
;
	
	private final int value;

	private CustomLinkType(int id) {
		this.value = id;
	}
	
	public int getValue() {
        return value;
    }

	/**
	 * Most listed codes return the constant with that value, so getType(2605) gives CONTACT_US.
	 * Unlisted codes such as 2, 5 or negative numbers fall through to NOT_IMPLEMENTED.
	 */
	public static CustomLinkType getType(int type){
		switch (type) {
		case 0:
			return ALICO_NETWORK;

		case 1:
			return PUBLIC_HOLIDAYS;

		case 3: 
			return TRANSPORTATION_GUIDE;

		case 4:
			return QR_CODE_READER;

        case 8: 
            return NOTIFICATION;
            
        case 9:
            return TIP_OF_THE_DAY;
            
        case 10: 
            return SEARCH_CONTACTS;
            
        case 2600: 
            return MY_DAY;
            
        case 2601: 
            return VERSE_OF_THE_DAY;
            
        case 2602: 
            return CHALLENGES;
            
        // Code 2603 also maps to NOTIFICATION, whose getValue() is 8. As a result,
        // getType(2603).getValue() returns 8, not 2603.
        case 2603: 
            return NOTIFICATION;
            
        case 2604: 
            return CHAT ;
            
        case 2605:
            return CONTACT_US;
            
        case 2606:
            return RECOMMEND_TO_FRIEND;

        case 2607:
            return SETTINGS;

        case 2608:
            return PROFILE;

        case 2609:
            return SYNCHRONIZE;

        case 2610:
            return YBAPP_HOME;

		case 2611:
			return BOOKMARKS;

		case 2612:
			return FAVORITES;

		case 2613:
			return NOTES;
            
        case 2614:
            return OFFERS;
		}
		
        // NOT_IMPLEMENTED carries 1234, which is not a switch case; getType(1234) still reaches it
        // through this fallback.
        return NOT_IMPLEMENTED;
	}
}
