/*
 * Runs the plug-in end to end on the stub Bukkit server, with a local BotApi HTTP server answering
 * its API calls. Before each test the static player cache is cleared, a fresh Server is built and
 * the plug-in is enabled in a temporary folder. Each test then types commands as an operator named
 * "Admin" and checks what reaches that player, the console commands dispatched and the lines
 * printed to stdout. API answers arrive on the plug-in's own threads, so those checks poll through
 * await. startApi points config.yml at the local port and key and must run before any setup that
 * needs the API.
 */
package dev.pelridex.bothostmc.autowl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bothostmc.BotApi;
import com.sun.net.httpserver.HttpServer;
import dev.pelridex.bothostmc.autowl.mc.WhitelistManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Le plug-in tel que le serveur de remplacement (stubs/) le charge : plugin.yml, onEnable, CommandListener. */
class AutoWhitelistTest {

    /**
     * A new folder for each test; the plug-in's data folder is plugins/AutoWL inside it.
     */
    @TempDir
    Path dir;
    Server server;
    AutoWhitelist plugin;
    File configFile;
    File data;
    HttpServer api;

    @BeforeEach
    void enable() throws Exception {
        // The cache is reached through a static method, so without this reset players seen by one
        // test would carry into the next.
        WhitelistManager.resetCachedPlayers();
        server = new Server();
        // Enabling writes the default config.yml into that folder, as the first test checks.
        plugin = (AutoWhitelist) server.enablePlugin(dir.resolve("plugins/AutoWL").toFile());
        configFile = dir.resolve("plugins/AutoWL/config.yml").toFile();
    }

    @AfterEach
    void disable() {
        server.disablePlugin();
        if (api != null) api.stop(0);
    }

    /** Démarre le remplacement de l'API et y relie la configuration (clé "cle-de-test"), rechargée par /wl setup reload. */
    void startApi(String key, String games, boolean debug) throws Exception {
        data = dir.resolve("bot-api.json").toFile();
        writeData(key, games);
        api = BotApi.start(0, data);
        // The port comes from the running server because it was started on port 0. Each replace
        // must match the default config.yml text exactly, or that setting keeps its default.
        Files.writeString(configFile.toPath(), Files.readString(configFile.toPath())
                .replace("https://api.autowl.example/v1", "http://127.0.0.1:" + api.getAddress().getPort() + "/v1")
                .replace("api_key: \"\"", "api_key: \"cle-de-test\"")
                .replace("debug: false", "debug: " + debug));
        // Loads the edited file into the running plug-in.
        reply("/wl setup reload");
    }

