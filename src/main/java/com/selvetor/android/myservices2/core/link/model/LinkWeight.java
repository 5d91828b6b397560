/*
 * Maps weight codes 1, 2, 4 and 8 to SMALL through XLARGE, and getValue maps them back; any other
 * code, including 0 or 3, falls back to SMALL.
 */
package com.selvetor.android.myservices2.core.link.model;

public enum LinkWeight {
	SMALL(1), MEDIUM(2), LARGE(4), XLARGE(8);

	private final int value;

	LinkWeight(int value) {

		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static LinkWeight getLinkWeight(int weightValue) {
		LinkWeight lw;
		switch (weightValue) {
		case 1:
			lw = LinkWeight.SMALL;
			break;
		case 2:
			lw = LinkWeight.MEDIUM;
			break;
		case 4:
			lw = LinkWeight.LARGE;
			break;
		case 8:
			lw = LinkWeight.XLARGE;
			break;
		default:
			lw = LinkWeight.SMALL;
			break;
		}

		return lw;
	}

}
