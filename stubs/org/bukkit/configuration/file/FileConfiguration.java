// Remplacement du serveur Bukkit (stubs/) : configuration YAML lue par chemins pointés ("messages.help").
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private Map<String, Object> root = new LinkedHashMap<>();

    /** Lève une exception si le YAML est cassé ou n'est pas une section. */
    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // Broken YAML escapes here as SnakeYAML's own unchecked exception, and a non-map top
            // level as a ClassCastException. Bukkit wraps both in InvalidConfigurationException.
            Map<String, Object> loaded = new Yaml().load(reader);
            root = loaded == null ? new LinkedHashMap<>() : loaded;
        }
    }

    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), new Yaml().dump(root));
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }
}
