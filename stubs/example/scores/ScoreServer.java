// Stand-in for the game's score server (scores.example/Leaderboards/skyforcetwo.php), written from what
// ViewLeaderBoard.postScores sends and parseResponse reads. It keeps each player's best score per level
// (posted as UUID, fname and submitScore "level|score;..."), starting from the other players' scores of a
// text file (one "id|name|level|score" a line), and answers with the best responseEntriesCount entries of
// each level 1..levelEntriesCount ("name|file|level|score|...", file empty: it holds no players' files), a '-',
// then the poster's rank in each level ("rank|rank|...", 1 the leader, 0 no score).
package example.scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer implements HttpHandler {
    public static final String PATH = "/Leaderboards/";

    /** level -> player id -> {name, score} */
    private final Map<Integer, Map<String, String[]>> levels = new HashMap<>();

    public ScoreServer(File players) throws IOException {
        for (String line : Files.readAllLines(players.toPath())) {
            String[] f = line.split("\\|");
            if (f.length == 4) keep(f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]));
        }
    }

    private synchronized void keep(String id, String name, int level, int score) {
        Map<String, String[]> level1 = levels.computeIfAbsent(level, k -> new HashMap<>());
        String[] held = level1.get(id);
        if (held == null || Integer.parseInt(held[1]) < score) level1.put(id, new String[]{name, "" + score});
        else held[0] = name;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String id = params.getOrDefault("UUID", ""), name = params.getOrDefault("fname", "");
        for (String entry : params.getOrDefault("submitScore", "").split(";")) {
            String[] f = entry.split("\\|");
            if (f.length == 2) keep(id, name, Integer.parseInt(f[0]), Integer.parseInt(f[1]));
        }
        byte[] answer = answer(id, Integer.parseInt(params.getOrDefault("levelEntriesCount", "0")),
                Integer.parseInt(params.getOrDefault("responseEntriesCount", "3"))).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized String answer(String id, int levelCount, int entryCount) {
        List<String> entries = new ArrayList<>(), ranks = new ArrayList<>();
        for (int level = 1; level <= levelCount; level++) {
            List<Map.Entry<String, String[]>> best = new ArrayList<>(levels.getOrDefault(level, new HashMap<>()).entrySet());
            best.sort((a, b) -> Integer.parseInt(b.getValue()[1]) - Integer.parseInt(a.getValue()[1]));
            int rank = 0;
            for (int i = 0; i < best.size(); i++) {
                if (i < entryCount) {
                    entries.add(best.get(i).getValue()[0] + "||" + level + "|" + best.get(i).getValue()[1]);
                }
                if (best.get(i).getKey().equals(id)) rank = i + 1;
            }
            ranks.add("" + rank);
        }
        return String.join("|", entries) + "-" + String.join("|", ranks);
    }
}
