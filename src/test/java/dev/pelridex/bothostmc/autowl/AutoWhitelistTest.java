package dev.pelridex.bothostmc.autowl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Le plug-in tel que le serveur de remplacement (stubs/) le charge : plugin.yml, onEnable, CommandListener. */
class AutoWhitelistTest {

    @TempDir
    Path dir;
    Server server;
    AutoWhitelist plugin;
    File configFile;

    @BeforeEach
    void enable() throws Exception {
        server = new Server();
        plugin = (AutoWhitelist) server.enablePlugin(dir.resolve("plugins/AutoWL").toFile());
        configFile = dir.resolve("plugins/AutoWL/config.yml").toFile();
    }

    @AfterEach
    void disable() {
        server.disablePlugin();
    }

    /** Un opérateur tape la commande, qui doit être annulée ; rend ce qu'il a reçu. */
    List<String> reply(String command) {
        assertTrue(server.chat("Admin", true, command), command);
        return messagesOf("Admin");
    }

    List<String> messagesOf(String name) {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().get().messages;
    }

    String message(String id) {
        return plugin.getYamlConfig().getConfigMessage(id);
    }

    @Test
    void enableWritesConfigAnswersHelpAndDisableEndsThreads() throws Exception {
        assertTrue(configFile.isFile());
        assertTrue(plugin.getRequestThread().isAlive());
        assertEquals(List.of(message("messages.help")), reply("/wl setup help"));

        server.disablePlugin();
        plugin.getRequestThread().join(1000);
        assertFalse(plugin.getRequestThread().isAlive());
        assertTrue(plugin.getHTTPThread().isTerminated());
    }

    @Test
    void reloadKeepsOldConfigWhenBroken() throws Exception {
        assertEquals(List.of(message("messages.replies.configReload")), reply("/whitelist setup reload"));
        Files.writeString(configFile.toPath(), "messages: [\n");
        assertEquals(List.of(message("messages.replies.configReload"), message("messages.replies.invalidConfig")),
                reply("/wl setup reload"));
    }

    @Test
    void stopAndSetupWithoutGameOrKey() {
        assertEquals(List.of(message("messages.replies.alreadyStopped")), reply("/wl setup stop"));
        assertEquals(List.of(message("messages.replies.alreadyStopped"), message("messages.replies.noApiKey")),
                reply("/wl setup abc123"));
    }

    @Test
    void playerWithoutPermissionGoesThrough() {
        assertFalse(server.chat("Bob", false, "/wl setup help"));
        assertEquals(List.of(), messagesOf("Bob"));
    }
}
