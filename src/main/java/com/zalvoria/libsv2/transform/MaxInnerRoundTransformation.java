package com.zalvoria.libsv2.transform;

/** Cuts the largest square that fits inside the picture, centred, with rounded corners (a tenth of its side). */
public class MaxInnerRoundTransformation extends MaxInnerCircleTransformation {

	@Override
	protected float cornerRadius(int size) {
		// A 200-pixel side gives 20-pixel corners.
		return size / 10f;
	}

	@Override
	public String key() {
		return "MaxInnerRound";
	}
}
