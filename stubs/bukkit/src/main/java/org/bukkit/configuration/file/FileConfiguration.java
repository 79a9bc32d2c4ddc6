// Stand-in for the Bukkit API (no registry serves it): only what the plugins here call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Top-level keys and their values, read from and written to a file. A missing key or a value of
 * another type gives the default.
 */
public abstract class FileConfiguration implements ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<String, Object>();

    @Override
    public boolean getBoolean(String path) {
        Object value = values.get(path);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public List<?> getList(String path) {
        Object value = values.get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    @Override
    public void set(String path, Object value) {
        if (value == null) {
            values.remove(path);
        } else {
            values.put(path, value);
        }
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public abstract String saveToString();
}
