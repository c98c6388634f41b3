/* Stand-in: a class whose EventHandler methods are registered with the plug-in manager. */
package org.bukkit.event;

public interface Listener {
}
