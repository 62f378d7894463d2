/* Stand-in for Getui's GTCmdMessage (not served here): the result of a push command (none are sent here). */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
