/*
 * Fixed set of enum constants naming kinds of update operation.
 */
package com.weltetra.libs.mysql.cj.xdevapi;

public enum UpdateType {
    SET,
    ITEM_REMOVE,
    ITEM_SET,
    ITEM_REPLACE,
    ITEM_MERGE,
    ARRAY_INSERT,
    ARRAY_APPEND,
    MERGE_PATCH
}
