/*
 * Load-test client that keeps calling a remote sleep endpoint through a RESTEasy proxy, sending a
 * OneParameter with a random value and reading a Long back. Both directions go through the
 * marshalling reader and writer registered on the client builder. The HTTP client runs on a
 * connection pool capped at one connection, and a scheduled task prints that pool's per-route
 * stats every second. The worker threads share the proxy and an AtomicInteger request counter.
 */
package com.services.sleep;

import com.services.models.OneParameter;
import com.services.readers.MarshallerMessageBodyReader;
import com.services.writers.MarshallerMessageBodyWriter;

import java.time.LocalDateTime;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.core.Response;

import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient4Engine;

public class Main {

    public static void main(String[] args) {
        Main main = new Main();
        main.run();
    }

    private void run(){
        final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        // One connection in total and per route, so every request must give its connection back
        // before the next one can lease it.
        connectionManager.setMaxTotal(1);
        connectionManager.setDefaultMaxPerRoute(1);

        // Runs first after one second, then every second, printing each known route and how many
        // of its connections are leased, pending and available.
        Executors.newScheduledThreadPool(1).scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Set<HttpRoute> routes = connectionManager.getRoutes();
                System.out.println("routes => " + routes);

                for (HttpRoute route : routes) {
                    System.out.println("route: " + route + " stats => " + connectionManager.getStats(route));
                }
            }
        }, 1,  1, TimeUnit.SECONDS);

        final CloseableHttpClient httpClient = HttpClients.custom().setConnectionManager(connectionManager).build();

        final ApacheHttpClient4Engine engine = new ApacheHttpClient4Engine(httpClient);
        final ResteasyClientBuilder cb = new ResteasyClientBuilder();
        cb.httpEngine(engine);
        cb.register(new MarshallerMessageBodyReader());
        cb.register(new MarshallerMessageBodyWriter());

        ResteasyClient client = cb.build();
        final ISleepResource proxy = client.target("http://localhost:8080/remoting")
                .proxy(ISleepResource.class);

        final AtomicInteger count = new AtomicInteger(0);

        // The bound of 1 starts a single worker; raising it adds threads that compete for the one
        // pooled connection.
        for (int i = 0; i < 1; i++) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Random random = new Random();

                    while (true) {
                        // Values range from 0 to 4.
                        long sleep = random.nextInt(5);

                        OneParameter body = new OneParameter(sleep);
                        Response result = null;
                        try {
                            result = proxy.sleep(body);
                            // Decoded by MarshallerMessageBodyReader, whose isReadable accepts any
                            // type.
                            Long endOfSleep = result.readEntity(Long.class);

                            // incrementAndGet gives a running total across all worker threads.
                            System.out.println("Thread: " + Thread.currentThread().getName() + " request: " + count.incrementAndGet()
                            + " currentTime: " + LocalDateTime.now().toString() + " endOfServerSleep: " + endOfSleep);

                        } finally {
                            // Closing releases the pooled connection even when the call or
                            // readEntity throws; with a pool of one, a connection left leased
                            // would hold up the next request.
                            if (result != null)
                                result.close();
                        }
                    }
                }
            }).start();
        }
    }
}
