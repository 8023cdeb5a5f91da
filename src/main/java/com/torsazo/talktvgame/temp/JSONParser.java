/*
 * Base type that turns a raw JSON response string into one result string.
 */
package com.torsazo.talktvgame.temp;

public abstract class JSONParser {
    public abstract String parse(String jsonData);
}
