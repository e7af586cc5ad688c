package com.linecorp.linecast.ui.p7player.pip.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioBackgroundType;
import com.linecorp.linecast.ui.p7player.pip.MiniPlayerManager;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

public final class LayerManager {

    /**
     * Layer message data
     */
    public static final class LayerMessageData {

        /**
         * The type of dynamic layer
         */
        public int type;
        /**
         * The image urls for each dynamic layer
         */
        public String backgroundUrl;
        public MultiAudioBackgroundType backgroundType = MultiAudioBackgroundType.BG_1;
        public String profileUrl;
        /**
         * Messages for each dynamic layer
         */
        public String message;
        /**
         * prepared complex bitMap
         */
        public Bitmap profileBitmap;
        public Bitmap backgroundBitmap;

        /**
         * Initialize complex data
         * @param type The type
         * @param message The message string
         * @param backgroundUrl The background url
         * @param profileUrl The profile url
         */
        public LayerMessageData(int type, String message, String backgroundUrl, String profileUrl) {
            this.type = type;
            this.profileUrl = profileUrl;
            this.backgroundUrl = backgroundUrl;
            this.message = message;
        }

        /**
         * Initialize complex data
         * @param type The type
         * @param message The message string
         * @param backgroundUrl The background url
         * @param profileUrl The profile url
         * @param backgroundType The background type
         */
        public LayerMessageData(int type, String message, String backgroundUrl, String profileUrl, MultiAudioBackgroundType backgroundType) {
            this.type = type;
            this.profileUrl = profileUrl;
            this.backgroundUrl = backgroundUrl;
            this.message = message;
            this.backgroundType = backgroundType == null ? MultiAudioBackgroundType.BG_1 : backgroundType;
        }


        /**
         * Initialize a message layer
         * @param type The message layer
         * @param message The string message
         */
        public LayerMessageData(int type, String message) {
            this.type = type;
            this.message = message;
        }


        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * The type of dynamic layer
     */
    public enum LayerType {
        /**
         * The first layer
         */
        LAYER_TYPE_1,
        /**
         * The second layer
         */
        LAYER_TYPE_2
    }

    /**
     * The layer ui group array
     */
    private ViewGroup[] layerGroups = new ViewGroup[LayerType.values().length];

    /**
     * The MiniPlayerManager instance
     */
    /* package */ MiniPlayerManager miniPlayerManager;

    /**
     * The layer container view
     */
    private FrameLayout layerRoot;

    /**
     * Initialize layer manager
     * @param miniPlayerManager The mini player manager instance
     */
    public LayerManager(MiniPlayerManager miniPlayerManager) {
        this.miniPlayerManager = miniPlayerManager;
    }

    /**
     * Bind the layer container onto another view group
     * @param viewGroup The view group to attach to
     */
    public void bindLayer(ViewGroup viewGroup) {
        // These builders are discarded, so nothing is logged.
        new StringBuilder("bindLayer viewGroup ").append(viewGroup);
        if (viewGroup == null) {
            return;
        }
        // Clears the target before attaching; the layer root is inflated once and moved between
        // groups, never recreated.
        viewGroup.removeAllViews();
        inflateLayerRoot(viewGroup);
        // A view may have only one parent, so the root is detached from its previous group first.
        if (layerRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup)layerRoot.getParent()).removeView(layerRoot);
        }
        viewGroup.addView(layerRoot);
    }

    /**
     * Show a layer message.
     * @param type The LayerType to show
     * @param messageData The LayerMessageData to show
     */
    public void showLayerMessage(LayerType type, LayerMessageData messageData) {
        new StringBuilder("showLayerMessage type ").append(type);
        new StringBuilder("showLayerMessage messageData ").append(messageData);
        if (messageData == null) {
            return;
        }

        // Layer groups exist only after bindLayer has inflated the root; before that every show
        // returns without effect.
        ViewGroup viewGroup = layerGroups[type.ordinal()];
        if (viewGroup == null) {
            return;
        }

        // The factory may return null for an unknown type, in which case nothing is shown.
        LayerUI layerUI = PipMessageCodes.createLayerUI(this, messageData.type);

        if (layerUI == null) {
            return;
        }

        layerUI.showLayer(viewGroup, messageData);
    }

    /**
     * Close ALL layers for this LayerType
     * @param type The LayerType to close
     */
    public void closeLayerMessage(LayerType type) {
        // Works on null groups too, so closing before binding is a no-op.
        closeLayers(layerGroups[type.ordinal()]);
    }

    /**
     * Use mini_player_layer_manager_layout.xml to inflate.
     * @param viewGroup The view group instance.
     */
    private void inflateLayerRoot(ViewGroup viewGroup) {
        if (layerRoot != null) {
            return;
        }

        if (viewGroup == null) {
            return;
        }

        Context context = viewGroup.getContext();

        if (context == null) {
            return;
        }

        // Inflated with the parent for layout params but not attached; bindLayer adds it.
        layerRoot = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.mini_player_layer_manager_layout, viewGroup,false);
        layerGroups[LayerType.LAYER_TYPE_1.ordinal()] = layerRoot.findViewById(R.id.layer1);
        layerGroups[LayerType.LAYER_TYPE_2.ordinal()] = layerRoot.findViewById(R.id.layer2);
    }

    /**
     * Close all the layers of this viewGroup.
     * @param viewGroup The viewGroup
     */
    private static void closeLayers(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        int childCount = viewGroup.getChildCount();
        // Children are collected first and removed afterwards, because removing while indexing
        // would skip views.
        List<View> views = new ArrayList<>(childCount);
        List<LayerUI> layerUIS = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            Object tag = child.getTag();
            // Views tagged with their LayerUI are hidden through it so it clears its own
            // references; other views are removed directly.
            if (tag != null && tag instanceof LayerUI) {
                layerUIS.add((LayerUI) tag);
            } else {
                views.add(child);
            }
        }
        new StringBuilder("closeLayerMessage views ").append(views.size());
        new StringBuilder("closeLayerMessage layerUIS ").append(layerUIS.size());
        for (View view : views) {
            viewGroup.removeView(view);
        }
        for (LayerUI layerUI : layerUIS) {
            layerUI.hideLayer();
        }
    }
}
