// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.command;

/**
 * A command that a plugin declares in its plugin.yml.
 */
public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
