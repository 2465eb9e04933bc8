/*
 * Stand-in for FlutterBoost's FlutterBoostDelegate (com.idlefish.flutterboost): the app's handler
 * that opens native and Flutter routes.
 */
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);
}
