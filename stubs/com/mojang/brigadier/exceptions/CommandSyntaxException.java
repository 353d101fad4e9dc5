// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a refused
// command, with its message and, when known, the input and the cursor where parsing stopped.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The command text, or null when the error did not come from parsing. */
    public String getInput() {
        return input;
    }

    /** Where parsing stopped in the input, or -1. */
    public int getCursor() {
        return cursor;
    }
}
