/* Stand-in for an online player: what it is sent is printed as "[name] text" and kept in messages. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class Player extends LivingEntity {
    public final List<String> messages = new ArrayList<>();
    private final Server server;
    private final String name;
    private boolean op;

    public Player(Server server, String name, Location location) {
        super(location, 20);
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Moves the player; into another world it fires PlayerChangedWorldEvent. */
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired and true is always returned; in Bukkit that event can be
        // cancelled, and then teleport returns false.
        World from = getWorld();
        from.removeEntity(this);
        location = to;
        to.getWorld().addEntity(this);
        System.out.println(name + " -> " + to);
        if (from != to.getWorld()) {
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        }
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}
