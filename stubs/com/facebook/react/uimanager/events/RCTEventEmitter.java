// Stand-in for React Native's com.facebook.react.uimanager.events.RCTEventEmitter (the real library needs native
// code). Events are recorded by ReactContext.getJSModule.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/** Delivers an event to the JavaScript component whose view has the target tag. */
public interface RCTEventEmitter extends JavaScriptModule {
  void receiveEvent(int targetTag, String eventName, WritableMap event);
}
