/*
 * Train version of the vehicle registration screen. It reuses the inherited supplier, material,
 * contract, weight and car-code inputs and adds an arrival-station spinner and a plan-number
 * field. carOrTrainInit binds these views, builds the registerTrain proxy, starts LoadArrivation
 * to fill the station list and wires the register button. The button runs a chain of checks and
 * asks for confirmation. RegisterTrainAsyncTask then sends eight values and shows the outcome as a
 * toast. The station list and its adapter are shared between init and LoadArrivation, which
 * refreshes them in place.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.R;
import beldato.com.szandroid.domain.Contract;
import beldato.com.szandroid.domain.Custom;
import beldato.com.szandroid.domain.Dictionary;
import beldato.com.szandroid.domain.Material;
import beldato.com.szandroid.domain.MaterialEst;
import beldato.com.szandroid.domain.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

/**
 * 火车登记
 */

public class TrainRegisterActivity extends CarRegisterActivity {
    private Spinner spArriveStation;
    private EditText etPlanNum;

    /**
     * Backs the arrival-station spinner. LoadArrivation refills this same list object, so the
     * adapter must keep pointing at it.
     */
    protected ArrayAdapter<Dictionary> dictionaryArrayAdapter;
    protected List<Dictionary> dictionaryList;

    /**
     * Built once in carOrTrainInit and reused for every registration request from this screen.
     */
    protected Proxy registerTrainProxy;

    @Override
    public int getView() {
        return R.layout.activity_register_train;
    }

    /**
     * Overridden with an empty body, so the base-class material check does nothing on the train
     * screen.
     */
    @Override
    protected void checkByMaterial() {
    }

