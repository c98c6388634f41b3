/*
 * Stand-in for the game server's own side: it loads plug-ins from plugins/ and carries out what
 * players do, firing the events that the game fires. Worlds: "world" and, unless left out,
 * "world_the_end". Vault, unless left out, is an enabled plug-in with a Permission and an Economy.
 */
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EnderDragonPart;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Host extends Server {
    public final Permission permission;
    public final Economy economy;
    private final File pluginsDir;

    public Host(File pluginsDir, boolean vault, boolean end) {
        this.pluginsDir = pluginsDir;
        Bukkit.setServer(this);
        worlds.put("world", new World("world", World.Environment.NORMAL));
        if (end) {
            worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));
        }
        permission = vault ? new Permission() : null;
        economy = vault ? new Economy() : null;
        if (vault) {
            getServicesManager().register(Permission.class, permission);
            getServicesManager().register(Economy.class, economy);
            JavaPlugin plugin = new JavaPlugin();
            plugin.init(this, new PluginDescriptionFile("Vault", "stand-in"), new File(pluginsDir, "Vault"));
            getPluginManager().enablePlugin(plugin);
        }
    }

    /** Loads a plug-in from its jar or classes folder, as its plugin.yml says, and enables it. */
    public JavaPlugin load(File jarOrFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrFolder.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) yml.get("name");
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))), new File(pluginsDir, name));
        // Each plug-in is enabled as soon as it loads, in file-listing order; a real server loads
        // all first, then enables them following their depend and softdepend order.
        getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    public void stop() {
        getPluginManager().disablePlugins();
    }

    private boolean fire(Event event) {
        getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            System.out.println("cancelled");
        }
        return !event.isCancelled();
    }

    public Player join(String name) {
        // No PlayerJoinEvent or login events are fired, which a real server fires as a player
        // joins.
        Player p = new Player(this, name, getWorld("world").getSpawnLocation());
        players.add(p);
        p.getWorld().addEntity(p);
        return p;
    }

    public void quit(Player p) {
        fire(new PlayerQuitEvent(p));
        players.remove(p);
        p.remove();
    }

    public Player player(String name) {
        for (Player p : players) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        throw new IllegalArgumentException("no player " + name);
    }

    /** A player name, or the id of an entity in any world. */
    public Entity entity(String ref) {
        for (World w : worlds.values()) {
            for (Entity e : w.getEntities()) {
                if (String.valueOf(e.getEntityId()).equals(ref)) {
                    return e;
                }
            }
        }
        return player(ref);
    }

    /** A chat line; one starting with "/" is a command that the server runs unless it is cancelled. */
    public void say(Player p, String text) {
        if (!text.startsWith("/")) {
            broadcastMessage("<" + p.getName() + "> " + text);
        } else if (fire(new PlayerCommandPreprocessEvent(p, text))) {
            // Every command not cancelled is answered as unknown, even one declared in a plug-in's
            // plugin.yml, which a real server would run.
            p.sendMessage("Unknown command. Type \"/help\" for help.");
        }
    }

    public boolean move(Player p, double x, double y, double z) {
        Location to = new Location(p.getWorld(), x, y, z);
        return fire(new PlayerMoveEvent(p, to)) && p.teleport(to);
    }

    /** A hit aimed at a dragon lands on its part; a mob whose health reaches 0 dies. */
    public boolean hit(Entity damager, Entity target, int damage) {
        Entity hit = target instanceof EnderDragon ? ((EnderDragon) target).getPart() : target;
        if (!fire(new EntityDamageByEntityEvent(damager, hit))) {
            return false;
        }
        LivingEntity victim = hit instanceof EnderDragonPart ? ((EnderDragonPart) hit).getParent() : (LivingEntity) hit;
        victim.setHealth(Math.max(0, victim.getHealth() - damage));
        System.out.println(victim + " health " + victim.getHealth());
        // A player at 0 health gets no death event and is not removed; a real server fires
        // PlayerDeathEvent, a kind of EntityDeathEvent.
        if (victim.getHealth() == 0 && !(victim instanceof Player)) {
            fire(new EntityDeathEvent(victim));
            victim.remove();
        }
        return true;
    }

    public boolean shoot(Player shooter, Entity target, int damage) {
        return hit(new Arrow(shooter), target, damage);
    }

    public boolean target(Entity mob, Player p) {
        return fire(new EntityTargetEvent(mob, p));
    }
}
