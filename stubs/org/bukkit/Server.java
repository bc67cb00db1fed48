// Remplacement du serveur Bukkit (stubs/) : charge le plug-in décrit par plugin.yml, fait tourner la boucle
// de ticks (20 par seconde) et sert de console : chaque ligne "JOUEUR /commande" est tapée par ce joueur.
// Aucune commande vanilla : dispatchCommand affiche et garde la commande de la console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {

    final List<Player> players = new CopyOnWriteArrayList<>();
    final CommandSender console = new CommandSender() {};
    public final List<String> consoleCommands = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitRunnable> tasks = new CopyOnWriteArrayList<>();
    /**
     * Tasks run on this thread while chat runs on the caller's, unlike Bukkit, where both share
     * the main thread.
     */
    private final Thread tickLoop = new Thread(this::tickLoop, "Server-Tick-Loop");
    private JavaPlugin plugin;

    public Server() {
        // A new Server replaces the static one; Bukkit.setServer refuses a second.
        Bukkit.server = this;
        tickLoop.setDaemon(true);
        tickLoop.start();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Charge la classe principale de plugin.yml, lui donne son dossier de données et l'active. */
    public JavaPlugin enablePlugin(File dataFolder) throws Exception {
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, dataFolder);
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin() {
        plugin.onDisable();
        tickLoop.interrupt();
    }

    /** Le joueur (connecté s'il ne l'était pas) tape la commande ; rend vrai si un plug-in l'a annulée. */
    public boolean chat(String name, boolean op, String message) {
        Player player = players.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
        if (player == null) players.add(player = new Player(name, op));
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
        pluginManager.callEvent(event);
        return event.isCancelled();
    }

    boolean dispatchCommand(String command) {
        System.out.println("[Console] " + command);
        return consoleCommands.add(command);
    }

    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    private void tickLoop() {
        while (true) {
            for (BukkitRunnable task : tasks) {
                if (task.isCancelled()) tasks.remove(task);
                else if (task.isDue()) task.run();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Les arguments sont les opérateurs ; chaque ligne de l'entrée standard : "JOUEUR /commande …". */
    public static void main(String[] operators) throws Exception {
        Server server = new Server();
        server.enablePlugin(new File("plugins/AutoWL"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 2);
            if (parts.length == 2) server.chat(parts[0], List.of(operators).contains(parts[0]), parts[1]);
        }
        server.disablePlugin();
        System.exit(0);
    }
}
