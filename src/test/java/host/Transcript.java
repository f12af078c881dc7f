package host;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a transcript under src/test/resources/runs through the launcher. A line that starts in the
 * first column is a command; the indented lines after it are what the command must print, in order.
 * A command may print an error ("! ...") only where the transcript expects one. "..." in an expected
 * line stands for any text; an expected line "not: LINE" says that the command prints no such line.
 */
public final class Transcript {
    private Transcript() {
    }

    public static String check(String name) throws Exception {
        Path file = Paths.get(Transcript.class.getClassLoader().getResource("runs/" + name).toURI());
        List<String> commands = new ArrayList<>();
        List<List<String>> expected = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (Character.isWhitespace(line.charAt(0))) {
                expected.get(expected.size() - 1).add(line.trim());
            } else {
                commands.add(line.trim());
                expected.add(new ArrayList<>());
            }
        }
        String out = Launcher.run(String.join("\n", commands), file.getParent());
        String[] blocks = ("\n" + out).split("\n> ");
        for (int i = 0; i < commands.size(); i++) {
            List<String> printed = new ArrayList<>();
            for (String l : blocks[i + 1].split("\n")) {
                printed.add(l.trim());
            }
            int at = 1;
            for (String want : expected.get(i)) {
                if (want.startsWith("not: ")) {
                    assertTrue(find(printed, want.substring(5)) < 0, name + ": after \"" + commands.get(i)
                            + "\" it printed " + want.substring(5));
                    continue;
                }
                int found = find(printed.subList(at, printed.size()), want);
                if (found < 0) {
                    fail(name + ": after \"" + commands.get(i) + "\" expected\n  " + want + "\nbut it printed\n"
                            + blocks[i + 1]);
                }
                at += found + 1;
            }
            for (String l : printed) {
                assertTrue(!l.startsWith("! ") || expected.get(i).contains(l),
                        name + ": \"" + commands.get(i) + "\" failed: " + l);
            }
        }
        return out;
    }

    private static int find(List<String> printed, String want) {
        StringBuilder re = new StringBuilder();
        for (String part : want.split("\\.\\.\\.", -1)) {
            re.append(re.length() == 0 ? "" : ".*").append(java.util.regex.Pattern.quote(part));
        }
        for (int i = 0; i < printed.size(); i++) {
            if (printed.get(i).matches(re.toString())) {
                return i;
            }
        }
        return -1;
    }
}
