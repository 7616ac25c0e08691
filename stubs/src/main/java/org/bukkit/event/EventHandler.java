// Stand-in of the Paper API for WelteTra.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a listener method that takes one event. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
    /** When the handler runs. */
    EventPriority priority() default EventPriority.NORMAL;

    /** Whether cancelled events skip this handler. */
    boolean ignoreCancelled() default false;
}
