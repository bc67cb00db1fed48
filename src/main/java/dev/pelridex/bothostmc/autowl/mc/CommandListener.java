/*
 * Intercepts player commands before the server runs them and handles the "/whitelist setup" and
 * "/wl setup" subcommands for players holding the configured permission. Help, reload and stop are
 * answered on the spot, and any other word after "setup" is taken as a game code. A game code is
 * checked by a request on the HTTP executor and stored only on a 200 reply. Handled commands are
 * cancelled so the server's own whitelist command never sees them; everything else passes through.
 */
package dev.pelridex.bothostmc.autowl.mc;

import dev.pelridex.bothostmc.autowl.AutoWhitelist;
import dev.pelridex.bothostmc.autowl.HTTPClient;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener {

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        String permission = AutoWhitelist.getInstance().getYamlConfig().getPermission();
        // Without the permission, the command reaches the server unchanged, as a normal /whitelist
        // or /wl.
        if (event.getPlayer().hasPermission(permission)) {
            String message = event.getMessage();
            // Only exact whole-message matches, in any case, count here; "/wl setup help extra"
            // falls to the code branch with code "help extra".
            if (message.equalsIgnoreCase("/whitelist setup help") || message.equalsIgnoreCase("/wl setup help")) {
                event.setCancelled(true);
                MessageUtils.sendMessage(event.getPlayer(), "messages.help");
                return;
            } else if (message.equalsIgnoreCase("/whitelist setup reload") || message.equalsIgnoreCase("/wl setup reload")) {
                event.setCancelled(true);
                // false means the file could not be parsed and the previous settings stay active.
                if (AutoWhitelist.getInstance().getYamlConfig().reloadConfig()) {
                    MessageUtils.sendMessage(event.getPlayer(), "messages.replies.configReload");
                } else {
                    MessageUtils.sendMessage(event.getPlayer(), "messages.replies.invalidConfig");
                }
                return;
            } else if (message.equalsIgnoreCase("/whitelist setup stop") || message.equalsIgnoreCase("/wl setup stop")) {
                event.setCancelled(true);
                if (AutoWhitelist.getInstance().getCode() == null) {
                    MessageUtils.sendMessage(event.getPlayer(), "messages.replies.alreadyStopped");
                    return;
                }

                // Clearing the code stops polling; because the cache is emptied too, the next sync
                // adds every listed name again and sends no removes for names added before the
                // stop.
                AutoWhitelist.getInstance().setCode(null);
                WhitelistManager.resetCachedPlayers();
                MessageUtils.sendMessage(event.getPlayer(), "messages.replies.stop");
                return;
            } else if (message.toLowerCase().startsWith("/whitelist setup ") || message.toLowerCase().startsWith("/wl setup ")) {
                event.setCancelled(true);

                String apiKey = AutoWhitelist.getInstance().getYamlConfig().getApiKey();
                if (apiKey.isEmpty()) {
                    MessageUtils.sendMessage(event.getPlayer(), "messages.replies.noApiKey");
                    return;
                }

                // The limit of 3 keeps everything after the second space as the code, then
                // lowercases it, e.g. "/WL setup AbC" gives "abc".
                String code = message.split(" ", 3)[2].toLowerCase();
                // Re-entering the active code sends no request.
                if (AutoWhitelist.getInstance().getCode() != null && AutoWhitelist.getInstance().getCode().equals(code)) {
                    MessageUtils.sendMessage(event.getPlayer(), "messages.replies.alreadyCode");
                    return;
                }

                // Runs off the server thread and queues behind any pending poll on the same
                // single-thread executor.
                AutoWhitelist.getInstance().getHTTPThread().execute(() -> {
                    int statusCode = HTTPClient.sendAutoWhitelistRequest(code, true);
                    // On 200, provide has already run inside the request, so syncing starts before
                    // the code is stored; statuses not listed here, including -1, get no reply and
                    // leave the code unchanged.
                    if (statusCode == 200) {
                        MessageUtils.sendMessage(event.getPlayer(), "messages.replies.successSetup");
                        AutoWhitelist.getInstance().setCode(code);
                    } else if (statusCode == 401 || statusCode == 403) {
                        MessageUtils.sendMessage(event.getPlayer(), "messages.replies.invalidKey");
                    } else if (statusCode == 404) {
                        MessageUtils.sendMessage(event.getPlayer(), "messages.replies.noGameFound");
                    } else if (statusCode == 429) {
                        MessageUtils.sendMessage(event.getPlayer(), "messages.replies.ratelimit");
                    }
                });
            }
        }
    }
}
