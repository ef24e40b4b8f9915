package com.pelvinex.mvisa.tlvparser.core;

/**
 * Loads the parser classes that QrCodeParser calls by name.
 */
public class ParserClassLoader {

    public static Class<?> getClassByName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
