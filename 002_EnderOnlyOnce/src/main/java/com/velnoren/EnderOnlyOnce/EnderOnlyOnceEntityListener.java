/*
 * Reacts to Enderman events tied to the configured end world. A death there sets isDragonDeath and
 * regenFlag and grants eoo.disableender to every player then in that world. That permission then
 * stops Endermen from targeting those players and stops those players from damaging Endermen,
 * unless the attacker is an operator or holds eoo.allowattack.
 */
package com.velnoren.EnderOnlyOnce;

import java.util.List;

import org.bukkit.entity.Enderman;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;

public class EnderOnlyOnceEntityListener implements Listener{
    private EnderOnlyOnce Plugin;
    
    public EnderOnlyOnceEntityListener(EnderOnlyOnce instance){
        Plugin = instance;
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onEntityDeath(EntityDeathEvent e){
        // The death of an Enderman in the end world triggers this.
        if(e.getEntity() instanceof Enderman && e.getEntity().getWorld().equals(Plugin.getServer().getWorld(Plugin.config.getString("enderWorldName")))){
            List<Player> players = Plugin.getServer().getWorld(Plugin.config.getString("enderWorldName")).getPlayers();
            Plugin.config.set("isDragonDeath", true);
            Plugin.config.set("regenFlag", true);
            for(Player player : players){
                // Only players in the end world at the moment of death are marked.
                Plugin.permissions.playerAdd("", player.getName(), "eoo.disableender");
                player.sendMessage(Plugin.config.getString("winMSG"));
            }
        }
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onEntityDamage(EntityDamageEvent e){
        if(e instanceof EntityDamageByEntityEvent){
            EntityDamageByEntityEvent event = (EntityDamageByEntityEvent) e;
            if(event.getEntity() instanceof LivingEntity && event.getDamager() instanceof Player){
                
                Player damager = (Player)event.getDamager();

                if(event.getEntity() instanceof Enderman){
                    //Player is OP or may always attack
                    if (damager.isOp() || Plugin.permissions.has(damager, "eoo.allowattack")) {
                        //Ignoring every event action
                        e.setCancelled(false);
                        
                    }else if(Plugin.permissions.has(damager, "eoo.disableender")){
                        event.setCancelled(true);
                    }
                }
            }
        }
    }
    

    @EventHandler(priority = EventPriority.NORMAL)
    public void onEntityTarget(EntityTargetEvent e){
        if(e.getEntity() instanceof Enderman && e.getTarget() instanceof Player){
            Player player = (Player)e.getTarget();
            // Cancelling stops the Enderman from choosing this marked player as a target.
            if(Plugin.permissions.has(player, "eoo.disableender")){
                e.setCancelled(true);
            }
        }
    }
}
