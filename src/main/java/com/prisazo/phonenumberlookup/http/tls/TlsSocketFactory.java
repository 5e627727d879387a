/*
 * Wraps another SSLSocketFactory and forwards every socket creation and cipher-suite query to it,
 * then limits the protocols enabled on each returned SSLSocket. On API 16 (Jelly Bean) and later
 * the allowed protocols are TLSv1.1 and TLSv1.2; below that only TLSv1 is allowed.
 */
package com.prisazo.phonenumberlookup.http.tls;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Shared by all instances and rewritten on every enableTls call, so the initial value is
     * replaced before first use.
     */
    private static String[] protocols = new String[]{"TLSv1.1", "TLSv1.2"};
    /**
     * Does the real socket creation and handshake work; this class only adjusts what it returns.
     */
    final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered form wraps an existing connected socket s; autoClose decides whether closing
        // the TLS socket also closes s.
        return enableTls(this.delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(this.delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls(Socket s) {
        // Sockets that are not SSLSocket pass through unchanged. setEnabledProtocols throws
        // IllegalArgumentException if the platform lacks a listed protocol.
        if (s instanceof SSLSocket) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                protocols = new String[]{"TLSv1.1", "TLSv1.2"};
            } else {
                protocols = new String[]{"TLSv1"};
            }

            ((SSLSocket) s).setEnabledProtocols(protocols);
        }
        return s;
    }
}
