/* Stand-in for the server's registry of services, one provider a service. */
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider) {
        // Replaces any earlier provider; Bukkit keeps both, ranked by priority.
        providers.put(service, provider);
    }

    public void unregister(Class<?> service, Object provider) {
        providers.remove(service, provider);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return providers.containsKey(service) ? new RegisteredServiceProvider<>(service.cast(providers.get(service))) : null;
    }
}
