// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager): listener registration and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.*;

public class PluginManager {
    private record Handler(Listener listener, Method method, Plugin plugin) {}

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /** Registers the listener's public (also inherited) and own private @EventHandler methods taking one Event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            if (m.isAnnotationPresent(EventHandler.class) && !m.isBridge() && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(listener, m, plugin));
            }
        }
    }

    /** Calls every handler whose parameter type accepts the event, in registration order; their exceptions are logged. */
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isAssignableFrom(event.getClass())) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Logger log = h.plugin == null ? Logger.getLogger("Bukkit") : h.plugin.getLogger();
                log.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
                        + h.listener.getClass().getName(), e instanceof InvocationTargetException i ? i.getCause() : e);
            }
        }
    }
}
