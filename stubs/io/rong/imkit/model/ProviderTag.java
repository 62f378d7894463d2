/* Stand-in for RongCloud IMKit's ProviderTag (not served here): ties a message provider to its content class. */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    /**
     * This declares only two of IMKit's provider attributes.
     */
    Class<? extends MessageContent> messageContent();

    boolean showSummaryWithName() default true;
}
