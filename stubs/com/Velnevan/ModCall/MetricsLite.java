// Stand-in for the usage-statistics client that MainFile starts: the service it reports to cannot
// be had here, so this one has only the two members that MainFile calls, and sends nothing.
package com.Velnevan.ModCall;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite {
	public MetricsLite(JavaPlugin plugin) throws IOException {
	}

	public void start(){
	}
}
