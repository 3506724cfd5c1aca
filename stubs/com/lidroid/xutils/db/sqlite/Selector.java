// Stand-in for xUtils 2, written for this project: a query on one entity class (AND-ed conditions, one order column).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    // {column, operator, value}
    private final List<Object[]> wheres = new ArrayList<>();
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        wheres.add(new Object[]{columnName, op, value});
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        return where(columnName, op, value);
    }

    public Selector orderBy(String columnName) {
        orderBy = columnName;
        return this;
    }

    /** Read by DbUtils. */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** Read by DbUtils. */
    public List<Object[]> getWheres() {
        return wheres;
    }

    /** Read by DbUtils; null when unordered. */
    public String getOrderBy() {
        return orderBy;
    }
}
