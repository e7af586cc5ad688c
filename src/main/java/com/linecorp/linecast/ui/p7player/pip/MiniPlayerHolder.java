/*
 * The contract for a floating mini player view. The view is attached to a container and bound to
 * stored player data, with an optional second player. Playback can then be paused or resumed, the
 * frame moved by translation, and each video view resized when the video dimensions change.
 */
package com.linecorp.linecast.ui.p7player.pip;

import android.view.ViewGroup;

public interface MiniPlayerHolder {
    void attachRootView(ViewGroup miniPlayerContainer);

     void bindPlayer(ViewGroup miniPlayerContainer, StorePlayerData storePlayerData);

     void bindSubPlayer();

     void resume();

     void pause();

     void hide();

     void showMainPlayer();

     void detachRootView();

     void setTranslation(float translationX, float translationY);

     float getTranslationX();

     float getTranslationY();

     ViewGroup getLayerViewGroup();

     ViewGroup getSubLayerViewGroup();

     void updateVideoSize(int width, int height, float pixelWidthHeightRatio);

     void updateSubVideoSize(int width, int height, float pixelWidthHeightRatio);
}
