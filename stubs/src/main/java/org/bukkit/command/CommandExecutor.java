// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
