/* Stand-in of the platform, written from its callers here: a query condition, evaluated on loaded data entities. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.exception.KDBizException;

/**
 * Evaluates a condition in memory against loaded entities. test checks this condition's own
 * property, then folds the joined conditions left to right with no precedence, so a.or(b).and(c)
 * gives (a or b) and c; and and or change this filter and return it. A dotted path is followed
 * through nested entities and collections. A multi-valued path matches if any value matches, while
 * != and not in hold only if no value matches. Equality tries booleans, then numbers as BigDecimal
 * (so 1 equals "1.0"), then dates, then text. like only turns % into .*. of reads a single "field
 * op value" form and takes the first parameter for "?".
 */
public class QFilter implements Serializable {
    private static final Pattern EXPR = Pattern.compile("\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|not in|in|like)\\s*(.+?)\\s*");
    private final String property;
    private final String cp;
    private final Object value;
    private final boolean valueIsField;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    public QFilter(String property, String cp, Object value, boolean valueIsField) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        this.valueIsField = valueIsField;
    }

    public static QFilter of(String expr, Object... params) {
        Matcher m = EXPR.matcher(expr);
        if (!m.matches()) {
            throw new KDBizException("不支持的过滤表达式: " + expr);
        }
        String right = m.group(3);
        Object value = "?".equals(right) && params.length > 0 ? params[0]
                : right.matches("-?\\d+") ? (Object) Long.valueOf(right) : right.replaceAll("^'|'$", "");
        return new QFilter(m.group(1), m.group(2), value, false);
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{"AND", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{"OR", other});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static boolean testAll(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the data entity meets this condition and the ones joined to it, in the order they were joined. */
    public boolean test(DynamicObject obj) {
        boolean result = testSelf(obj);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(obj);
            result = "AND".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj) {
        if (property.matches("\\d+")) {
            return compare(property, value, cp);
        }
        List<Object> left = values(obj, property.split("\\."), 0);
        if (valueIsField) {
            List<Object> right = values(obj, String.valueOf(value).split("\\."), 0);
            return left.stream().anyMatch(l -> right.stream().anyMatch(r -> compare(l, r, cp)));
        }
        if (cp.equals("!=") || cp.equals("<>") || cp.equals("not in")) {
            return left.stream().noneMatch(l -> compare(l, value, cp.equals("not in") ? "in" : "="));
        }
        return left.stream().anyMatch(l -> compare(l, value, cp));
    }

    private static List<Object> values(Object cur, String[] segs, int i) {
        if (cur instanceof LocaleDynamicObjectCollection) {
            cur = ((LocaleDynamicObjectCollection) cur).text();
        }
        if (cur instanceof DynamicObjectCollection) {
            List<Object> out = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) cur) {
                out.addAll(values(i == segs.length && row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row, segs, i));
            }
            return out;
        }
        if (i == segs.length) {
            return Collections.singletonList(DynamicObject.plain(cur));
        }
        if (cur instanceof DynamicObject) {
            return values(((DynamicObject) cur).get(segs[i]), segs, i + 1);
        }
        return cur != null && "id".equals(segs[i]) ? values(cur, segs, i + 1) : Collections.emptyList();
    }

    private static boolean compare(Object left, Object right, String cp) {
        switch (cp) {
            case "in":
                Collection<?> items = right instanceof Collection ? (Collection<?>) right
                        : right instanceof Object[] ? Arrays.asList((Object[]) right) : Collections.singletonList(right);
                return items.stream().anyMatch(r -> same(left, r));
            case "=":
                return same(left, right);
            case "!=":
            case "<>":
                return !same(left, right);
            case "like":
                return left != null && String.valueOf(left).matches(String.valueOf(right).replace("%", ".*"));
            default:
                int c = order(left, right);
                return left != null && right != null
                        && (cp.equals(">") ? c > 0 : cp.equals(">=") ? c >= 0 : cp.equals("<") ? c < 0 : c <= 0);
        }
    }

    private static boolean same(Object a, Object b) {
        a = DynamicObject.plain(a);
        b = DynamicObject.plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return DynamicObject.toBoolean(a) == DynamicObject.toBoolean(b);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        if (a instanceof Date || b instanceof Date) {
            return DynamicObject.toDate(a).equals(DynamicObject.toDate(b));
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static int order(Object a, Object b) {
        a = DynamicObject.plain(a);
        b = DynamicObject.plain(b);
        if (a == null || b == null) {
            return 0;
        }
        if (a instanceof Date || b instanceof Date) {
            return DynamicObject.toDate(a).compareTo(DynamicObject.toDate(b));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        return x != null && y != null ? x.compareTo(y) : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(String.valueOf(v));
        }
        String s = String.valueOf(v).trim();
        return s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : null;
    }

    @Override
    public String toString() {
        String self = property + " " + cp + " " + (valueIsField ? value : show(value));
        StringBuilder sb = new StringBuilder(self);
        for (Object[] nest : nests) {
            QFilter f = (QFilter) nest[1];
            sb.append(' ').append(nest[0]).append(' ').append(f.nests.isEmpty() ? f : "(" + f + ")");
        }
        return sb.toString();
    }

    private static String show(Object v) {
        if (v instanceof Collection || v instanceof Object[]) {
            Collection<?> items = v instanceof Collection ? (Collection<?>) v : Arrays.asList((Object[]) v);
            return items.stream().map(QFilter::show).collect(Collectors.joining(",", "(", ")"));
        }
        return v instanceof String ? "'" + v + "'" : String.valueOf(DynamicObject.plain(v));
    }
}
