// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection): a dotted-path tree over LinkedHashMaps.
package org.bukkit.configuration;

import java.util.*;
import java.util.function.Function;

/**
 * In Bukkit, ConfigurationSection is an interface implemented by MemorySection; here it is a
 * concrete class that holds the values itself.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection parent;
    private final String name;

    /** A root section. */
    protected ConfigurationSection() {
        this(null, "");
    }

    private ConfigurationSection(ConfigurationSection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() { return name; }

    public String getCurrentPath() {
        return parent == null ? "" : parent.parent == null ? name : parent.getCurrentPath() + "." + name;
    }

    /** Keys in file order; deep also lists "a.b" below each section "a". */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(keys, "", deep);
        return keys;
    }

    private void collectKeys(Set<String> keys, String prefix, boolean deep) {
        map.forEach((key, value) -> {
            keys.add(prefix + key);
            if (deep && value instanceof ConfigurationSection s) s.collectKeys(keys, prefix + key + ".", true);
        });
    }

    public boolean contains(String path) { return get(path) != null; }

    public Object get(String path) { return get(path, null); }

    /**
     * Unlike Bukkit's MemorySection, this stub has no default configuration to fall back on for a
     * missing path; only def is returned.
     */
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        ConfigurationSection holder = holder(path, false);
        Object value = holder == null ? null : holder.map.get(lastKey(path));
        return value == null ? def : value;
    }

    /** Dotted paths create sections on the way; null removes; a Map (or section) value becomes a section. */
    public void set(String path, Object value) {
        ConfigurationSection holder = holder(path, value != null);
        if (holder == null) return;
        String key = lastKey(path);
        if (value instanceof ConfigurationSection s) value = s.toMap();
        if (value == null) holder.map.remove(key);
        else if (value instanceof Map<?, ?> m) holder.child(key).fill(m);
        else holder.map.put(key, value);
    }

    public ConfigurationSection createSection(String path) {
        return holder(path, true).child(lastKey(path));
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    public String getString(String path) { return getString(path, null); }

    /**
     * Bukkit's MemorySection returns toString() of any non-null value here, lists and sections
     * included; this stub gives def for anything but strings and primitive wrappers.
     */
    public String getString(String path, String def) {
        Object v = get(path);
        return isPrimitive(v) ? v.toString() : def;
    }

    /** Strings and primitive wrappers: the values getString and getStringList read as text. */
    private static boolean isPrimitive(Object v) {
        return v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character;
    }

    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0.0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<?> getList(String path) { return getList(path, null); }
    public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> l ? l : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        for (Object o : getList(path, List.of())) {
            if (isPrimitive(o)) out.add(o.toString());
        }
        return out;
    }

    public List<Integer> getIntegerList(String path) { return numbers(path, Number::intValue, Integer::valueOf); }
    public List<Long> getLongList(String path) { return numbers(path, Number::longValue, Long::valueOf); }

    private <T> List<T> numbers(String path, Function<Number, T> convert, Function<String, T> parse) {
        List<T> out = new ArrayList<>();
        for (Object o : getList(path, List.of())) {
            if (o instanceof Number n) out.add(convert.apply(n));
            else if (o instanceof String s) {
                try { out.add(parse.apply(s.trim())); } catch (NumberFormatException ignored) { /* skipped, as Bukkit does */ }
            }
        }
        return out;
    }

    /** The section holding the last key of path; creates sections on the way when asked, else null if missing. */
    private ConfigurationSection holder(String path, boolean create) {
        ConfigurationSection section = this;
        int start = 0;
        for (int dot; (dot = path.indexOf('.', start)) >= 0; start = dot + 1) {
            String key = path.substring(start, dot);
            if (section.map.get(key) instanceof ConfigurationSection s) section = s;
            else if (create) section = section.child(key);
            else return null;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    private ConfigurationSection child(String key) {
        ConfigurationSection s = new ConfigurationSection(this, key);
        map.put(key, s);
        return s;
    }

    /** Copies a parsed map in, nested maps becoming sections. */
    protected void fill(Map<?, ?> values) {
        values.forEach((k, v) -> {
            if (v instanceof Map<?, ?> m) child(String.valueOf(k)).fill(m);
            else if (v != null) map.put(String.valueOf(k), v);
        });
    }

    /** A deep copy as nested LinkedHashMaps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
