/*
 * Client for one stored object, identified by service code, sid and oid, that uploads images to
 * it, copies another object into it, and exposes ObsApi for other calls such as delete. The
 * constructor builds an OkHttp client that adds the non-null user agent and access token headers
 * and picks the base URL. Uploads go from a Uri or Bitmap down to a JPEG request body, which
 * uploadBody posts. Upload and copy run on the io scheduler and report to an UploadCallback on the
 * main thread, treating only 200 and 201 as success.
 */
package com.linecorp.linecast.network.obs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.symelor.core.Nelo2Log;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.UserAgentProvider;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.IoUtils;
import com.linecorp.live.R;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.SingleSubscriber;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ObsClient {
	public final String serviceCode;
	public final String sid;
	public final String oid;
	public final ObsApi api;

	public ObsClient(String serviceCode, String sid, String oid) {
		this.serviceCode = serviceCode;
		this.sid = sid;
		this.oid = oid;

		// Header values are read once here, so requests carry the access token that was current
		// when this client was built; a later token change needs a new client.
		final Map<String, String> headers = new HashMap<>();
		headers.put("User-Agent", UserAgentProvider.getUserAgent());
		headers.put("X-Line-Live-AccessToken", LineCastApp.getSession().getApiToken());

		Interceptor headerInterceptor = chain -> {
			Request.Builder builder = chain.request().newBuilder();
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				// Null names or values are skipped, so a null token means no token header is sent.
				if (name != null && value != null) {
					builder.addHeader(name, value);
				}
			}

			return chain.proceed(builder.build());
		};

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
			Logger.debug("ObsClient",message);
		});
		// Level NONE means the logging interceptor passes requests through without writing
		// anything.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

		// the developer setting's OBS URL when it is overridden, else the configured OBS base URL
		String overrideUrl = FeatureFlags.overrideObsUrl.getValue() ? FeatureFlags.obsUrl.getValue() : null;
		// The override is used only when the flag is on and its URL is non-empty; otherwise the
		// obs_base string resource is the base URL.
		String serverUrl = TextUtils.isEmpty(overrideUrl) ?
				LineCastApp.getInstance().getString(R.string.obs_base) : overrideUrl;

		// OkHttp runs application interceptors in the order they are added, so logging sits
		// outside the header interceptor and sees requests before the headers are added.
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(loggingInterceptor)
				.addInterceptor(headerInterceptor).build();

		api = new Retrofit.Builder()
				.baseUrl(serverUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.client(client)
				.build()
				.create(ObsApi.class);
	}

	public interface CompletionCallback {
		void onSuccess();
		void onError(Throwable error);
	}

	public interface UploadCallback {
		void onSuccess(String oid, String hash);
		void onError(Throwable error);
	}

	public final void uploadFromUri(@NonNull Uri uri, UploadCallback callback) throws IOException {
		Bitmap image;

		try {
			// Direct decoding comes first; only a FileNotFoundException switches to the
			// asynchronous Glide path, and any other exception propagates to the caller.
			image = BitmapUtils.loadBitmapFromUri(LineCastApp.getInstance(), uri);
		} catch (FileNotFoundException e) {

			SimpleTarget target = new SimpleTarget() {
				@Override
				public void onResourceReady(Object resource, GlideAnimation transition) {
					Bitmap result = (Bitmap) resource;
					try {
						// Runs when Glide delivers the bitmap; an IOException from the upload goes
						// to the callback, because by now there is no caller to throw to.
						uploadBitmap(result, callback);
					} catch (IOException e1) {
						callback.onError(e1);
					}
				}
			};
			Glide.with(LineCastApp.getInstance()).load(uri).asBitmap().listener(new RequestListener<Uri, Bitmap>() {
				@Override
				public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
					callback.onError(e);
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
					// Returning false lets Glide deliver the bitmap to the target, which starts
					// the upload.
					return false;
				}
			}).into(target);
			return;
		}
		uploadBitmap(image, callback);
	}

	public final void uploadBitmap(@NonNull Bitmap bitmap, UploadCallback callback) throws IOException {
		byte[] data;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Compresses to JPEG at maximum quality entirely in memory; the stream is closed
			// quietly in finally even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			data = baos.toByteArray();
		} finally {
			IoUtils.closeQuietly(baos);
		}
		RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), data);
		uploadBody(body, callback);
	}

    public final void uploadBody(@NonNull RequestBody body, UploadCallback callback) {
        // Every upload is described as an image named profile.jpg, encoded to JSON and then Base64
        // for the x-obs-params header.
        ObsParams params = new ObsParams("image", "profile.jpg");
        String encodedParams = ObsParamsEncoder.encode(params);
        api.upload(serviceCode, sid, oid, encodedParams, body)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribeOn(rx.schedulers.Schedulers.io())
				.subscribe(new SingleSubscriber() {
            @Override
            public void onSuccess(Object o) {
                Response retrofitResponse = (Response) o;
                okhttp3.Response response = retrofitResponse.raw();
                if (response.code() == 200 || response.code() == 201) {
					Logger.debug("success:" + retrofitResponse.toString());
					// These locals shadow the fields and hold the values from the server's
					// response headers, which are null when a header is absent.
					String oid = response.headers().get("x-obs-oid");
					String hash = response.headers().get("x-obs-hash");
					if (callback != null) {
						callback.onSuccess(oid, hash);
					}
				} else {
                    if (callback != null) {
                        // Any other status, including other 2xx codes, is wrapped in an
                        // HttpException for the callback.
                        callback.onError(new HttpException(retrofitResponse));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Transport failures land here and are logged with this client's sid and oid
                // before reaching the callback.
                Nelo2Log.warnSimple("Obs", "error(upload):" + throwable.toString() + " (sid:" + sid + " oid:" + oid + ")");
                Logger.debug("failure:" + throwable.toString());
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        });
    }
    
    public final void copyImage(String sourceServiceCode, String sourceSid, String sourceOid, UploadCallback callback) {
		// For example, sources a, b and c give the body copyFrom=/a/b/c&type=image, sent as UTF-8
		// plain text.
		String copyFrom = String.format("copyFrom=/%s/%s/%s&type=image", sourceServiceCode, sourceSid, sourceOid);
		RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), copyFrom);
        api.copy(serviceCode, sid, oid, body)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribeOn(rx.schedulers.Schedulers.io())
				.subscribe(new SingleSubscriber() {
            @Override
            public void onError(Throwable throwable) {
                Nelo2Log.warnSimple("Obs", "error(copy):" + throwable.toString() + " (sid:" + sid + " oid:" + oid + " copyFrom:" + copyFrom + ")");
                Logger.debug("failure:" + throwable.toString());
                if (callback != null) {
                    callback.onError(throwable);
                }
            }

            @Override
            public void onSuccess(Object o) {
                Response retrofitResponse = (Response) o;
                okhttp3.Response response = retrofitResponse.raw();
				// Same status rule as uploadBody: only 200 and 201 count as success, with oid and
				// hash taken from the response headers.
				if (response.code() == 200 || response.code() == 201) {
					Logger.debug("success:" + retrofitResponse.toString());
					String oid = response.headers().get("x-obs-oid");
					String hash = response.headers().get("x-obs-hash");
					if (callback != null) {
						callback.onSuccess(oid, hash);
					}
				} else {
					if (callback != null) {
						callback.onError(new HttpException(retrofitResponse));
					}
                }
            }
        });
    }
}