    void writeData(String key, String games) throws Exception {
        // With key "k" and games "\"abc123\":[\"Alice\"]" this writes
        // {"keys":["k"],"games":{"abc123":["Alice"]}}. With games "" every code is unknown, so the
        // API answers 404. The API rereads the file on every request, so rewriting it changes
        // later answers.
        Files.writeString(data.toPath(), "{\"keys\":[\"" + key + "\"],\"games\":{" + games + "}}");
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 times, 50 ms apart, for about 15 s. The final assertTrue checks the
        // condition once more, so a timeout fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /** Tape la commande et attend que la réponse de l'API donne ce message. */
    void awaitReply(String command, String id) throws InterruptedException {
        reply(command);
        await(() -> messagesOf("Admin").contains(message(id)));
    }

    /** Un opérateur tape la commande, qui doit être annulée ; rend ce qu'il a reçu. */
    List<String> reply(String command) {
        // chat returns true only when a listener cancelled the command. The returned list holds
        // every message Admin has received so far, not just the replies to this command.
        assertTrue(server.chat("Admin", true, command), command);
        return messagesOf("Admin");
    }

    List<String> messagesOf(String name) {
        // get() throws when that player has never chatted on the current server.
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
        // The second reload adds only invalidConfig. message() still resolves, because the plug-in
        // kept its previous valid configuration.
        assertEquals(List.of(message("messages.replies.configReload"), message("messages.replies.invalidConfig")),
                reply("/wl setup reload"));

        // Cassé dès le démarrage : les valeurs par défaut, sans message, au lieu d'une NullPointerException
        server.disablePlugin();
        // Bukkit now points at the new server, so Admin reconnects with no messages. config.yml is
        // still broken, so the empty list shows that no help text was sent.
        server = new Server();
        plugin = (AutoWhitelist) server.enablePlugin(configFile.getParentFile());
        assertEquals(List.of(), reply("/wl setup help"));
    }

    @Test
    void stopAndSetupWithoutGameOrKey() {
        assertEquals(List.of(message("messages.replies.alreadyStopped")), reply("/wl setup stop"));
        // Messages accumulate. With no link, stop answers alreadyStopped, and setup with the
        // default empty key answers noApiKey.
        assertEquals(List.of(message("messages.replies.alreadyStopped"), message("messages.replies.noApiKey")),
                reply("/wl setup abc123"));
    }

    @Test
    void playerWithoutPermissionGoesThrough() {
        // A non-operator lacks the permission, so the command is not cancelled and gets no reply.
        assertFalse(server.chat("Bob", false, "/wl setup help"));
        assertEquals(List.of(), messagesOf("Bob"));
    }

    @Test
    void setupAnswersInvalidKeyAndNoGameFound() throws Exception {
        startApi("autre-cle", "\"abc123\":[\"Alice\"]", false);
        awaitReply("/wl setup abc123", "messages.replies.invalidKey");
        // The key is now accepted but the game is absent, so the answer is 404 and no code is
        // linked.
        writeData("cle-de-test", "");
        awaitReply("/wl setup abc123", "messages.replies.noGameFound");
        assertEquals(null, plugin.getCode());
    }

    @Test
    void linkedGameIsKeptInSyncUntilItIsRemoved() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // Debug is on so that the log lines checked at the end are printed.
            startApi("cle-de-test", "\"abc123\":[\"Alice\",\"Bob\"]", true);
            awaitReply("/wl setup abc123", "messages.replies.successSetup");
            await(() -> server.consoleCommands.equals(List.of("whitelist add Alice", "whitelist add Bob")));
            awaitReply("/wl setup abc123", "messages.replies.alreadyCode");

            // Only the differences are dispatched: Carol is added and Bob removed, while Alice is
            // untouched.
            writeData("cle-de-test", "\"abc123\":[\"Alice\",\"Carol\"]");
            await(() -> server.consoleCommands.containsAll(List.of("whitelist add Carol", "whitelist remove Bob")));
            // The game disappears, so the API answers 404 and the plug-in announces it and
            // unlinks.
            writeData("cle-de-test", "");
            await(() -> messagesOf("Admin").contains(message("messages.broadcast.disableGameNotFound")));
            assertEquals(null, plugin.getCode());
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().contains("[AutoWL] Réception d'un code HTTP 404"));
        assertTrue(out.toString().contains("[AutoWL] Récupération de 2 joueurs auprès de l'API du bot d'host MC: [Alice, Carol]"));
        assertTrue(out.toString().contains("[AutoWL] Exécution de 2 commandes dans la console: [whitelist add Carol, whitelist remove Bob]"));
    }

    @Test
    void stopUnlinksLinkedGame() throws Exception {
        startApi("cle-de-test", "\"abc123\":[\"Alice\"]", false);
        awaitReply("/wl setup abc123", "messages.replies.successSetup");
        awaitReply("/wl setup stop", "messages.replies.stop");
        assertEquals(null, plugin.getCode());
        awaitReply("/wl setup abc123", "messages.replies.successSetup");
        // Alice is added a second time after relinking, so stop does not leave her counted as
        // already whitelisted.
        await(() -> server.consoleCommands.equals(List.of("whitelist add Alice", "whitelist add Alice")));
    }
}
