// Stands in for the host platform: an open transaction: closing it keeps its changes, or rolls the store and the database back.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Map;

import host.Sql;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class TXHandle implements AutoCloseable {
    /** The handle that began the transaction this one joined; null when this one began it. */
    private final TXHandle joined;
    private Map<String, Map<String, DynamicObject>> snapshot;
    private Savepoint savepoint;
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle joined) {
        this.joined = joined;
        if (joined == null) {
            snapshot = Store.get().snapshot();
            try {
                Connection c = Sql.connection();
                c.setAutoCommit(false);
                savepoint = c.setSavepoint();
            } catch (SQLException e) {
                throw new IllegalStateException("transaction: " + e.getMessage(), e);
            }
        }
        TX.OPEN.add(this);
    }

    TXHandle root() {
        return joined == null ? this : joined;
    }

    /** The transaction is rolled back when the handle that began it closes. */
    public void markRollback() {
        root().rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.OPEN.remove(this);
        if (joined != null) {
            return;
        }
        try {
            Connection c = Sql.connection();
            if (rollback) {
                Store.get().restore(snapshot);
                c.rollback(savepoint);
            }
            if (TX.OPEN.isEmpty()) {
                c.commit();
                c.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("transaction: " + e.getMessage(), e);
        }
    }
}
