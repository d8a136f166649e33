import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs a scenario file (a name of src/test/resources/scenarios, or a path) through the example host; returns what it printed. */
final class Scenarios {
    private Scenarios() {
    }

    static String run(String name) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        boolean ok;
        try {
            ok = HostRunner.run(name.endsWith(".json") ? name : "src/test/resources/scenarios/" + name + ".json");
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString(StandardCharsets.UTF_8);
        out.print(printed);
        assertTrue(ok, "a step failed:\n" + printed);
        return printed;
    }
}
