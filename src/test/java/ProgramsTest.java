/*
 * Runs the two command-line programs, myparser and ptest, and checks what they print. It also
 * holds the capture and write helpers that the other test classes call to collect console output
 * and to create input files.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs r and returns what it printed to System.out. */
    static String capture(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            // Restoring in finally puts the real stream back even if r throws, so later output is
            // not swallowed.
            System.setOut(old);
        }
        // Windows line endings are folded to \n, so expected strings can use \n on every platform.
        return buf.toString().replace("\r\n", "\n");
    }

    static File write(TemporaryFolder tmp, String name, String text) throws IOException {
        File f = tmp.newFile(name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    private static void assertTimed(String out, File f) {
        // Pattern.quote keeps path characters such as backslashes and dots literal. The (?m) flag
        // lets ^ and $ match at each line, so the timing line can appear anywhere in the output.
        Pattern line = Pattern.compile("(?m)^Finished parsing " + Pattern.quote(f.getPath()) + " in \\d+ ms$");
        assertTrue(out, line.matcher(out).find());
    }

    @Test
    public void myparserTimesAFileAndReportsWhereAMalformedOneFails() throws IOException {
        File good = write(tmp, "good.xml", "<a>\n  <b x=\"1\"/>\n</a>\n");
        String out = capture(() -> myparser.main(new String[] { good.getPath() }));
        assertTimed(out, good);
        assertFalse(out, out.contains("Error"));

        File bad = write(tmp, "bad.xml", "<a>\n  <b x=1/>\n</a>\n");
        out = capture(() -> myparser.main(new String[] { bad.getPath() }));
        assertTrue(out, out.contains("Malformed Document Error: Invalid Character at line 2 char 8\n"));
        // The timing line is printed even when the parse fails.
        assertTimed(out, bad);
    }

    @Test
    public void ptestPrintsTheDocumentItBuilds() {
        String out = capture(() -> ptest.main(new String[0]));
        assertEquals("Document: \n<Request>\n<Test/>\n</Request>\n\n", out);
    }
}
