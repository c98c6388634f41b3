/*
 * Stand-in for the server's plug-in manager: which plug-ins are enabled, and the event handlers
 * they registered, called from the lowest priority to the highest.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private final Server server;
    private final Map<String, JavaPlugin> enabled = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** The plug-in counts as enabled while its onEnable runs. */
    public void enablePlugin(JavaPlugin plugin) {
        if (enabled.putIfAbsent(plugin.getDescription().getName(), plugin) == null) {
            plugin.onEnable();
        }
    }

    public boolean isPluginEnabled(String name) {
        return enabled.containsKey(name);
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.remove(plugin.getDescription().getName(), plugin)) {
            plugin.onDisable();
            handlers.removeIf(h -> h.plugin == plugin);
            // Registered services stay; Bukkit's disable also unregisters them.
            server.getScheduler().cancelTasks(plugin);
        }
    }

    public void disablePlugins() {
        for (JavaPlugin p : new ArrayList<>(enabled.values())) {
            disablePlugin(p);
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Public methods only; Bukkit also finds the class's own non-public handlers.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null) {
                handlers.add(new Handler(plugin, listener, m, h.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Runs every handler whose parameter type accepts the event; a handler's failure is logged. */
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            // Runs for any event the parameter type accepts; Bukkit will not register a handler
            // for a type without a handler list, such as EntityEvent.
            if (h.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    h.method.invoke(h.listener, event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e.getCause());
                }
            }
        }
    }
}
