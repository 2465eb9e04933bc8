/*
 * Stand-in for Flutter's FlutterActivityLaunchConfigs (io.flutter.embedding.android): the
 * background mode a Flutter container is asked for.
 */
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode { transparent }
}
