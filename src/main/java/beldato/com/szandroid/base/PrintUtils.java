/*
 * Prints a car's registration slip on a Bluetooth label printer through one shared PrintPP_CPCL
 * connection. printInfomation connects on demand via initBluetooth, which looks for a bonded
 * device by a fixed model string. printBarcode then lays out rotated text lines and a barcode and
 * sends the page. connect and disConnect let callers open or close the same connection in advance.
 */
package beldato.com.szandroid.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.Toast;

import com.qr.print.PrintPP_CPCL;

import beldato.com.szandroid.domain.RegisteredCar;
import beldato.com.szandroid.domain.StaticData;

import java.util.HashMap;
import java.util.Set;

public class PrintUtils {

    /**
     * Eager singleton, so every caller shares the one printer connection held in cpcl.
     */
    private static  final PrintUtils instence = new PrintUtils();

    private final PrintPP_CPCL cpcl = new PrintPP_CPCL();

    private PrintUtils(){

    }

    public static PrintUtils getInstence(){
        return instence;
    }

    /**
     * The toast and connection attempt happen only when no connection exists; an already connected
     * printer prints straight away.
     */
    public void printInfomation(Context context, RegisteredCar selectedCar){
        if(!cpcl.isConnected()){
            Toast.makeText(context, "正在打印...", Toast.LENGTH_SHORT).show();
            if(initBluetooth()){
                //连接成功
                printBarcode(selectedCar);
            }else{
                Toast.makeText(context, "连接打印机失败", Toast.LENGTH_LONG).show();
            }

        }else{
            printBarcode(selectedCar);
        }
    }

    /**
     * Page is 600 by 900. The first coordinate picks the line, stepping down by 70 from 570 toward
     * 40; the second places labels at 15 and values at 250.
     */
    private void printBarcode(RegisteredCar selectedCar){
        cpcl.pageSetup(600, 900);
        int TYPE = 4;
        int hlevel = 15;//标题位置
        int japp = 250;//内容位置
        int rotate = 3;//横向打印
        cpcl.drawText(570, hlevel, "车牌", TYPE, rotate, 0, false,false);
        cpcl.drawText(570, japp, selectedCar.getCarNo(), TYPE, rotate, 0, false, false);
        // Multi-cargo cars get an extra marker on the plate line at position 500.
        if(selectedCar.isOnCarMoreCargo()){
            cpcl.drawText(570,500,"一车多货",TYPE,rotate,0,false, false);
        }
        cpcl.drawText(500, hlevel, "物资", TYPE, rotate, 0, false, false);
        cpcl.drawText(500, japp, selectedCar.getMaterial(), TYPE, rotate, 0, false, false);
        cpcl.drawText(430, hlevel, "去向", TYPE, rotate, 0, false, false);
        String customer=selectedCar.getCustomer();
        // Names over 12 characters wrap onto the 360 line, which pushes the source, printer-user
        // and time lines down one step of 70. For example, a 15-character name prints 12
        // characters, then 3. The footer text and the barcode at 40 stay in place in both
        // branches.
        if(customer.length()>12){
            String customerPre=customer.substring(0,12);
            String customerAfter=customer.substring(12);
            cpcl.drawText(430, japp, customerPre, TYPE, rotate, 0, false, false);
            cpcl.drawText(360, japp, customerAfter, TYPE, rotate, 0, false, false);
            cpcl.drawText(290, hlevel, "来源", TYPE, rotate, 0, false, false);
            cpcl.drawText(290, japp, "销售公司", TYPE, rotate, 0, false, false);
            cpcl.drawText(220, hlevel, "打印人", TYPE, rotate, 0, false, false);
            // The printer user is the operator of the current login held by StaticData.
            cpcl.drawText(220, japp, StaticData.getInstance().getLoginEntity().getOperator().getUserName(), TYPE, rotate, 0, false, false);
            cpcl.drawText(150, hlevel, "登记时间", TYPE, rotate, 0, false, false);
            cpcl.drawText(150, japp, selectedCar.getRecordTime(), TYPE, rotate, 0, false, false);
            cpcl.drawText(40, hlevel, "恒远", 2, rotate, 0, false, false);
            cpcl.drawBarCode(40, 700, selectedCar.getBpOutId(), 1, 0, 2, 70);
        }else{
            cpcl.drawText(430, japp, customer, TYPE, rotate, 0, false, false);
            cpcl.drawText(360, hlevel, "来源", TYPE, rotate, 0, false, false);
            cpcl.drawText(360, japp, "销售公司", TYPE, rotate, 0, false, false);
            cpcl.drawText(290, hlevel, "打印人", TYPE, rotate, 0, false, false);
            cpcl.drawText(290, japp, StaticData.getInstance().getLoginEntity().getOperator().getUserName(), TYPE, rotate, 0, false, false);
            cpcl.drawText(220, hlevel, "登记时间", TYPE, rotate, 0, false, false);
            cpcl.drawText(220, japp, selectedCar.getRecordTime(), TYPE, rotate, 0, false, false);
            cpcl.drawText(40, hlevel, "恒远", 2, rotate, 0, false, false);
            cpcl.drawBarCode(40, 700, selectedCar.getBpOutId(), 1, 0, 2, 70);
        }

        // Sends the composed page to the printer.
        cpcl.print(0, 0);
    }

    /**
     * Returns true once a connection is made. Bluetooth is switched on if it is off, every bonded
     * device whose name contains the model string is collected, and each is tried in turn until
     * connect succeeds. Returns false if nothing matches or every attempt fails.
     */
    private boolean initBluetooth(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            // If Bluetooth adapter is not open, open it.
            bluetoothAdapter.enable();
        }
        Set<BluetoothDevice> device = bluetoothAdapter.getBondedDevices();
        HashMap<String, String> addressMap = new HashMap<String, String>();
        for (BluetoothDevice blue : device) {
            // getName can return null for a bonded device, hence the check before contains.
            if (blue.getName() != null && blue.getName().contains("QR-386A")) {
                // Keyed by device name, so devices sharing a name keep only the last address seen.
                addressMap.put(blue.getName(), blue.getAddress());
            }
        }
        if (addressMap.size() == 0) {
            return false;
        }

        for (String name : addressMap.keySet()) {
            // Passes the fixed model string as the name, not the device's own name.
            if (cpcl.connect("QR-386A", addressMap.get(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the connection ahead of printing. The result is discarded, so a failure only shows
     * when printInfomation retries.
     */
    public   void connect(){
        initBluetooth();
    }

    /**
     * Closes only a live connection; the singleton can reconnect later through connect or
     * printInfomation.
     */
    public void disConnect(){
        if ((cpcl != null) && (cpcl.isConnected())) {
            cpcl.disconnect();
        }
    }

}
