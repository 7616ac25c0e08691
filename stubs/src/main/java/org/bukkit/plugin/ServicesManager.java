// Stand-in of the Paper API for WelteTra.
package org.bukkit.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

/** Services that plugins provide each other. */
public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new CopyOnWriteArrayList<>();

    /** Registers a provider of the service. */
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    /** Unregisters every provider of the plugin. */
    public void unregisterAll(Plugin plugin) {
        providers.removeIf(p -> p.plugin == plugin);
    }

    /** The provider of the service with the highest priority (the first of equals), or null. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<?> best = null;
        for (RegisteredServiceProvider<?> p : providers) {
            if (p.service == service && (best == null || p.priority.compareTo(best.priority) > 0)) {
                best = p;
            }
        }
        return (RegisteredServiceProvider<T>) best;
    }
}
