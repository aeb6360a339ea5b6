// Stand-in for Bukkit's CommandSender (an interface there): a name, and what is sent to it shown
// on the server's output as "[name] text".
package org.bukkit.command;

import org.bukkit.Server;

public class CommandSender {
	protected final Server server;
	private final String name;

	public CommandSender(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() { return name; }

	public void sendMessage(String message) {
		server.show("[" + name + "] " + message);
	}
}
