/*
 * Keeps an in-memory set of command signs and the file signs.yml in the plugin data folder in
 * step. Loading is deferred one tick by the constructor, so the set is null until then. Each sign
 * is stored under a key built from its world name and whole-number coordinates. addBlock and
 * removeBlock change both the set and the file, while the lookup methods scan the set to match a
 * block, such as the one a player is aiming at.
 */
package me.feli.CmdSigns;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import me.feli.CmdSigns.CommandSigns.CommandSign;
import me.feli.CmdSigns.CommandSigns.Delay;
import me.feli.CmdSigns.ExecutableCommand.ExecuteCommand;
import me.feli.CmdSigns.ExecutableCommand.Send;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.util.BlockIterator;

public class PluginWorks {
private HashSet<CommandSign> signs;
private Main plugin;
	/**
	 * loadSigns runs one server tick later on the main thread; calls that touch signs before that
	 * see a null set.
	 */
	public PluginWorks(final Main plugin){
		this.plugin = plugin;
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){

			@Override
			public void run() {
				loadSigns();
				
			}
			
		}, 1);

	}
	/**
	 * Rewrites this sign's whole entry, including commands, delay and price, then saves the file;
	 * the sign must already have a delay set.
	 */
	public void saveSign(CommandSign cmdSign){
		File file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator+"signs.yml");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				plugin.getLogger().log(Level.WARNING, "["+plugin.getDescription().getName()+"] "+plugin.getLanguageText("errorLoadingSignFile"));
				e.printStackTrace();
				return;
			}
		}
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		Block sign = cmdSign.getBlock();
		// Example: a sign in world "world" at x 10.0, y 64.0, z -3.0 gets the key
		// "world-10-64--3"; the int cast truncates toward zero.
		String key = sign.getLocation().getWorld().getName()+"-"+(int) sign.getLocation().getX()+"-"+(int) sign.getLocation().getY()+"-"+(int) sign.getLocation().getZ();
		if(yml.contains(key)){
			// Clearing the entry first drops command numbers left from an earlier, longer list.
			yml.set(key, null);
			
		}
		yml.set(key+".sign.world", sign.getLocation().getWorld().getName());
		yml.set(key+".sign.x", sign.getLocation().getX());
		yml.set(key+".sign.y", sign.getLocation().getY());
		yml.set(key+".sign.z", sign.getLocation().getZ());
		int i = 0;
		List<ExecuteCommand> cmds = cmdSign.getCmds();
		for(ExecuteCommand cmd:cmds){
			
			// Incrementing before use numbers commands from 1, so two commands become cmds.1 and
			// cmds.2.
			i++;
			yml.set(key+".cmds."+i+".cmd", cmd.getCommand());
			yml.set(key+".cmds."+i+".sender", cmd.getSender().toString());
		}
		yml.set(key+".delay.time", cmdSign.getDelay().getDelay());
		yml.set(key+".delay.sender", cmdSign.getDelay().getSender().toString());
		yml.set(key+".price", cmdSign.getPrice());
		try {
			yml.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Replaces the set with a fresh one built from every top-level key in the file; entries whose
	 * block is no longer a sign are logged and not loaded.
	 */
	public void loadSigns(){
		signs = new HashSet<CommandSign>();
		plugin.getServer().getLogger().log(Level.INFO, "["+plugin.getDescription().getName()+"] "+plugin.getLanguageText("loadSigns"));
		
		File file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator+"signs.yml");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				plugin.getLogger().log(Level.WARNING, "["+plugin.getDescription().getName()+"] "+plugin.getLanguageText("errorLoadingSignFile"));
				e.printStackTrace();
				return;
			}
		}
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file); 
		Set<String> set = yml.getKeys(false);
		for(String key:set){
			World world = plugin.getServer().getWorld(yml.getString(key+".sign.world"));
			Block block = world.getBlockAt(new Location(world,
					yml.getDouble(key+".sign.x"),
					yml.getDouble(key+".sign.y"),
					yml.getDouble(key+".sign.z")
					));
			// A failed check only leaves the entry out of memory; its data stays in the file.
			if(block.getState() instanceof Sign){
				List<ExecuteCommand> cmdList = new ArrayList<ExecuteCommand>();
				ConfigurationSection section = yml.getConfigurationSection(key+".cmds");
				for(String cmdKey:section.getKeys(false)){
					// Any sender text other than "SERVER" falls back to PLAYER.
					Send.Sender sender = Send.Sender.PLAYER;
					if(section.getString(cmdKey+".sender").equals("SERVER")){
						sender = Send.Sender.SERVER;
					}
					cmdList.add(new ExecuteCommand(section.getString(cmdKey+".cmd"),sender));
				}
				
				CommandSign cmdSign = new CommandSign(block, cmdList);
				
				if(yml.isSet(key+".delay")){
					Send.Sender delaySender = Send.Sender.PLAYER;
					if(yml.getString(key+".delay.sender").equals("SERVER")){
						delaySender = Send.Sender.SERVER;
					}
					cmdSign.setDelay(new Delay(yml.getInt(key+".delay.time"), delaySender));
					}else{
					// A missing delay section becomes a zero-tick player delay, the same default
					// addBlock gives new signs.
					cmdSign.setDelay(new Delay(0, Send.Sender.PLAYER));	
					}
				if(yml.isSet(key+".price")){
					cmdSign.setPrice(yml.getDouble(key+".price"));
				}else{
					cmdSign.setPrice(0);
				}
				signs.add(cmdSign);
			}else{
				plugin.getServer().getLogger().log(Level.WARNING, "["+plugin.getDescription().getName()+"] "+plugin.getLanguageText("noSignFound").replace("<x>", ""+block.getX()).replace("<z>", ""+block.getZ()).replace("<y>", ""+block.getY()).replace("<world>", ""+block.getLocation().getWorld().getName()));
			}
		}
		plugin.getServer().getLogger().log(Level.INFO, "["+plugin.getDescription().getName()+"] "+plugin.getLanguageText("loadedSigns"));
		
	}
	public HashSet<CommandSign> getBlocks(){
		return signs;
	}
	public void setSigns(HashSet<CommandSign> signs){
		this.signs = signs;
	}
	/**
	 * Appends the command to the sign's existing entry, or creates one with no delay and price 0,
	 * then writes the whole entry to disk.
	 */
	public void addBlock(Block sign, ExecuteCommand cmd){
		
		List<ExecuteCommand> li = new ArrayList<ExecuteCommand>();
		CommandSign cmdSign = getCommandBlock(sign);
		if(cmdSign != null){
				// The same instance is added back below after its command list grows.
				signs.remove(cmdSign);
				cmdSign.addCmd(cmd);
		}else{
			li.add(cmd);
			cmdSign = new CommandSign(sign,li);
			cmdSign.setDelay(new Delay(0, Send.Sender.PLAYER));
			cmdSign.setPrice(0);
		}
		signs.add(cmdSign);
		saveSign(cmdSign);

		

	}
	
	
	/**
	 * Removes the sign from memory and deletes its file entry, using the same key format as
	 * saveSign.
	 */
	public void removeBlock(Block sign){
		signs.remove(getCommandBlock(sign));
		File file = new File(plugin.getDataFolder().getAbsolutePath() + File.separator+"signs.yml");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				plugin.getLogger().log(Level.WARNING, "["+plugin.getDescription().getName()+"] "+plugin.getLanguageText("errorLoadingSignFile"));
				e.printStackTrace();
				return;
			}
		}
		YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
		yml.set(sign.getLocation().getWorld().getName()+"-"+(int) sign.getLocation().getX()+"-"+(int) sign.getLocation().getY()+"-"+(int) sign.getLocation().getZ(), null);
		try {
			yml.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Steps along the player's line of sight for up to 5 blocks. The first block is never tested
	 * for air. The result is the first later non-air block, or the last block reached if all are
	 * air.
	 */
	public Block getFocusedBlock(Player player){
		BlockIterator iter = new BlockIterator(player, 5);
		Block b = iter.next();
		while(iter.hasNext()){
			
			b = iter.next();
			if(b.getType() != Material.AIR){
				break;
			}
		}
		return b;
	}
	
	/**
	 * Linear scan of the set, matching blocks with equals.
	 */
	public boolean isCommandBlock(Block sign){
		for(CommandSign cmdSign:signs){
			if(cmdSign.getBlock().equals(sign)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Same scan as isCommandBlock, but returns the matching sign; returns null if the block is not
	 * tracked.
	 */
	public CommandSign getCommandBlock(Block sign){
		for(CommandSign cmdSign:signs){
			if(cmdSign.getBlock().equals(sign)){
				return cmdSign;
			}
		}
		return null;
	}
	
	
	
}
