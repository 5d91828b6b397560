/*
 * Defines the customized menu types, each with an int code. getType maps 2 and 3 to their
 * constants and every other value, including 0, to NONE, so getType(getValue()) returns each
 * constant.
 */
package com.selvetor.android.myservices2.core.model.entity.content;

/**
 * 
 * The Enum defines the different types of customized menus.
 */
public enum CustomMenuType {
    NONE(0),
    AL_AMANA_HOME(2),
    HYUNDAI_HOME(3);

    int mValue;

    private CustomMenuType(int value) {
        mValue = value;

    }
    
	public static CustomMenuType getType(int value){
    	
		switch (value) {
		
    	case 2:
        	return AL_AMANA_HOME;
		
    	case 3:
        	return HYUNDAI_HOME;
			
		}
		return CustomMenuType.NONE;
    }
    
    public int getValue() {
        return mValue;
    }
}
