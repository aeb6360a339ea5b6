// The console of the server stand-in: starts the server in a folder (default: the current one),
// loads the plug-in as a server does (plugin.yml from the classpath, its main class, onEnable),
// lets a tick pass, then plays one action a line from standard input, a tick after each. With
// --no-vault no economy is registered. The world is saved when the input ends.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
	private final Server server;
	private final MemoryEconomy economy = new MemoryEconomy();
	private final Map<String, Player> players = new HashMap<>();

	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 && !args[0].equals("--no-vault") ? args[0] : ".");
		new Console(folder, System.out, !Arrays.asList(args).contains("--no-vault"))
				.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public Console(File folder, PrintStream out, boolean vault) throws Exception {
		server = new Server(folder, out);
		if (vault) {
			server.getServicesManager().register(Economy.class, economy);
		}
		PluginDescriptionFile description = new PluginDescriptionFile(Console.class.getClassLoader().getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, description);
		// Only onEnable is called. A Bukkit server calls onLoad before it and onDisable at
		// shutdown, and this console calls neither.
		plugin.onEnable();
		server.getScheduler().tick();
	}

	public void run(BufferedReader in) throws Exception {
		for (String line; (line = in.readLine()) != null; server.getScheduler().tick()) {
			try {
				act(line.trim());
			} catch (Exception e) {
				server.show("[SEVERE] " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		server.getWorld("world").save();
	}

	private void act(String line) throws Exception {
		String[] words = line.split(" ");
		if (words[0].equals("sleep")) {
			Thread.sleep(Long.parseLong(words[1]));
			return;
		}
		if (words[0].equals("console")) {
			server.dispatchCommand(server.getConsoleSender(), line.substring(8));
			return;
		}
		Player player = players.computeIfAbsent(words[0], name -> new Player(server, name));
		if (words[1].startsWith("/")) {
			player.performCommand(line.substring(words[0].length() + 2));
			return;
		}
		World world = server.getWorld("world");
		Block block = words.length > 4 ? world.getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])) : null;
		String at = words.length > 4 ? " " + words[2] + " " + words[3] + " " + words[4] : "";
		PluginManager events = server.getPluginManager();
		switch (words[1]) {
			case "op" -> player.setOp(true);
			case "perm" -> player.addPermission(words[2]);
			case "join" -> events.callEvent(new PlayerJoinEvent(player));
			case "place" -> block.setType(Material.valueOf(words[5]));
			case "look" -> player.look(new Location(world, block.getX(), block.getY(), block.getZ() - 2), 0, 0, 1);
			case "click" -> events.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block));
			case "sign" -> {
				block.setType(Material.SIGN);
				SignChangeEvent event = new SignChangeEvent(player, line.split(" ", 6)[5].split("\\|", -1));
				events.callEvent(event);
				block.setLines(event.getLines());
				server.show("sign" + at + ": " + String.join("|", block.getLines()));
			}
			case "break" -> {
				BlockBreakEvent event = new BlockBreakEvent(block, player);
				events.callEvent(event);
				if (!event.isCancelled()) {
					block.setType(Material.AIR);
				}
				server.show(player.getName() + (event.isCancelled() ? " could not break" : " broke") + at);
			}
			case "money" -> {
				if (words.length > 2) {
					economy.setBalance(player, Double.parseDouble(words[2]));
				}
				server.show(player.getName() + " has " + economy.getBalance(player) + " " + economy.currencyNamePlural());
			}
			default -> server.show("unknown action: " + line);
		}
	}
}
