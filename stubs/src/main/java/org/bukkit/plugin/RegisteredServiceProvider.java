/* Stand-in for a service registration, such as Vault's Permission or Economy provider. */
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final T provider;

    public RegisteredServiceProvider(T provider) {
        this.provider = provider;
    }

    public T getProvider() {
        return provider;
    }
}
