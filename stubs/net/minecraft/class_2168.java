// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, the console or a player, at an op
// level. It is an Adventure Audience, as on a server with Adventure's platform. The console keeps and prints the texts
// it is shown; a player's source hands them to the player.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

public class class_2168 implements Audience {
    private final String name;
    private final int level;
    private final class_1657 player;
    public final List<String> messages = new ArrayList<>();

    public class_2168(String name, int level, class_1657 player) {
        this.name = name;
        this.level = level;
        this.player = player;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_45068(class_2561 text) {
        if (player != null) {
            player.method_43496(text);
            return;
        }
        messages.add(text.getString());
        System.out.println("[to " + name + "] " + text.getString());
    }

    @Override
    public void sendMessage(Component message) {
        method_45068(class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(message), null));
    }
}
