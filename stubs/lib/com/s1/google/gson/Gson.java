package com.s1.google.gson;

import java.lang.reflect.Type;

/**
 * Stand-in for the s1 SDK's repackaged Gson: hands on to Google's Gson.
 */
public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
