// Stand-in for Rong IMLib 2.x's SightMessage (not served here): a short video, by its Uri and length in seconds.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class SightMessage extends MessageContent {
    private Uri localUri;
    private int duration;

    public SightMessage(Uri localUri, int duration) {
        this.localUri = localUri;
        this.duration = duration;
    }

    public SightMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            String uri = json.optString("localUri");
            localUri = uri.isEmpty() ? null : Uri.parse(uri);
            duration = json.optInt("duration");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Writes only the Uri and duration and drops the attached UserInfo. The library's SightMessage
     * also carries a remote Uri, a thumbnail and that user.
     */
    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("localUri", localUri == null ? "" : localUri.toString())
                    .put("duration", duration).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
