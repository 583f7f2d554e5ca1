/*
 * Calls a running server at localhost:8080/remoting through a RESTEasy client proxy of
 * ISleepResource. The proxy sends and receives bodies with the marshalling reader and writer.
 */
package com.services.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.services.models.OneParameter;
import com.services.readers.MarshallerMessageBodyReader;
import com.services.writers.MarshallerMessageBodyWriter;

import java.io.Serializable;
import java.util.Date;

import javax.ws.rs.core.Response;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.junit.Test;

public class SleepResourceIT {

    /** Only the client has this class. */
    static class Unknown implements Serializable {
    }

    /**
     * Registering both providers lets the proxy marshal OneParameter requests and unmarshal the
     * Long reply.
     */
    private final ISleepResource proxy = new ResteasyClientBuilder()
            .register(new MarshallerMessageBodyReader())
            .register(new MarshallerMessageBodyWriter())
            .build().target("http://localhost:8080/remoting").proxy(ISleepResource.class);

    @Test
    public void pingAnswersPong() {
        final Response response = proxy.ping();
        assertEquals(200, response.getStatus());
        assertEquals("pong", response.readEntity(String.class));
    }

    @Test
    public void sleepAnswersTheServerTimeAfterSleeping() {
        final long start = System.currentTimeMillis();
        // The reply must be at least start plus 300 ms, which holds only if the client and server
        // clocks agree.
        final Response response = proxy.sleep(new OneParameter(300L));
        assertEquals(200, response.getStatus());
        assertTrue(response.readEntity(Long.class) >= start + 300);
    }

    @Test
    public void refusedBodyIsBadRequest() {
        // Unknown exists only on the client classpath, so the server must reject the body with
        // 400.
        assertEquals(400, proxy.sleep(new OneParameter(new Unknown())).getStatus());
        // the server has Date, but the reader takes no classes beyond the message's own
        assertEquals(400, proxy.sleep(new OneParameter(new Date())).getStatus());
    }
}
