/*
 * Checks the Main program and the marshalling reader. The first test runs Main in a separate JVM
 * with this test's classpath and reads its merged output until two lines match the request
 * pattern, numbered 1 then 2, each with a server time within a minute of the test clock. The
 * second test runs in process: it marshals a Date to memory with the writer and reads those bytes
 * back as Object with the reader, expecting a BadRequestException.
 */
package com.services.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.services.readers.MarshallerMessageBodyReader;
import com.services.writers.MarshallerMessageBodyWriter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.BadRequestException;

import org.junit.Test;

public class MainIT {

    private static final Pattern REQUEST = Pattern.compile("request: (\\d+) .* endOfServerSleep: (\\d+)$");

    @Test
    public void printsEachRequestWithTheServerTimeAtTheEndOfItsSleep() throws Exception {
        final Process main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), Main.class.getName()).redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(main.getInputStream()))) {
            final long deadline = System.currentTimeMillis() + 30000;
            int requests = 0;
            String line;
            // The loop stops after two matches, at the 30-second deadline checked between lines,
            // or at end of output.
            while (requests < 2 && System.currentTimeMillis() < deadline && (line = out.readLine()) != null) {
                final Matcher matcher = REQUEST.matcher(line);
                if (matcher.find()) {
                    assertEquals(++requests, Integer.parseInt(matcher.group(1)));
                    assertTrue(Math.abs(Long.parseLong(matcher.group(2)) - System.currentTimeMillis()) < 60000);
                }
            }
            assertEquals(2, requests);
        } finally {
            main.destroy();
            // Waiting after destroy ensures the child JVM has exited before the next test starts.
            main.waitFor();
        }
    }

    @Test(expected = BadRequestException.class)
    public void readerRefusesClassesBeyondTheMessage() throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The writer ignores annotations, media type and headers, so nulls are passed for them.
        new MarshallerMessageBodyWriter().writeTo(new Date(), Date.class, Date.class, null, null, null, body);
        // The bytes come straight from the writer, so the expected exception has to come from this
        // readFrom call.
        new MarshallerMessageBodyReader().readFrom(Object.class, Object.class, null, null, null,
                new ByteArrayInputStream(body.toByteArray()));
    }
}
