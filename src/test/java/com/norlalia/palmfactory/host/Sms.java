package com.norlalia.palmfactory.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The user's phone: the stand-in server prints each SMS code it sends to System.out, so while
 * listening the printed lines are kept (and still printed) and the last code sent to a phone can
 * be read, as a user reads the SMS.
 */
public final class Sms implements AutoCloseable {

    private final PrintStream console = System.out;
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();

    private Sms() {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (seen) {
                    seen.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                synchronized (seen) {
                    seen.write(b, off, len);
                }
            }
        }, true));
    }

    /** Starts keeping what is printed from now on. */
    public static Sms listen() {
        return new Sms();
    }

    /** The last code sent to the phone since listening, waiting up to timeoutMs for one; null if none came. */
    public String code(String phone, long timeoutMs) throws InterruptedException {
        Pattern sms = Pattern.compile("\\[api server\\] SMS code for " + Pattern.quote(phone) + ": (\\d+)");
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            String text;
            synchronized (seen) {
                text = new String(seen.toByteArray(), StandardCharsets.UTF_8);
            }
            String code = null;
            for (Matcher m = sms.matcher(text); m.find(); ) {
                code = m.group(1);
            }
            if (code != null) {
                return code;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Override
    public void close() throws IOException {
        System.setOut(console);
    }
}
