/*
 * Runs the plug-in end to end by feeding scripted action lines to the stub console and checking
 * what it prints and the files it writes under plugins/CmdSigns. Every console a test starts uses
 * the same JUnit temporary folder, so a later console reads back the world file, config.yml,
 * language.yml and signs.yml left by an earlier one. Output from all consoles goes into one shared
 * stream, and play empties it after each script, so each assertion sees only its own script's
 * lines. BOUND is the usual set-up that the other scripts extend.
 */
package me.feli.CmdSigns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import console.Console;

/**
 * Drives the plug-in as the server does: the console of stubs/ loads Main from plugin.yml and
 * plays action lines.
 */
class CmdSignsTest {
	/**
	 * Steve gets cmdsigns.command and writes a sign at 0 64 5. Look puts his eye two blocks in
	 * front of it at z 3, facing +z, so the addcommand that follows binds that sign.
	 */
	private static final String BOUND = "Steve perm cmdsigns.command\nSteve sign 0 64 5 Hi\nSteve look 0 64 5\n"
			+ "Steve /cmdsigns addcommand player say hi <player>\n";

	/**
	 * JUnit gives each test a new empty directory. It serves as the server folder, with the
	 * plug-in's files in plugins/CmdSigns under it.
	 */
	@TempDir
	Path folder;
	/**
	 * Shared by every console a test starts, so all their output collects here until play resets
	 * it.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private Console start(boolean vault) throws Exception {
		// With vault false no Economy is registered, which turns off the price features, as
		// blockInfoListsTheSign and priceRules check. Autoflush and UTF-8 match how play decodes
		// the stream, so the § colour sign comes through intact.
		return new Console(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8), vault);
	}

	/** What the server showed since the last call, the start included. */
	private String play(Console console, String script) throws Exception {
		// Console.run ends by saving the world file, which the next console started on this folder
		// reads back.
		console.run(new BufferedReader(new StringReader(script)));
		String shown = out.toString(StandardCharsets.UTF_8);
		out.reset();
		return shown;
	}

	private String run(String script) throws Exception {
		// A fresh console with Vault on each call: state carries over only through the files in
		// folder, not through players, permissions or timers.
		return play(start(true), script);
	}

	private Path file(String name) {
		return folder.resolve("plugins/CmdSigns/" + name);
	}

	private static int count(String text, String part) {
		// With limit -1, split keeps trailing empty strings, so the number of pieces minus one is
		// the number of matches, even at the end: "a,b," gives three pieces and so a count of 2.
		// Pattern.quote makes the part match literally.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void infoShowsThePluginYml() throws Exception {
		// No permission is granted, so info must work for any player.
		String shown = run("Steve /cmdsigns info");
		assertTrue(shown.contains("§6CmdSigns Info"));
		assertTrue(shown.contains("Developer: §6Feli"));
		assertTrue(shown.contains("Website: §6https://www.spigotmc.org/resources/cmdsigns-command-signs.35468/"));
		assertTrue(shown.contains("Version: §61.0"));
	}

	@Test
	void startWritesFilesAndLoadsSignsOneTickLaterSkippingLostOnes() throws Exception {
		// Two signs get bound, 0 64 5 to a player command and 0 64 9 to a server command. The end
		// of this run saves both blocks to the world file and both bindings to signs.yml.
		run(BOUND + "Steve sign 0 64 9 X\nSteve look 0 64 9\nSteve /cmdsigns addcommand server op <player>");
		assertTrue(Files.exists(file("config.yml")) && Files.exists(file("language.yml")));
		// A second console turns the sign at 0 64 9 into stone, and its save stores that.
		run("Steve place 0 64 9 STONE");
		// A third console starts. The binding at 0 64 9 no longer has a sign under it, so the
		// start output has the warning and clicking there runs nothing.
		String shown = run("Alex click 0 64 5\nAlex click 0 64 9");
		assertTrue(shown.contains("[WARNING] [CmdSigns] No sign at 0, 64, 9 in world, skipped."));
		assertTrue(shown.contains("Alex ran /say hi Alex"));
		assertFalse(shown.contains("ran /op"));
	}

