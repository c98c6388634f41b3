/*
 * Stand-in server program: loads every jar in ./plugins/, then reads one player action a line
 * from standard input until "stop" or the end of input, and disables the plug-ins on the way out.
 * Options: --no-vault, --no-end.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.CreatureType;

public class Console {
    private static final String USAGE = "usage: join|quit|op NAME, perm NAME NODE, money NAME AMOUNT, say NAME TEXT, "
            + "world NAME WORLD, move NAME X Y Z, spawn WORLD dragon|enderman X Y Z, hit A B DAMAGE, "
            + "shoot NAME ID DAMAGE, target ID NAME, block WORLD X Y Z [TYPE], wait TICKS, stop";

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        List<String> options = Arrays.asList(args);
        Host host = new Host(new File("plugins"), !options.contains("--no-vault"), !options.contains("--no-end"));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            host.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            if (!line.isBlank()) {
                try {
                    run(host, line.trim().split(" +"));
                } catch (RuntimeException e) {
                    System.out.println(USAGE);
                }
            }
        }
        host.stop();
    }

    private static void run(Host host, String[] w) {
        switch (w[0]) {
            case "join" -> host.join(w[1]);
            case "quit" -> host.quit(host.player(w[1]));
            // Sets op only in memory; a real server's op also saves the player to its ops list.
            case "op" -> host.player(w[1]).setOp(true);
            case "perm" -> host.permission.playerAdd("", w[1], w[2]);
            case "money" -> host.economy.setBalance(w[1], num(w[2]));
            case "say" -> host.say(host.player(w[1]), String.join(" ", Arrays.copyOfRange(w, 2, Math.max(w.length, 3))));
            case "world" -> host.player(w[1]).teleport(host.getWorld(w[2]).getSpawnLocation());
            case "move" -> host.move(host.player(w[1]), num(w[2]), num(w[3]), num(w[4]));
            case "spawn" -> {
                World world = host.getWorld(w[1]);
                CreatureType type = CreatureType.valueOf(w[2].equals("dragon") ? "ENDER_DRAGON" : w[2].toUpperCase());
                world.spawnCreature(new Location(world, num(w[3]), num(w[4]), num(w[5])), type);
            }
            case "hit" -> host.hit(host.entity(w[1]), host.entity(w[2]), Integer.parseInt(w[3]));
            case "shoot" -> host.shoot(host.player(w[1]), host.entity(w[2]), Integer.parseInt(w[3]));
            case "target" -> {
                if (host.target(host.entity(w[1]), host.player(w[2]))) {
                    System.out.println(w[1] + " targets " + w[2]);
                }
            }
            case "block" -> {
                Block block = host.getWorld(w[1]).getBlockAt((int) num(w[2]), (int) num(w[3]), (int) num(w[4]));
                if (w.length > 5) {
                    block.setType(Material.valueOf(w[5].toUpperCase()));
                }
                System.out.println(block);
            }
            // A real server ticks about 20 times a second without being asked, so its tasks run
            // while no one types.
            case "wait" -> host.getScheduler().tick(Long.parseLong(w[1]));
            default -> throw new IllegalArgumentException(w[0]);
        }
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }
}
