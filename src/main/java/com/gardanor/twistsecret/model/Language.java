/*
 * Each supported language pairs a language code with the string resource id of its display name,
 * and findLanguageByCode turns a stored code back into a constant.
 */
package com.gardanor.twistsecret.model;

import com.gardanor.twistsecret.R;

public enum Language {
    ENGLISH("en", R.string.language_en), FRENCH("fr", R.string.language_fr), DUTCH("nl", R.string.language_nl), CZECH("cs", R.string.language_cs), DANISH("da", R.string.language_da), GERMAN("de", R.string.language_de), SPANISH("es", R.string.language_es), FINNISH("fi", R.string.language_fi), HUNGARIAN("hu", R.string.language_hu), ITALIAN("it", R.string.language_it), NORWEGIAN("nb", R.string.language_nb), POLISH("pl", R.string.language_pl), PORTUGUESE("pt", R.string.language_pt), RUSSIAN("ru", R.string.language_ru), SWEDISH("sv", R.string.language_sv), GREEK("el", R.string.language_el), TURKISH("tr", R.string.language_tr), ARABIC("ar", R.string.language_ar), HEBREW("he", R.string.language_he);

    private String mCode;
    private int mDisplayTitle;

    Language(String code, int displayTitle) {
        mCode = code;
        mDisplayTitle = displayTitle;
    }

    public String getCode() {
        return mCode;
    }

    public int getDisplayTitle() {
        return mDisplayTitle;
    }

    //region Find method
    public static Language findLanguageByCode(String code) {
        // Linear scan in declaration order with case-sensitive equals: "fr" gives FRENCH, while
        // "FR", "ja" or null match nothing.
        for (Language language : values()) {
            if (language.getCode().equals(code)) {
                return language;
            }
        }
        // Unmatched codes fall back to ENGLISH rather than null, so callers always get a usable
        // constant.
        return ENGLISH;
    }
    //endregion

}
