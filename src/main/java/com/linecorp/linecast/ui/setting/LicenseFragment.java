package com.linecorp.linecast.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.appcompat.widget.Toolbar;

import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseFragment extends P7BaseFragment {

    /**
     * Raw resource ids of the license texts, and the array order is the on-screen order. Adding a
     * license means adding a raw file and putting its id here.
     */
    private static final int[] COPYRIGHTS = {
            R.raw.license_lombok,
            R.raw.license_butterknife,
            R.raw.license_okhttp,
            R.raw.license_retrofit,
            R.raw.license_viewpagerindicator,
            R.raw.license_looping_view_pager,
            R.raw.license_android_crop,
            R.raw.license_sticky_headers_recyclerview,
            R.raw.license_glide,
            R.raw.license_gson,
            R.raw.license_exo_player,
            R.raw.license_conceal,
            R.raw.license_eventbus,
            R.raw.license_nv_websocket_client,
            R.raw.license_twitter_text,
            R.raw.license_permissions_dispatcher,
            R.raw.license_rxjava,
            R.raw.license_rxandroid,
            R.raw.license_rxbinding,
            R.raw.license_android,
            R.raw.license_volley,
            R.raw.license_grafika,
            R.raw.license_okio,
            R.raw.license_ffmpeg,
            R.raw.license_libjpeg_turbo,
            R.raw.license_libcurl,
            R.raw.license_libusb,
            R.raw.license_libuvc,
            R.raw.license_opencv,
            R.raw.license_openssl,
            R.raw.license_rapidjson,
            R.raw.license_smbpitchshift,
            R.raw.license_uvccamera,
            R.raw.license_neptune,
            R.raw.license_libpng,
            R.raw.license_libjpeg,
            R.raw.license_giflib
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.licence_fragment, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(v1 -> getActivity().onBackPressed());

        ViewGroup container2 = (ViewGroup) view.findViewById(R.id.container);
        // Each license gets its own TextView. An IOException while reading one license skips only
        // that entry, and the remaining licenses are still shown.
        for (int copyright : COPYRIGHTS) {
            try {
                String text = loadText(copyright);
                TextView textView = new TextViewCompat(getContext());
                textView.setText(text);
                container2.addView(textView);
            } catch (IOException ignore) {
            }
        }

        return view;
    }

    /**
     * Reads the raw resource as UTF-8 line by line and rejoins the lines with the platform line
     * separator, which also follows the last line. So a file "a\nb" returns "a" + sep + "b" + sep,
     * and an empty file returns an empty string.
     */
    private String loadText(@RawRes int res) throws IOException {
        InputStream inputStream = getResources().openRawResource(res);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(System.getProperty("line.separator"));
            }

            return sb.toString();
        } finally {
            reader.close();
            inputStream.close();
        }
    }
}
