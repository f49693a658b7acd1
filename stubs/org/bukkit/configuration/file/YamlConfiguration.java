// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): YAML through snakeyaml.
// Block comments above keys are read on load and written on save (snakeyaml's comment support);
// inline and trailing comments are not kept.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.*;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static final Logger LOG = Logger.getLogger("Bukkit");

    public YamlConfiguration() {
    }

    /** A missing or unreadable file gives an empty config; invalid YAML is logged and gives an empty config. */
    public static YamlConfiguration loadConfiguration(File file) {
        // A null file fails with a NullPointerException at file.toPath here; Bukkit rejects a null
        // file with an IllegalArgumentException before reading.
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (NoSuchFileException ignored) {
            // Missing: empty.
        } catch (IOException e) {
            // Logged as a warning here; Bukkit logs unreadable and invalid files at SEVERE with
            // the exception attached.
            LOG.warning("Cannot read " + file + ": " + e);
        } catch (InvalidConfigurationException e) {
            LOG.warning("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        map.clear();
        comments.clear();
        Loader loader = new Loader();
        Object data;
        Node root;
        try {
            root = yaml(loader).compose(new StringReader(contents));
            data = root == null ? null : loader.build(root);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (data == null) return;
        if (!(data instanceof Map<?, ?> values)) throw new InvalidConfigurationException("Top level is not a map.", null);
        fill(values);
        eachKey(root, "", (path, key) -> {
            List<CommentLine> lines = key.getBlockComments();
            if (lines != null && !lines.isEmpty()) {
                comments.put(path, lines.stream().map(l -> l.getCommentType() == CommentType.BLANK_LINE ? null
                        : l.getValue().startsWith(" ") ? l.getValue().substring(1) : l.getValue()).toList());
            }
        });
    }

    @Override
    public String saveToString() {
        Yaml yaml = yaml(new Loader());
        Node root = yaml.represent(toMap());
        eachKey(root, "", (path, key) -> {
            List<String> lines = comments.get(path);
            if (lines != null) {
                key.setBlockComments(lines.stream().map(l -> l == null
                        ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                        : new CommentLine(null, null, l.isEmpty() ? "" : " " + l, CommentType.BLOCK)).toList());
            }
        });
        StringWriter out = new StringWriter();
        yaml.serialize(root, out);
        return out.toString().equals("{}\n") ? "" : out.toString();
    }

    /** Calls f with the full dotted path and key node of every mapping key, depth first in file order. */
    private static void eachKey(Node node, String prefix, BiConsumer<String, Node> f) {
        if (!(node instanceof MappingNode mapping)) return;
        for (NodeTuple t : mapping.getValue()) {
            if (t.getKeyNode() instanceof ScalarNode key) {
                f.accept(prefix + key.getValue(), key);
                eachKey(t.getValueNode(), prefix + key.getValue() + ".", f);
            }
        }
    }

    private static Yaml yaml(Loader loader) {
        DumperOptions dump = new DumperOptions();
        dump.setIndent(2);
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setAllowUnicode(true);
        dump.setProcessComments(true);
        return new Yaml(loader, new Representer(dump), dump, loader.options);
    }

    /** Safe (plain types only) constructor that can build a composed node, so comments and data come from one parse. */
    private static final class Loader extends SafeConstructor {
        final LoaderOptions options;

        Loader() {
            this(new LoaderOptions());
        }

        private Loader(LoaderOptions options) {
            super(options);
            this.options = options;
            options.setProcessComments(true);
            options.setMaxAliasesForCollections(Integer.MAX_VALUE);
            options.setCodePointLimit(Integer.MAX_VALUE);
        }

        Object build(Node node) {
            return constructDocument(node);
        }
    }
}
