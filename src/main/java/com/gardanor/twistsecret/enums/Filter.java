/*
 * Lists the image filters on offer, each tied to the drawable resource id of its thumbnail, which
 * getIcon returns. The constants follow the thumbnail numbering from 1 to 14, with NONE first.
 */
package com.gardanor.twistsecret.enums;

import com.gardanor.twistsecret.R;

public enum Filter {
    NONE(R.drawable.filter_thumb_1),
    AUTOFIX(R.drawable.filter_thumb_2),
    GRAYSCALE(R.drawable.filter_thumb_3),
    LOMOISH(R.drawable.filter_thumb_4),
    NEGATIVE(R.drawable.filter_thumb_5),
    POSTERIZE(R.drawable.filter_thumb_6),
    SEPIA(R.drawable.filter_thumb_7),
    CROSSPROCESS(R.drawable.filter_thumb_8),
    DOCUMENTARY(R.drawable.filter_thumb_9),
    FILLLIGHT(R.drawable.filter_thumb_10),
    VIGNETTE(R.drawable.filter_thumb_11),
    SATURATE(R.drawable.filter_thumb_12),
    TEMPERATURE(R.drawable.filter_thumb_13),
    TINT(R.drawable.filter_thumb_14);

	private int mIcon;
    
	Filter(int icon) {
		mIcon = icon;
	}
	
	public int getIcon() {
		return mIcon;
	}
}
