/*
 * Adapts a legacy connection socket factory to the protocol-layer socket factory interface.
 * connect delegates to the wrapped factory and keeps the result in the inherited rawSocket field.
 * The TLS handshake uses the inherited standard implementation. The before- and after-handshake
 * hooks are passed to the wrapped factory, and the sockets it returns from them are discarded.
 */
package com.weltetra.libs.mysql.jdbc;

import com.weltetra.libs.mysql.cj.conf.PropertySet;
import com.weltetra.libs.mysql.cj.log.Log;
import com.weltetra.libs.mysql.cj.protocol.ServerSession;
import com.weltetra.libs.mysql.cj.protocol.SocketConnection;
import com.weltetra.libs.mysql.cj.protocol.StandardSocketFactory;

import java.io.Closeable;
import java.io.IOException;

/**
 * A {@link com.weltetra.libs.mysql.cj.protocol.SocketFactory} implementation that wraps a {@link SocketFactory} serving as a bridge between JDBC and NativeProtocol layers.
 */
public class SocketFactoryWrapper extends StandardSocketFactory implements com.weltetra.libs.mysql.cj.protocol.SocketFactory {

    SocketFactory socketFactory;

    public SocketFactoryWrapper(SocketFactory socketFactoryToWrap) {
        this.socketFactory = socketFactoryToWrap;
    }

    @Override
    public <T extends Closeable> T connect(String hostname, int portNumber, PropertySet pset, int loginTimeout) throws IOException {
        // The property set is converted to Properties because the wrapped interface takes that
        // type; loginTimeout is not passed on.
        this.rawSocket = this.socketFactory.connect(hostname, portNumber, pset.exposeAsProperties());
        return (T) this.rawSocket;
    }

    @Override
    public <T extends Closeable> T performTlsHandshake(SocketConnection socketConnection, ServerSession serverSession, Log log)
            throws IOException {
        return super.performTlsHandshake(socketConnection, serverSession, log);
    }

    @Override
    public void beforeHandshake() throws IOException {
        this.socketFactory.beforeHandshake();
    }

    @Override
    public void afterHandshake() throws IOException {
        this.socketFactory.afterHandshake();
    }
}
