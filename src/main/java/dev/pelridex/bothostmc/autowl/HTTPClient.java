/*
 * Sends one GET request to the configured API for a game code and acts on the status. The request
 * reports the online player names and carries the API key. A 200 body goes to
 * WhitelistManager.provide, while 401/403/404 stop polling unless the call is a setup check.
 * Callers are the polling loop (setup=false) and the setup command (setup=true), both on the
 * plugin's executor, and they receive the status or -1.
 */
package dev.pelridex.bothostmc.autowl;

import dev.pelridex.bothostmc.autowl.mc.MessageUtils;
import dev.pelridex.bothostmc.autowl.mc.WhitelistManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;

public class HTTPClient {

    public static HttpURLConnection getOpenConnection(String code, String apiKey) throws IOException {
        String onlinePlayers;

        if (!Bukkit.getOnlinePlayers().isEmpty()) {
            // Names are joined with commas, e.g. players Alex and Sam give "players=Alex,Sam";
            // with nobody online the literal text "null" is sent.
            onlinePlayers = Bukkit.getOnlinePlayers().stream().map(p -> p.getName()).collect(Collectors.joining(","));
        } else {
            onlinePlayers = "null";
        }

        URL url = new URL(AutoWhitelist.getInstance().getYamlConfig().getApiUrl() + "/games/" + code + "/autowhitelist?players=" + onlinePlayers);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.setRequestMethod("GET");
        // The key is sent as the whole Authorization value, with no scheme prefix.
        con.setRequestProperty("Authorization", apiKey);
        con.setRequestProperty("User-Agent", "AutoWL/v1.0");
        // Connect and read timeouts of 2 seconds make a stalled request throw, which the caller
        // turns into -1.
        con.setConnectTimeout(2000);
        con.setReadTimeout(2000);

        return con;
    }

    /**
     * Returns the HTTP status, or -1 when the code or key is null or any exception occurs; with
     * setup=true a failure neither clears the code nor broadcasts, and the caller replies instead.
     */
    public static int sendAutoWhitelistRequest(String code, boolean setup) {
        String apiKey = AutoWhitelist.getInstance().getYamlConfig().getApiKey();
        if (code == null || apiKey == null) return -1;

        try {
            HttpURLConnection con = getOpenConnection(code, apiKey);

            // This call actually sends the request; connection errors and timeouts go to the
            // catch.
            int statusCode = con.getResponseCode();

            if (AutoWhitelist.getInstance().getYamlConfig().isDebug()) {
                String debug = "";
                if (statusCode == 200) debug = "la liste des participants a bien été reçue.";
                else if (statusCode == 401 || statusCode == 403) debug = "la clé API n'est pas valide.";
                else if (statusCode == 404) debug = "la partie n'existe pas.";
                else if (statusCode == 429) debug = "le système réalise trop de demandes à la fois.";
                else if (statusCode > 500) debug = "une erreur interne s'est produise.";
                // Statuses without a matching text, e.g. 302, print nothing even in debug mode.
                if (!debug.isEmpty()) System.out.println("[AutoWL] Réception d'un code HTTP " + statusCode + " de l'API du bot d'host MC, " + debug + " (Code de partie: " + code + ")" );
            }

            if (statusCode == 401 || statusCode == 403 || statusCode == 404) {
                if (!setup) {
                    // Clearing the code makes later loop tasks skip sending until a new setup
                    // succeeds.
                    AutoWhitelist.getInstance().setCode(null);
                    if (statusCode == 401 || statusCode == 403) {
                        MessageUtils.broadcastMessage("messages.broadcast.disableInvalidKey");
                    } else {
                        MessageUtils.broadcastMessage("messages.broadcast.disableGameNotFound");
                    }
                }
            } else if (statusCode == 200) {
                // No charset is given, so the body is decoded with the platform default; each line
                // is kept with a trailing newline.
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder content = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                    content.append("\n");
                }

                in.close();
                // Runs on the executor thread; provide schedules its commands onto the server
                // thread itself.
                WhitelistManager.provide(content.toString());
            }

            // Reached only without an exception; on failure the connection is left to the catch
            // path.
            con.disconnect();
            return statusCode;
        } catch (Exception e) {
            return -1;
        }
    }
}
