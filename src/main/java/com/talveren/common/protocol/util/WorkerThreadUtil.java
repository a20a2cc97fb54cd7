/*
 * Serves one HTTP server connection on its own thread, passing each request on it to the shared
 * HttpService until the thread is interrupted, the connection closes, or an error occurs; a single
 * BasicHttpContext is reused for every request on the connection.
 */
package com.talveren.common.protocol.util;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class WorkerThreadUtil extends Thread {
    private final HttpService httpservice;
    private final HttpServerConnection conn;

    public WorkerThreadUtil(HttpService httpservice, HttpServerConnection conn) {
        super();
        this.httpservice = httpservice;
        this.conn = conn;
    }

    @Override
    public void run() {
        HttpContext context = new BasicHttpContext();
        try {
            // Thread.interrupted clears the interrupt flag as it checks it.
            while (!Thread.interrupted() && this.conn.isOpen()) {
                this.httpservice.handleRequest(this.conn, context);
            }
        } catch (ConnectionClosedException ex) {
            System.err.println("Client closed connection");
        } catch (IOException ex) {
            System.err.println("I/O error: " + ex.getMessage());
        } catch (HttpException ex) {
            System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
        } finally {
            try {
                // Runs on every exit path; any IOException from shutdown is ignored.
                this.conn.shutdown();
            } catch (IOException ignore) {
            }
        }
    }

}
