package org.bukkit.event;

/** Stand-in: a class whose EventHandler methods are registered with the plug-in manager. */
public interface Listener {
}
