/** Stand-in for Minecraft's command.argument.IdentifierArgumentType: reads an id; a bare name gets the minecraft namespace. */
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2232 implements ArgumentType<class_2960> {
    public static class_2232 method_9441() { return new class_2232(); } // identifier
    public static class_2960 method_9443(CommandContext<class_2168> ctx, String name) { return ctx.getArgument(name, class_2960.class); } // getIdentifier

    @Override public class_2960 parse(StringReader r) throws CommandSyntaxException {
        int start = r.getCursor();
        while (r.canRead() && r.peek() != ' ') r.skip();
        // Reads up to the next space, while the game's id reader stops at the first character that
        // can't be part of an id.
        String s = r.getString().substring(start, r.getCursor());
        class_2960 id = class_2960.method_12829(s);
        if (id == null) { r.setCursor(start); throw new CommandSyntaxException("Invalid ID", r.getString(), start); }
        return id;
    }
}
