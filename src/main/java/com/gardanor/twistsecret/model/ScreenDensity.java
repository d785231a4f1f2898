/*
 * Pairs each density code with a scale string; HDPI and XHDPI share "2x".
 */
package com.gardanor.twistsecret.model;

public enum ScreenDensity {
    MDPI("mdpi", "1x"), HDPI("hdpi", "2x"), XHDPI("xhdpi", "2x"), XXHDPI("xxhdpi", "3x");

    private String mCode;
    private String mWsScale;

    ScreenDensity(String code, String wsScale) {
        mCode = code;
        mWsScale = wsScale;
    }

    public String getCode() {
        return mCode;
    }

    public String getWsScale() {
        return mWsScale;
    }

    //region Find method
    public static ScreenDensity findScreenDensityByCode(String code) {
        // Case-sensitive match on the code; null or unknown codes such as "ldpi" find nothing.
        for (ScreenDensity screenDensity : values()) {
            if (screenDensity.getCode().equals(code)) {
                return screenDensity;
            }
        }
        // Fallback is XHDPI, so an unknown code yields scale "2x".
        return XHDPI;
    }
    //endregion
}
