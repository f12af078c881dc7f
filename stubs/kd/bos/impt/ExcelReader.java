// Stands in for the host platform: reads an import sheet. The sheet is kept in its plainest form: UTF-8
// text, a row a line, cells separated by commas (a cell with commas or quotes in double quotes).
package kd.bos.impt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ExcelReader {
    public void read(InputStream in, SheetHandler handler) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        int row = 0;
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            if (!line.trim().isEmpty()) {
                handler.handleRow(row++, cells(line));
            }
        }
        handler.endSheet();
    }

    private static List<String> cells(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                cell.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                out.add(cell.toString().trim());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        out.add(cell.toString().trim());
        return out;
    }
}
