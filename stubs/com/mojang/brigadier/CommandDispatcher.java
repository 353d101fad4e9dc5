// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: holds the command tree,
// parses an input against it for a source and runs the command it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses input (without a leading slash) for source and runs the command it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, reader, source, arguments);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Reads the rest of the input below node, filling arguments, and returns the command of the
     * node the input ends on. Children are tried in order and the first full parse wins; when
     * none does, the error that got furthest into the input is thrown.
     */
    private Command<S> parse(CommandNode<S> node, StringReader reader, S source,
                             Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node != root && node.getCommand() != null) return node.getCommand();
            throw unknown(reader);
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                        reader.getString(), reader.getCursor());
            }
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : candidates(node, reader, source)) {
            reader.setCursor(start);
            try {
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    arguments.put(child.getName(), argument.getType().parse(reader));
                } else {
                    reader.setCursor(start + child.getName().length());
                }
                return parse(child, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                arguments.remove(child.getName());
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        reader.setCursor(start);
        if (best != null) throw best;
        throw node == root ? unknown(reader) : new CommandSyntaxException("Incorrect argument for command", reader.getString(), start);
    }

    /**
     * The children the source may use: the literal that matches the next word if there is one,
     * otherwise the argument children.
     */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader, S source) {
        String rest = reader.getRemaining();
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal) {
                String word = literal.getLiteral();
                if (rest.startsWith(word) && (rest.length() == word.length() || rest.charAt(word.length()) == ' ')) {
                    return List.of(child);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    /**
     * Tab completion: what the source may type as the last word of input (after a space), from
     * the literals below the node the earlier words lead to and the providers of its arguments.
     */
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        int last = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : input.substring(0, Math.max(0, last - 1)).split(" ")) {
            CommandNode<S> next = null;
            for (CommandNode<S> child : candidates(node, new StringReader(word), source)) {
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    StringReader r = new StringReader(word);
                    try { arguments.put(child.getName(), argument.getType().parse(r)); } catch (CommandSyntaxException e) { continue; }
                    if (r.canRead()) continue;
                }
                next = child;
                break;
            }
            if (next == null) return List.of();
            node = next;
        }
        String typed = input.substring(last);
        List<String> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                argument.listSuggestions(new CommandContext<>(source, input, arguments), new SuggestionsBuilder(input, last))
                        .join().getList().forEach(sg -> out.add(sg.getText()));
            } else if (child.getName().startsWith(typed)) {
                out.add(child.getName());
            }
        }
        return out;
    }

    private static CommandSyntaxException unknown(StringReader reader) {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error",
                reader.getString(), reader.getCursor());
    }
}
