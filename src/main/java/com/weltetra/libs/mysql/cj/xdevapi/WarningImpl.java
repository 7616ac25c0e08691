/*
 * Adapts a protocol-level warning to this package's Warning type by holding it and passing level,
 * code and message reads straight through to it.
 */
package com.weltetra.libs.mysql.cj.xdevapi;

public class WarningImpl implements Warning {
    /**
     * Set once in the constructor; if it is null, every getter throws NullPointerException.
     */
    private com.weltetra.libs.mysql.cj.protocol.Warning message;

    public WarningImpl(com.weltetra.libs.mysql.cj.protocol.Warning message) {
        this.message = message;
    }

    @Override
    public int getLevel() {
        return this.message.getLevel();
    }

    @Override
    public long getCode() {
        return this.message.getCode();
    }

    @Override
    public String getMessage() {
        return this.message.getMessage();
    }

}
