/*
 * Shows the photos for one GPS batch, stacked in a layout. initComponent reads the "BatchId" extra
 * and builds a proxy for queryGPSCar_Picture. It then starts GetGpsPictureTask, which parses the
 * reply into a GPSRecode list. On success each record's PHONE_IMG string is turned into a Bitmap
 * by Util.convertStringToBitmap and added as an ImageView; on failure the error is shown in a
 * toast.
 */
package beldato.com.szandroid.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.R;
import beldato.com.szandroid.base.Util;
import beldato.com.szandroid.domain.GPSRecode;
import beldato.com.szandroid.update.AutoUpdateActivity;

import java.util.HashMap;
import java.util.List;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

public class PhotoActivity extends AutoUpdateActivity {
    private LinearLayout llPhoto;
    private Proxy queryGPSCarPicture;

    @Override
    public int getView() {
        return R.layout.activity_photo;
    }

    @Override
    public void initComponent() {
        llPhoto = (LinearLayout)findViewById(R.id.llPhoto);
        // The batch id comes only from the launching intent and is sent to the server unchanged as
        // the "BatchId" parameter.
        String BatchId = getIntent().getStringExtra("BatchId");

        queryGPSCarPicture = Configuration.getConfiguration().getProxyFactory().build(
                new ProxyConfiguration().setAttr("method", "queryGPSCar_Picture")
        );

        // Must run after llPhoto and the proxy are set, since the task uses both.
        new GetGpsPictureTask().execute(BatchId);
    }

    /**
     * Nothing is filled here; the photos appear when the task finishes.
     */
    @Override
    public void setDisplayValue() {

    }

    private class GetGpsPictureTask extends AsyncTask<String,Void,Boolean> {
        private String errMsg;
        private List<GPSRecode> temps;

        @Override
        protected Boolean doInBackground(String... strings) {
            HashMap<String, String> param = new HashMap<>();
            param.put("BatchId", strings[0]);

            queryGPSCarPicture.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        temps = new Gson().fromJson(response.getResponse(),new TypeToken<List<GPSRecode>>(){}.getType());
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            // True only when the callback succeeded and set errMsg to "". On failure
            // onPostExecute shows errMsg.
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean){
                // Clears earlier images so a new result replaces them rather than adding to them.
                llPhoto.removeAllViews();
                // Images are added in the order the server returns the records, one ImageView per
                // record.
                for (GPSRecode recode:temps){
                    Bitmap bitmap = Util.convertStringToBitmap(recode.getPHONE_IMG());
                    ImageView iv = new ImageView(PhotoActivity.this);
                    iv.setImageBitmap(bitmap);
                    llPhoto.addView(iv);
                }
            } else {
                Toast.makeText(PhotoActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }

        }
    }
}
