// Stands in for the ORM library's dk.pridenex.sugarcipherlib.query.Condition (one "column op ?" term of a Select).
package dk.pridenex.sugarcipherlib.query;

import java.util.Date;

public class Condition {
    final String property;
    String operator;
    String value;

    private Condition(String property) {
        this.property = property;
    }

    public static Condition prop(String property) {
        return new Condition(property);
    }

    public Condition eq(Object value) {
        return value == null ? isNull() : set(" = ?", value);
    }

    public Condition gt(Object value) {
        return set(" > ?", value);
    }

    public Condition isNull() {
        return set(" IS NULL", null);
    }

    public Condition isNotNull() {
        return set(" IS NOT NULL", null);
    }

    private Condition set(String operator, Object value) {
        this.operator = operator;
        if (value instanceof Boolean) this.value = (Boolean) value ? "1" : "0";
        else if (value instanceof Date) this.value = String.valueOf(((Date) value).getTime());
        else this.value = value == null ? null : value.toString();
        return this;
    }
}
