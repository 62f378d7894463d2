/* Stand-in for RongCloud IMLib's MessageContent (not served here): a message body that encodes to bytes (JSON). */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    public abstract byte[] encode();
}
