/*
 * Local stand-in for the tracking service's collector (the app posts to <collector>/event and <collector>/error,
 * the collector being the "Tracking Collector Url" developer setting). It keeps each event that arrives, in the
 * order it arrived, with the batch's device and client ids, and answers with an empty settings object.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class Collector {

    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> errors = new ArrayList<>();

    /** Takes one batch; bodies of 4 KB and more arrive deflated (Content-Encoding: deflate). */
    MockResponse receive(String path, RecordedRequest request) {
        byte[] body = request.getBody().readByteArray();
        if ("deflate".equals(request.getHeader("Content-Encoding"))) {
            body = inflate(body);
        }
        JsonElement batch = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        synchronized (this) {
            if (path.equals("/error")) {
                errors.add(batch.getAsJsonObject());
            } else {
                JsonObject root = batch.getAsJsonObject();
                JsonArray list = root.getAsJsonArray("events");
                for (JsonElement e : list) {
                    JsonObject event = e.getAsJsonObject().deepCopy();
                    event.add("tdid", root.get("tdid"));
                    event.add("tcid", root.get("tcid"));
                    event.add("tsid", root.get("tsid"));
                    events.add(event);
                }
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody("{}");
    }

    synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && inflater.needsInput()) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
