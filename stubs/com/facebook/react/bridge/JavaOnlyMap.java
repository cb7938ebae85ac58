// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyMap (the real library needs native code):
// a bridge map backed by a Java LinkedHashMap.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> backing = new LinkedHashMap<>();

  /** Builds a map from alternating keys and values, as JavaScript would pass an object literal. */
  public static JavaOnlyMap of(Object... keysAndValues) {
    JavaOnlyMap map = new JavaOnlyMap();
    // An odd number of arguments fails here with an index error on the last key, unlike React
    // Native, which throws IllegalArgumentException first.
    for (int i = 0; i < keysAndValues.length; i += 2) map.backing.put((String) keysAndValues[i], keysAndValues[i + 1]);
    return map;
  }

  @Override public boolean hasKey(String name) { return backing.containsKey(name); }
  @Override public boolean isNull(String name) { return backing.get(name) == null; }
  @Override public boolean getBoolean(String name) { return (Boolean) backing.get(name); }
  @Override public double getDouble(String name) { return ((Number) backing.get(name)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) backing.get(name)).intValue(); }
  @Override public String getString(String name) { return (String) backing.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) backing.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) backing.get(name); }
  @Override public ReadableType getType(String name) { return ReadableType.of(backing.get(name)); }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = backing.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override public boolean hasNextKey() { return keys.hasNext(); }
      @Override public String nextKey() { return keys.next(); }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> out = new HashMap<>();
    // Nested values come out as Java maps and lists, unlike React Native's JavaOnlyMap, whose copy
    // keeps them as bridge objects.
    for (Map.Entry<String, Object> e : backing.entrySet()) out.put(e.getKey(), JavaOnlyArray.toJava(e.getValue()));
    return out;
  }

  @Override public void putNull(String key) { backing.put(key, null); }
  @Override public void putBoolean(String key, boolean value) { backing.put(key, value); }
  @Override public void putDouble(String key, double value) { backing.put(key, value); }
  @Override public void putInt(String key, int value) { backing.put(key, value); }
  @Override public void putString(String key, String value) { backing.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { backing.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { backing.put(key, value); }

  @Override public boolean equals(Object o) { return o instanceof JavaOnlyMap && backing.equals(((JavaOnlyMap) o).backing); }
  @Override public int hashCode() { return backing.hashCode(); }
  @Override public String toString() { return backing.toString(); }
}
