// Stand-in for React Native's com.facebook.react.bridge.JavaOnlyArray (the real library needs native code):
// a bridge array backed by a Java ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
  private final List<Object> backing = new ArrayList<>();

  public static JavaOnlyArray of(Object... values) {
    JavaOnlyArray array = new JavaOnlyArray();
    array.backing.addAll(Arrays.asList(values));
    return array;
  }

  /** Nested bridge values as plain Java maps and lists. */
  static Object toJava(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }

  @Override public int size() { return backing.size(); }
  @Override public boolean isNull(int index) { return backing.get(index) == null; }
  @Override public boolean getBoolean(int index) { return (Boolean) backing.get(index); }
  @Override public double getDouble(int index) { return ((Number) backing.get(index)).doubleValue(); }
  @Override public int getInt(int index) { return ((Number) backing.get(index)).intValue(); }
  @Override public String getString(int index) { return (String) backing.get(index); }
  @Override public ReadableArray getArray(int index) { return (ReadableArray) backing.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) backing.get(index); }
  @Override public ReadableType getType(int index) { return ReadableType.of(backing.get(index)); }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> out = new ArrayList<>();
    // Nested maps and arrays come out as Java maps and lists, unlike React Native's JavaOnlyArray,
    // whose copy keeps them as bridge objects.
    for (Object value : backing) out.add(toJava(value));
    return out;
  }

  @Override public void pushNull() { backing.add(null); }
  @Override public void pushBoolean(boolean value) { backing.add(value); }
  @Override public void pushDouble(double value) { backing.add(value); }
  @Override public void pushInt(int value) { backing.add(value); }
  @Override public void pushString(String value) { backing.add(value); }
  @Override public void pushArray(ReadableArray array) { backing.add(array); }
  @Override public void pushMap(ReadableMap map) { backing.add(map); }

  @Override public boolean equals(Object o) { return o instanceof JavaOnlyArray && backing.equals(((JavaOnlyArray) o).backing); }
  @Override public int hashCode() { return backing.hashCode(); }
  @Override public String toString() { return backing.toString(); }
}
