/*
 * Carries a single content string over RongIM as a custom message. When sent it becomes the JSON
 * {"content": ...} in UTF-8, and when received it is read back from those bytes. It crosses
 * process boundaries through the Parcel methods.
 */
package com.veltedex.yiqudao.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频通话状态消息（已取消、已拒绝、通话时长）
 **/
@MessageTag(value = "CQ_VIDEO_MESSAGE", flag = 3)
public class VideoStatusMessage extends MessageContent {
    private String content;

    public VideoStatusMessage(byte[] data) {
        try {
            // optString gives an empty string, not null, when the key is missing. On malformed
            // JSON the exception is caught and content stays null.
            content = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public VideoStatusMessage(String content) {
        this.content = content;
    }

    public static VideoStatusMessage obtain(String content) {
        return new VideoStatusMessage(content);
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        try {
            // JSONObject.put removes the key when the value is null, so a null content encodes as
            // {} and decodes back as an empty string.
            return new JSONObject().put("content", content).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString keep null, so a null content survives the Parcel round trip.
        dest.writeString(content);
    }

    public static final Parcelable.Creator<VideoStatusMessage> CREATOR = new Parcelable.Creator<VideoStatusMessage>() {
        @Override
        public VideoStatusMessage createFromParcel(Parcel source) {
            return new VideoStatusMessage(source.readString());
        }

        @Override
        public VideoStatusMessage[] newArray(int size) {
            return new VideoStatusMessage[size];
        }
    };
}
