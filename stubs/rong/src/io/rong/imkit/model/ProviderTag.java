// Stand-in for Rong IMKit 2.x's @ProviderTag (not served here): which message content a provider draws.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** A notice in the middle of the list, without sender or bubble side. */
    boolean centerInHorizontal() default false;
}
