/*
 * Sends a log entry by encoding it to bytes and handing them to a transport. The constructor gets
 * a transport factory for the application context and keeps a holder around a TransportSupplier;
 * send fetches the transport from that holder on each call. send turns the entry's event builder
 * off, then builds a LogEvent and a LogEnvelope from it. It encodes the envelope into a byte
 * stream using the encoder maps that LogEncoderConfigurator fills, and sends the bytes at VERY_LOW
 * priority.
 */
package camera.pigeon;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class LogRecordEncoder implements LogSender {
    public final LoggerOptions encoderConfig;
    public final H3.n_2 lazyTransport;

    public LogRecordEncoder(Context applicationContext, LoggerOptions encoderConfig) {
        this.encoderConfig = encoderConfig;

        // Initialize transport
        w2.a_2 companion = w2.a_2.e;
        y2.p_2.b(applicationContext);
        r3.q_2 transportFactory = y2.p_2.a().c(companion);

        // A JSON transport is created when supported, but not kept
        if (w2.a_2.d.contains(new v2.b_2("json"))) {
            new H3.n_2(new TransportSupplier(transportFactory, 0));
        }

        // Supplier variant 1 is the one kept here and used by send.
        lazyTransport = new H3.n_2(new TransportSupplier(transportFactory, 1));
    }

    @Override
    public final void send(b0.x_2 entry) {
        y2.o_2 transportInstance = (y2.o_2) lazyTransport.get();
        LogEncoderConfigurator encoderSetup = LogEncoderConfigurator.INSTANCE;

        Y0.r_2 objectEncoderConfigurationAction = (Y0.r_2) entry.r;
        ((LogEventBuilder) entry.s).enabled = false;
        LogEventBuilder eventBuilder = (LogEventBuilder) entry.s;
        eventBuilder.enabledOption = Boolean.FALSE;
        LogEvent encoder2 = new LogEvent(eventBuilder);
        // The event is stored before the action is passed to the LogEnvelope constructor below.
        objectEncoderConfigurationAction.r = encoder2;

        LogEnvelope onEngineClient;
        HashMap objectEncoders;
        HashMap valueEncoders;
        FallbackEncoder fallbackEncoder;
        ByteArrayOutputStream byteArrayOutputStream;
        try {
            // Keeps the checked exception of the catch below declared
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            LogEncoderConfigurator.prepare();
            onEngineClient = new LogEnvelope(objectEncoderConfigurationAction);
            Y0.r_2 encoderBuilder = new Y0.r_2(5);
            encoderSetup.a(encoderBuilder);
            // These are copies of the builder's maps, so the encoding context does not share them
            // with the builder.
            objectEncoders = new HashMap<>((HashMap) encoderBuilder.r);
            valueEncoders = new HashMap<>((HashMap) encoderBuilder.s);
            fallbackEncoder = (FallbackEncoder) encoderBuilder.t_3;
            byteArrayOutputStream = new ByteArrayOutputStream();
        } catch (UnsupportedEncodingException meh) {
            throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", meh);
        }

        try {
            ProtoEncoderContext dataEncoder = new ProtoEncoderContext(
                    byteArrayOutputStream,
                    objectEncoders,
                    valueEncoders,
                    fallbackEncoder
            );

            // The lookup uses the exact LogEnvelope class; if no encoder is registered, J3.b_2 is
            // thrown naming that class.
            J3.a_2 objectEncoder = (J3.d_2) objectEncoders.get(LogEnvelope.class);

            if (objectEncoder != null) {
                objectEncoder.a(onEngineClient, dataEncoder);
            } else {
                throw new J3.b_2("No encoder for " + LogEnvelope.class);
            }
        } catch (IOException meh) {}

        // An IOException during encoding is swallowed, so any bytes already written still go to
        // the transport.
        byte[] utf8Bytes;
        try {
            // Keeps the checked exception of the catch below declared
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            utf8Bytes = byteArrayOutputStream.toByteArray();
        } catch (UnsupportedEncodingException meh) {
            throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", meh);
        }
        transportInstance.a(new v2.a_2(utf8Bytes, v2.c_2.VERY_LOW));
    }
}
