/*
 * JUnit 4 tests for the EnderOnlyOnce plug-in that check its replies, its saved config.yml, its
 * permission nodes and the end world after scripted play. Every test calls start first, which
 * collects "Minecraft" log messages into log, builds a Host over a fresh temporary folder and
 * loads the compiled plug-in, filling host, plugin and end for the other helpers. join grants
 * nodes, say and enter clear a player's messages and return the reply under test, and msg reads
 * the expected texts from the plug-in's own config.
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
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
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
public class EnderOnlyOnceTest
{
	/**
	 * Static, so every test instance in the JVM shares this logger, and a handler added by start
	 * stays attached after its test ends.
	 */
	static final Logger LOG = Logger.getLogger("Minecraft");

	/**
	 * Each test gets a new root, and configFile points at EnderOnlyOnce/config.yml inside it, so
	 * no test sees another test's config.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	Host host;
	EnderOnlyOnce plugin;
	World end;
	/**
	 * Holds one line per log record, each ended by a newline, so the "Hooked with ...!\n" checks
	 * match a whole message.
	 */
	StringBuilder log = new StringBuilder();

	/**
	 * Both flags go to the Host constructor. The tests show that vault false ends in "Vault not
	 * found!" and hasEnd false in "Ender Dimension NOT Found", and that each leaves the plug-in
	 * disabled.
	 */
	void start(boolean vault, boolean hasEnd) throws Exception
	{
		LOG.addHandler(new Handler()
		{
			public void publish(LogRecord r)
			{
				log.append(r.getMessage()).append('\n');
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		});
		host = new Host(dir.getRoot(), vault, hasEnd);
		// Loads from the build output, so the main classes must be compiled before these tests
		// run.
		plugin = (EnderOnlyOnce) host.load(new File("target/classes"));
		end = host.getWorld("world_the_end");
	}

	/**
	 * Each node is granted under an empty world name right after the join, so the plug-in sees it
	 * on the player's first action.
	 */
	Player join(String name, String... nodes)
	{
		Player p = host.join(name);
		for(String node : nodes)
			host.permission.playerAdd("", name, node);
		return p;
	}

	String say(Player p, String text)
	{
		// Clearing first means the result comes from this command only. The last line is returned
		// because multi-line replies end with the line under test, and null means there was no
		// reply.
		p.messages.clear();
		host.say(p, text);
		return p.messages.isEmpty() ? null : p.messages.get(p.messages.size() - 1);
	}

	String enter(Player p)
	{
		p.messages.clear();
		// Arriving at the end's spawn is what the plug-in reacts to. Its greeting or refusal is
		// the first message, and null means the player got in silently.
		p.teleport(end.getSpawnLocation());
		return p.messages.isEmpty() ? null : p.messages.get(0);
	}

	LivingEntity dragon()
	{
		// The status test implies 200 health, because 50 damage leaves "75%". That is why a hit of
		// 200 kills the dragon.
		return end.spawnCreature(new Location(end, 0, 80, 0), CreatureType.ENDER_DRAGON);
	}

	String msg(String key)
	{
		return plugin.config.getString(key);
	}

	File configFile()
	{
		return new File(dir.getRoot(), "EnderOnlyOnce/config.yml");
	}

	@Test
	public void enableHooksVaultAndStoresTheEndsName() throws Exception
	{
		configFile().getParentFile().mkdirs();
		// The file already names another end. Enabling is expected to overwrite enderWorldName
		// with the real end's name and save it to disk.
		Files.writeString(configFile().toPath(), "enderWorldName: old_end\n");
		start(true, true);
		assertTrue(log.toString().contains("Hooked with StandInPermissions!\n"));
		assertTrue(log.toString().contains("Hooked with StandInEconomy!\n"));
		assertEquals("world_the_end", msg("enderWorldName"));
		assertTrue(Files.readString(configFile().toPath()).contains("enderWorldName: world_the_end"));
		assertEquals(msg("helpMSG1"), say(join("alice"), "/eoo"));

		// A second load with the economy service removed must still enable, so the economy hook is
		// optional. The permission service, checked in the next test, is not.
		host = new Host(dir.getRoot(), true, true);
		host.getServicesManager().unregister(Economy.class, host.economy);
		host.load(new File("target/classes"));
		assertTrue(host.getPluginManager().isPluginEnabled("EnderOnlyOnce"));
		assertEquals(msg("helpMSG1"), say(join("bob"), "/eoo"));
	}

	@Test
	public void enableWithoutVaultOrTheEndDisablesThePlugin() throws Exception
	{
		start(false, true);
		assertTrue(log.toString().contains("Vault not found! Disabling plugin..."));
		assertFalse(host.getPluginManager().isPluginEnabled("EnderOnlyOnce"));
		// When the plug-in is disabled, /eoo falls through to the server's unknown-command reply.
		assertEquals("Unknown command. Type \"/help\" for help.", say(join("alice"), "/eoo"));

		start(true, false);
		assertTrue(log.toString().contains("Ender Dimension NOT Found. Disabling Plugin..."));
		assertFalse(host.getPluginManager().isPluginEnabled("EnderOnlyOnce"));
		assertEquals("Unknown command. Type \"/help\" for help.", say(join("alice"), "/eoo"));

		host = new Host(dir.getRoot(), true, true);
		host.getServicesManager().unregister(Permission.class, host.permission);
		host.load(new File("target/classes"));
		assertTrue(log.toString().contains("No Vault permission provider found! Disabling plugin..."));
		assertFalse(host.getPluginManager().isPluginEnabled("EnderOnlyOnce"));
	}

	@Test
	public void stoppingTheServerSavesTheConfig() throws Exception
	{
		start(true, true);
		// forceregen sets regenFlag only in memory. stop must write it, and the pay3 line shows
		// that defaults never set by hand are saved too.
		say(join("admin", "eoo.admin.forceregen"), "/eoo forceregen");
		host.stop();
		String saved = Files.readString(configFile().toPath());
		assertTrue(saved.contains("regenFlag: true"));
		assertTrue(saved.contains("pay3: You do not have enough money"));
	}

	@Test
	public void configIsSavedAfter400TicksAndEvery6000() throws Exception
	{
		start(true, true);
		// There is no file after 399 ticks and one at tick 400. Deleting it exposes the next save,
		// which must not come in the following 5999 ticks but must come on the 6000th.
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
	public void enteringTheEndFreely() throws Exception
	{
		start(true, true);
		Player op = join("op", "eoo.disableender");
		op.setOp(true);
		assertEquals(null, enter(op));
		assertEquals(end, op.getWorld());

		// Puts stone under the spawn. The expected y of 65 means an unmarked player is placed on
		// top of it.
		end.getBlockAt(0, 64, 0).setType(Material.STONE);
		Player alice = join("alice");
		assertEquals(msg("ftwMSG"), enter(alice));
		assertEquals(65, alice.getLocation().getY(), 0);

		plugin.config.set("allowMultiEnter", true);
		assertEquals(msg("multiEnterMSG"), enter(join("bob", "eoo.disableender")));
	}

	@Test
	public void enteringAfterAFightSendsBack() throws Exception
	{
		start(true, true);
		Player marked = join("marked", "eoo.disableender");
		assertEquals(msg("playerAlreadyKilledMSG"), enter(marked));
		// The send-back waits exactly 200 ticks: the player is still in the end at tick 199 and at
		// the main world's spawn at tick 200.
		host.getScheduler().tick(199);
		assertEquals(end, marked.getWorld());
		host.getScheduler().tick(1);
		assertEquals(host.getWorld("world").getSpawnLocation().toString(), marked.getLocation().toString());

		// Once a dragon death is recorded, even an unmarked player is refused and sent back the
		// same way.
		plugin.config.set("isDragonDeath", true);
		Player bob = join("bob");
		assertEquals(msg("dragonAlreadyKilledMSG"), enter(bob));
		host.getScheduler().tick(200);
		assertEquals("world", bob.getWorld().getName());
	}

	@Test
	public void markedPlayerStaysNearTheSpawn() throws Exception
	{
		start(true, true);
		Player marked = join("marked", "eoo.disableender");
		enter(marked);
		// A marked player can reach x 9 but not x 10 from spawn x 0, and the refused move leaves
		// the player at x 9. An unmarked player walks to 50.
		assertTrue(host.move(marked, 9, 64, 0));
		assertFalse(host.move(marked, 10, 64, 0));
		assertEquals(9, marked.getLocation().getX(), 0);
		Player free = join("free");
		enter(free);
		assertTrue(host.move(free, 50, 64, 0));
	}

	@Test
	public void lastQuitAfterAKillRegeneratesTheEnd() throws Exception
	{
		start(true, true);
		Player alice = join("alice");
		Player bob = join("bob");
		enter(alice);
		host.hit(alice, dragon(), 200);
		end.spawnCreature(new Location(end, 5, 64, 5), CreatureType.ENDERMAN);
		// Block -320, 10, 319 lies in chunk -20, 19 (each coordinate shifted right by 4).
		// Regeneration is expected to reach it and restore stone.
		end.getBlockAt(-320, 10, 319).setType(Material.AIR);

		// Bob quitting while alice is still online must not regenerate: the flag stays set and the
		// enderman remains.
		host.quit(bob);
		assertTrue(plugin.config.getBoolean("regenFlag"));
		assertEquals(1, end.getEntities().size() - end.getPlayers().size());

		host.quit(alice);
		// Entries 0 and 1 come from entering and the kill. The next three show the last player
		// being moved out and told when regeneration starts and ends.
		assertEquals(List.of(msg("regenKickMSG"), msg("regenStartMSG"), msg("regenEndMSG")), alice.messages.subList(2, 5));
		assertEquals("world", alice.getWorld().getName());
		assertTrue(end.getEntities().isEmpty());
		assertEquals(Material.STONE, end.getBlockAt(-320, 10, 319).getType());
		assertFalse(plugin.config.getBoolean("regenFlag"));
		assertFalse(plugin.config.getBoolean("isDragonDeath"));
	}

	@Test
	public void eooShowsTheVersionAndNeverReachesTheServer() throws Exception
	{
		start(true, true);
		Player alice = join("alice");
		say(alice, "/eoo");
		assertEquals(List.of("EnderOnlyOnce Version: 1.0-dragon", msg("helpMSG1")), alice.messages);
		// An unknown subcommand gets no reply at all, not even the server's unknown-command line.
		assertEquals(null, say(alice, "/eoo unknown"));
	}

	@Test
	public void helpPageDependsOnPermission() throws Exception
	{
		start(true, true);
		Player admin = join("admin", "eoo.admin.help", "eoo.user.help");
		// With eoo.admin.help the page has 7 lines and ends with regenstatus. eoo.user.help alone
		// gives three lines, and neither node gives none.
		assertEquals("/eoo regenstatus - Get regeneration status", say(admin, "/eoo help"));
		assertEquals(7, admin.messages.size());
		Player user = join("user", "eoo.user.help");
		say(user, "/eoo help");
		assertEquals(List.of(msg("helpMSG2"), msg("helpStatus"), msg("helpPay")), user.messages);
		assertEquals(null, say(join("nobody"), "/eoo help"));
	}

	@Test
	public void resetDeath() throws Exception
	{
		start(true, true);
		Player admin = join("admin", "eoo.admin.resetdeath");
		assertEquals("EnderDragon is still alive!", say(admin, "/eoo resetdeath"));
		plugin.config.set("isDragonDeath", true);
		assertEquals("Dragon death resetted! You can able to respawn EnderDragon Manually", say(admin, "/eoo resetdeath"));
		assertFalse(plugin.config.getBoolean("isDragonDeath"));
	}

	@Test
	public void newDragonReplacesEveryDragon() throws Exception
	{
		start(true, true);
		dragon();
		dragon();
		plugin.config.set("isDragonDeath", true);
		plugin.config.set("regenFlag", true);
		// The two existing dragons are replaced by a single one at 0, 120, 0, and both flags are
		// cleared.
		assertEquals("Spawned a brand new EnderDragon!", say(join("admin", "eoo.admin.newdragon"), "/eoo newdragon"));
		List<Entity> left = end.getEntities();
		assertEquals(1, left.size());
		assertTrue(left.get(0) instanceof EnderDragon);
		assertEquals("world_the_end 0.0 120.0 0.0", left.get(0).getLocation().toString());
		assertFalse(plugin.config.getBoolean("isDragonDeath"));
		assertFalse(plugin.config.getBoolean("regenFlag"));
	}

	@Test
	public void regenerationCanBeForcedCancelledAndReported() throws Exception
	{
		start(true, true);
		Player admin = join("admin", "eoo.admin.forceregen", "eoo.admin.cancelregen", "eoo.admin.regenstatus");
		// regenFlag drives these replies: forceregen sets it only when unset, cancelregen clears
		// it only when set, and regenstatus reports it.
		assertEquals("There is currently no regeneration task!", say(admin, "/eoo regenstatus"));
		assertEquals("Forced next regeneration task!", say(admin, "/eoo forceregen"));
		assertTrue(plugin.config.getBoolean("regenFlag"));
		assertEquals("Currently there is a regeneration process", say(admin, "/eoo forceregen"));
		assertEquals("Regeneration task is up!", say(admin, "/eoo regenstatus"));
		assertEquals("Cancelled next regeneration task!", say(admin, "/eoo cancelregen"));
		assertFalse(plugin.config.getBoolean("regenFlag"));
		assertEquals("There is currently no regeneration task!", say(admin, "/eoo cancelregen"));
	}

	@Test
	public void statusReportsTheDragonsHealth() throws Exception
	{
		start(true, true);
		Player alice = join("alice", "eoo.user.status");
		assertEquals(msg("status2"), say(alice, "/eoo status"));
		host.hit(alice, dragon(), 50);
		assertEquals(msg("status1") + "75%", say(alice, "/eoo status"));
	}

	@Test
	public void payBuysAnotherEntry() throws Exception
	{
		start(true, true);
		Player alice = join("alice", "eoo.user.pay");
		assertEquals(msg("pay1"), say(alice, "/eoo pay"));
		host.permission.playerAdd("", "alice", "eoo.disableender");
		host.economy.setBalance("alice", 99);
		// pay1 is the reply for a player without eoo.disableender. A balance of 99 fails and keeps
		// the node, while 150 succeeds, removes it and leaves 50, so the price is 100.
		assertEquals(msg("pay3"), say(alice, "/eoo pay"));
		assertTrue(host.permission.has(alice, "eoo.disableender"));
		host.economy.setBalance("alice", 150);
		assertEquals(msg("pay2"), say(alice, "/eoo pay"));
		assertFalse(host.permission.has(alice, "eoo.disableender"));
		assertEquals(50, host.economy.getBalance("alice"), 0);
	}

	@Test
	public void threeWordsAreWrongSyntax() throws Exception
	{
		start(true, true);
		// Three words count as wrong syntax even when the player holds the matching permission.
		assertEquals("You dont have enought permission or you using wrong syntax!", say(join("alice", "eoo.user.pay"), "/eoo pay x"));
	}

	@Test
	public void dragonDeathMarksThePlayersInTheEnd() throws Exception
	{
		start(true, true);
		Player alice = join("alice");
		Player bob = join("bob");
		enter(alice);
		host.hit(alice, dragon(), 200);
		assertTrue(plugin.config.getBoolean("isDragonDeath"));
		assertTrue(plugin.config.getBoolean("regenFlag"));
		// Only players in the end at the kill are marked and told winMSG. bob, in the main world,
		// gets nothing.
		assertTrue(host.permission.has(alice, "eoo.disableender"));
		assertEquals(msg("winMSG"), alice.messages.get(alice.messages.size() - 1));
		assertFalse(host.permission.has(bob, "eoo.disableender"));
		assertTrue(bob.messages.isEmpty());
	}

	@Test
	public void damageRules() throws Exception
	{
		start(true, true);
		LivingEntity dragon = dragon();
		Player marked = join("marked", "eoo.disableender");
		Player op = join("op", "eoo.disableender");
		op.setOp(true);
		Player allowed = join("allowed", "eoo.disableender", "eoo.allowattack");
		Player plain = join("plain");
		// Marked players can neither hit nor shoot the dragon, but an op can hit it and a player
		// with eoo.allowattack can shoot it. The dragon cannot hurt ops or marked players, only an
		// unmarked one.
		assertFalse(host.hit(marked, dragon, 1));
		assertFalse(host.shoot(marked, dragon, 1));
		assertTrue(host.hit(op, dragon, 1));
		assertTrue(host.shoot(allowed, dragon, 1));
		assertFalse(host.hit(dragon, op, 1));
		assertFalse(host.hit(dragon, marked, 1));
		assertTrue(host.hit(dragon, plain, 1));
	}
}
