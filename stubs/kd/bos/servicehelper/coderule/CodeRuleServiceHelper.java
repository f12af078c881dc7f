// Stands in for the host platform: code rules: numbers from the store's bos_coderule rows (an entity's prefix, date part and sequence length).
package kd.bos.servicehelper.coderule;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class CodeRuleServiceHelper {
    private CodeRuleServiceHelper() {
    }

    /**
     * The next number of the entity's code rule for this row and org (a rule of the org before one
     * for every org): prefix, the date in the rule's pattern, then a sequence one past the highest
     * that the entity's numbers carry. Null when the store has no rule for the entity.
     */
    public static String readNumber(String entity, DynamicObject row, String org) {
        DynamicObject rule = null;
        for (DynamicObject r : Store.get().load("bos_coderule", new QFilter[]{new QFilter("bizobject", "=", entity)}, null)) {
            boolean anyOrg = r.get("org") == null || "".equals(r.get("org"));
            if (!anyOrg && Values.same(r.get("org"), org)) {
                rule = r;
                break;
            }
            if (anyOrg && rule == null) {
                rule = r;
            }
        }
        if (rule == null) {
            return null;
        }
        String pattern = rule.getString("datepattern");
        Date date = row != null && row.getDate("createtime") != null ? row.getDate("createtime") : new Date();
        String head = (rule.getString("prefix") == null ? "" : rule.getString("prefix"))
                + (pattern == null || pattern.isEmpty() ? "" : new SimpleDateFormat(pattern).format(date));
        int length = rule.getInt("seqlength") > 0 ? rule.getInt("seqlength") : 4;
        String field = rule.getString("numberfield") == null ? "billno" : rule.getString("numberfield");
        long max = 0;
        for (DynamicObject r : Store.get().query(entity, field, new QFilter[]{new QFilter(field, "like", head + "%")}, null, -1)) {
            String tail = r.getString(field).substring(head.length());
            if (tail.matches("\\d+")) {
                max = Math.max(max, Long.parseLong(tail));
            }
        }
        return head + String.format("%0" + length + "d", max + 1);
    }
}
