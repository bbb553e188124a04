// Stand-in for Brigadier's CommandDispatcher: the registered command trees, and a typed line run for a source by
// walking its literals, each of which the source must be allowed to use.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) {
        List<LiteralArgumentBuilder<S>> children = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = children.stream()
                .filter(child -> child.getLiteral().equals(word) && child.getRequirement().test(source))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown or incomplete command"));
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new IllegalArgumentException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source));
    }
}
