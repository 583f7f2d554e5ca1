/*
 * Serializes any JAX-RS entity with the JBoss Marshalling river protocol for the
 * application/vnd+jboss-marshalling media type. Every thread lazily gets its own marshaller, built
 * from one shared factory and configuration. Each writeTo call starts that marshaller on the
 * entity stream, writes the one object, and finishes it even when writing throws.
 */
package com.services.writers;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.jboss.marshalling.Marshaller;
import org.jboss.marshalling.MarshallerFactory;
import org.jboss.marshalling.Marshalling;
import org.jboss.marshalling.MarshallingConfiguration;

@Produces("application/vnd+jboss-marshalling")
@Provider
public class MarshallerMessageBodyWriter implements MessageBodyWriter<Object> {

    private static final MarshallerFactory marshallerFactory = Marshalling.getProvidedMarshallerFactory("river");
    private static final MarshallingConfiguration configuration;

    static {
        configuration = new MarshallingConfiguration();
        configuration.setVersion(3);
    }

    /**
     * A marshaller holds stream state between start and finish, so each thread gets its own
     * instead of concurrent requests sharing one.
     */
    private static final ThreadLocal<Marshaller> marshallerTL = new ThreadLocal<Marshaller>() {
        public Marshaller initialValue() {
            try {
                return marshallerFactory.createMarshaller(configuration);
            } catch (IOException e) {
                // If creation fails, it surfaces as an unchecked exception from the first get() on
                // that thread.
                throw new RuntimeException(e);
            }
        }
    };

    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Accepts every type; only the @Produces media type limits when the runtime picks this
        // writer.
        return true;
    }

    public long getSize(Object o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // -1 tells the runtime the length is unknown, so no Content-Length comes from here.
        return -1;
    }

    public void writeTo(Object o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                        MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException,
            WebApplicationException {
        final Marshaller marshaller = marshallerTL.get();
        marshaller.start(Marshalling.createByteOutput(entityStream));
        try {
            marshaller.writeObject(o);
        } finally {
            // Finishing in finally flushes and detaches the stream, leaving this thread's
            // marshaller ready to start again on the next entity.
            marshaller.finish();
        }
    }
}
