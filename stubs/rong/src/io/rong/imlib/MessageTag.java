// Stand-in for Rong IMLib 2.x's @MessageTag (not served here): a message type's wire name and storage flags.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Not kept in the conversation. */
    int NONE = 0;
    /** Kept in the conversation. */
    int ISPERSISTED = 1;
    /** Counts as unread when received. */
    int ISCOUNTED = 2;

    /** Object name, e.g. "RC:TxtMsg". */
    String value();

    int flag() default NONE;
}
