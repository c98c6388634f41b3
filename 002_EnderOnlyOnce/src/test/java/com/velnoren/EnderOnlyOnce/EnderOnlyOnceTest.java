/*
 * JUnit 4 tests for the EnderOnlyOnce plug-in in a variant where killing an enderman inside the
 * end counts as the dragon's death and every /eoo command needs eoo.admin. Every test calls start
 * first, which collects "Minecraft" log messages into log and loads the compiled plug-in into a
 * fresh Host, filling host, plugin and end. join, say and enter act for one player and return the
 * reply under test, and msg reads the expected texts from the plug-in's config. Tests cover
 * enabling, saving, entry rules, regeneration, admin messages and combat.
 */
package com.velnoren.EnderOnlyOnce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Host;

/**
 * Drives the plug-in the way the server does: the stand-in server loads it from target/classes,
 * then players join, type, travel, walk, hit and quit, and time passes.
 */
public class EnderOnlyOnceTest {
    /**
     * Static and shared by all test instances in the JVM, so handlers added by start accumulate on
     * it.
     */
    static final Logger LOG = Logger.getLogger("Minecraft");

    /**
     * A new root per test keeps each config.yml separate.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    Host host;
    EnderOnlyOnce plugin;
    World end;
    StringBuilder log = new StringBuilder();

    /**
     * The flags reach Host; the tests show that either one false logs its reason and leaves the
     * plug-in disabled.
     */
    void start(boolean vault, boolean hasEnd) throws Exception {
        LOG.addHandler(new Handler() {
            public void publish(LogRecord r) {
                // The trailing newline lets the "Hooked with ...!\n" checks match a whole message.
                log.append(r.getMessage()).append('\n');
            }

            public void flush() {
            }

            public void close() {
            }
        });
        host = new Host(dir.getRoot(), vault, hasEnd);
        plugin = (EnderOnlyOnce) host.load(new File("target/classes"));
        end = host.getWorld("world_the_end");
    }

    /**
     * Nodes are granted under an empty world name right after the join, before any action by the
     * player.
     */
    Player join(String name, String... nodes) {
        Player p = host.join(name);
        for (String node : nodes) {
            host.permission.playerAdd("", name, node);
        }
        return p;
    }

    String say(Player p, String text) {
        p.messages.clear();
        host.say(p, text);
        // Returns the last line, or null when nothing was sent.
        return p.messages.isEmpty() ? null : p.messages.get(p.messages.size() - 1);
    }

    String enter(Player p) {
        p.messages.clear();
        p.teleport(end.getSpawnLocation());
        // The first message is the plug-in's reaction to arriving; null means silent entry.
        return p.messages.isEmpty() ? null : p.messages.get(0);
    }

    /**
     * Spawns at 5, 64, 5 in the end. A hit of 40 kills it in these tests, and such a kill counts
     * as the dragon's death.
     */
    LivingEntity enderman() {
        return end.spawnCreature(new Location(end, 5, 64, 5), CreatureType.ENDERMAN);
    }

    String msg(String key) {
        return plugin.config.getString(key);
    }

    File configFile() {
        return new File(dir.getRoot(), "EnderOnlyOnce/config.yml");
    }

    @Test
    public void enableHooksVaultAndStoresTheEndsName() throws Exception {
        configFile().getParentFile().mkdirs();
        // The file names another end; enabling must overwrite enderWorldName with the real end's
        // name and write it back.
        Files.writeString(configFile().toPath(), "enderWorldName: old_end\n");
        start(true, true);
        assertTrue(log.toString().contains("Hooked with StandInPermissions!\n"));
        assertTrue(log.toString().contains("Hooked with StandInEconomy!\n"));
        assertEquals("world_the_end", msg("enderWorldName"));
        assertTrue(Files.readString(configFile().toPath()).contains("enderWorldName: world_the_end"));
        assertEquals("Type /eoo help for command manual", say(join("admin", "eoo.admin"), "/eoo"));

        // With the economy service removed, the plug-in must still enable and answer /eoo.
        host = new Host(dir.getRoot(), true, true);
        host.getServicesManager().unregister(Economy.class, host.economy);
        host.load(new File("target/classes"));
        assertTrue(host.getPluginManager().isPluginEnabled("EnderOnlyOnce"));
        assertEquals("Type /eoo help for command manual", say(join("admin", "eoo.admin"), "/eoo"));
    }

    @Test
    public void enableWithoutVaultOrTheEndDisablesThePlugin() throws Exception {
        start(false, true);
        assertTrue(log.toString().contains("Vault not found! Disabling plugin..."));
        assertFalse(host.getPluginManager().isPluginEnabled("EnderOnlyOnce"));

        start(true, false);
        assertTrue(log.toString().contains("Ender Dimension NOT Found. Disabling Plugin..."));
        assertFalse(host.getPluginManager().isPluginEnabled("EnderOnlyOnce"));
        // The plug-in is disabled, so /eoo gets the server's unknown-command reply even with
        // eoo.admin.
        assertEquals("Unknown command. Type \"/help\" for help.", say(join("admin", "eoo.admin"), "/eoo"));

        host = new Host(dir.getRoot(), true, true);
        host.getServicesManager().unregister(Permission.class, host.permission);
        host.load(new File("target/classes"));
        assertTrue(log.toString().contains("No Vault permission provider found! Disabling plugin..."));
        assertFalse(host.getPluginManager().isPluginEnabled("EnderOnlyOnce"));
    }

