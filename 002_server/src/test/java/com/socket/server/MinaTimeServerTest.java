/*
 * Starts the line server in this JVM and drives it with plain socket clients that write one UTF-8
 * line and read one line back. A client identifies itself with hello/ and an id. The tests expect
 * the server to answer identified lines with a date, close unidentified clients, relay @sendTo and
 * @sendAll lines, and print online ids for @queryOnline.
 */
package com.socket.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class MinaTimeServerTest {

    @BeforeClass
    public static void start() throws IOException {
        // This binds fixed port 9123 once for all tests, so clients from different tests reach the
        // same server.
        MinaTimeServer.main(new String[0]);
    }

    /** A line client of the server; it says hello with its id first, when it has one. */
    static class Client implements AutoCloseable {
        /**
         * Field initializers connect when the object is built, before the constructor body sets
         * the timeout.
         */
        final Socket socket = new Socket("localhost", MinaTimeServer.PORT);
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        /**
         * Auto-flush makes each println reach the server at once.
         */
        final PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);

        Client(String id) throws IOException {
            socket.setSoTimeout(5000);
            if (id != null) {
                assertDate(send("hello/" + id));
            }
        }
        String send(String line) throws IOException {
            out.println(line);
            // A null here means the server closed the connection.
            return in.readLine();
        }
        public void close() throws IOException {
            socket.close();
        }
    }

    static void assertDate(String line) {
        try {
            // The pattern is the layout of Date.toString, parsed with English day and month names.
            new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(line);
        } catch (Exception e) {
            throw new AssertionError("not a date: " + line);
        }
    }

    @Test
    public void answersIdentifiedClientsAndClosesOthers() throws IOException {
        try (Client known = new Client("AB12CD34"); Client unknown = new Client(null)) {
            assertDate(known.send("again"));
            // The read gives null because the server closed this session, which never sent hello/
            // with an id.
            assertNull(unknown.send("hello"));
        }
    }

    @Test
    public void sendToReachesOneClientAndSendAllEveryClient() throws IOException {
        try (Client a = new Client("AAAAAAAA"); Client b = new Client("BBBBBBBB"); Client c = new Client("CCCCCCCC")) {
            assertDate(a.send("@sendTo?BBBBBBBB?for b"));
            assertEquals("for b", b.in.readLine());
            // The broadcast reaches the sender too, and it arrives before the date answer to the
            // sender's own line.
            assertEquals("to all", a.send("@sendAll?to all"));
            assertDate(a.in.readLine());
            assertEquals("to all", b.in.readLine());
            assertEquals("to all", c.in.readLine());
        }
    }

    @Test
    public void queryOnlinePrintsTheIdsOnline() throws IOException {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (Client q = new Client("QQQQQQQQ"); Client r = new Client("RRRRRRRR")) {
            // The server shares this JVM, so its printing for @queryOnline goes to the captured
            // stream, and finally restores the real stdout.
            System.setOut(new PrintStream(printed, true));
            assertDate(q.send("@queryOnline"));
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("value:QQQQQQQQ"));
        assertTrue(printed.toString().contains("value:RRRRRRRR"));
    }

    @Test
    public void quitClosesTheClient() throws IOException {
        try (Client client = new Client("AB12CD34")) {
            // The server answers @quit by closing the connection rather than with a line.
            assertNull(client.send("@quit"));
        }
    }
}
