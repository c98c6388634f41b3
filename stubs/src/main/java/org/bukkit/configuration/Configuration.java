/*
 * Stand-in for a plug-in's flat YAML config: the values from its file on disk over the defaults
 * from its jar. Reads and writes go through SnakeYAML.
 */
package org.bukkit.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class Configuration {
    private final File file;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Options options = new Options();

    public static class Options {
        private boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    public Configuration(File file, InputStream defaultsIn) {
        this.file = file;
        try {
            defaults.putAll(read(defaultsIn));
            if (file.exists()) {
                values.putAll(read(new FileInputStream(file)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> read(InputStream in) throws IOException {
        try (in) {
            Map<String, Object> map = in == null ? null : new Yaml().load(in);
            return map == null ? Map.of() : map;
        }
    }

    public Options options() {
        return options;
    }

    /**
     * Keys are flat here: unlike Bukkit, a dotted key such as "a.b" is not looked up inside
     * section "a".
     */
    public Object get(String key) {
        return values.containsKey(key) ? values.get(key) : defaults.get(key);
    }

    private Number number(String key) {
        return get(key) instanceof Number ? (Number) get(key) : 0;
    }

    public String getString(String key) {
        return get(key) == null ? null : get(key).toString();
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    /**
     * Setting null stores null, which hides the default and is saved; Bukkit's set removes the key
     * instead.
     */
    public void set(String key, Object value) {
        values.put(key, value);
    }

    /** Writes the values, and the defaults too when copyDefaults is on. */
    public void save() {
        Map<String, Object> out = new LinkedHashMap<>(options.copyDefaults ? defaults : Map.of());
        out.putAll(values);
        DumperOptions style = new DumperOptions();
        style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer w = Files.newBufferedWriter(file.toPath())) {
            new Yaml(style).dump(out, w);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
