// Stands in for the ORM library's dk.pridenex.sugarcipherlib.query.Select (where terms joined by AND, values bound as parameters).
package dk.pridenex.sugarcipherlib.query;

import dk.pridenex.sugarcipherlib.SugarRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Select<T> {
    private final Class<T> type;
    private final List<String> terms = new ArrayList<>();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    private Select(Class<T> type) {
        this.type = type;
    }

    public static <T> Select<T> from(Class<T> type) {
        return new Select<>(type);
    }

    public Select<T> where(Condition... conditions) {
        for (Condition condition : conditions) {
            terms.add(condition.property + condition.operator);
            if (condition.operator.endsWith("?")) args.add(condition.value);
        }
        return this;
    }

    public Select<T> where(String where, String[] whereArgs) {
        terms.add("(" + where + ")");
        if (whereArgs != null) args.addAll(Arrays.asList(whereArgs));
        return this;
    }

    public Select<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public List<T> list() {
        return query(null);
    }

    public T first() {
        List<T> list = query("1");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<T> query(String limit) {
        return SugarRecord.find(type, String.join(" AND ", terms), args.toArray(new String[0]), null, orderBy, limit);
    }
}
