// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule (the real library needs native code).
package com.facebook.react.bridge;

/** Marker of an interface whose calls go to JavaScript; ReactContext.getJSModule records them. */
public interface JavaScriptModule {}
