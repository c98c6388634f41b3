/*
 * Stand-in for Vault's permission service and the provider behind it: nodes kept per player name.
 * A player holds a node only when it was granted; ops get none implicitly.
 */
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class Permission {
    private final Map<String, Set<String>> nodes = new HashMap<>();

    public String getName() {
        return "StandInPermissions";
    }

    public boolean has(Player player, String node) {
        return nodes.getOrDefault(player.getName(), Set.of()).contains(node);
    }

    public boolean playerAdd(String world, String player, String node) {
        return nodes.computeIfAbsent(player, k -> new HashSet<>()).add(node);
    }

    public boolean playerRemove(String world, String player, String node) {
        return nodes.getOrDefault(player, new HashSet<>()).remove(node);
    }
}
