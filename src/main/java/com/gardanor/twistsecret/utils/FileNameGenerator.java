/*
 * Maps a string key to a cache file name, used to build cache paths.
 */
package com.gardanor.twistsecret.utils;

public interface FileNameGenerator {

	String generate(String imageUri);
}
