/*
 * Immutable quiz question that holds canonical Russian text and options, plus an optional English
 * translation. The boolean-taking accessors return the English version only when both translated
 * parts exist, and otherwise fall back to Russian. A single correctIndex serves both option lists,
 * so the two lists must keep the same order.
 */
package com.lansaza.question;

import java.util.List;

/** text/options — русский (канонический), textEn/optionsEn — английский перевод (если есть). */
public record Question(String subject, String text, List<String> options, int correctIndex,
                       String textEn, List<String> optionsEn) {

    /**
     * Builds a Russian-only question; hasEnglish() is then false, so every accessor returns
     * Russian.
     */
    public Question(String subject, String text, List<String> options, int correctIndex) {
        this(subject, text, options, correctIndex, null, null);
    }

    /**
     * A translation counts only when both text and options are present, so a half-filled one is
     * ignored.
     */
    public boolean hasEnglish() {
        return textEn != null && optionsEn != null;
    }

    public String text(boolean english) {
        return english && hasEnglish() ? textEn : text;
    }

    public List<String> options(boolean english) {
        return english && hasEnglish() ? optionsEn : options;
    }

    /**
     * Subjects outside this table are returned unchanged even when English is requested.
     */
    public String subject(boolean english) {
        if (!english) return subject;
        return switch (subject) {
            case "Математика" -> "Mathematics";
            case "Алгебра" -> "Algebra";
            case "Геометрия" -> "Geometry";
            case "Физика" -> "Physics";
            case "Химия" -> "Chemistry";
            case "Биология" -> "Biology";
            case "Информатика" -> "Computer Science";
            case "География" -> "Geography";
            default -> subject;
        };
    }
}
