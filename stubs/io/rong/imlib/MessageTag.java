/* Stand-in for RongCloud IMLib's MessageTag (not served here): names a MessageContent type on the wire. */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** The object name, e.g. "RC:TxtMsg". */
    String value();

    int flag() default 3;
}
