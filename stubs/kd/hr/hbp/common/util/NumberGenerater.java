// Stands in for the host platform's HR base layer: bill numbers: prefix, date and a sequence per prefix and day.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class NumberGenerater {
    private static final NumberGenerater INSTANCE = new NumberGenerater();
    private final Map<String, Integer> sequences = new HashMap<>();

    private NumberGenerater() {
    }

    public static NumberGenerater getInstance() {
        return INSTANCE;
    }

    public synchronized String generaterNextNumber(Date date, String prefix) {
        String day = new SimpleDateFormat("yyyyMMdd").format(date);
        int next = sequences.merge(prefix + day, 1, Integer::sum);
        return prefix + day + String.format("%04d", next);
    }
}
