/* Stand-in for the Flutter embedding (the host engine that loads this app), which no registry here serves: the members the app calls, and a Dart side that runs and tests drive. */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