    @Test
    public void stoppingTheServerSavesTheConfig() throws Exception {
        start(true, true);
        // Sets the win message in memory; stop must save it together with untouched defaults such
        // as regenEndMSG.
        say(join("admin", "eoo.admin"), "/eoo winmsg Well done all");
        host.stop();
        String saved = Files.readString(configFile().toPath());
        assertTrue(saved.contains("winMSG: Well done all"));
        assertTrue(saved.contains("regenEndMSG: The End has been regenerated!"));
    }

    @Test
    public void configIsSavedAfter400TicksAndEvery6000() throws Exception {
        start(true, true);
        // Nothing is written at 399 ticks and the file appears at 400. After deleting it, the next
        // save must come exactly 6000 ticks later.
        host.getScheduler().tick(399);
        assertFalse(configFile().exists());
        host.getScheduler().tick(1);
        assertTrue(configFile().delete());
        host.getScheduler().tick(5999);
        assertFalse(configFile().exists());
        host.getScheduler().tick(1);
        assertTrue(configFile().exists());
    }

    @Test
    public void enteringTheEndFreely() throws Exception {
        start(true, true);
        Player op = join("op", "eoo.disableender");
        op.setOp(true);
        assertEquals(null, enter(op));
        // Both an op and an eoo.admin holder enter silently despite eoo.disableender.
        assertEquals(null, enter(join("admin", "eoo.admin", "eoo.disableender")));
        assertEquals(end, op.getWorld());

        // Stone under the spawn; the expected y of 65 means an unmarked player is placed on top of
        // it.
        end.getBlockAt(0, 64, 0).setType(Material.STONE);
        Player alice = join("alice");
        assertEquals(msg("ftwMSG"), enter(alice));
        assertEquals(65, alice.getLocation().getY(), 0);

        plugin.config.set("allowMultiEnter", true);
        assertEquals(msg("multiEnterMSG"), enter(join("bob", "eoo.disableender")));
    }

    @Test
    public void enteringAfterAFightSendsBack() throws Exception {
        start(true, true);
        Player marked = join("marked", "eoo.disableender");
        assertEquals(msg("playerAlreadyKilledMSG"), enter(marked));
        // The send-back to the main world's spawn comes at tick 200, not 199.
        host.getScheduler().tick(199);
        assertEquals(end, marked.getWorld());
        host.getScheduler().tick(1);
        assertEquals(host.getWorld("world").getSpawnLocation().toString(), marked.getLocation().toString());

        // With a recorded death, even an unmarked player is refused and sent back.
        plugin.config.set("isDragonDeath", true);
        Player bob = join("bob");
        assertEquals(msg("dragonAlreadyKilledMSG"), enter(bob));
        host.getScheduler().tick(200);
        assertEquals("world", bob.getWorld().getName());
    }

    @Test
    public void markedPlayerStaysNearTheSpawn() throws Exception {
        start(true, true);
        Player marked = join("marked", "eoo.disableender");
        enter(marked);
        // The limit here is on z: 9 is allowed, 10 is refused, and the player stays at z 9.
        assertTrue(host.move(marked, 0, 64, 9));
        assertFalse(host.move(marked, 0, 64, 10));
        assertEquals(9, marked.getLocation().getZ(), 0);
    }

    @Test
    public void lastQuitAfterAKillRegeneratesTheEnd() throws Exception {
        start(true, true);
        Player alice = join("alice");
        Player bob = join("bob");
        enter(alice);
        // This kill marks alice and sets the flags; the second enderman stays alive for the quit
        // check.
        host.hit(alice, enderman(), 40);
        enderman();
        // Block -160, 10, 159 is in chunk -10, 9 and block 160, 10, 0 in chunk 10, 0 (shift right
        // by 4). Only the first is expected back, so regeneration reaches x chunk -10 but not 10.
        end.getBlockAt(-160, 10, 159).setType(Material.AIR);
        end.getBlockAt(160, 10, 0).setType(Material.AIR);

        // A quit while alice is still online must leave the flag set and the live enderman in
        // place.
        host.quit(bob);
        assertTrue(plugin.config.getBoolean("regenFlag"));
        assertEquals(1, end.getEntities().size() - end.getPlayers().size());

        host.quit(alice);
        // Entries 0 and 1 come from entering and the kill; the next three are the move-out and the
        // regeneration start and end.
        assertEquals(List.of(msg("regenKickMSG"), msg("regenStartMSG"), msg("regenEndMSG")), alice.messages.subList(2, 5));
        assertEquals("world", alice.getWorld().getName());
        assertTrue(end.getEntities().isEmpty());
        assertEquals(Material.STONE, end.getBlockAt(-160, 10, 159).getType());
        assertEquals(Material.AIR, end.getBlockAt(160, 10, 0).getType());
        assertFalse(plugin.config.getBoolean("regenFlag"));
        assertFalse(plugin.config.getBoolean("isDragonDeath"));
        // After regeneration, a new player is let in with the normal greeting again.
        assertEquals(msg("ftwMSG"), enter(join("carol")));
    }

