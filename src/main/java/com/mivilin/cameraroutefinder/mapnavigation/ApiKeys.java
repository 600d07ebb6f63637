package com.mivilin.cameraroutefinder.mapnavigation;

/**
 * The Google API key, kept in parts; these are placeholders: put a real key here (see README).
 */
public class ApiKeys {
    /**
     * Compile-time constants: classes that read them inline the values, so changing one means
     * recompiling those readers.
     */
    public static final String keyPrefix = "YOUR_";
    public static final String apiKeyPart1 = "GOOGLE_API";
    public static final String apiKeyPart2 = "_KEY";
}
