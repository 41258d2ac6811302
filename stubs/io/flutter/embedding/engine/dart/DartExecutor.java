/* Stand-in for the Flutter embedding (the host engine that loads this app), which no registry here serves: the members the app calls, and a Dart side that runs and tests drive. */
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

/**
 * The engine's messenger, and the Dart side of it: Android's handlers are kept by channel, Dart's
 * calls reach them through {@link #invokeMethod}, and every call that Android makes to Dart is
 * decoded into {@link #received}.
 */
public class DartExecutor implements BinaryMessenger {

    /** Calls that Android made to Dart, in order, each with its channel. */
    public final List<Map.Entry<String, MethodCall>> received = new ArrayList<>();

    private final Map<String, BinaryMessageHandler> mHandlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        received.add(Map.entry(channel, StandardMethodCodec.INSTANCE.decodeMethodCall(message)));
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) mHandlers.remove(channel);
        else mHandlers.put(channel, handler);
    }

    /** Dart side: calls a method on a channel's Android handler; the reply fills in when it comes. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        BinaryMessageHandler handler = mHandlers.get(channel);
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented = true;
            reply.done = true;
            return reply;
        }
        handler.onMessage(StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)), envelope -> {
            if (envelope == null) {
                reply.notImplemented = true;
            } else {
                Object[] values = StandardMethodCodec.INSTANCE.decodeEnvelope(envelope);
                if (values.length == 1) reply.value = values[0];
                else reply.errorCode = (String) values[0];
            }
            reply.done = true;
        });
        return reply;
    }

    /** What Android answered to one Dart call. */
    public static final class Reply {
        public volatile boolean done;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        @Override
        public String toString() {
            if (!done) return "(no reply yet)";
            if (notImplemented) return "not implemented";
            return errorCode != null ? "error " + errorCode : String.valueOf(value);
        }
    }
}
