/*
 * Checks that QuestionBank.load takes every entry of the shipped questions file and drops
 * malformed ones. The shipped file is read straight from the class path and compared by count with
 * the loaded bank. For the malformed case a copy with four bad entries added is written where it
 * shadows the shipped file, and afterwards it is deleted and the bank reloaded so other tests in
 * the JVM see the shipped questions again.
 */
package com.lansaza.question;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class QuestionBankTest {

    /**
     * Reads the same resource path QuestionBank loads from, as UTF-8, and expects a JSON array at
     * the top.
     */
    private static JsonArray shipped() throws Exception {
        try (var in = QuestionBank.class.getResourceAsStream("/data/lansaza/questions.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }

    @Test
    void shippedBankFillsWithEveryQuestion() throws Exception {
        QuestionBank.load();
        assertTrue(QuestionBank.size() > 0);
        // Equal counts mean that not one shipped entry is dropped as malformed.
        assertEquals(shipped().size(), QuestionBank.size());
    }

    @Test
    void malformedEntriesAreDropped() throws Exception {
        JsonArray bank = shipped();
        // The count before the bad entries are added; after loading, the bank has to hold exactly
        // this many.
        int good = bank.size();
        // No options array, a single option, a correct index past the options, and not an object.
        bank.add(JsonParser.parseString("{\"subject\": \"Физика\", \"q\": \"?\"}"));
        bank.add(JsonParser.parseString("{\"subject\": \"Физика\", \"q\": \"?\", \"options\": [\"a\"]}"));
        bank.add(JsonParser.parseString("{\"subject\": \"Физика\", \"q\": \"?\", \"options\": [\"a\", \"b\"], \"correct\": 2}"));
        bank.add(JsonParser.parseString("42"));
        // The test classes come first on the class path, so this copy shadows the shipped file.
        Path dir = Path.of(QuestionBankTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path file = dir.resolve("data/lansaza/questions.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, bank.toString());
        try {
            QuestionBank.load();
            assertEquals(good, QuestionBank.size());
        } finally {
            // Runs even when the assertion fails, so a failed run leaves no shadow copy behind for
            // later loads.
            Files.delete(file);
            QuestionBank.load();
        }
    }
}
