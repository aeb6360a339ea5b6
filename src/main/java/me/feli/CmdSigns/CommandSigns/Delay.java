/*
 * Holds a sign's cooldown length in 50 ms ticks and whether it counts per player or sign-wide.
 */
package me.feli.CmdSigns.CommandSigns;

import me.feli.CmdSigns.ExecutableCommand.Send;

public class Delay {
	private int delay;
	private Send.Sender sender;
	public Delay(int delay, Send.Sender sender){
		this.delay = delay;
		this.sender = sender;
		
	}
	public int getDelay() {
		return delay;
	}
	public Send.Sender getSender() {
		return sender;
	}


}
