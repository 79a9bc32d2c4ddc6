// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    GRAY('7'),
    GREEN('a'),
    RED('c'),
    BOLD('l');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR = Pattern.compile(COLOR_CHAR + "[0-9a-fk-or]");

    private final char code;

    private ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[] { COLOR_CHAR, code });
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR.matcher(input).replaceAll("");
    }
}
