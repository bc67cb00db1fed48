// Remplacement du serveur Bukkit (stubs/) : base d'un plug-in, reliée au Server et à son dossier de données.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;

public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;

    /** Appelée par le Server avant onEnable. */
    public final void init(Server server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        // Named after the class, not the plugin.yml name as in Bukkit.
        return Logger.getLogger(getClass().getSimpleName());
    }

    /** Copie le config.yml du jar dans le dossier de données s'il n'y est pas encore. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            getLogger().warning("config.yml n'a pas pu être écrit: " + e);
        }
    }
}
