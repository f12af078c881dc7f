// Stands in for the host platform: an import's settings: for each file, the queue of bills read from it,
// and the files read to their end.
package kd.bos.form.plugin.impt;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class ImportConfig {
    private final Map<String, LinkedBlockingQueue<ImportBillData>> dataQueues = new LinkedHashMap<>();
    private final Set<String> complete = new LinkedHashSet<>();

    public Map<String, LinkedBlockingQueue<ImportBillData>> getDataQueues() {
        return dataQueues;
    }

    public void setComplete(String file) {
        complete.add(file);
    }
}
