package ru.rp5.rp5weatherhorizontal.controller;

import java.net.InetAddress;

/**
 * Checks once whether the host answers; the result stays false until the check succeeds.
 */
public class PingPong implements Runnable {

    private final String host;
    /**
     * volatile, so a thread reading isConnected sees the value written by run.
     */
    private volatile boolean connected = false;

    public PingPong(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            // Waits up to 1000 ms; an unknown host or I/O error counts as unreachable.
            connected = InetAddress.getByName(host).isReachable(1000);
        } catch (Exception e) {
            connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
