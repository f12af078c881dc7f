// Stands in for the host platform: hears the rows of a sheet as the reader reads them.
package kd.bos.impt;

import java.util.List;

public abstract class SheetHandler {
    /** A row of the sheet (0 based) and its cells' text. */
    public abstract void handleRow(int row, List<String> cells);

    /** The sheet is read to its end. */
    public abstract void endSheet();
}
