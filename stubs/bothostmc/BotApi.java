// Remplacement de l'API web du bot d'host MC (stubs/) : GET /v1/games/{code}/autowhitelist répond 401 si la clé
// (en-tête Authorization) n'est pas dans le fichier de données, 404 si la partie n'y est pas, sinon 200 et ses
// participants. Le fichier est relu à chaque demande : {"keys":["…"],"games":{"code":["Joueur",…]}}.
package bothostmc;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class BotApi {

    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/games/", exchange -> answer(exchange, data));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File data) throws IOException {
        System.out.println("[API] " + exchange.getRequestURI());
        String[] path = exchange.getRequestURI().getPath().split("/");
        int status = 404;
        byte[] body = new byte[0];
        try (Reader reader = Files.newBufferedReader(data.toPath())) {
            JSONObject root = (JSONObject) new JSONParser().parse(reader);
            List<?> game = path.length == 5 && path[4].equals("autowhitelist") ? (List<?>) ((JSONObject) root.get("games")).get(path[3]) : null;
            if (!((List<?>) root.get("keys")).contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else if (game != null) {
                JSONArray players = new JSONArray();
                for (Object name : game) {
                    JSONObject player = new JSONObject();
                    player.put("username", name);
                    players.add(player);
                }
                JSONObject answer = new JSONObject();
                answer.put("players", players);
                status = 200;
                body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            System.out.println("[API] " + data + " n'a pas pu être lu: " + e);
            status = 500;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Arguments : le port, puis le fichier de données. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
