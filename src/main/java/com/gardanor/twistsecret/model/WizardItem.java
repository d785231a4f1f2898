/*
 * Five wizard steps, STEP1 to STEP5, each pairing a drawable resource id for its image with a
 * string resource id for its description; values() returns them in this declared order.
 */
package com.gardanor.twistsecret.model;

import com.gardanor.twistsecret.R;

public enum WizardItem {

    STEP1(R.drawable.wizard_step_1, R.string.tuto_feed),
    STEP2(R.drawable.wizard_step_2, R.string.tuto_members),
    STEP3(R.drawable.wizard_step_3, R.string.tuto_badges),
    STEP4(R.drawable.wizard_step_4, R.string.tuto_creationtutos),
    STEP5(R.drawable.wizard_step_5, R.string.tuto_detailspost);

    private int mImage;
    private int mDescription;

    WizardItem(int image, int description) {
        mImage = image;
        mDescription = description;
    }

    public int getImage() {
        return mImage;
    }

    public int getDescription() {
        return mDescription;
    }

}
