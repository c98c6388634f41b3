/* Stand-in for a server event; a cancelled one is not carried out by the server. */
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
