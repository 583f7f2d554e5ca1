/*
 * Runs Main in a separate JVM with this test's classpath and reads its stdout and stderr merged.
 * It expects two lines matching the request pattern, numbered 1 then 2, each with a server time
 * within a minute of the test clock.
 */
package com.services.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MainIT {

    /**
     * Group 1 is the request number and group 2 the epoch-millisecond time; the match must end the
     * line.
     */
    private static final Pattern REQUEST = Pattern.compile("request: (\\d+) .* endOfServerSleep: (\\d+)$");

    @Test
    public void printsEachRequestWithTheServerTimeAtTheEndOfItsSleep() throws Exception {
        final Process main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), Main.class.getName()).redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(main.getInputStream()))) {
            final long deadline = System.currentTimeMillis() + 30000;
            int requests = 0;
            String line;
            while (requests < 2 && System.currentTimeMillis() < deadline && (line = out.readLine()) != null) {
                final Matcher matcher = REQUEST.matcher(line);
                if (matcher.find()) {
                    // Pre-incrementing makes the first match need number 1 and the second need 2.
                    assertEquals(++requests, Integer.parseInt(matcher.group(1)));
                    assertTrue(Math.abs(Long.parseLong(matcher.group(2)) - System.currentTimeMillis()) < 60000);
                }
            }
            assertEquals(2, requests);
        } finally {
            // Destroying and then waiting ensures the child JVM has exited before the test ends.
            main.destroy();
            main.waitFor();
        }
    }
}
