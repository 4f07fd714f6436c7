// Stand-in for Answers (Fabric analytics), not the real SDK.
package com.c.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom event: a name and attributes in the order they were added, shown by toString().
 */
public class l {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public l(String name) {
        this.name = name;
    }

    /** Adds an attribute; a repeated key keeps its last value. */
    public l a(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
