// Stand-in for Rong IMLib 2.x's ImageMessage (not served here): a picture, by its Uri.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private Uri localUri;

    public ImageMessage(Uri localUri) {
        this.localUri = localUri;
    }

    public ImageMessage(byte[] data) {
        try {
            String uri = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("localUri");
            localUri = uri.isEmpty() ? null : Uri.parse(uri);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static ImageMessage obtain(Uri localUri) {
        return new ImageMessage(localUri);
    }

    public Uri getLocalUri() {
        return localUri;
    }

    /**
     * Writes only the local Uri and drops the attached UserInfo. The library's ImageMessage also
     * carries a remote Uri, a thumbnail and that user.
     */
    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("localUri", localUri == null ? "" : localUri.toString())
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
