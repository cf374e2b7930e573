/*
 * Passes every call of the SSLSocketFactory interface straight to a wrapped factory. A subclass
 * can override only the calls it needs to change and inherit the rest. getDelegate gives access to
 * the wrapped factory.
 */
package com.crittercism.app;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory that hands every call to the factory it wraps.
 */
public class WrappedSocketFactory extends SSLSocketFactory {
    /**
     * Set once at construction; a null delegate makes every call throw NullPointerException.
     */
    private final SSLSocketFactory delegate;

    public WrappedSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    public SSLSocketFactory getDelegate() {
        return delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over a socket that is already connected; autoClose decides whether closing the
     * TLS socket also closes that socket.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    /**
     * The local address and port choose the interface and port this end of the socket binds to.
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
