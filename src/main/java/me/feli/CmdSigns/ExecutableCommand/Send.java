package me.feli.CmdSigns.ExecutableCommand;

/**
 * Who runs a sign's command (the player or the console), or whom a sign's delay applies to (each
 * player or the whole server). signs.yml stores the names.
 */
public class Send {
	/**
	 * signs.yml holds these names, so a renamed constant no longer matches saved files.
	 */
	public enum Sender {
		PLAYER, SERVER
	}
}
