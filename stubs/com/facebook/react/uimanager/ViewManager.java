// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (the real library needs native code):
// creates a native view for a JavaScript component and applies its props through the @ReactProp setters.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
    return null;
  }

  /** The view for one component instance; its id is the component's tag, as events address it. */
  public T createView(int reactTag, ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    return view;
  }

  /** Calls the @ReactProp setter of every prop in the map, as the renderer does on each update. */
  public void updateProperties(T view, ReadableMap props) {
    ReadableMapKeySetIterator keys = props.keySetIterator();
    while (keys.hasNextKey()) {
      String key = keys.nextKey();
      for (Method setter : getClass().getMethods()) {
        ReactProp prop = setter.getAnnotation(ReactProp.class);
        if (prop == null || !prop.name().equals(key)) continue;
        try {
          setter.invoke(this, view, propValue(setter.getParameterTypes()[1], props, key, prop));
        } catch (ReflectiveOperationException e) {
          throw new RuntimeException("Error while updating prop " + key, e);
        }
      }
    }
  }

  private static Object propValue(Class<?> type, ReadableMap props, String key, ReactProp prop) {
    boolean isNull = props.isNull(key);
    if (type == int.class || type == Integer.class) return isNull ? prop.defaultInt() : props.getInt(key);
    if (type == double.class || type == Double.class) return isNull ? prop.defaultDouble() : props.getDouble(key);
    if (type == float.class || type == Float.class) return isNull ? (float) prop.defaultDouble() : (float) props.getDouble(key);
    if (type == boolean.class || type == Boolean.class) return isNull ? prop.defaultBoolean() : props.getBoolean(key);
    if (type == String.class) return props.getString(key);
    if (type == ReadableArray.class) return props.getArray(key);
    return props.getMap(key);
  }
}
