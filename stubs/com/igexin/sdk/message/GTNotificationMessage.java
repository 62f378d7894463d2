/* Stand-in for Getui's GTNotificationMessage (not served here): a notification message (none are shown here). */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
