/*
 * Stand-in for the handheld's 1D barcode scanner SDK, as this app calls it. There is no device:
 * a run or a test puts a code before the scanner with putCode(String) (the one extra member);
 * while the scanner is open, scan() answers that code once and then forgets it, else "".
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

public class Barcode1D {

    private static Barcode1D instance;

    private volatile boolean opened;
    private String code;

    private Barcode1D() {
    }

    public static synchronized Barcode1D getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new Barcode1D();
        }
        return instance;
    }

    public boolean open() {
        opened = true;
        return true;
    }

    public void close() {
        opened = false;
    }

    public synchronized void putCode(String code) {
        this.code = code;
    }

    public synchronized String scan() {
        if (!opened || code == null) {
            return "";
        }
        String result = code;
        code = null;
        return result;
    }
}
