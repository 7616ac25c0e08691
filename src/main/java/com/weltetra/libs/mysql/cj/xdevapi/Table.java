package com.weltetra.libs.mysql.cj.xdevapi;

import java.util.Map;

/**
 * Interface to perform operations on a table.
 */
public interface Table extends DatabaseObject {

    /**
     * Produces an insert statement that can create data in this table.
     */
    InsertStatement insert();

    /**
     * Produces an insert statement that can create data in this table.
     */
    InsertStatement insert(String... fields);

    /**
     * Produces an insert statement that can create data in this table.
     *
     * @param values
     *            map of k,v pairs
     */
    InsertStatement insert(Map<String, Object> values);

    /**
     * Produces a select statement that can retrieve data from this table.
     * Applies a projection based on the provided fields to the rows in this Table.
     */
    SelectStatement select(String... fields);

    /**
     * Produces an update statement that can update data in this table.
     */
    UpdateStatement update();

    /**
     * Produces a delete statement.
     */
    DeleteStatement delete();

    /**
     * Returns the number of rows in this table.
     */
    long count();

    /**
     * Tests whether this table is really a view.
     */
    boolean isView();

}