    @Override
    protected void carOrTrainInit() {
        spArriveStation = (Spinner) findViewById(R.id.sp_arriveStation);
        etPlanNum = (EditText) findViewById(R.id.et_planNum);

        dictionaryList = new ArrayList<>();
        dictionaryArrayAdapter = new ArrayAdapter<Dictionary>(TrainRegisterActivity.this,
                android.R.layout.simple_spinner_item, dictionaryList);
        dictionaryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spArriveStation.setAdapter(dictionaryArrayAdapter);

        // The proxy must exist before the button can fire, because the confirm handler starts a
        // task that uses it.
        registerTrainProxy = Configuration.getConfiguration().getProxyFactory().build(new ProxyConfiguration()
                .setAttr("method", "registerTrain"));

        // Loads stations in the background. Until this succeeds the spinner stays empty and
        // registration stops at the arrival-station check.
        new LoadArrivation().execute();

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the inherited selection flags in the order supplier, material, contract,
                // and reports only the first one missing.
                if (!blCustom) {
                    Toast.makeText(TrainRegisterActivity.this, "请选择供应商名称", Toast.LENGTH_LONG).show();
                } else if (!blMaterial) {
                    Toast.makeText(TrainRegisterActivity.this, "请选择物资名称", Toast.LENGTH_LONG).show();
                } else if (!blContract) {
                    Toast.makeText(TrainRegisterActivity.this, "请选择合同号", Toast.LENGTH_LONG).show();
                } else {
                    String arriveStation = "";
                    // With nothing selected, for example when the station list failed to load,
                    // getSelectedItem returns null and arriveStation stays empty, which the next
                    // check rejects.
                    Dictionary dictionary = (Dictionary) spArriveStation.getSelectedItem();
                    if (dictionary != null) {
                        arriveStation = dictionary.getKEY_VALUE();
                    }

                    final String planNum = etPlanNum.getText().toString().trim();

                    if (TextUtils.isEmpty(arriveStation)) {
                        Toast.makeText(TrainRegisterActivity.this, "请录入到站信息", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(planNum)) {
                        Toast.makeText(TrainRegisterActivity.this, "请选择计划号", Toast.LENGTH_LONG).show();
                    } else {
                        Custom custom = (Custom) sp_custmos.getSelectedItem();
                        final String customId = custom.getCustomId();
                        Material mat = (Material) sp_material.getSelectedItem();
                        final String materialId = mat.getMaterialId();

                        Contract contract = (Contract) sp_contract.getSelectedItem();
                        final String contractId = contract.getContractId();

                        final String carCode = et_carcode.getText().toString().trim();

                        String temp;
                        final String weight;
                        // Materials flagged "1" take the weight from the preset spinner. Other
                        // materials use the typed value, passed through Integer.parseInt, so "030"
                        // is sent as "30".
                        if ("1".equals(mat.getIsWeight())) {
                            weight = ((MaterialEst) sp_weight.getSelectedItem()).getMaterialAmount();
                        } else {
                            temp = et_inputWeight.getText().toString().trim();
                            if (TextUtils.isEmpty(temp)) {
                                weight = "";
                            } else {
                                weight = String.valueOf(Integer.parseInt(temp));
                            }
                        }

                        if (TextUtils.isEmpty(customId) || TextUtils.isEmpty(materialId) || TextUtils.isEmpty(contractId)) {
                            Toast.makeText(TrainRegisterActivity.this, "请选择客户，物资以及合同号", Toast.LENGTH_LONG).show();
                        } else if (TextUtils.isEmpty(weight)) {
                            Toast.makeText(TrainRegisterActivity.this, "请选择装载量", Toast.LENGTH_LONG).show();
                        } else if (TextUtils.isEmpty(carCode)) {
                            Toast.makeText(TrainRegisterActivity.this, "请输入或选择车牌号", Toast.LENGTH_LONG).show();
                        } else if (carCode.contains("I") || carCode.contains("O")) {
                            Toast.makeText(TrainRegisterActivity.this, "车牌号中不允许出现I或O", Toast.LENGTH_LONG).show();
                        } else {
                            // Copied into a final local so the dialog's anonymous listener can
                            // capture it.
                            final String finalArriveStation = arriveStation;
                            new AlertDialog.Builder(TrainRegisterActivity.this).setTitle("提示").setMessage("确认登记？").
                                    setNegativeButton("取消", null).
                                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Argument order must match the indices read in
                                            // RegisterTrainAsyncTask.doInBackground: 0 customer, 1
                                            // material, 2 car code, 3 operator user id, 4 weight,
                                            // 5 contract, 6 arrival station, 7 plan number.
                                            new RegisterTrainAsyncTask().execute(
                                                    customId,
                                                    materialId,
                                                    carCode,
                                                    StaticData.getInstance().getLoginEntity().getOperator().getUserId(),
                                                    weight,
                                                    contractId,
                                                    finalArriveStation,
                                                    planNum);
                                        }
                                    }).create().show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the weight choices with the train-specific string array and refreshes the spinner's
     * adapter. Clearing first keeps entries from piling up on repeated calls.
     */
    @Override
    protected void setZJLmatEsts() {
        matEsts.clear();
        String[] weights = getResources().getStringArray(R.array.trainselectWeight);
        for (int i = 0; i < weights.length; i++) {
            matEsts.add(new MaterialEst(weights[i]));
        }
        materialEstAdapter.notifyDataSetChanged();

    }

    /**
     * Posts one registration and shows a toast with either success or the exception or server
     * message. Each run needs a new instance because an AsyncTask executes only once.
     */
    protected class RegisterTrainAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * flag becomes true only in onResponse, and only when the response is successful.
         * Otherwise errMsg holds the exception message or the response text.
         */
        private boolean flag = false;
        private String carNo, errMsg;

        public RegisterTrainAsyncTask() {
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String customerId = args[0];
            String materialId = args[1];
            carNo = args[2];
            String createOp = args[3];
            String estimateWeight = args[4];
            String contractId = args[5];

            HashMap<String, String> param = new HashMap<>();
            param.put("customerId", customerId);
            param.put("materialId", materialId);
            param.put("contractId", contractId);
            param.put("carNo", carNo);
            param.put("createOp", createOp);
            param.put("estimateWeight", estimateWeight);
            param.put("arriveStation", args[6]);
            param.put("planNum", args[7]);

            // doInBackground returns flag as it stands once request returns, so the result
            // reflects only what the callback has set by then.
            registerTrainProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();

                }

                @Override
                public void onResponse(Proxy proxy, Response response) {

                    if (response.isSuccessful()) {
                        flag = true;

                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                Toast.makeText(TrainRegisterActivity.this, "登记成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(TrainRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Fetches the arrival-station dictionary through the GetArrvieStation method. On success it
     * swaps the entries into dictionaryList on the UI thread.
     */
    private class LoadArrivation extends AsyncTask<String, Void, Boolean> {

        private List<Dictionary> temps;
        private String errMsg;

        @Override
        protected Boolean doInBackground(String... strings) {
            Proxy proxy = Configuration.getConfiguration().getProxyFactory().build(new ProxyConfiguration()
                    .setAttr("method", "GetArrvieStation"));

            HashMap<String, String> param = new HashMap<>();

            proxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        // An empty errMsg is the success marker tested on return. errMsg starts
                        // null, so if no callback sets it the task reports failure.
                        errMsg = "";
                        temps = new Gson().fromJson(response.getResponse(), new TypeToken<List<Dictionary>>() {
                        }.getType());

                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // Clearing and then calling addAll keeps the adapter's list reference intact
                // before the adapter is notified.
                dictionaryList.clear();
                dictionaryList.addAll(temps);
                dictionaryArrayAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(TrainRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public String getVehicle() {
        return "train";
    }

    /**
     * Left empty, so no car-specific view information is set on the train screen.
     */
    @Override
    protected void setCarViewInfomation() {

    }
}
