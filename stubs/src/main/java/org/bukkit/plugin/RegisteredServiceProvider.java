// Stand-in of the Paper API for WelteTra.
package org.bukkit.plugin;

/** A provider registered for a service. */
public class RegisteredServiceProvider<T> {
    final Class<T> service;
    final T provider;
    final ServicePriority priority;
    final Plugin plugin;

    RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.service = service;
        this.provider = provider;
        this.priority = priority;
        this.plugin = plugin;
    }

    /** The provider. */
    public T getProvider() {
        return provider;
    }
}
