/*
 * Re-exposes the protocol-level warning type in this package without adding members.
 */
package com.weltetra.libs.mysql.cj.xdevapi;

public interface Warning extends com.weltetra.libs.mysql.cj.protocol.Warning {

}
