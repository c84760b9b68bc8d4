// Stand-in for the Flutter embedding (io.flutter): the Dart executor and its binary messenger.
// It keeps one handler per channel name; dispatch plays the Dart side, delivering a method call
// on a channel as Flutter does (no handler: notImplemented; a RuntimeException: error reply).
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null)
            handlers.remove(channel);
        else
            handlers.put(channel, handler);
    }

    public void dispatch(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            StringWriter stack = new StringWriter();
            e.printStackTrace(new PrintWriter(stack));
            result.error("error", e.getMessage(), stack.toString());
        }
    }
}
