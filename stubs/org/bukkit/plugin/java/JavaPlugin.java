// Stand-in for Bukkit's JavaPlugin: the server, the description from plugin.yml, the folder
// plugins/<name>/ with config.yml, and the resources of the plug-in's jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private YamlConfiguration config;

	/** Called by the server's loader before onEnable. */
	public final void init(Server server, PluginDescriptionFile description) {
		this.server = server;
		this.description = description;
	}

	public void onEnable() {
	}

	public Server getServer() { return server; }
	public PluginDescriptionFile getDescription() { return description; }
	public Logger getLogger() { return server.getLogger(); }

	public File getDataFolder() {
		return new File(server.getWorldContainer(), "plugins/" + description.getName());
	}

	public Command getCommand(String name) {
		return description.getCommands().contains(name) ? server.getPluginCommand(name) : null;
	}

	public YamlConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		// This loads only the file, while Bukkit also sets the jar's config.yml as defaults.
		config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
	}

	public void saveDefaultConfig() {
		saveResource("config.yml", false);
	}

	/** Copies a resource of the jar into the data folder, unless it is there and replace is false. */
	public void saveResource(String name, boolean replace) {
		File file = new File(getDataFolder(), name);
		// This returns silently, while Bukkit logs a warning here.
		if (file.exists() && !replace) {
			return;
		}
		file.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
			Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