	@Test
	void helpShowsLinesByPermissionAndUnknownSubcommands() throws Exception {
		// Without permissions only general lines such as info are listed.
		String plain = run("Steve /cmdsigns");
		assertTrue(plain.contains("§6/cmdsigns info §aShows the plug-in's info."));
		assertFalse(plain.contains("addcommand") || plain.contains("reload"));
		// cmdsigns.command adds the sign-editing lines, but not reload.
		String granted = run("Steve perm cmdsigns.command\nSteve /cmdsigns help");
		assertTrue(granted.contains("removecommand") && granted.contains("setprice [price]"));
		assertFalse(granted.contains("reload"));
		// Each run is a new console, so the permission granted in the previous script is gone;
		// only cmdsigns.admin is held here.
		String admin = run("Steve perm cmdsigns.admin\nSteve /cmdsigns ?\nSteve /cmdsigns nothing");
		assertEquals(2, count(admin, "/cmdsigns reload §a"));
		assertEquals(1, count(admin, "Unknown command."));
	}

	@Test
	void addCommandAppendsAndSavesWithSenders() throws Exception {
		// The second addcommand is stored under the next number. signs.yml keeps each command with
		// its trailing space and its sender name.
		String shown = run(BOUND + "Steve /cmdsigns addcommand server give <player> 1");
		assertTrue(shown.contains("§aBound §6/give <player> 1 §a to the sign."));
		// The keys '1' and '2' are quoted because the stub loader turns every key into a string,
		// and snakeyaml quotes a string that reads as a number when it dumps it.
		assertTrue(Files.readString(file("signs.yml")).contains("cmds:\n    '1':\n      cmd: 'say hi <player> '\n      sender: PLAYER\n"
				+ "    '2':\n      cmd: 'give <player> 1 '\n      sender: SERVER\n"));
	}

	@Test
	void removeCommandUnbindsInMemoryAndFile() throws Exception {
		// After removecommand the click runs nothing, and the key world-0-64-5 must be gone from
		// signs.yml.
		String shown = run(BOUND + "Steve /cmdsigns removecommand\nAlex click 0 64 5");
		assertTrue(shown.contains("The sign was unbound."));
		assertFalse(shown.contains("Alex ran"));
		assertFalse(Files.readString(file("signs.yml")).contains("world-0-64-5"));
	}

	@Test
	void delayGlobalOrPerPlayer() throws Exception {
		// One console for the whole test, so the timers of earlier clicks carry from script to
		// script.
		Console console = start(true);
		// At 20 ticks a second, 40 ticks is 2000 ms. Alex's click starts a delay for everyone, so
		// Bob's click moments later is refused with about 1999 ms left, which rounds up to 2
		// seconds: 00:00:02.
		String global = play(console, BOUND + "Steve /cmdsigns setdelay global 40\nAlex click 0 64 5\nBob click 0 64 5");
		assertTrue(global.contains("§aDelay set to 40 ticks (GLOBAL)."));
		assertEquals(1, count(global, " ran /say"));
		assertTrue(global.contains("[Bob] §8[§6CmdSigns§8] §cWait 00:00:02 before using this sign again."));
		assertTrue(Files.readString(file("signs.yml")).contains("delay:\n    time: 40\n    sender: SERVER"));
		// Sleeping 2100 ms outlasts the 2000 ms global delay. With the delay per player, Alex's
		// second click is refused while Bob, on his own timer, still runs the command.
		String player = play(console, "sleep 2100\nSteve /cmdsigns setdelay player 40\nAlex click 0 64 5\nAlex click 0 64 5\nBob click 0 64 5");
		assertEquals(1, count(player, "Alex ran"));
		assertEquals(1, count(player, "[Alex] §8[§6CmdSigns§8] §cWait"));
		assertEquals(1, count(player, "Bob ran"));
		// 50000000 ticks is 2,500,000,000 ms, beyond the int range. Alex used the sign moments
		// earlier, so his click must still be refused.
		assertFalse(play(console, "Steve /cmdsigns setdelay player 50000000\nAlex click 0 64 5").contains("Alex ran"));
	}

	@Test
	void blockInfoListsTheSign() throws Exception {
		// Two commands with different senders, a global delay and a price are set, so that
		// blockinfo has every line to show.
		String shown = run(BOUND + "Steve /cmdsigns addcommand server give <player> 1\nSteve /cmdsigns setdelay global 20\n"
				+ "Steve /cmdsigns setprice 2.5\nSteve /cmdsigns blockinfo");
		for (String line : new String[] {"Coordinates: 0, 64, 5", "World: world", "PLAYER | §6/say hi <player>",
				"SERVER | §6/give <player> 1", "Delay: 20 ticks (GLOBAL)", "Price: 2.5"}) {
			assertTrue(shown.contains(line), line);
		}
		// A new console without Vault on the same folder: signs.yml still holds the delay and the
		// price, but with no economy the price line is left out. bi works as blockinfo.
		String withoutEconomy = play(start(false), "Steve perm cmdsigns.command\nSteve look 0 64 5\nSteve /cmdsigns bi");
		assertTrue(withoutEconomy.contains("Delay: 20 ticks (GLOBAL)"));
		assertFalse(withoutEconomy.contains("Price"));
	}

