// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfiguration): a root section that saves to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {
    /** Comment lines above each key, by full path: null is a blank line, "" an empty "#" line. */
    protected final Map<String, List<String>> comments = new HashMap<>();

    public void setComments(String path, List<String> lines) {
        if (lines == null) comments.remove(path);
        else comments.put(path, new ArrayList<>(lines));
    }

    public void save(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) Files.createDirectories(dir.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
