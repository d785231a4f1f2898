/*
 * Single callback for listeners that must react when header state changes.
 */
package com.gardanor.twistsecret.interfaces;

public interface UserHeaderState {

    void OnHeaderStateChanged();

}
