/*
 * Local stand-in API server: the object store that the app's ObsClient uploads images to (profile
 * photos, the sign-up photo, DM images), and where the server keeps the stamps' images. Its ObsApi paths: POST /r/{serviceCode}/{sid}/{oid} keeps the
 * body as that object, POST .../copy.nhn copies the object its body names ("copyFrom=/svc/sid/oid&..."),
 * DELETE drops it; each upload and copy answers 201 with the object's x-obs-oid and x-obs-hash headers,
 * which the app hands back in its ObsInfo. GET /r/... serves a kept object (the image URL the API answers), also
 * with the size segment the app's ImageSize appends (/r/svc/sid/oid/f350x350: the object as kept).
 */
package localapi;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

final class ObsStore {

    static final String PATH = "/r/";

    /** One kept object. */
    static final class Obj {
        final byte[] data;
        final String contentType;
        final String hash;

        Obj(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
            this.hash = md5(data);
        }
    }

    /** "svc/sid/oid" to the object. */
    private final Map<String, Obj> objects = new LinkedHashMap<>();

    synchronized MockResponse receive(String path, RecordedRequest request) {
        String key = path.substring(PATH.length());
        String method = request.getMethod();
        if ("POST".equals(method) && key.endsWith("/copy.nhn")) {
            key = key.substring(0, key.length() - "/copy.nhn".length());
            String body = request.getBody().readUtf8();
            String from = null;
            for (String pair : body.split("&")) {
                if (pair.startsWith("copyFrom=/")) from = pair.substring("copyFrom=/".length());
            }
            Obj source = from == null ? null : objects.get(from);
            if (source == null) return new MockResponse().setResponseCode(404);
            objects.put(key, source);
            return stored(key, source);
        }
        String[] parts = key.split("/");
        if ("GET".equals(method) && parts.length == 4) key = parts[0] + "/" + parts[1] + "/" + parts[2];
        else if (parts.length != 3) return new MockResponse().setResponseCode(404);
        switch (method) {
            case "POST": {
                Obj o = new Obj(request.getBody().readByteArray(), request.getHeader("Content-Type"));
                objects.put(key, o);
                return stored(key, o);
            }
            case "DELETE":
                return new MockResponse().setResponseCode(objects.remove(key) == null ? 404 : 200);
            case "GET": {
                Obj o = objects.get(key);
                if (o == null) return new MockResponse().setResponseCode(404);
                return new MockResponse().setHeader("Content-Type", o.contentType == null ? "application/octet-stream" : o.contentType)
                        .setBody(new Buffer().write(o.data));
            }
            default:
                return new MockResponse().setResponseCode(405);
        }
    }

    /** Keeps an object the server itself serves (svc/sid/oid). */
    synchronized void keep(String key, Obj o) {
        objects.put(key, o);
    }

    /** The kept object of svc/sid/oid whose hash is the given one (null: any hash), or null. */
    synchronized Obj get(String svc, String sid, String oid, String hash) {
        Obj o = objects.get(svc + "/" + sid + "/" + oid);
        return o == null || (hash != null && !hash.equals(o.hash)) ? null : o;
    }

    private static MockResponse stored(String key, Obj o) {
        return new MockResponse().setResponseCode(201)
                .setHeader("x-obs-oid", key.substring(key.lastIndexOf('/') + 1))
                .setHeader("x-obs-hash", o.hash);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
