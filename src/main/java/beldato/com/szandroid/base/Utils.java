/*
 * Static helpers that route a scanned code to a lookup task by its prefix, generate a four-digit
 * random code and map a numeric car state to a display label.
 */
package beldato.com.szandroid.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.Random;

public class Utils {


    /**
     * Strips CR and LF from the scan and shows it. A code starting "CL" runs task, a code starting
     * "BP" opens a dialog pointing the user to another sales system, and anything else shows a
     * scan-error toast. An AsyncTask executes only once, so each call needs a fresh task.
     */
    public static void doQueryBarCode(Context context, String key, AsyncTask<String, Void, Boolean> task){
        key =key.replaceAll("\r|\n","");

        Toast.makeText(context,key,Toast.LENGTH_SHORT).show();

        if(key.startsWith("CL")){
            task.execute(key);
        }else if(key.startsWith("BP")){
            //提示
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setTitle("提示")
                    .setMessage("请使用恒远副产品销售系统！")
                    .setPositiveButton("确定",null)
                    .create()
                    .show();
        }else{
            Toast.makeText(context,"扫描出错",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws 0 to 9999 from SecureRandom and left-pads it with zeros to four digits: 7 becomes
     * "0007", 42 becomes "0042", 512 becomes "0512".
     */
    public static String getRondomPassword(){
        Random random=new SecureRandom();
        int s=random.nextInt(10000);
        String m=String.valueOf(s);
        if (s<10){
            m="000"+s;
        }else if(s<100){
            m="00"+s;
        }else if (s<1000){
            m="0"+s;
        }
        return m;
    }

    /**
     * Maps 0, 20, 30, 90 and 100 to registered, tare weighed, confirmed on site, net weighed and
     * left the plant. Any other code falls back to registered, and a null argument throws when
     * unboxed for the switch.
     */
    public  static  String getCurrentState(Integer current_state) {
        String carState = "登记";
            switch (current_state) {
                case 0:
                    carState="登记";
                    break;
                case 20:
                    carState="已出皮重";
                    break;
                case 30:
                    carState="现场已确认";
                    break;
                case 90:
                    carState="已出净重";
                    break;
                case 100:
                    carState="出厂";
                    break;
            }
        return carState;
    }


}
