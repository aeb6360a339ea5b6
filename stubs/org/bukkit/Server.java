// Stand-in for Bukkit's Server (an interface there): one world, the plug-in commands, a scheduler,
// plugin and services managers, the console sender and a logger. All it shows goes to one output.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final World world;
	private final Map<String, Command> commands = new HashMap<>();
	private final CommandSender console = new CommandSender(this, "CONSOLE");
	private final Logger logger = Logger.getAnonymousLogger();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();

	public Server(File folder, PrintStream out) throws IOException {
		this.folder = folder;
		this.out = out;
		this.world = new World("world", new File(folder, "world.txt"));
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				show("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public void show(String line) {
		out.println(line);
	}

	public File getWorldContainer() { return folder; }
	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
	public CommandSender getConsoleSender() { return console; }
	public Logger getLogger() { return logger; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public PluginManager getPluginManager() { return pluginManager; }
	public ServicesManager getServicesManager() { return servicesManager; }

	/**
	 * Any name gets a new Command with no executor, unlike Bukkit, which returns null for a
	 * command the plug-in does not declare.
	 */
	public Command getPluginCommand(String name) {
		return commands.computeIfAbsent(name, key -> new Command());
	}

	/** Hands a plug-in command to its executor; any other command is only shown. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		Command command = commands.get(words[0].toLowerCase());
		// This stub returns true here, whereas Bukkit returns false when no command matches the
		// label.
		if (command == null) {
			show(sender.getName() + " ran /" + line);
			return true;
		}
		return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
