/* Stand-in for Getui's GTTransmitMessage (not served here): a pass-through payload from the push server. */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String payloadId;
    private final byte[] payload;

    public GTTransmitMessage(String payloadId, byte[] payload) {
        this.payloadId = payloadId;
        this.payload = payload;
    }

    public String getPayloadId() {
        return payloadId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
