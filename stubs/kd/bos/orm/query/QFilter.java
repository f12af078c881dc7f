// Stands in for the host platform: a filter on rows, evaluated by the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import host.Rows;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();
    private String joinEntityPath;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public static QFilter of(String property, String cp, Object value) {
        return new QFilter(property, cp, value);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public static QFilter like(String property, String value) {
        return new QFilter(property, QCP.like, value);
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The filters joined to this one ("and"/"or"), with theirs after each when recursive. */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> out = new ArrayList<>();
        for (Object[] n : nests) {
            out.add(new QFilterNest((String) n[0], (QFilter) n[1]));
            if (recursive) {
                out.addAll(((QFilter) n[1]).getNests(true));
            }
        }
        return out;
    }

    /** A filter joined to another, and how. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    /** The entity joined to the list's rows that this filter's property lies in. */
    public String getJoinEntityPath() {
        return joinEntityPath;
    }

    public void setJoinEntityPath(String joinEntityPath) {
        this.joinEntityPath = joinEntityPath;
    }

    /** The filter as JSON text, to travel as a parameter: property, compare, value and its nests. */
    public String toSerializedString() {
        return toJson().toJSONString();
    }

    private com.alibaba.fastjson.JSONObject toJson() {
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject(true);
        o.put("property", property);
        o.put("cp", cp);
        o.put("value", value instanceof java.util.Date ? Values.format(value) : value);
        com.alibaba.fastjson.JSONArray a = new com.alibaba.fastjson.JSONArray();
        for (Object[] n : nests) {
            com.alibaba.fastjson.JSONObject nest = new com.alibaba.fastjson.JSONObject(true);
            nest.put("op", n[0]);
            nest.put("filter", ((QFilter) n[1]).toJson());
            a.add(nest);
        }
        o.put("nests", a);
        return o;
    }

    public QFilter copy() {
        QFilter f = new QFilter(property, cp, value);
        f.nests.addAll(nests);
        return f;
    }

    /** Whether the row passes: this compare, then each joined filter left to right. */
    public boolean test(DynamicObject row) {
        // This stub checks each row in memory against the in-memory store's objects, while the
        // platform's QFilter is turned into a database query and is not run against loaded rows.
        boolean result = testSelf(row);
        for (Object[] n : nests) {
            boolean next = ((QFilter) n[1]).test(row);
            result = "and".equals(n[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        if (property == null) {
            return true;
        }
        boolean literal = property.matches("-?\\d+") && !row.containsProperty(property);
        List<Object> actual = literal ? new java.util.ArrayList<>(List.of(property)) : Rows.path(row, property);
        if (actual.isEmpty()) {
            actual.add(null);
        }
        boolean negative = cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp) || "is not null".equals(cp);
        for (Object a : actual) {
            boolean hit = compare(a);
            if (negative && !hit) {
                return false;
            }
            if (!negative && hit) {
                return true;
            }
        }
        return negative;
    }

    private boolean compare(Object a) {
        switch (cp) {
            case "=":
                return value == null ? empty(a) : Values.same(a, value);
            case "!=":
            case "<>":
                return value == null ? !empty(a) : !Values.same(a, value);
            case ">":
                return a != null && Values.compare(a, value) > 0;
            case ">=":
                return a != null && Values.compare(a, value) >= 0;
            case "<":
                return a != null && Values.compare(a, value) < 0;
            case "<=":
                return a != null && Values.compare(a, value) <= 0;
            case "in":
                return in(a);
            case "not in":
                return !in(a);
            case "like":
            case "ftlike":
            case "match":
                return a != null && like(a);
            case "not like":
                return a == null || !like(a);
            case "is null":
                return empty(a);
            case "is not null":
                return !empty(a);
            default:
                throw new IllegalArgumentException("QFilter: unknown compare " + cp);
        }
    }

    private boolean in(Object a) {
        for (Object v : Values.asList(value)) {
            if (Values.same(a, v)) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object a) {
        String pattern = String.valueOf(value);
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                re.append(".*");
            } else if (c == '_') {
                re.append('.');
            } else {
                re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        if (!pattern.contains("%") && !pattern.contains("_") && !"like".equals(cp)) {
            return Values.format(a).contains(pattern);
        }
        return Values.format(a).matches("(?s)" + re);
    }

    private static boolean empty(Object a) {
        return a == null || "".equals(a) || (a instanceof host.Ref && Values.same(((host.Ref) a).id, 0L));
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(property + " " + cp + (value == null ? "" : " " + Values.format(value)));
        for (Object[] n : nests) {
            s.append(' ').append(n[0]).append(" (").append(n[1]).append(')');
        }
        return s.toString();
    }
}
