/*
 * Turns the API's JSON reply into console whitelist commands. provide collects the usernames from
 * the "players" array and compares them with the cached list from the previous call. It builds add
 * commands for new names and remove commands for dropped names, schedules them, and makes the new
 * list the cache. The stop command empties the cache through resetCachedPlayers.
 */
package dev.pelridex.bothostmc.autowl.mc;

import dev.pelridex.bothostmc.autowl.AutoWhitelist;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class WhitelistManager {

    /**
     * The last applied username list; replaced by provide and emptied by resetCachedPlayers.
     */
    public static List<String> playersCache = new ArrayList<>();
    private static final JSONParser parser = new JSONParser();

    public static void provide(String json) {
        try {
            List<String> usernames = new ArrayList<>();
			// Expects {"players":[{"username":"Alex"},...]}; any other root or "players" type
			// throws, and the empty catch leaves the cache unchanged with no commands run.
			JSONObject root = (JSONObject) parser.parse(json);
			JSONArray players = (JSONArray) root.get("players");

            // Without a "players" key the list stays empty, so every cached name gets a remove
            // command.
            if (players != null) {
                for (Object obj : players) {
                    // Entries that are not objects or have no username are skipped; a non-string
                    // username is turned into text with toString.
                    if (obj instanceof JSONObject) {
                        JSONObject player = (JSONObject) obj;
                        Object username = player.get("username");
                        if (username != null) {
                            usernames.add(username.toString());
                        }
                    }
                }
                if (AutoWhitelist.getInstance().getYamlConfig().isDebug()) {
                    System.out.println("[AutoWL] Récupération de " + usernames.size() + " " + (usernames.size() < 2 ? "joueur" : "joueurs") + " auprès de l'API du bot d'host MC: " + usernames);
                }
            } else {
                if (AutoWhitelist.getInstance().getYamlConfig().isDebug()) {
                    System.out.println("[AutoWL] Récupération d'aucun joueur auprès de l'API du bot d'host MC: " + usernames);
                }
            }

            List<String> commands = new ArrayList<>();
            String whitelistAdd = AutoWhitelist.getInstance().getYamlConfig().getWhitelistAddCommand();
            String whitelistRemove = AutoWhitelist.getInstance().getYamlConfig().getWhitelistRemoveCommand();

            for (String name : usernames) {
                // Case-sensitive; a name listed twice but not cached gets two add commands.
                if (!playersCache.contains(name)) {
                    // replaceAll replaces every "<player>", and quoteReplacement stops a "$" or
                    // "\" in the name from being read as a group reference, e.g. "whitelist add
                    // <player>" becomes "whitelist add Alex".
                    commands.add(whitelistAdd.replaceAll("<player>", Matcher.quoteReplacement(name)));
                }
            }

            for (String name : playersCache) {
                // Because the match is exact, a cached "alex" against a new "Alex" produces a
                // remove and an add, with the adds queued first.
                if (!usernames.contains(name)) {
                    commands.add(whitelistRemove.replaceAll("<player>", Matcher.quoteReplacement(name)));
                }
            }

            if (!commands.isEmpty()) {
                executeCommands(commands);
            }

            // The cache is updated as soon as the commands are scheduled, before they run.
            playersCache = usernames;
        } catch (Exception ignore) {}
    }

    public static void executeCommands(List<String> commands) {
        if (commands == null || commands.isEmpty()) return;

        if (AutoWhitelist.getInstance().getYamlConfig().isDebug()) {
            System.out.println("[AutoWL] Exécution de " + commands.size() + " " + (commands.size() < 2 ? "commande" : "commandes") + " dans la console: " + commands);
        }

        // The task runs on the server thread, one command per run, starting at once and then every
        // 4 ticks, e.g. three commands run at ticks 0, 4 and 8 and the task cancels itself at tick
        // 12.
        new BukkitRunnable() {
            int index = 0;

            @Override
            public void run() {
                if (index >= commands.size()) {
                    cancel();
                    return;
                }

                String command = commands.get(index);
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);

                index++;
            }
        }.runTaskTimer(AutoWhitelist.getInstance(), 0L, 4L);
    }

    public static void resetCachedPlayers() {
        // A fresh empty list makes the next provide treat every API name as new.
        playersCache = new ArrayList<>();
    }
}
