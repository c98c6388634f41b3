/*
 * Enforces the one-visit rule on players. On entry to the end world it decides who stays, who is
 * sent back to the main spawn after a delay, and who is welcomed. While a marked player walks, it
 * keeps them near the end spawn. When a player quits and few enough remain, it regenerates the
 * end. State passes through the shared config keys isDragonDeath and regenFlag and through the
 * eoo.disableender permission.
 */
package com.velnoren.EnderOnlyOnce;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class EnderOnlyOncePlayerListener implements Listener{
    private EnderOnlyOnce Plugin;
    
    public EnderOnlyOncePlayerListener(EnderOnlyOnce instance){
        Plugin = instance;
    }
    
    /**
     * Players are moved out before the entities are removed. The chunk loop then rebuilds x and z
     * from -10 to 9: 400 chunks, 320 by 320 blocks, around the origin.
     */
    public void regenEnder(World ender){
        //Stop keeping the ender spawn in memory
        ender.setKeepSpawnInMemory(false);
        //Teleport players back to spawn
        for(Player p : ender.getPlayers()){
            p.sendMessage(Plugin.config.getString("regenKickMSG"));
            p.teleport(Plugin.getServer().getWorld(Plugin.config.getString("mainWorldName")).getSpawnLocation());
        }
        //Remove all entities
        for(Entity e : ender.getEntities()){ 
            e.remove();
        }
        //Regen Ender
        Plugin.getServer().broadcastMessage(Plugin.config.getString("regenStartMSG"));
        for(int x = -10; x < 10; x++){
            for(int z = -10; z < 10; z++){
                // Each chunk is loaded if needed, regenerated, resent to clients and unloaded, so
                // the 400 chunks are not all kept loaded.
                if(!ender.isChunkLoaded(x, z)) {
                    ender.loadChunk(x, z);
                }
                ender.regenerateChunk(x, z);
                ender.refreshChunk(x, z);
                ender.unloadChunk(x, z);
            }
        }
        // Clearing both flags makes the next entrant count as a first visitor, but players'
        // eoo.disableender permissions remain.
        Plugin.config.set("regenFlag", false);
        Plugin.config.set("isDragonDeath", false);
        Plugin.getServer().broadcastMessage(Plugin.config.getString("regenEndMSG"));
    }
        
    //Teleport to the first spot above pos with two air blocks
    public boolean safeTeleport(Location pos, Player pl){
        World world = pos.getWorld();
        // Scans upward to 125 at the block's x and z. E.g. from y 64, with a solid block at 64 and
        // air at 65 and 66, the player lands at y 65 and keeps the fractional x and z and the
        // facing. If no gap is found, there is no teleport and the method returns false.
        for (int y = (int) pos.getY(); y <= 125; y++) {
            if (world.getBlockAt(pos.getBlockX(), y, pos.getBlockZ()).getType() == Material.AIR && world.getBlockAt(pos.getBlockX(), y + 1, pos.getBlockZ()).getType() == Material.AIR) {
                Location loc = new Location(pos.getWorld(), pos.getX(), y, pos.getZ(), pos.getYaw(), pos.getPitch());
                pl.teleport(loc);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same upward scan from the world spawn, with AIR's type id. Returns null when no gap is
     * found up to 125.
     */
    public Location getSafeSpawn(World world) {
        Location originalSpawn = world.getSpawnLocation();

        for (int y = (int) originalSpawn.getY(); y <= 125; y++) {
            if (world.getBlockTypeIdAt((int) originalSpawn.getX(), y, (int) originalSpawn.getZ()) == Material.AIR.getId() && world.getBlockTypeIdAt((int) originalSpawn.getX(), y + 1, (int) originalSpawn.getZ()) == Material.AIR.getId()) {
                return new Location(originalSpawn.getWorld(), originalSpawn.getX(), y, originalSpawn.getZ(), originalSpawn.getYaw(), originalSpawn.getPitch());
            }
        }
        return null;
    }
    
    Player[] countPlayer;
    int countDragon;
    
    //Logging off
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent e){
        Player[] onlinePlayers = Plugin.getServer().getOnlinePlayers();
        World ender = Plugin.getServer().getWorld(Plugin.config.getString("enderWorldName"));
        
        // Regeneration starts only when the online count is at most regenPlayerLimit and an
        // Enderman death has set regenFlag.
        if(onlinePlayers.length <= Plugin.config.getInt("regenPlayerLimit") && Plugin.config.getBoolean("regenFlag")){
           regenEnder(ender);
        }
    }
    
    //Entering Ender
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent e){
        // The target world is recognised by whether its string form contains the configured name;
        // enderLocation is the spawn of whichever world the player is now in.
        String toWorld = e.getPlayer().getLocation().getWorld().toString();
        Location enderLocation = e.getPlayer().getWorld().getSpawnLocation();
        Location mainSpawn = Plugin.getServer().getWorld(Plugin.config.getString("mainWorldName")).getSpawnLocation();
        Player player = e.getPlayer();
        
        if(toWorld.contains(Plugin.config.getString("enderWorldName"))){
            // Branch order decides the outcome. Operators and admins always stay, and with
            // allowMultiEnter so does everyone. Otherwise marked players, and then everyone once
            // the dragon is dead, are let in and sent back later. Only an unmarked player while
            // the dragon lives gets the first-time message.
            if(player.isOp() || Plugin.permissions.has(player, "eoo.admin")){
                safeTeleport(enderLocation,player);
            }else{
                if(Plugin.config.getBoolean("allowMultiEnter")){
                    safeTeleport(enderLocation,player);
                    e.getPlayer().sendMessage(Plugin.config.getString("multiEnterMSG"));
                }else if(Plugin.permissions.has(player, "eoo.disableender") && !Plugin.config.getBoolean("allowMultiEnter")){
                    safeTeleport(enderLocation,player);
                    player.sendMessage(Plugin.config.getString("playerAlreadyKilledMSG"));
                    Plugin.getServer().getScheduler().scheduleSyncDelayedTask(Plugin, new Runnable() {
                        public void run(){
                            safeTeleport(mainSpawn,player);
                        }
                    }, Plugin.config.getLong("teleportBackTime")*20L);
                    
                }else if(Plugin.config.getBoolean("isDragonDeath")){
                    safeTeleport(enderLocation, player);
                    player.sendMessage(Plugin.config.getString("dragonAlreadyKilledMSG"));
                    Plugin.getServer().getScheduler().scheduleSyncDelayedTask(Plugin, new Runnable() {
                        public void run(){
                            safeTeleport(mainSpawn,player);
                        }
                    }, Plugin.config.getLong("teleportBackTime")*20L);
                }else if(!Plugin.config.getBoolean("isDragonDeath") && !Plugin.permissions.has(player, "eoo.disableender")){
                    safeTeleport(enderLocation,player);
                    player.sendMessage(Plugin.config.getString("ftwMSG"));
                }
            }
        }
    }
    
    //Walking
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent e){
        if(e.getPlayer().getLocation().getWorld().toString().contains(Plugin.config.getString("enderWorldName")) && !Plugin.config.getBoolean("allowMultiEnter") && Plugin.permissions.has(e.getPlayer(), "eoo.disableender")){
            World ender = Plugin.getServer().getWorld(Plugin.config.getString("enderWorldName"));
            // The safe spawn is recomputed on each move; if no gap exists up to 125, the player is
            // not limited.
            Location safeSpawn = getSafeSpawn(ender);
            
            // Distance is measured to the move's destination: with enderWalkRadius 20, a step
            // ending 20 or more blocks away is cancelled, while 19.9 is allowed.
            if(safeSpawn != null && safeSpawn.distance(e.getTo()) >= Plugin.config.getInt("enderWalkRadius")){
                e.setCancelled(true);
            }
        }
    }
}
