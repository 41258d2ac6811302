/* Stand-in for the Flutter embedding (the host engine that loads this app), which no registry here serves: the members the app calls, and a Dart side that runs and tests drive. */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends a message to Dart on the given channel. */
    void send(String channel, ByteBuffer message);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
