// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package org.bukkit.command;

public abstract class Command {
}
