// Stand-in for the Bukkit API (not served by any registry here): only the members that MainFile
// calls, and init, by which the stand-in server hands the plug-in its server and data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
	private Server server;
	private File dataFolder;

	public final void init(Server server, File dataFolder){
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public void onEnable(){
	}

	public void onDisable(){
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		return false;
	}

	public Server getServer(){
		return server;
	}

	public File getDataFolder(){
		return dataFolder;
	}

	public void saveDefaultConfig(){
		File config = new File(dataFolder, "config.yml");
		if(config.exists()){
			return;
		}
		dataFolder.mkdirs();
		try(InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")){
			Files.copy(in, config.toPath());
		}catch(IOException e){
			throw new IllegalStateException("Cannot save config.yml", e);
		}
	}
}
