// Stand-in for the Bukkit API (org.bukkit.plugin.ServicesManager): service providers by class and priority.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private record Registration(Class<?> service, Object provider, Plugin plugin, ServicePriority priority) {}

    private final List<Registration> registrations = new ArrayList<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        registrations.add(new Registration(service, provider, plugin, priority));
    }

    /** The provider of the highest priority (the first registered among equals), or null. */
    public synchronized <T> T load(Class<T> service) {
        Registration best = null;
        for (Registration r : registrations) {
            if (r.service == service && (best == null || r.priority.compareTo(best.priority) > 0)) best = r;
        }
        return best == null ? null : service.cast(best.provider);
    }

    public synchronized void unregister(Object provider) {
        registrations.removeIf(r -> r.provider == provider);
    }
}
