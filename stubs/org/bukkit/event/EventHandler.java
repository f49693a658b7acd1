// Stand-in for the Bukkit API (org.bukkit.event.EventHandler): marks a listener method.
package org.bukkit.event;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
}
