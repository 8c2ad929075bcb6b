/*
 * Reuses the parent's search, list and detail dialog for outbound train confirmation, replacing
 * only the confirm action with an OutConfirmTrain request that also carries the car's net weight
 * and its time. On success the confirmed car is removed from the shared adapter list, as in the
 * parent.
 */
package beldato.com.szandroid.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.domain.RegisteredCar;
import beldato.com.szandroid.domain.StaticData;

import java.util.HashMap;
import java.util.Map;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

public class TrainOutConfirmActivity extends TrainConfirmActivity {
    @Override
    public void initComponent() {
        // The parent must run first, since it finds the views, builds the other proxies and wires
        // the listeners; only then is the OutConfirmTrain proxy built.
        super.initComponent();
        OutConfirmTrain = Configuration.getConfiguration()
                .getProxyFactory()
                .build(new ProxyConfiguration().setAttr("method", "OutConfirmTrain"));
    }

    @Override
    protected void btnConfirmClick() {
        // Like the parent, this uses the car chosen by the last item click, along with the
        // logged-in operator's id and the car's net weight and its time.
        new OutConfirmTrainAsyncTask().execute(selectedCar.getId(), StaticData.getInstance().getLoginEntity().getOperator().getUserId(),
                selectedCar.getSuttle(), selectedCar.getSuttleTime());
    }

    /**
     * Mirrors the parent's confirm task but sends four values, whose order must match the execute
     * call in btnConfirmClick.
     */
    private class OutConfirmTrainAsyncTask extends AsyncTask<String, Void, Void> {

        private boolean result;
        private String errMsg;
        /**
         * Taken from selectedCar when the task is constructed, so the removed car is the one whose
         * id was sent.
         */
        private RegisteredCar car = selectedCar;

        @Override
        protected Void doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("carId", params[0]);
            param.put("confirmOp", params[1]);
            // The weight and its time are sent as the text returned by getSuttle and
            // getSuttleTime.
            param.put("Weight", params[2]);
            param.put("SuttleTime", params[3]);
            OutConfirmTrain.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception error) {
                    result = false;
                    errMsg = error.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        result = true;
                    } else {
                        result = false;
                        errMsg = response.getResponse();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (result) {
                // On success the confirmed car is dropped from the shared list, on the UI thread.
                adapter.getRegisteredCars().remove(car);
                adapter.notifyDataSetChanged();
                Toast.makeText(TrainOutConfirmActivity.this, "操作成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(TrainOutConfirmActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
