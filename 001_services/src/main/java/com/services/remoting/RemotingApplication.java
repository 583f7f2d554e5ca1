/*
 * Registers the JAX-RS application at the root path. It lists the sleep resource and the
 * marshalling reader and writer in one static set, which getClasses returns on every call.
 */
package com.services.remoting;

import com.services.readers.MarshallerMessageBodyReader;
import com.services.sleep.SleepResource;
import com.services.writers.MarshallerMessageBodyWriter;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("/")
public class RemotingApplication extends Application {

    private static final Set<Class<?>> classes = new HashSet<>();

    static {
        classes.add(SleepResource.class);
        classes.add(MarshallerMessageBodyWriter.class);
        classes.add(MarshallerMessageBodyReader.class);
    }

    @Override
    public Set<Class<?>> getClasses() {
        return classes;
    }
}
