// Stands in for the host platform: the SQL database, an H2 database in memory that a run seeds from SQL files.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class Sql {
    private static int runs;
    private static Connection connection;

    private Sql() {
    }

    /** The database of this run; reset() gives the next run a new one. */
    public static synchronized Connection connection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection("jdbc:h2:mem:hers" + runs + ";MODE=MySQL;DB_CLOSE_DELAY=-1");
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void reset() {
        if (connection != null) {
            try {
                connection.createStatement().execute("SHUTDOWN");
            } catch (SQLException e) {
                // already gone
            }
        }
        connection = null;
        runs++;
    }

    /** Runs the statements of an SQL file, one per ';'. */
    public static void seed(Path file) throws IOException, SQLException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        try (Statement st = connection().createStatement()) {
            for (String s : text.split(";\\s*(\\r?\\n|$)")) {
                if (!s.trim().isEmpty() && !s.trim().startsWith("--")) {
                    st.execute(s);
                }
            }
        }
    }

    public interface Reader<T> {
        T read(ResultSet rs) throws Exception;
    }

    /**
     * As the platform's database layer does, a parameter that is a collection or an array stands for
     * its elements: its "?" becomes one "?" per element, and the elements are bound in its place.
     */
    static Object[] expand(StringBuilder sql, Object[] params) {
        if (params == null) {
            return null;
        }
        java.util.List<Object> bound = new java.util.ArrayList<>();
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        int next = 0;
        for (char c : sql.toString().toCharArray()) {
            quoted ^= c == '\'';
            if (c != '?' || quoted || next >= params.length) {
                out.append(c);
                continue;
            }
            Object p = params[next++];
            java.util.List<Object> elements = p instanceof java.util.Collection ? new java.util.ArrayList<>((java.util.Collection<?>) p)
                    : p instanceof Object[] ? java.util.Arrays.asList((Object[]) p) : null;
            if (elements == null || elements.isEmpty()) {
                out.append('?');
                bound.add(elements == null ? p : null);
            } else {
                out.append(String.join(", ", java.util.Collections.nCopies(elements.size(), "?")));
                bound.addAll(elements);
            }
        }
        sql.setLength(0);
        sql.append(out);
        return bound.toArray();
    }

    /** Runs a query with its parameters and hands the result to the reader. */
    public static <T> T query(String given, Object[] givenParams, Reader<T> reader) {
        StringBuilder sql = new StringBuilder(given);
        Object[] params = expand(sql, givenParams);
        try (PreparedStatement ps = connection().prepareStatement(sql.toString())) {
            for (int i = 0; params != null && i < params.length; i++) {
                Object p = params[i];
                ps.setObject(i + 1, p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)
                        ? new java.sql.Timestamp(((java.util.Date) p).getTime()) : p);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return reader.read(rs);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("SQL: " + e.getMessage(), e);
        }
    }

    public static int execute(String given, Object[] givenParams) {
        StringBuilder sql = new StringBuilder(given);
        Object[] params = expand(sql, givenParams);
        try (PreparedStatement ps = connection().prepareStatement(sql.toString())) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("SQL: " + e.getMessage(), e);
        }
    }
}
