// Stand-in for Minecraft's ServerWorld (class_3218): a world that belongs to a server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321 key, class_2960 biome) {
        super(key, biome);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
