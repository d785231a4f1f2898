/*
 * Each menu entry holds three resource ids: a normal icon, an icon for the selected state, and a
 * title string, read through the getters when an entry is drawn.
 */
package com.gardanor.twistsecret.model;

import com.gardanor.twistsecret.R;

public enum MenuSection {
    SEARCH(R.drawable.ico_menu_search, R.drawable.ico_search_selected, R.string.menu_item_search), PROFILE(R.drawable.ico_profile, R.drawable.ico_profile_selected, R.string.menu_item_profile), TUTORIALS(R.drawable.ico_tuto, R.drawable.ico_tuto_selected, R.string.menu_item_tutorials), MEMBERS(R.drawable.ico_members, R.drawable.ico_members_selected, R.string.menu_item_members), INFOS(R.drawable.ico_infos, R.drawable.ico_infos_selected, R.string.menu_item_infos);

    private int mIcon;
    private int mSelectedIcon;
    private int mTitle;

    /**
     * Parameter order is icon, selected icon, title, matching the constant list above.
     */
    MenuSection(int ico, int selectedIcon, int title) {
        mIcon = ico;
        mSelectedIcon = selectedIcon;
        mTitle = title;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getSelectedIcon() {
        return mSelectedIcon;
    }

    public int getTitle() {
        return mTitle;
    }
}
