package com.selvetor.android.myservices2.core.model.entity.content;

/**
 * 
 * The Enum defines the different types of customized headers.
 */
public enum CustomHeaderType {
	ANA_VODAFONE,
	AL_AMANA,
	YB;
	public static CustomHeaderType getType(int type){
		// Unknown codes, including 0, fall back to ANA_VODAFONE.
		switch (type) {
		case 1:
			return ANA_VODAFONE;

		case 2:
			return AL_AMANA;

		case 3: 
			return YB;
		}
		return ANA_VODAFONE;
	}
}