    @Test
    public void eooNeedsAdminAndShowsVersionAndHelp() throws Exception {
        start(true, true);
        // Without eoo.admin, /eoo is answered as an unknown command.
        assertEquals("Unknown command. Type \"/help\" for help.", say(join("alice"), "/eoo"));
        Player admin = join("admin", "eoo.admin");
        say(admin, "/eoo");
        assertEquals(List.of("EnderOnlyOnce Version: 1.0-enderman", "Type /eoo help for command manual"), admin.messages);
        // The help page has 5 lines and ends with the dkillmsg line.
        assertEquals("/eoo dkillmsg [message] - Get or Set Dragon Killd Message", say(admin, "/eoo help"));
        assertEquals(5, admin.messages.size());
    }

    @Test
    public void messagesCanBeShownAndSet() throws Exception {
        start(true, true);
        Player admin = join("admin", "eoo.admin");
        // Without an argument, each of these commands shows the current text from the config.
        assertEquals(msg("winMSG"), say(admin, "/eoo winmsg"));
        assertEquals(msg("playerAlreadyKilledMSG"), say(admin, "/eoo pkillmsg"));
        assertEquals(msg("dragonAlreadyKilledMSG"), say(admin, "/eoo dkillmsg"));
        // The words after the subcommand become the new message, and the later entries in this
        // test show the new texts in use.
        assertEquals("Win Message Sucessfully Set!", say(admin, "/eoo winmsg Well done all"));
        say(admin, "/eoo pkillmsg You fought already");
        say(admin, "/eoo dkillmsg Too late now");

        Player alice = join("alice");
        enter(alice);
        host.hit(alice, enderman(), 40);
        // The custom win text reaches the killer, and the pkillmsg and dkillmsg texts reach a
        // marked player and a newcomer.
        assertEquals("Well done all", alice.messages.get(alice.messages.size() - 1));
        alice.teleport(host.getWorld("world").getSpawnLocation());
        assertEquals("You fought already", enter(alice));
        assertEquals("Too late now", enter(join("bob")));
    }

    @Test
    public void resetDeathAndInvalidSyntax() throws Exception {
        start(true, true);
        Player admin = join("admin", "eoo.admin");
        // resetdeath only clears a recorded death; otherwise it replies with an error.
        assertEquals("Error: Dragon is Still Alive", say(admin, "/eoo resetdeath"));
        plugin.config.set("isDragonDeath", true);
        assertEquals("Dragon Death Reseted!", say(admin, "/eoo resetdeath"));
        assertFalse(plugin.config.getBoolean("isDragonDeath"));
        // An unknown subcommand from an admin gets the invalid-syntax reply.
        assertEquals("Invalid Syntax. Type /eoo help for Help", say(admin, "/eoo nonsense"));
    }

    @Test
    public void endermanDeathMarksThePlayersInTheEnd() throws Exception {
        start(true, true);
        Player alice = join("alice");
        Player bob = join("bob");
        enter(alice);
        World world = host.getWorld("world");
        // A kill in the main world counts for nothing: no death is recorded and the player in the
        // end stays unmarked.
        host.hit(bob, world.spawnCreature(new Location(world, 5, 64, 5), CreatureType.ENDERMAN), 40);
        assertFalse(plugin.config.getBoolean("isDragonDeath"));
        assertFalse(host.permission.has(alice, "eoo.disableender"));
        host.hit(alice, enderman(), 40);
        assertTrue(plugin.config.getBoolean("isDragonDeath"));
        assertTrue(plugin.config.getBoolean("regenFlag"));
        assertTrue(host.permission.has(alice, "eoo.disableender"));
        assertEquals(msg("winMSG"), alice.messages.get(alice.messages.size() - 1));
        assertFalse(host.permission.has(bob, "eoo.disableender"));
        // Only players in the end at the kill are marked and told; bob, in the main world, gets
        // nothing.
        assertTrue(bob.messages.isEmpty());
    }

    @Test
    public void markedPlayersCannotHitOrBeTargeted() throws Exception {
        start(true, true);
        LivingEntity enderman = enderman();
        Player marked = join("marked", "eoo.disableender");
        Player op = join("op", "eoo.disableender");
        op.setOp(true);
        Player allowed = join("allowed", "eoo.disableender", "eoo.allowattack");
        // A marked player cannot hit the enderman, but an op and an eoo.allowattack holder can. It
        // cannot target a marked player, only an unmarked one.
        assertFalse(host.hit(marked, enderman, 1));
        assertTrue(host.hit(op, enderman, 1));
        assertTrue(host.hit(allowed, enderman, 1));
        assertFalse(host.target(enderman, marked));
        assertTrue(host.target(enderman, join("plain")));
    }
}
