/*
 * Single no-argument callback that GifVideoDialog runs when one of its buttons is pressed.
 */
package com.telbetro.lyricalvideomaker.other_activities;

public interface ActionCallback {
    public void onAction();
}
