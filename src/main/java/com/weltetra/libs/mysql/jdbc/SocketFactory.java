package com.weltetra.libs.mysql.jdbc;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * MySQL protocol extensions that allow vendors to provide their own socket implementations (for example, implementing
 * SSL tunnels) should implement this interface. Note that all classes must provide a no-args constructor.
 */
@Deprecated
public interface SocketFactory {

    /**
     * @param hostname
     *            the hostname to use
     * @param portNumber
     *            the port number to use
     * @param props
     *            the Properties of the connection.
     * @return a socket connected to the given host and port
     */
    Socket connect(String hostname, int portNumber, Properties props) throws SocketException, IOException;

    /**
     * Actions to perform before the SSL/TLS handshake.
     */
    Socket beforeHandshake() throws SocketException, IOException;

    /**
     * Actions to perform after successfully finish the SSL/TLS handshake.
     *
     * @throws IOException
     */
    Socket afterHandshake() throws SocketException, IOException;

}
