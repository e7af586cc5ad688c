package com.linecorp.linecast.prototype.preview;

import android.os.Handler;
import android.view.TextureView;

import com.github.rubensousa.previewseekbar.e_2;
import com.google.android.exoplayer2.ad;

public final class PreviewPlayer implements e_2 {

    public TextureView textureView;
    public String url;
    public ad player;

    private Handler handler = new Handler();

    /**
     * Seeks to the given position, then calls a(false) on the player; does nothing while the
     * player is null.
     */
    @Override public final void a(long position) {
        if (player == null) return;
        player.a(position);
        player.a(false);
    }
}
