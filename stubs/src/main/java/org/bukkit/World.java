/*
 * Stand-in for a game world. Its generator is plain: stone below y 64, air from there up; only
 * blocks changed since are kept, and regenerating a chunk drops its changes. Spawn is 0, 64, 0.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class World {
    public enum Environment { NORMAL, THE_END }

    private final String name;
    private final Environment environment;
    private final Location spawn;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final Set<List<Integer>> loadedChunks = new HashSet<>();
    private boolean keepSpawnInMemory = true;
    private boolean autoSave = true;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        spawn = new Location(this, 0, 64, 0);
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Location getSpawnLocation() {
        return spawn;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player) {
                list.add((Player) e);
            }
        }
        return list;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public LivingEntity spawnCreature(Location location, CreatureType type) {
        // Any type other than ENDER_DRAGON gives an Enderman here, unlike Bukkit, which spawns the
        // creature type requested.
        LivingEntity e = type == CreatureType.ENDER_DRAGON ? new EnderDragon(location) : new Enderman(location);
        entities.add(e);
        System.out.println("spawned " + e + " at " + location);
        return e;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(x, y, z, y < 64 ? Material.STONE : Material.AIR));
    }

    public int getBlockTypeIdAt(int x, int y, int z) {
        return getBlockAt(x, y, z).getType().getId();
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.contains(List.of(x, z));
    }

    public boolean loadChunk(int x, int z) {
        return loadedChunks.add(List.of(x, z));
    }

    public boolean unloadChunk(int x, int z) {
        return loadedChunks.remove(List.of(x, z));
    }

    /**
     * Resends nothing and only reports whether the chunk is loaded, unlike Bukkit, which resends
     * the chunk to players.
     */
    public boolean refreshChunk(int x, int z) {
        return isChunkLoaded(x, z);
    }

    public boolean regenerateChunk(int x, int z) {
        return blocks.values().removeIf(b -> b.getX() >> 4 == x && b.getZ() >> 4 == z);
    }

    public void setKeepSpawnInMemory(boolean keep) {
        keepSpawnInMemory = keep;
    }

    public void setAutoSave(boolean value) {
        autoSave = value;
    }

    @Override
    public String toString() {
        return "World{name=" + name + ", keepSpawn=" + keepSpawnInMemory + ", autoSave=" + autoSave + "}";
    }
}
