/*
 * Fixed set of enum constants naming data types, from BIT through GEOMETRY.
 */
package com.weltetra.libs.mysql.cj.xdevapi;

public enum Type {
    BIT,
    TINYINT,
    SMALLINT,
    MEDIUMINT,
    INT,
    BIGINT,
    FLOAT,
    DECIMAL,
    DOUBLE,
    JSON,
    STRING,
    BYTES,
    TIME,
    DATE,
    DATETIME,
    TIMESTAMP,
    SET,
    ENUM,
    GEOMETRY
}
