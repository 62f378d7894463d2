/* Stand-in for Kongzue Dialog v3's DialogSettings (not served here): only the STYLE the app picks. */
package com.kongzue.dialog.util;

public class DialogSettings {
    /** STYLE_IOS centres the title, message and buttons (MessageDialog reads it). */
    public enum STYLE { STYLE_IOS }
}
