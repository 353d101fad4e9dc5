/** Stand-in for Minecraft's client.resource.language.LanguageManager. */
package net.minecraft;

public class class_1076 {
    private String language = "ru_ru";

    public String method_4669() { return language; } // getLanguage
    public void method_4667(String code) { language = code; } // setLanguage
}
