/*
 * Wraps the Bukkit config for config.yml in the plugin's data folder. The constructor writes the
 * bundled default file and then loads it. Getters read fixed keys with fallback values, so a
 * missing key never yields null from them. reloadConfig first parses the file strictly, so a
 * broken file leaves the previously loaded settings in use and reports false.
 */
package dev.pelridex.bothostmc.autowl.config;

import dev.pelridex.bothostmc.autowl.AutoWhitelist;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;

public class YamlConfiguration {

    private final AutoWhitelist plugin;
    private FileConfiguration config;
    private File configFile;

    public YamlConfiguration(AutoWhitelist plugin) {
        this.plugin = plugin;

        // Bukkit's saveDefaultConfig writes the bundled config.yml only when the file does not
        // exist yet.
        saveDefaultConfig();
        reloadConfig();
    }

    public void saveDefaultConfig() {
        plugin.saveDefaultConfig();
    }

    public boolean reloadConfig() {
        // The file is resolved once and reused by later reloads and saves.
        if (configFile == null) {
            configFile = new File(plugin.getDataFolder(), "config.yml");
        }
        try {
            org.bukkit.configuration.file.YamlConfiguration checkConfig = new org.bukkit.configuration.file.YamlConfiguration();
            // This strict load throws on a missing file or a YAML error, while loadConfiguration
            // only logs and returns an empty config, so it is the check that lets a reload fail.
            checkConfig.load(configFile);

            config = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(configFile);
            return true;
        } catch (Exception e) {
            // Premier chargement : une configuration vide (valeurs par défaut) plutôt qu'aucune
            if (config == null) config = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(configFile);
            return false;
        }
    }

    public String getWhitelistAddCommand() {
        String cmd = config.getString("commands.add", "whitelist add <player>");
        // The leading slash is stripped for Bukkit.dispatchCommand, e.g. "/whitelist add <player>"
        // becomes "whitelist add <player>".
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        return cmd;
    }

    public String getWhitelistRemoveCommand() {
        String cmd = config.getString("commands.remove", "whitelist remove <player>");
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        return cmd;
    }

    public String getApiKey() {
        // The setup command treats this empty default as "no key configured".
        return config.getString("api_key", "");
    }

    public String getApiUrl() {
        return config.getString("api_url", "https://api.autowl.example/v1");
    }

    public String getPermission() {
        return config.getString("permission", "*");
    }

    /**
     * The id is a full path such as "messages.help"; a missing key gives "", which MessageUtils
     * treats as "send nothing".
     */
    public String getConfigMessage(String id) {
        return config.getString(id, "");
    }

    public boolean isDebug() {
        // Accepts a YAML boolean or a string such as "TRUE", in any case.
        if (config.getBoolean("debug")) return true;
        if ("true".equalsIgnoreCase(config.getString("debug"))) return true;
        return false;
    }

    public void saveConfig() {
        try {
            // Writes the in-memory values; failure is logged and not thrown.
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Le fichier de configuration de l'AutoWL n'a pas pu être sauvegardé.");
            e.printStackTrace();
        }
    }
}
