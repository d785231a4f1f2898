package com.gardanor.twistsecret.interfaces;

/**
 * The Boolean parameters may be null, so unboxing them can throw.
 */
public interface UpdateableFragment {
	/**
	 * @param fromServer
	 *            If the update is coming from the server.
	 * @param succeed
	 *            If the server request succeed.
	 */
	public void update(Boolean fromServer, Boolean succeed);
}
