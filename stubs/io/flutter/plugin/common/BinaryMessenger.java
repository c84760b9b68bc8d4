// Stand-in for the Flutter embedding (io.flutter): the messenger a channel registers its handler with.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
