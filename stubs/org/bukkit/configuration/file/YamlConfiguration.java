// Remplacement du serveur Bukkit (stubs/) : FileConfiguration lue d'un fichier YAML.
package org.bukkit.configuration.file;

import java.io.File;

public class YamlConfiguration extends FileConfiguration {

    /** Comme Bukkit : un fichier illisible donne une configuration vide. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (Exception e) {
            System.out.println("[Server] " + file + " n'a pas pu être lu: " + e);
        }
        return config;
    }
}
