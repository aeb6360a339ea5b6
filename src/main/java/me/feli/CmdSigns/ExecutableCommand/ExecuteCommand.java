package me.feli.CmdSigns.ExecutableCommand;

/**
 * A command bound to a sign, with who runs it.
 */
public class ExecuteCommand {
	private String command;
	private Send.Sender sender;
	/**
	 * Both values are kept as given; nothing here checks them for null.
	 */
	public ExecuteCommand(String command, Send.Sender sender){
		this.command = command;
		this.sender = sender;
	}
	public String getCommand() {
		return command;
	}
	public Send.Sender getSender() {
		return sender;
	}
}