	@Test
	void priceIsChargedOncePerUse() throws Exception {
		// Alex has 4 of the 5 needed, so he is refused and keeps 4.0. With 12 he pays once and
		// ends at 12 - 5 = 7.0.
		String shown = run(BOUND + "Steve /cmdsigns setprice 5\nAlex money 4\nAlex click 0 64 5\nAlex money\n"
				+ "Alex money 12\nAlex click 0 64 5\nAlex money");
		assertTrue(shown.contains("§aPrice set to 5.0."));
		assertTrue(shown.contains("You need 5.0 Dollars to use this sign."));
		assertTrue(shown.contains("Alex has 4.0 Dollars\n"));
		assertEquals(1, count(shown, "Alex ran /say hi Alex"));
		assertTrue(shown.endsWith("Alex has 7.0 Dollars\n"));
	}

	@Test
	void priceRules() throws Exception {
		// -1 is refused, abc gets the usage line, and 0 is accepted: the click then runs with
		// nothing paid.
		String shown = run(BOUND + "Steve /cmdsigns setprice -1\nSteve /cmdsigns setprice abc\nSteve /cmdsigns setprice 0\nAlex click 0 64 5");
		assertTrue(shown.contains("The price can't be below 0."));
		assertTrue(shown.contains("§c/cmdsigns setprice <price>"));
		assertTrue(shown.contains("Alex ran /say hi Alex"));
		assertFalse(shown.contains("paid"));
		// Without Vault, setprice counts as an unknown subcommand even for a player with
		// cmdsigns.command.
		assertTrue(play(start(false), "Steve perm cmdsigns.command\nSteve /cmdsigns setprice 1").contains("Unknown command."));
	}

