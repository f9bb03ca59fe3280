// Stand-in for a Bukkit server (the host program, not served by any registry here): the members
// that MainFile calls, and a console that loads the plug-in through plugin.yml, enables it, lets
// players join, type commands and quit, and stops it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final World world = new World("world");

	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		new Server().run(in, new PrintStream(System.out, true, "UTF-8"), new File("."));
	}

	/** Loads the plug-in that plugin.yml names into folder/plugins/NAME/ and runs the console lines from in. */
	@SuppressWarnings("unchecked")
	public void run(BufferedReader in, PrintStream out, File folder) throws Exception {
		Map<String, Object> description;
		try(InputStream yml = getClass().getClassLoader().getResourceAsStream("plugin.yml")){
			description = new Yaml().load(yml);
		}
		Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>) description.get("commands");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		Bukkit.server = this;
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")){
			String[] words = line.trim().split(" +");
			String second = words.length > 1 ? words[1] : "";
			Player player = getPlayer(words[0]);
			if(words[0].equals("join") && !second.isEmpty()){
				players.put(second.toLowerCase(), new Player(second,
						new HashSet<String>(Arrays.asList(words).subList(2, words.length)), new Location(world, 0, 64, 0), out));
			}else if(words[0].equals("quit") && getPlayer(second) != null){
				pluginManager.callEvent(new PlayerQuitEvent(getPlayer(second)));
				players.remove(second.toLowerCase());
			}else if(player != null && second.startsWith("/")){
				String label = second.substring(1);
				String name = null;
				for(String declared : commands.keySet()){
					// Commands match plugin.yml names ignoring case, but aliases declared there
					// are never looked up, unlike Bukkit, which registers them too.
					if(declared.equalsIgnoreCase(label)){
						name = declared;
					}
				}
				if(name == null){
					player.sendMessage("Unknown command");
				}else if(!plugin.onCommand(player, new Command(name), label, Arrays.copyOfRange(words, 2, words.length))){
					player.sendMessage(commands.get(name).get("usage").replace("<command>", label));
				}
			}else if(!line.trim().isEmpty()){
				out.println("Unknown console line: " + line);
			}
		}
		plugin.onDisable();
	}

	public Logger getLogger(){
		return Logger.getLogger("Server");
	}

	public PluginManager getPluginManager(){
		return pluginManager;
	}

	public Player getPlayer(String name){
		return players.get(name.toLowerCase());
	}

	public void broadcastMessage(String message){
		for(Player player : players.values()){
			player.sendMessage(message);
		}
	}

	World getWorld(String name){
		return world.name.equals(name) ? world : null;
	}
}
