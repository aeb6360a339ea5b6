package me.feli.CmdSigns.CommandSigns;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.feli.CmdSigns.ExecutableCommand.ExecuteCommand;
import me.feli.CmdSigns.ExecutableCommand.Send;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A sign block with its commands, price and use delay, plus the last-use times that enforce the
 * delay.
 */
public class CommandSign {
	private double price;
	private Block sign;
	private Delay delay;
	private HashMap<UUID, Long> playerDelay;
	private Long lastUse;
	private List<ExecuteCommand> cmds; 

	public CommandSign(Block sign, List<ExecuteCommand> cmds) {
		this.sign = sign;
		this.cmds = cmds;
		
		playerDelay = new HashMap<UUID, Long>();
		lastUse = null;
	}
	
	// Getters & Setters
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Returns the sign of this {@link CommandSign} instance.
	 */
	public Block getBlock() {
		return sign;
	}

	/**
	 * Saves the current time as the last use of this sign and, for player delays,
	 * as the last use by the player with the given {@link UUID}.
	 */
	public void addPlayerDelay(UUID id) {
		// For a player delay each player has a separate timestamp; for a server delay only
		// lastUse, shared by everyone, matters.
		if(delay != null && delay.getSender().equals(Send.Sender.PLAYER))
		playerDelay.put(id, System.currentTimeMillis());
		lastUse = System.currentTimeMillis();
	}
	
	public HashMap<UUID,Long> getPlayerDelay(){
		return this.playerDelay;
	}
	
	/**
	 * Checks the saved time in the {@link HashMap} against the delay
	 * given through {@link #getRemainingDelay(Player)}
	 * @param {@link Player} player, specified player who wants to use the sign
	 * @return True if the given player has no delay left, false if they do have delay left
	 */
	public boolean canAccessSign(Player player) {
		// A result of -1 (no delay set or never used) also counts as accessible.
		if(getRemainingDelay(player) <= 0)
			return true;		
		return false;
	}

	public Delay getDelay() {
		return delay;
	}

	public void setDelay(Delay delay) {
		this.delay = delay;
	}

	/**
	 * Retrieves the remaining delay given to the {@link Player} in milliseconds.
	 * The delay value of the {@link Delay} is counted in ticks of 50 milliseconds.
	 * @param {@link Player} player, checks this player's delay against the delay instance.
	 * @return Long, remaining delay before they can use the sign again. -1 if no {@link Delay} is set
	 * 			or the sign has not been used yet.
	 */
	public long getRemainingDelay(Player player) {
		if(delay == null) return -1;
		Long lastUse = null;
		
		
		if(delay.getSender().equals(Send.Sender.SERVER)) {
			lastUse = this.lastUse;
		}else {
			if(playerDelay.containsKey(player.getUniqueId())) {
				lastUse = playerDelay.get(player.getUniqueId());
			}
		}
		if(lastUse == null) return -1;
		// Delay is in ticks of 50 ms, e.g. 40 ticks used at time T allows use again at T + 2000
		// ms.
		return (lastUse + (delay.getDelay()*50L)) - System.currentTimeMillis();
		
	}
	
	/**
	 * Retrieves the stored commands in cmds.
	 * @return List of {@link ExecuteCommand},
	 */
	public List<ExecuteCommand> getCmds() {
		return cmds;
	}

	/**
	 * Sets this {@link CommandSign#getCmds()} to the given list.
	 * @param {@link List} of cmds
	 */
	public void setCmds(List<ExecuteCommand> cmds) {
		this.cmds = cmds;
	}
	
	/**
	 * Adds the {@link ExecuteCommand} to the list of stored commands within this instance.
	 * @param cmd
	 */
	public void addCmd(ExecuteCommand cmd){
		cmds.add(cmd);
	}


}
