// Stand-in for the server (stubs/), not the real API: only what the plug-in and bStats call.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
