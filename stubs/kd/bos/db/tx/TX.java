// Stands in for the host platform: transactions over the store and the SQL database.
package kd.bos.db.tx;

import java.util.ArrayList;
import java.util.List;

public final class TX {
    static final List<TXHandle> OPEN = new ArrayList<>();

    private TX() {
    }

    /** Joins the open transaction, or begins one when none is open. */
    public static TXHandle required() {
        TXHandle outer = OPEN.isEmpty() ? null : OPEN.get(OPEN.size() - 1);
        return new TXHandle(outer == null ? null : outer.root());
    }

    /** Begins a transaction of its own, even inside another. */
    public static TXHandle requiresNew() {
        return new TXHandle(null);
    }
}
