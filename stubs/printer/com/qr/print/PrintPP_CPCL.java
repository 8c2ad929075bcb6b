/*
 * Stand-in for the Bluetooth label printer SDK (CPCL), as this app calls it. There is no printer:
 * connect succeeds when the default Bluetooth adapter has a bonded device with that address, and
 * print writes the drawn label to System.out, e.g. "LABEL 600x900", "TEXT x=570 y=15 车牌",
 * "BARCODE x=40 y=700 CL0001".
 */
package com.qr.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class PrintPP_CPCL {

    private boolean connected;
    private int pageWidth;
    private int pageHeight;
    private final List<String> items = new ArrayList<String>();

    public boolean connect(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equals(address)) {
                    connected = true;
                }
            }
        }
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public void pageSetup(int width, int height) {
        pageWidth = width;
        pageHeight = height;
        items.clear();
    }

    public void drawText(int x, int y, String text, int size, int rotate, int bold, boolean reverse, boolean underline) {
        items.add("TEXT x=" + x + " y=" + y + " " + text);
    }

    public void drawBarCode(int x, int y, String text, int type, int rotate, int width, int height) {
        items.add("BARCODE x=" + x + " y=" + y + " " + text);
    }

    public void print(int horizontal, int skip) {
        if (!connected) {
            return;
        }
        System.out.println("LABEL " + pageWidth + "x" + pageHeight);
        for (String item : items) {
            System.out.println(item);
        }
    }
}
