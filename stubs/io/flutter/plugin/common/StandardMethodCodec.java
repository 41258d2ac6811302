/* Stand-in for the Flutter embedding (the host engine that loads this app), which no registry here serves: the members the app calls, and a Dart side that runs and tests drive. */
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Method calls and reply envelopes in the standard message format. */
public final class StandardMethodCodec {

    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(StandardMessageCodec.INSTANCE);

    private final StandardMessageCodec mCodec;

    public StandardMethodCodec(StandardMessageCodec codec) {
        mCodec = codec;
    }

    public ByteBuffer encodeMethodCall(MethodCall call) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mCodec.writeValue(out, call.method);
        mCodec.writeValue(out, call.arguments);
        return StandardMessageCodec.wrap(out);
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        message.order(ByteOrder.LITTLE_ENDIAN);
        Object method = mCodec.readValue(message);
        Object arguments = mCodec.readValue(message);
        if (!(method instanceof String) || message.hasRemaining()) throw new IllegalArgumentException("Method call corrupted");
        return new MethodCall((String) method, arguments);
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        mCodec.writeValue(out, result);
        return StandardMessageCodec.wrap(out);
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        mCodec.writeValue(out, errorCode);
        mCodec.writeValue(out, errorMessage);
        mCodec.writeValue(out, errorDetails);
        return StandardMessageCodec.wrap(out);
    }

    /** The envelope's values: [result] for a success, [code, message, details] for an error. */
    public Object[] decodeEnvelope(ByteBuffer envelope) {
        envelope.order(ByteOrder.LITTLE_ENDIAN);
        byte flag = envelope.get();
        Object[] values = new Object[flag == 0 ? 1 : 3];
        for (int i = 0; i < values.length; i++) values[i] = mCodec.readValue(envelope);
        return values;
    }
}
