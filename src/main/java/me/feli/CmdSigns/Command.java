/*
 * Handles the plugin's chat command for players. onCommand checks the sender, then dispatches on
 * the first argument to one private handler per subcommand, and each handler answers the player
 * and returns true so the server never prints its own usage text. Handlers that edit a sign first
 * resolve the block the player is looking at through PluginWorks and require it to be a sign.
 * Except for addcommand, they also require it to be registered, then change the CommandSign and
 * save it back through PluginWorks. All player-facing text comes from the plugin's language table,
 * with placeholders such as <price> filled by string replacement.
 */
package me.feli.CmdSigns;

import me.feli.CmdSigns.CommandSigns.CommandSign;
import me.feli.CmdSigns.CommandSigns.Delay;
import me.feli.CmdSigns.ExecutableCommand.ExecuteCommand;
import me.feli.CmdSigns.ExecutableCommand.Send;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Command implements CommandExecutor {

	/**
	 * Plugin instance used for language text, economy access, config, plugin metadata and the
	 * PluginWorks sign registry.
	 */
	private Main plugin;
	
	public Command(Main main) {
		this.plugin = main;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, org.bukkit.command.Command cmd, String label, String[] args) {
		
		// Console and other non-player senders are refused, since every handler needs a player to
		// look at a sign and to check permissions on.
		if (!(sender instanceof Player)) {
			sender.sendMessage("§c" + plugin.getLanguageText("onlyPlayer"));
			return true;
		}
		
		Player p = (Player) sender;
		
		if (args.length == 0) {
			return help(p, label, args, false);
		}
		
		// help and info are dispatched before the permission check, so players without
		// cmdsigns.command can still use them.
		if (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?")) {
			return help(p, label, args, false);
		}
		
		if (args[0].equalsIgnoreCase("info")) {
			return info(p, label, args);
		}
		
		// Every subcommand below needs cmdsigns.command; without it the player gets the
		// unknown-command notice plus the reduced help list.
		if (!p.hasPermission("cmdsigns.command")) {
			return help(p, label, args, true);
		}
		
		if (args[0].equalsIgnoreCase("addcommand")) {
			return addCommand(p, label, args);
		}
		
		if (args[0].equalsIgnoreCase("setdelay")) {
			return setDelay(p, label, args);
		}
		
		if (args[0].equalsIgnoreCase("removecommand")) {
			return removeCommand(p, label, args);
		}
		
		if (args[0].equalsIgnoreCase("blockinfo") || args[0].equalsIgnoreCase("bi")) {
			return blockInfo(p, label, args);
		}
		
		// setprice only exists while an economy is hooked; otherwise it falls through to the
		// unknown-command help, as reload does for players without cmdsigns.admin.
		if (args[0].equalsIgnoreCase("setprice") && this.plugin.getEconomy() != null) {
			return setPrice(p, label, args);
		}
		
		if (args[0].equalsIgnoreCase("reload") && p.hasPermission("cmdsigns.admin")) {
			return reload(p, label, args);
		}
		
		return help(p, label, args, true);
	}
	
	/**
	 * Sets the price charged per use of the focused registered sign. It expects exactly one
	 * argument parsed as a double. Zero is accepted and, since Events only charges when the price
	 * is above zero, makes the sign free.
	 */
	private boolean setPrice(Player p, String label, String[] args) {
		
		if (args.length != 2) {
			p.sendMessage("§c/" + label + " setprice <price>");
			return true;
		}
		
		double price = 0.0D; 
		try {
			price = Double.parseDouble(args[1]);
		} catch (NumberFormatException e) {
			p.sendMessage("§c/" + label + " setprice <price>");
			return true;
		}
		
		if (price < 0.0D) {
			p.sendMessage("§c" + this.plugin.getLanguageText("priceLess0"));
			return true;
		}
		
		PluginWorks works = this.plugin.getPluginWorks();
		if (!(works.getFocusedBlock(p).getState() instanceof Sign)) {
			p.sendMessage("§c" + this.plugin.getLanguageText("focusSign"));
			return true;
		}
		
		// The focused block is looked up a second time here for the registry check and for loading
		// the sign.
		Block b = works.getFocusedBlock(p);
		if (!works.isCommandBlock(b)) {
			p.sendMessage("§c" + this.plugin.getLanguageText("noCmdRegistered"));
			return true;
		}
		
		CommandSign sign = this.plugin.getPluginWorks().getCommandBlock(b);
		sign.setPrice(price);
		// The changed sign is written back through saveSign.
		this.plugin.getPluginWorks().saveSign(sign);
		
		p.sendMessage("§a" + this.plugin.getLanguageText("priceSet").replace("<price>", "" + price));
		return true;
	}
	
	/**
	 * Reports the focused registered sign's coordinates, world, bound commands with the sender
	 * type of each, delay and, only when an economy is hooked, price.
	 */
	private boolean blockInfo(Player p, String label, String[] args) {
		
		PluginWorks works = this.plugin.getPluginWorks();
		
		if (!(works.getFocusedBlock(p).getState() instanceof Sign)) {
			p.sendMessage("§c" + this.plugin.getLanguageText("focusSign"));
			return true;
		}
		
		Block b = works.getFocusedBlock(p);
		
		if (!works.isCommandBlock(b)) {
			p.sendMessage("§c" + this.plugin.getLanguageText("noCmdRegistered"));
			return true;
		}
		
		CommandSign cmdSign = works.getCommandBlock(b);
		
		// Block locations are whole numbers, so the int casts only drop the trailing .0 from the
		// printed coordinates.
		p.sendMessage("§a" + this.plugin.getLanguageText("biCoordinates")
				.replace("<x>", "" + (int) b.getLocation().getX())
				.replace("<y>", "" + (int) b.getLocation().getY())
				.replace("<z>", "" + (int) b.getLocation().getZ()));
		
		p.sendMessage("§a" + this.plugin.getLanguageText("biWorld")
				.replace("<world>", b.getWorld().getName()));
		
		p.sendMessage("§a" + this.plugin.getLanguageText("biCommands"));
		
		for (ExecuteCommand cmd : cmdSign.getCmds()) {
			p.sendMessage("  §a" + cmd.getSender().toString() + " | §6/" + cmd.getCommand());
		}

		// A SERVER delay is shown as GLOBAL, matching the global keyword setdelay maps to SERVER;
		// a PLAYER delay is shown by its enum name.
		if (cmdSign.getDelay().getSender().equals(Send.Sender.SERVER)) 
			p.sendMessage("§a" + this.plugin.getLanguageText("biDelay")
					.replace("<ticks>", "" + cmdSign.getDelay().getDelay())
					.replace("<type>", "GLOBAL"));
		else 
			p.sendMessage("§a" + this.plugin.getLanguageText("biDelay")
					.replace("<ticks>", "" + cmdSign.getDelay().getDelay())
					.replace("<type>", cmdSign.getDelay().getSender().toString()));

		
		if (this.plugin.getEconomy() != null) {
			p.sendMessage("§a" + this.plugin.getLanguageText("biPrice")
					.replace("<price>", "" + cmdSign.getPrice()));
		}
		
		return true;
	}
	
	/**
	 * Expects setdelay <global|player> <value> and replaces the sign's delay with a new Delay. For
	 * example, setdelay player 20 stores Delay(20, PLAYER) and reports 20 ticks with type PLAYER.
	 */
	private boolean setDelay(Player p, String label, String[] args) {
		
		if (args.length != 3) {
			p.sendMessage("§c/" + label + " setdelay [global|player] [value]");
			return true;
		}
		
		Block b = this.plugin.getPluginWorks().getFocusedBlock(p);
		// A null focused block is reported the same way as a block that is not a sign, before
		// getState is called on it.
		if (b == null) {
			p.sendMessage("§c" + this.plugin.getLanguageText("focusSign"));
			return true;
		}
		
		if (!(b.getState() instanceof Sign)) {
			p.sendMessage("§c" + this.plugin.getLanguageText("focusSign"));
			return true;
		}
		
		if (!this.plugin.getPluginWorks().isCommandBlock(b)) {
			p.sendMessage("§c" + this.plugin.getLanguageText("noCmdRegistered"));
			return true;
		}
		
		// The number is parsed only after the sign checks, so a bad number is reported only when a
		// registered sign is focused.
		int delay = 0;
		try {
			delay = Integer.parseInt(args[2]);
		} catch (NumberFormatException e) {
			p.sendMessage("§c/" + label + " setdelay [global|player] [value]");
			return true;
		}
		
		// global maps to SERVER and player to PLAYER; any other word leaves sender null and shows
		// the usage line.
		Send.Sender sender = null;
		if (args[1].equalsIgnoreCase("global")) {
			sender = Send.Sender.SERVER;
		}
		if (args[1].equalsIgnoreCase("player")) {
			sender = Send.Sender.PLAYER;
		}
		if (sender == null) {
			p.sendMessage("§c/" + label + " setdelay [global|player] [value]");
			return true;
		}

		CommandSign cmdSign = this.plugin.getPluginWorks().getCommandBlock(b);
		cmdSign.setDelay(new Delay(delay, sender));
		this.plugin.getPluginWorks().saveSign(cmdSign);
		
		if (sender.equals(Send.Sender.SERVER)) 
			p.sendMessage("§a" + this.plugin.getLanguageText("delaySet")
					.replace("<ticks>", "" + delay)
					.replace("<type>", "GLOBAL"));
		else 
			p.sendMessage("§a" + this.plugin.getLanguageText("delaySet")
					.replace("<ticks>", "" + delay)
					.replace("<type>", sender.toString()));
		
		return true;
	}
	
	/**
	 * Binds one more command to the focused sign, run either by the console or by the clicking
	 * player. It needs at least a sender type and one command word.
	 */
	private boolean addCommand(Player p, String label, String[] args) {
		
		if (args.length < 3) {
			p.sendMessage("§c/" + label + " addcommand [server|player] [cmd]");
			return true;
		}
		
		Send.Sender sender = null;
		if (args[1].equalsIgnoreCase("server")) sender = Send.Sender.SERVER;
		else if (args[1].equalsIgnoreCase("player")) sender = Send.Sender.PLAYER;
		else {
			p.sendMessage("§c/" + label + " addcommand [server|player] [cmd]");
			return true;
		}
		
		// Join all arguments after the sender type into the command
		String command = "";
		int i = 0;
		// Skips args[0] and args[1] and appends each later word followed by a space. For example,
		// addcommand server say hi <player> gives "say hi <player> " with a trailing space.
		for (String word : args) {
			if (i <= 1) {
				i++;
				continue;
			}
			command += word + " ";
			i++;
		}
		
		Block b = this.plugin.getPluginWorks().getFocusedBlock(p);
		if (b == null) {
			p.sendMessage("§c" + this.plugin.getLanguageText("focusSign"));
			return true;
		}
		
		// Unlike the other sign handlers, there is no isCommandBlock check, so a sign with no
		// commands yet can be targeted.
		if (!(b.getState() instanceof Sign)) {
			p.sendMessage("§c" + this.plugin.getLanguageText("focusSign"));
			return true;
		}
		
		// The confirmation is sent before addBlock runs and carries no colour prefix.
		p.sendMessage(this.plugin.getLanguageText("cmdBounded")
				.replace("<command>", command));
		
		this.plugin.getPluginWorks().addBlock(b, new ExecuteCommand(command, sender));
		
		return true;
	}
	
	/**
	 * Takes no arguments and removes the focused sign's whole registration, not a single command.
	 */
	private boolean removeCommand(Player p, String label, String[] args) {
		
		if (args.length > 1) {
			p.sendMessage("§c/" + label + " removecommand");
			return true;
		}
		
		Block b = this.plugin.getPluginWorks().getFocusedBlock(p);
		if (b == null) {
			p.sendMessage("§c" + this.plugin.getLanguageText("focusSign"));
			return true;
		}
		
		if (!(b.getState() instanceof Sign)) {
			p.sendMessage("§c" + this.plugin.getLanguageText("focusSign"));
			return true;
		}
		
		if (!this.plugin.getPluginWorks().isCommandBlock(b)) {
			p.sendMessage("§c" + this.plugin.getLanguageText("noCmdRegistered"));
			return true;
		}
		
		this.plugin.getPluginWorks().removeBlock(b);
		p.sendMessage("§a" + this.plugin.getLanguageText("removedCmds"));
		return true;
	}
	
	/**
	 * Reached only by players with cmdsigns.admin, as checked in onCommand.
	 */
	private boolean reload(Player p, String label, String[] args) {
		this.plugin.reloadPluginConfig();
		p.sendMessage("§a" + this.plugin.getLanguageText("reloadedPlugin"));
		return true;
	}
	
	/**
	 * Prints plugin metadata from the plugin description. The brackets from the author list's
	 * toString are stripped, so [A, B] prints as A, B.
	 */
	private boolean info(Player p, String label, String[] args) {
		p.sendMessage("§a-------- §6" + this.plugin.getDescription().getName() + " Info §a-------");
		p.sendMessage("§a  Developer: §6" + this.plugin.getDescription().getAuthors().toString().replace("[", "").replace("]", ""));
		p.sendMessage("§a  Website: §6" + this.plugin.getDescription().getWebsite());
		p.sendMessage("§a  Version: §6" + this.plugin.getDescription().getVersion());
		p.sendMessage("§a  " + this.plugin.getLanguageText("translator"));
		p.sendMessage("§a---------------------------");
		return true;
	}
	
	/**
	 * Lists the subcommands, showing only entries the player has permission for, while unknown
	 * prepends the unknown-command notice. The setprice line is listed even when no economy is
	 * hooked.
	 */
	private boolean help(Player p, String label, String[] args, boolean unknown) {
		
		if (unknown) p.sendMessage("§c" + this.plugin.getLanguageText("unkownCommand"));
		
		p.sendMessage("§a" + this.plugin.getLanguageText("helpTitle").replace("<plugin>", this.plugin.getDescription().getName()));
		p.sendMessage("§6/" + label + " [help|?] §a" + this.plugin.getLanguageText("help"));
		p.sendMessage("§6/" + label + " info §a" + this.plugin.getLanguageText("info"));
		if (p.hasPermission("cmdsigns.command")) {
			p.sendMessage("§6/" + label + " addcommand [server|player] [command] §a" + this.plugin.getLanguageText("addCommand"));
			p.sendMessage("§6/" + label + " removecommand §a" + this.plugin.getLanguageText("removeCommand"));
			p.sendMessage("§6/" + label + " setdelay [global|player] [value] §a" + this.plugin.getLanguageText("setDelay"));
			p.sendMessage("§6/" + label + " blockinfo|bi §a" + this.plugin.getLanguageText("blockInfo"));
			p.sendMessage("§6/" + label + " setprice [price] §a" + this.plugin.getLanguageText("setPrice"));
		}
		if (p.hasPermission("cmdsigns.admin")) {
			p.sendMessage("§6/" + label + " reload §a" + this.plugin.getLanguageText("reload"));
		}
		p.sendMessage("§a----------------------------");
		
		return true;
	}
}
