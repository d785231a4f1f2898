/*
 * Builds intents for app-wide UI events and sends them through LocalBroadcastManager, so only
 * receivers registered in this process get them. Each send method creates an intent whose action
 * is one of the constants below and, where needed, attaches a payload under a matching key. All
 * but the two navigation methods get the manager from the application context rather than from a
 * caller's context, so they can be called from code that holds no Context.
 */
package com.gardanor.twistsecret.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.fragment.MembersListFragment;
import com.gardanor.twistsecret.model.MenuSection;
import com.gardanor.twistsecret.model.Post;

public class BroadcastHelper {

    public final static String BROADCAST_CHOICE = "BROADCAST_CHOICE";
    public final static String BROADCAST_CREATE_ACCOUNT = "BROADCAST_CREATE_ACCOUNT";
    public final static String BROADCAST_CANCEL_CREATE_ACCOUNT = "BROADCAST_CANCEL_CREATE_ACCOUNT";
    public final static String BROADCAST_REFRESH_MEMBERS_LISTS = "BROADCAST_REFRESH_MEMBERS_LISTS";
    /**
     * Extra key under which sendRefreshMembersLists stores the MembersListFragment.Type that asked
     * for the refresh.
     */
    public final static String BROADCAST_REFRESH_MEMBERS_LISTS_SOURCE = "BROADCAST_REFRESH_MEMBERS_LISTS_SOURCE";
    public final static String BROADCAST_CANCEL_UPLOAD_REQUEST = "BROADCAST_CANCEL_UPLOAD_REQUEST";

    public final static String BROADCAST_MENU_SECTION_CLICKED = "BROADCAST_MENU_SECTION_CLICKED";
    /**
     * Extra key holding the clicked MenuSection in a BROADCAST_MENU_SECTION_CLICKED intent.
     */
    public final static String BROADCAST_MENU_SECTION_KEY = "BROADCAST_MENU_SECTION_KEY";

    public final static String BROADCAST_CLOSE_TOP_MENU = "BROADCAST_CLOSE_TOP_MENU";
    /**
     * Extra key holding the boolean passed to sendCloseTopMenu.
     */
    public final static String BROADCAST_HEADER_STATE = "BROADCAST_HEADER_STATE";

    public final static String BROADCAST_CLOSE_DRAWER = "BROADCAST_CLOSE_DRAWER";

    public final static String BROADCAST_UPDATE_POST = "BROADCAST_UPDATE_POST";
    /**
     * Used twice by sendUpdatePost: as the intent extra key for its Bundle and, inside that
     * Bundle, as the key of the serialized Post.
     */
    public final static String BROADCAST_POST_TO_UPDATE = "BROADCAST_POST_TO_UPDATE";
    public final static String BROADCAST_POST_TO_UPDATE_COMMENT = "BROADCAST_POST_TO_UPDATE_COMMENT";


    public final static String BROADCAST_TUTO_PICK = "BROADCAST_TUTO_PICK";




    public static void sendNavigateCreateAccount(Context context) {
        Intent intent = new Intent(BROADCAST_CREATE_ACCOUNT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static void sendNavigateLogin(Context context) {
        Intent intent = new Intent(BROADCAST_CANCEL_CREATE_ACCOUNT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static void sendMenuSectionClicked(MenuSection menuSection) {
        Intent intent = new Intent(BROADCAST_MENU_SECTION_CLICKED);
        // The putExtra overload chosen at compile time requires MenuSection to be Serializable or
        // Parcelable.
        intent.putExtra(BROADCAST_MENU_SECTION_KEY, menuSection);
        LocalBroadcastManager.getInstance(MyTwistApplication.getContext()).sendBroadcast(intent);
    }


    public static void sendRefreshMembersLists(MembersListFragment.Type source) {
        Intent intent = new Intent(BROADCAST_REFRESH_MEMBERS_LISTS);
        intent.putExtra(BROADCAST_REFRESH_MEMBERS_LISTS_SOURCE, source);
        LocalBroadcastManager.getInstance(MyTwistApplication.getContext()).sendBroadcast(intent);
    }

    public static void sendCloseDrawer() {
        Intent intent = new Intent(BROADCAST_CLOSE_DRAWER);
        LocalBroadcastManager.getInstance(MyTwistApplication.getContext()).sendBroadcast(intent);
    }



    public static void sendCloseTopMenu(boolean headerState) {
        Intent intent = new Intent(BROADCAST_CLOSE_TOP_MENU);
        intent.putExtra(BROADCAST_HEADER_STATE, headerState);
        LocalBroadcastManager.getInstance(MyTwistApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * The Post and the flag travel in one nested Bundle rather than as two top-level extras, so a
     * receiver must first get the Bundle by BROADCAST_POST_TO_UPDATE and then read both values
     * from it. A null updateComment throws NullPointerException when it is unboxed for putBoolean.
     */
    public static void sendUpdatePost(Post post, Boolean updateComment) {
        Intent intent = new Intent(BROADCAST_UPDATE_POST);

        Bundle bundle = new Bundle();
        bundle.putSerializable(BROADCAST_POST_TO_UPDATE, post);
        bundle.putBoolean(BROADCAST_POST_TO_UPDATE_COMMENT, updateComment);
        intent.putExtra(BROADCAST_POST_TO_UPDATE, bundle);

        LocalBroadcastManager.getInstance(MyTwistApplication.getContext()).sendBroadcast(intent);
    }

    public static void sendCancelUploadRequest() {
        Intent intent = new Intent(BROADCAST_CANCEL_UPLOAD_REQUEST);
        LocalBroadcastManager.getInstance(MyTwistApplication.getContext()).sendBroadcast(intent);
    }

}
