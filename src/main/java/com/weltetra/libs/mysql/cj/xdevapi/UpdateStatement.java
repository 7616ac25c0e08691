package com.weltetra.libs.mysql.cj.xdevapi;

import java.util.Map;

/**
 * Builder for updating table rows; every method returns an UpdateStatement so calls chain before a
 * Result is produced.
 */
public interface UpdateStatement extends Statement<UpdateStatement, Result> {

    /**
     * Sets multiple values within a document.
     *
     * @param values
     *            map of key,value pairs
     */
    UpdateStatement set(Map<String, Object> values);

    /**
     * Sets a single value within a document.
     *
     * @param key
     *            The value path within the document.
     * @param value
     *            The value.
     */
    UpdateStatement set(String key, Object value);

    /**
     * The filter expression.
     *
     * @param searchCondition
     *            A filter expression for documents to be modified.
     */
    UpdateStatement where(String searchCondition);

    /**
     * The field or fields to order the result by.
     *
     * @param sortFields
     *            field list
     */
    UpdateStatement orderBy(String... sortFields);

    /**
     * Sets the limit.
     *
     * @param numberOfRows
     *            maximum number of rows
     */
    UpdateStatement limit(long numberOfRows);

}
