// Stand-in for the Bukkit API type org.bukkit.plugin.RegisteredServiceProvider (only the members the plug-in calls).
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final T provider;

    public RegisteredServiceProvider(T provider) { this.provider = provider; }

    public T getProvider() { return provider; }
}