	@Test
	void reloadReadsConfigLanguageAndSigns() throws Exception {
		// The files are edited while this console runs, so only the reload command can pick up the
		// changes.
		Console console = start(true);
		play(console, BOUND);
		Files.writeString(file("language.yml"), Files.readString(file("language.yml")).replace("The plug-in was reloaded.", "Reloaded!"));
		Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace("console-log: false", "console-log: true"));
		Files.writeString(file("signs.yml"), Files.readString(file("signs.yml")).replace("say hi", "say bye"));
		// The first reload comes before cmdsigns.admin is granted and must be refused as the very
		// first output line. The second reload reads the edited language, config and signs.
		String shown = play(console, "Steve /cmdsigns reload\nSteve perm cmdsigns.admin\nSteve /cmdsigns reload\nAlex click 0 64 5");
		assertTrue(shown.startsWith("[Steve] §cUnknown command."));
		assertTrue(shown.contains("Reloaded!"));
		assertTrue(shown.contains("Alex ran /say bye Alex"));
		// With console-log on, each use logs the stored command with <player> not replaced, its
		// trailing space, and its sender.
		assertTrue(shown.contains("[INFO] Alex ran /say bye <player>  as PLAYER from a sign."));
	}

	@Test
	void consoleIsRefused() throws Exception {
		// A console line passes the rest of the line to dispatchCommand as the console sender,
		// whose messages are shown with [CONSOLE].
		assertTrue(run("console cmdsigns info").contains("[CONSOLE] §cOnly players can use this command."));
	}

	@Test
	void useRunsEachCommandAsItsSender() throws Exception {
		// file("") resolves to plugins/CmdSigns itself. config.yml is written before the start, so
		// the plug-in finds it in place.
		Files.createDirectories(file(""));
		Files.writeString(file("config.yml"), "console-log: true\n");
		// The player command runs as Alex and the server command as CONSOLE, in the order they
		// were bound, each with <player> replaced and followed by its log line.
		String shown = run(BOUND + "Steve /cmdsigns addcommand server give <player> 1\nAlex click 0 64 5");
		assertTrue(shown.contains("Alex ran /say hi Alex \n[INFO] Alex ran /say hi <player>  as PLAYER from a sign.\n"
				+ "CONSOLE ran /give Alex 1 \n[INFO] Alex ran /give <player> 1  as SERVER from a sign.\n"));
	}

	@Test
	void boundSignsCantBeBroken() throws Exception {
		// Steve holds cmdsigns.command and gets the unbind hint, while Alex gets a plain refusal.
		// A sign at 0 64 9 that was never bound breaks normally.
		String shown = run(BOUND + "Steve break 0 64 5\nAlex break 0 64 5\nAlex sign 0 64 9 X\nAlex break 0 64 9");
		assertTrue(shown.contains("Unbind this sign with /cmdsigns removecommand before breaking it.\nSteve could not break 0 64 5"));
		assertTrue(shown.contains("[Alex] §8[§6CmdSigns§8] §aYou can't break this sign.\nAlex could not break 0 64 5"));
		assertTrue(shown.contains("Alex broke 0 64 9"));
	}

	@Test
	void updateNoticeForOpsAndAdmins() throws Exception {
		// version.txt sits in the temporary folder, and its file: URI serves as update-url, so
		// getCurrentVersion reads its first line.
		Path version = folder.resolve("version.txt");
		Files.writeString(version, "2.0\n");
		Files.createDirectories(file(""));
		Files.writeString(file("config.yml"), "update-message: true\nupdate-url: " + version.toUri() + "\n");
		// Steve as op and Alex with cmdsigns.admin get the notice when they join. Bob has neither
		// and gets nothing.
		String shown = run("Steve op\nSteve join\nAlex perm cmdsigns.admin\nAlex join\nBob join");
		// (?s) lets .* match across lines: Steve's notice must give 2.0, then the running 1.0,
		// then the download page.
		assertTrue(shown.matches("(?s).*\\[Steve\\] .*2\\.0.*1\\.0.*spigot\\.com.*"));
		assertTrue(shown.contains("[Alex] "));
		assertFalse(shown.contains("[Bob]"));
		// The same version as the running one means no message to Steve.
		Files.writeString(version, "1.0");
		assertFalse(run("Steve op\nSteve join").contains("[Steve]"));
		// With the file gone, reading the URL fails, getCurrentVersion returns null, and the
		// plug-in logs that it could not reach the update server.
		Files.delete(version);
		assertTrue(run("Steve op\nSteve join").contains("[INFO] Could not reach the update server."));
	}

	@Test
	void colourCodesOnlyWithPermission() throws Exception {
		// | splits the text into sign lines. & codes turn into § only for a player with
		// cmdsigns.colorsigns.
		String shown = run("Steve perm cmdsigns.colorsigns\nSteve sign 0 64 5 &aHi|&lBold\nAlex sign 0 64 6 &aHi");
		assertTrue(shown.contains("sign 0 64 5: §aHi|§lBold"));
		assertTrue(shown.contains("sign 0 64 6: &aHi"));
	}

	@Test
	void commandErrors() throws Exception {
		// Steve looks at 0 64 5 before any sign stands there, so the first addcommand is refused.
		// After the sign is written, four subcommands hit an unbound sign, then come bad
		// arguments, the binding, and more bad arguments.
		String shown = run("Steve perm cmdsigns.command\nSteve look 0 64 5\nSteve /cmdsigns addcommand player say hi\n"
				+ "Steve sign 0 64 5 Hi\nSteve /cmdsigns removecommand\nSteve /cmdsigns setdelay player 1\nSteve /cmdsigns bi\n"
				+ "Steve /cmdsigns setprice 1\nSteve /cmdsigns addcommand player\nSteve /cmdsigns addcommand other say\n"
				+ "Steve /cmdsigns addcommand player say hi\n"
				+ "Steve /cmdsigns setdelay player\nSteve /cmdsigns setdelay other 1\nSteve /cmdsigns removecommand now");
		assertEquals(1, count(shown, "Look at a sign first."));
		assertEquals(4, count(shown, "No command is bound to this sign."));
		assertEquals(2, count(shown, "§c/cmdsigns addcommand [server|player] [cmd]"));
		assertEquals(2, count(shown, "§c/cmdsigns setdelay [global|player] [value]"));
		assertTrue(shown.contains("§c/cmdsigns removecommand\n"));
		// Alex has no permission, so all five sign subcommands are unknown to him.
		assertEquals(5, count(run("Alex look 0 64 5\nAlex /cmdsigns addcommand player x\nAlex /cmdsigns removecommand\n"
				+ "Alex /cmdsigns setdelay player 1\nAlex /cmdsigns bi\nAlex /cmdsigns setprice 1"), "Unknown command."));
	}
}
