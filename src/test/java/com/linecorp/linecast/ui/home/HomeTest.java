/*
 * Seeds the local server with streams on air, launches the app from its launcher intent, and reads
 * the home fragments' texts and drawables. The cover test uploads a picture to the server,
 * registers a stream that points at it, and draws the loaded tile into a bitmap to check its
 * pixels. That needs Robolectric's native graphics mode.
 */
package com.linecorp.linecast.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.Taps;
import com.linecorp.linecast.TestAccounts;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.category.CategoryFragment;
import com.linecorp.live.R;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 7: the home feed lists the streams that are on air, on its Discover and Featured tabs, with their covers; a
 * category of its strip opens that category's page with its live streams.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeTabsShowLiveStreams() {
        // goLive gets null as its last argument here, while the category test passes a number.
        TestAccounts.goLive(TestAccounts.user("Mika", "JP"), "Morning coffee talk", null);

        Activity top = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // Each tab is checked through its own fragment's view, so the stream must show on both,
        // not only on the tab in front.
        assertTrue(Screens.texts(Taps.fragment(top, DiscoverFragment.class).getView()).contains("Morning coffee talk"));
        assertTrue(Screens.texts(Taps.fragment(top, FeaturedFragment.class).getView()).contains("Morning coffee talk"));
    }

    /** The cover the streamer's recorder uploaded (a 1x1 picture) shows on the stream's home tile, uncropped. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeTileShowsTheStreamsCover() throws Exception {
        String[] mika = TestAccounts.user("Mika", "JP");
        // The picture bytes are decoded from Base64 and posted as image/png straight to the test
        // server with a plain OkHttp call.
        byte[] picture = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNQaDgAAAIkAWHdFJqQAAAAAElFTkSuQmCC");
        // The upload path carries the same three parts, live, p and cover1, that coverImageInfo
        // names below; that is how the stream refers to the uploaded object.
        new OkHttpClient().newCall(new Request.Builder().url(TestLineCastApp.server().url() + "r/live/p/cover1")
                .post(RequestBody.create(MediaType.parse("image/png"), picture)).build()).execute().close();
        JsonObject cover = new JsonObject();
        cover.addProperty("svc", "live");
        cover.addProperty("sid", "p");
        cover.addProperty("oid", "cover1");
        JsonObject live = new JsonObject();
        live.addProperty("title", "Morning coffee talk");
        live.add("coverImageInfo", cover);
        // The stream is registered directly rather than through goLive, so the request can carry
        // coverImageInfo.
        TestAccounts.call("POST", "onair/register", mika[1], live);

        Activity top = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // requireView throws if the fragment has no view, rather than handing on null.
        Drawable tile = ((ImageView) Taps.fragment(top, DiscoverFragment.class).requireView()
                .findViewById(R.id.cast_thumbnail)).getDrawable();
        // the placeholder fades into the picture loaded
        assertTrue(tile instanceof TransitionDrawable && ((TransitionDrawable) tile).getDrawable(1) instanceof GlideDrawable);
        // A fresh ARGB bitmap starts fully transparent, so an alpha of 0xFF at (0,0) can only come
        // from the drawn picture. The unsigned shift by 24 keeps that byte from being
        // sign-extended.
        Bitmap shown = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Drawable loaded = ((TransitionDrawable) tile).getDrawable(1);
        loaded.setBounds(0, 0, 10, 10);
        loaded.draw(new Canvas(shown));
        // the corner of the picture is drawn, opaque, not cut away
        assertEquals(0xFF, shown.getPixel(0, 0) >>> 24);
    }

    @Test
    public void aCategoryOpensItsPageWithItsLiveStreams() {
        // Both streams get the same last argument, 1L, and the page that the "Talk" row opens must
        // list both.
        TestAccounts.goLive(TestAccounts.user("Mika", "JP"), "Morning coffee talk", 1L);
        TestAccounts.goLive(TestAccounts.user("Hana", "JP"), "Late night chat", 1L);
        Activity top = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        Taps.tapRow(Taps.fragment(top, DiscoverFragment.class).getView().findViewById(R.id.recycler_view), "Talk");
        // Settling returns the intent that the row tap started, and it is launched as the category
        // page.
        Activity page = Screens.launch(Screens.settle(top));

        List<String> texts = Screens.texts(Taps.fragment(page, CategoryFragment.class).getView());
        assertTrue(texts.contains("Morning coffee talk"));
        assertTrue(texts.contains("Late night chat"));
    }
}
