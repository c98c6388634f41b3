/*
 * Handles the /eoo admin command on the raw command text before normal dispatch. For senders with
 * eoo.admin it cancels the event, then shows the version, prints help, reads or writes one of
 * three message keys in the shared config, or clears the dragon-death flag. Edits change only the
 * in-memory config and reach disk through the plugin's periodic save or on disable.
 */
package com.velnoren.EnderOnlyOnce;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class EnderOnlyOnceCommandListener implements Listener{
    private EnderOnlyOnce Plugin;
    public EnderOnlyOnceCommandListener(EnderOnlyOnce instance){
        Plugin = instance;
    }
    
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e){
        // Matching is by prefix on the raw message, slash included; senders without eoo.admin pass
        // through untouched.
        if(e.getMessage().startsWith("/eoo") && Plugin.permissions.has(e.getPlayer(), "eoo.admin")){
            e.setCancelled(true);
            // The limit of 3 keeps the rest of the line whole: "/eoo winmsg Well done all" gives
            // ["/eoo", "winmsg", "Well done all"], so messages may contain spaces.
            String part[] = e.getMessage().split(" ", 3);
            // Only a bare "/eoo" gives length 1; every other input reaches the else branch, whose
            // length test always holds.
            if(part.length <= 1){
                e.getPlayer().sendMessage(Plugin.pdfile.getName() + " Version: " + Plugin.pdfile.getVersion());
                e.getPlayer().sendMessage("Type /eoo help for command manual");
            }else if(part.length >= 2){
                if(part[1].equalsIgnoreCase("help")){
                    e.getPlayer().sendMessage("----------------EnderOnlyOnce Help Page---------------");
                    e.getPlayer().sendMessage("/eoo resetdeath - Reset Dragon Death Counter");
                    e.getPlayer().sendMessage("/eoo winmsg [message] - Get or Set Win Message");
                    e.getPlayer().sendMessage("/eoo pkillmsg [message] - Get or Set Player Killd Message");
                    e.getPlayer().sendMessage("/eoo dkillmsg [message] - Get or Set Dragon Killd Message");
                    
                }else if(part[1].equalsIgnoreCase("winmsg")){
                    if(part.length == 3){
                        // A value is set only when a third part exists; with two parts the current
                        // value is echoed instead, and the same holds for pkillmsg and dkillmsg.
                        Plugin.config.set("winMSG", part[2]);
                        e.getPlayer().sendMessage("Win Message Sucessfully Set!");
                    }else
                        e.getPlayer().sendMessage(Plugin.config.getString("winMSG"));
                }else if(part[1].equalsIgnoreCase("pkillmsg")){
                    if(part.length == 3){
                        Plugin.config.set("playerAlreadyKilledMSG", part[2]);
                        e.getPlayer().sendMessage("Player Already killed Message Sucessfully set!!");
                    }else
                        e.getPlayer().sendMessage(Plugin.config.getString("playerAlreadyKilledMSG"));
                }else if(part[1].equalsIgnoreCase("dkillmsg")){
                    if(part.length == 3){
                        Plugin.config.set("dragonAlreadyKilledMSG", part[2]);
                        e.getPlayer().sendMessage("Dragon Already killed Message Sucessfully set!!");
                    }else
                        e.getPlayer().sendMessage(Plugin.config.getString("dragonAlreadyKilledMSG"));
                }else if(part[1].equalsIgnoreCase("resetdeath")){
                    // Clears only isDragonDeath; regenFlag and the eoo.disableender permissions
                    // already granted to players stay as they are.
                    if(Plugin.config.getBoolean("isDragonDeath")){
                        Plugin.config.set("isDragonDeath", false);
                        e.getPlayer().sendMessage("Dragon Death Reseted!");
                    }else {
                        e.getPlayer().sendMessage("Error: Dragon is Still Alive");
                    }
                }else{
                    e.getPlayer().sendMessage("Invalid Syntax. Type /eoo help for Help");
                }
                
            }
        }
    }
}
