/*
 * Callbacks a pager fragment implements to learn when it becomes visible or hidden, with matching
 * State values.
 */
package com.gardanor.twistsecret.interfaces;

public interface PagerFragmentState {

	public enum State {
		VISIBLE,
		HIDDEN,
	}

	void onFragmentVisible();

	void onFragmentHidden();

}
