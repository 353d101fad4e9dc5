/** Stand-in for Minecraft's command.CommandSource. */
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    boolean method_9259(int level); // hasPermissionLevel

    /** Suggests the candidates that start with what was typed. */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder b) { // suggestMatching
        String typed = b.getRemainingLowerCase();
        for (String c : candidates) if (c.toLowerCase().startsWith(typed)) b.suggest(c);
        return b.buildFuture();
    }
    /** Suggests the ids whose full form or path starts with what was typed. */
    static CompletableFuture<Suggestions> method_9270(Iterable<class_2960> ids, SuggestionsBuilder b) { // suggestIdentifiers
        String typed = b.getRemainingLowerCase();
        for (class_2960 id : ids) {
            if (id.toString().startsWith(typed) || id.method_12832().startsWith(typed)) b.suggest(id.toString());
        }
        return b.buildFuture();
    }
}
