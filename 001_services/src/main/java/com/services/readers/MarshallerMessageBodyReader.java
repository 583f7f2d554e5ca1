/*
 * Decodes bodies of the JBoss Marshalling media type with the river protocol, for both the server
 * and the client. A configuration built once in the static block limits class loading to
 * OneParameter. Each thread reuses its own Unmarshaller from a ThreadLocal. readFrom starts that
 * unmarshaller on the entity stream, reads one object and always finishes it, so the next call on
 * the same thread can start it again. A class that fails to resolve becomes a 400 Bad Request.
 */
package com.services.readers;

import com.services.models.OneParameter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

import org.jboss.marshalling.ContextClassResolver;
import org.jboss.marshalling.MarshallerFactory;
import org.jboss.marshalling.Marshalling;
import org.jboss.marshalling.MarshallingConfiguration;
import org.jboss.marshalling.Unmarshaller;

@Consumes("application/vnd+jboss-marshalling")
@Provider
public class MarshallerMessageBodyReader implements MessageBodyReader<Object> {

    private static final MarshallerFactory marshallerFactory = Marshalling.getProvidedMarshallerFactory("river");
    private static final MarshallingConfiguration configuration;

    static {
        configuration = new MarshallingConfiguration();
        configuration.setVersion(3);
        // river makes Long, String and its other known JDK values itself; of other classes only the message is read
        configuration.setClassResolver(new ContextClassResolver() {
            protected Class<?> loadClass(final String name) throws ClassNotFoundException {
                // Any class name other than OneParameter's throws here, so its descriptor fails to
                // resolve and readFrom reports that as BadRequestException.
                if (!OneParameter.class.getName().equals(name)) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name);
            }
        });
    }

    /**
     * An Unmarshaller holds stream state between start and finish, so each thread lazily creates
     * its own on its first get. initialValue cannot throw a checked exception, so an IOException
     * from creation is rethrown unchecked.
     */
    private static final ThreadLocal<Unmarshaller> unmarshallerTL = new ThreadLocal<Unmarshaller>() {
        public Unmarshaller initialValue() {
            try {
                return marshallerFactory.createUnmarshaller(configuration);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    };

    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return true;
    }

    public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                         MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException,
            WebApplicationException {
        final Unmarshaller unmarshaller = unmarshallerTL.get();
        unmarshaller.start(Marshalling.createByteInput(entityStream));
        try {
            return unmarshaller.readObject(type);
        } catch (ClassNotFoundException e) {
            throw new BadRequestException(e);
        } finally {
            // Runs on success and on failure, detaching the stream so this thread's unmarshaller
            // can be started on the next body.
            unmarshaller.finish();
        }
    }
}
