// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
}
