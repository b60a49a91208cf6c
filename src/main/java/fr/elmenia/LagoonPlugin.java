package fr.elmenia;

import fr.elmenia.commands.MuteCommand;
import fr.elmenia.proximity.PlayerCodeManager;
import fr.elmenia.proximity.ProximityListener;
import fr.elmenia.proximity.ProximityTask;
import fr.elmenia.ws.WebSocketClient;

import java.net.URI;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LagoonPlugin extends BootstrapPlugin {

    private WebSocketClient wsClient;
    private ProximityTask proximityTask;

    @Override
    protected void onStart() {
        saveDefaultConfig();

        // Without a configured room code, the URI targets room "CHANGE_ME".
        String roomCode = getConfig().getString("room-code", "CHANGE_ME");
        URI wsUri = URI.create("wss://voice.example/ws/rooms/" + roomCode + "/plugins/proximity");

        PlayerCodeManager codeManager = new PlayerCodeManager();
        // Shared with both the command and the task, and a plain HashSet is not thread-safe across
        // them, so the set is a concurrent one.
        Set<UUID> mutedPlayers = ConcurrentHashMap.newKeySet();

        wsClient = new WebSocketClient(wsUri, v -> {});
        wsClient.connect();

        getServer().getPluginManager().registerEvents(new ProximityListener(codeManager), this);
        getCommand("proximity").setExecutor(new MuteCommand(mutedPlayers));

        proximityTask = new ProximityTask(wsClient, codeManager, mutedPlayers);
        // 20 ticks is a 1 s initial delay and 60 ticks a 3 s period at 20 ticks per second; the
        // task runs off the main thread.
        proximityTask.runTaskTimerAsynchronously(this, 20L, 60L); // ticks : 1s init, puis toutes les 3s

        getLogger().info("LagoonPlugin enabled — room: " + roomCode);
    }

    @Override
    protected void onStop() {
        // Null checks cover a stop after a start that failed before these fields were assigned.
        if (proximityTask != null) proximityTask.cancel();
        if (wsClient != null) wsClient.close();
    }
}
