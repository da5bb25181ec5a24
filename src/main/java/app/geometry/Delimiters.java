/*
 * Shared delimiter constants: a hyphen separator and regexes for dot, colon and slash.
 */
package app.geometry;

import kotlin.text.Regex;

// Shared delimiter patterns.
public abstract class Delimiters {
    public static final String separator;
    /**
     * The backslash makes the dot literal instead of any character.
     */
    public static final Regex dotRegex = new Regex("\\.");
    public static final Regex colonRegex = new Regex(":");
    public static final Regex slashRegex = new Regex("\\/");

    static {
        separator = "-";
    }

}
