/*
 * Carries a gift as a custom message of the Rong IM library. encode turns the gift image URL,
 * count and animation URL into UTF-8 JSON, and the byte[] constructor reads them back.
 * writeToParcel and the Parcel constructor, used through CREATOR, copy the same three fields when
 * the message passes through a Parcel. obtain builds a new message from the three values.
 */
package com.veltedex.yiqudao.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物消息
 **/
@MessageTag(value = "CQ_GIFT_MESSAGE", flag = 3)
public class GiftMessage extends MessageContent {
    public GiftMessage(byte[] data) {

        // A bad encoding or malformed JSON is only printed, and the object is still built with its
        // fields left at null and 0. Each key is read only if present, so a missing key keeps its
        // default. optInt gives 0 when giftNumber is present but not a number.
        try {
            String jsonStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("giftImageUrl")) {
                setGiftImageUrl(jsonObj.optString("giftImageUrl"));
            }
            if (jsonObj.has("giftNumber")) {
                setGiftNumber(jsonObj.optInt("giftNumber"));
            }
            if (jsonObj.has("animationUrl")) {
                setAnimationUrl(jsonObj.optString("animationUrl"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public GiftMessage(String giftImageUrl, int giftNumber, String animationUrl){
        this.giftImageUrl = giftImageUrl;
        this.giftNumber = giftNumber;
        this.animationUrl = animationUrl;

    }

    /**
     * Reads in the exact order writeToParcel writes: String, int, String. Changing either side
     * alone would misread the fields.
     */
    public GiftMessage(Parcel in) {
       giftImageUrl=  in.readString();
       giftNumber=  in.readInt();
       animationUrl=  in.readString();
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            // Android's JSONObject.put removes a key whose value is null, so a null URL is left
            // out of the JSON. The byte[] constructor then leaves that field null again.
            json.put("giftImageUrl", giftImageUrl);
            json.put("giftNumber", giftNumber);
            json.put("animationUrl",animationUrl);
            return json.toString().getBytes("UTF-8");
        } catch(Exception e){
            e.printStackTrace();
        }

        // Reached only when building the JSON or the UTF-8 conversion threw, and the caller then
        // gets null instead of bytes.
        return null;

    }

    public static final Parcelable.Creator<GiftMessage> CREATOR = new Parcelable.Creator<GiftMessage>() {
        @Override
        public GiftMessage createFromParcel(Parcel source) {
            return new GiftMessage(source);
        }
        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };

    public static GiftMessage obtain(String giftImageUrl, int giftNumber, String animationUrl){
        return new GiftMessage(giftImageUrl,giftNumber,animationUrl);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(giftImageUrl);
        dest.writeInt(giftNumber);
        dest.writeString(animationUrl);
    }

    private String giftImageUrl;
    private int giftNumber;
    private String animationUrl;

    public String getAnimationUrl() {
        return animationUrl;
    }

    public String getGiftImageUrl() {
        return giftImageUrl;
    }

    public int getGiftNumber() {
        return giftNumber;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public void setGiftImageUrl(String giftImageUrl) {
        this.giftImageUrl = giftImageUrl;
    }

    public void setGiftNumber(int giftNumber) {
        this.giftNumber = giftNumber;
    }


    public static final String cqGiftMessage = "CQ_GIFT_MESSAGE";
}
