/*
 * Bukkit listeners that make registered signs work. A right-click on a registered sign checks the
 * player's delay and, with an economy hooked, the sign's price, then runs each bound command as
 * the console or as the player. Breaking a registered sign is always cancelled, so signs are
 * unregistered only through the removecommand subcommand. Admins and ops are told on join when the
 * version from the plugin's update lookup differs from the running one. Players with
 * cmdsigns.colorsigns get & colour codes translated on sign text.
 */
package me.feli.CmdSigns;

import java.util.logging.Level;

import me.feli.CmdSigns.CommandSigns.CommandSign;
import me.feli.CmdSigns.ExecutableCommand.ExecuteCommand;
import me.feli.CmdSigns.ExecutableCommand.Send;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class Events implements Listener {

	private Main plugin;
	
	public Events(Main main) {
		this.plugin = main;
	}
	
	/**
	 * LOWEST priority runs this before handlers at higher priorities, and ignoreCancelled skips
	 * clicks already cancelled.
	 */
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void playerInteract(PlayerInteractEvent e) {
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			Block b = e.getClickedBlock();
			if (b.getState() instanceof Sign && this.plugin.getPluginWorks().isCommandBlock(b)) {	
				CommandSign cmdSign = this.plugin.getPluginWorks().getCommandBlock(b);
				
				Player p = e.getPlayer();
				// A player still under the sign's delay is told the remaining time, formatted from
				// milliseconds, and nothing runs.
				if (!cmdSign.canAccessSign(p)) {
					e.getPlayer().sendMessage(this.plugin.getPrefix() + " §c" + 
							this.plugin.getLanguageText("waitForDelay")
							.replace("<remaining>", this.plugin.formatMilliSeconds(cmdSign.getRemainingDelay(p))));
					return;
				} else {
					// Charging happens only with an economy and a positive price. The balance is
					// checked before withdrawing, so with price 5.0 and balance 3.0 the player
					// gets notEnoughMoney and no command runs.
					if (this.plugin.getEconomy() != null && cmdSign.getPrice() > 0.0D) {
						if (plugin.getEconomy().getBalance(p) < cmdSign.getPrice()) {
							p.sendMessage(this.plugin.getPrefix() + " §c" + this.plugin.getLanguageText("notEnoughMoney")
									.replace("<price>", cmdSign.getPrice() + " " + plugin.getEconomy().currencyNamePlural()));
							return;
						} else {
							p.sendMessage(this.plugin.getPrefix() + " §c" + this.plugin.getLanguageText("enoughMoney")
									.replace("<price>", cmdSign.getPrice() + " " + plugin.getEconomy().currencyNamePlural()));
							plugin.getEconomy().withdrawPlayer(p, cmdSign.getPrice());
						}
					}
					// The delay is recorded before the commands run, so the next allowed use is
					// measured from this click.
					cmdSign.addPlayerDelay(p.getUniqueId());
					
					for (ExecuteCommand cmd : cmdSign.getCmds()) {
						// <player> is replaced by the clicker's name for both sender types; the
						// log line below prints the command without that replacement.
						String command = cmd.getCommand().replace("<player>", p.getName());
						if (cmd.getSender().equals(Send.Sender.SERVER)) plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command);
						else p.performCommand(command);
						// Logging stays off unless console-log is set true in the config.
						if (this.plugin.getConfig().getBoolean("console-log", false)
						) this.plugin.getLogger().log(Level.INFO,  
								this.plugin.getLanguageText("logCommandUsage")
								.replace("<player>", p.getName())
								.replace("<command>", cmd.getCommand())
								.replace("<executer>", cmd.getSender().toString()));
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void blockBreak(BlockBreakEvent e) {
		// Every break of a registered sign is cancelled whatever the player's permission; only the
		// message differs.
		if (e.getBlock().getState() instanceof Sign && this.plugin.getPluginWorks().isCommandBlock(e.getBlock())) {
			e.setCancelled(true);
			if (e.getPlayer().hasPermission("cmdsigns.command")) 
				e.getPlayer().sendMessage(this.plugin.getPrefix() + " §a" + this.plugin.getLanguageText("breakSignWithPermission"));
			else 
				e.getPlayer().sendMessage(this.plugin.getPrefix() + " §a" + this.plugin.getLanguageText("breakSign"));
		}
	}
	
	@EventHandler
	public void playerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		if (p.hasPermission("cmdsigns.admin") || p.isOp()) {
			if (this.plugin.getConfig().getBoolean("update-message")) {
				String serverVersion = this.plugin.getCurrentVersion();
				// A null version means the lookup failed; this is logged to the console and the
				// player gets no message.
				if (serverVersion == null) {
					this.plugin.getLogger().log(Level.INFO, this.plugin.getLanguageText("errorConnectToUpdateServer"));
					return;
				}
				// Versions are compared case-insensitively, and any difference counts as an
				// update, not only a higher version.
				if (!serverVersion.toLowerCase().equals(this.plugin.getDescription().getVersion().toLowerCase())) {
					TextComponent spigot = new TextComponent("spigot.com");
					spigot.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("Link").create()));
					spigot.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/cmdsigns-command-signs.35468/"));
					// The newVersion text is rebuilt word by word so that the <download>
					// placeholder can become a clickable component.
					TextComponent message = new TextComponent(this.plugin.getPrefix() + " §a");
					
					// Current color code, carried over to following words
					String prefix = "§6";
					
					for (String word : this.plugin.getLanguageText("newVersion").split(" ")) {
						// A word starting with § sets the colour for itself and every later word
						// to § plus its second character. For example, the word §eversion switches
						// prefix to §e.
						if (word.startsWith("§")) prefix = "§" + word.toCharArray()[1];
						if (word.contains("<current>")) {
							message.addExtra(prefix + word.replace("<current>", this.plugin.getDescription().getVersion()));
						} else if (word.contains("<update>")) {
							message.addExtra(prefix + word.replace("<update>", serverVersion));
						} else if (word.contains("<download>")) {
							// The clickable link takes the current colour by looking up prefix's
							// code character.
							spigot.setColor(ChatColor.getByChar(prefix.charAt(1)));
							message.addExtra(spigot);
						} else {
							message.addExtra(prefix + word);
						}
						// A space is added after every word, leaving one trailing space at the end
						// of the message.
						message.addExtra(" ");
					}
					
					p.spigot().sendMessage(message);
				}
			}
		}
	}
	
	@EventHandler
	public void signChangeEvent(SignChangeEvent e) {
		Player p = e.getPlayer();
		// Only players with cmdsigns.colorsigns have their lines translated; others keep & as
		// typed.
		if (!p.hasPermission("cmdsigns.colorsigns")) return;
		
		String[] lines = e.getLines();

		for (int i = 0; i < lines.length; i++) {
			// Each line has & colour codes converted to §, so &aShop becomes §aShop.
			e.setLine(i, ChatColor.translateAlternateColorCodes('&', lines[i]));
		}
	}
}
