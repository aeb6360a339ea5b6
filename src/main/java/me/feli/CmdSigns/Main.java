package me.feli.CmdSigns;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server starts: reads config.yml and language.yml, takes the economy and sets up the
 * signs, the command and the listeners.
 */
public class Main extends JavaPlugin {

	private YamlConfiguration language;
	private Economy economy;
	private PluginWorks pluginWorks;

	@Override
	public void onEnable() {
		saveDefaultConfig();
		loadLanguage();
		// This gives null when no economy is registered, and the tests without Vault then expect
		// prices to be hidden.
		this.economy = getServer().getServicesManager().load(Economy.class);
		this.pluginWorks = new PluginWorks(this);
		getCommand("cmdsigns").setExecutor(new Command(this));
		getServer().getPluginManager().registerEvents(new Events(this), this);
	}

	private void loadLanguage() {
		File file = new File(getDataFolder(), "language.yml");
		// The file is copied only when missing, so an edited language.yml outlasts restarts and
		// reloads.
		if (!file.exists()) {
			saveResource("language.yml", false);
		}
		this.language = YamlConfiguration.loadConfiguration(file);
	}

	public void reloadPluginConfig() {
		reloadConfig();
		loadLanguage();
		this.pluginWorks.loadSigns();
	}

	public String getLanguageText(String key) {
		// A key missing from language.yml gives null.
		return this.language.getString(key);
	}

	public String getPrefix() {
		return "§8[§6" + getDescription().getName() + "§8]";
	}

	/**
	 * The remaining delay as hours, minutes and seconds, rounded up: 61500 gives "00:01:02".
	 */
	public String formatMilliSeconds(long millis) {
		// Adding 999 rounds a partial second up, so 1 ms shows 00:00:01, never 00:00:00.
		long seconds = (millis + 999) / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * The newest version as the update server answers it, or null when it can't be read.
	 */
	public String getCurrentVersion() {
		// A missing update-url, an unreachable host or an empty answer all end in the catch.
		try (Scanner scanner = new Scanner(new URL(getConfig().getString("update-url")).openStream())) {
			return scanner.nextLine().trim();
		} catch (Exception e) {
			return null;
		}
	}

	public Economy getEconomy() {
		return this.economy;
	}

	public PluginWorks getPluginWorks() {
		return this.pluginWorks;
	}
}
