// Stand-in for Minecraft's dedicated server: its worlds, its online players, and the command dispatcher. start()
// fires Fabric's SERVER_STARTING and command registration; execute() runs a typed command for a source and tells it
// when the command is unknown or refused.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Map<class_5321, class_3218> worlds = new HashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_3218 addWorld(class_5321 key, class_2960 biome) {
        class_3218 world = new class_3218(this, key, biome);
        worlds.put(key, world);
        return world;
    }

    public void join(class_3222 player) {
        playerManager.method_14571().add(player);
        player.method_37908().players.add(player);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3218 method_3847(class_5321 key) {
        return worlds.get(key);
    }

    /**
     * Commands register here after the SERVER_STARTING listeners and always for DEDICATED;
     * Minecraft registers them while loading data packs, before SERVER_STARTING fires.
     */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.listeners().forEach(listener -> listener.onServerStarting(this));
        CommandRegistrationCallback.EVENT.listeners().forEach(listener ->
            listener.register(dispatcher, method_3847(class_1937.field_25179).method_30349(), class_2170.class_5364.DEDICATED));
    }

    public void execute(class_2168 source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (IllegalArgumentException e) {
            source.method_45068(new class_2561(e.getMessage()));
        }
    }
}
