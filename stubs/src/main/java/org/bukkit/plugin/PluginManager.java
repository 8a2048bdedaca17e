// Stand-in for the Bukkit API type org.bukkit.plugin.PluginManager (only the members the plug-in calls).
// Events go to every @EventHandler method whose parameter type takes the event, by priority, then by registration.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import standin.StandinServer;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {}

    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    /**
     * The plugin argument is ignored. Bukkit ties handlers to the plugin and refuses a handler
     * whose event type has no handler list of its own.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(listener, m, info));
            }
        }
    }

    public void unregister(Listener listener) { handlers.removeIf(h -> h.listener == listener); }

    public void unregisterAll() { handlers.clear(); }

    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>();
        for (Handler h : handlers) {
            // A handler declared for a supertype such as PlayerEvent gets every subclass event
            // here, where Bukkit would have refused it.
            if (h.method.getParameterTypes()[0].isAssignableFrom(event.getClass())) list.add(h);
        }
        list.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : list) {
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                StandinServer.error("event " + event.getEventName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
