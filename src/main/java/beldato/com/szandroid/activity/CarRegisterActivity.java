/*
 * Runs a screen where an operator registers a car against a supplier, a material and a contract,
 * then can print a slip. Picking a supplier loads its materials, and picking a material loads its
 * contracts and load estimates. Each load is an AsyncTask that fills a shared list in place and
 * tells the matching adapter to refresh. The blCustom, blMaterial and blContract flags record
 * whether the latest load returned items, and the register button checks them before it validates
 * the rest of the form and sends the registration. Plates used in the past week are kept in a
 * local ObjectBox store and offered in a picker dialog, and a printer link is opened in the
 * background and closed in onDestroy.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qr.print.PrintPP_CPCL;

import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.LiscenceKeyboardUtil;
import beldato.com.szandroid.R;
import beldato.com.szandroid.base.AutoCompleteSetting;
import beldato.com.szandroid.base.InstantAutoComplete;
import beldato.com.szandroid.base.PrintUtils;
import beldato.com.szandroid.base.Utils;
import beldato.com.szandroid.domain.CarHistory;
import beldato.com.szandroid.domain.CarHistory_;
import beldato.com.szandroid.domain.Contract;
import beldato.com.szandroid.domain.Custom;
import beldato.com.szandroid.domain.Material;
import beldato.com.szandroid.domain.MaterialEst;
import beldato.com.szandroid.domain.RegisteredCar;
import beldato.com.szandroid.domain.StaticData;
import beldato.com.szandroid.update.AutoUpdateActivity;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

/**
 * Car version of the registration screen. getVehicle answers "car", and that value drives the
 * request parameters and whether the driver section is used for suppliers whose isnotNC is "1".
 */
public class CarRegisterActivity extends AutoUpdateActivity implements Vehicle {

    protected Button btn_carcode;
    protected Spinner sp_custmos, sp_material, sp_contract, sp_weight;
    protected Button btn_register, btn_history, btnCustomer;
    /**
     * Each flag is true only when the last load of its list returned at least one item. The
     * supplier listener clears blMaterial and blContract whenever a new supplier is picked, so a
     * material or contract left from the previous supplier cannot pass the register checks.
     */
    protected boolean blMaterial, blContract, blCustom;
    protected ArrayAdapter<Custom> supplierAdapter;
    protected ArrayAdapter<Material> materialAdapter;
    protected ArrayAdapter<Contract> contractAdapter;
    protected ArrayAdapter<MaterialEst> materialEstAdapter;
    /**
     * Backs the plate-history dialog and is rebuilt over datas each time the picker opens.
     */
    protected ArrayAdapter<String> adapter;

    /**
     * Adapter for the batch spinner. It wraps jcphLists, which GetBatchNumAsyncTask refills in
     * place.
     */
    protected ArrayAdapter<RegisteredCar> jcphAdapter;

    protected Proxy getBatchNumbersProxy;
    protected List<RegisteredCar> jcphLists;
    private Spinner spJcph;

    protected List<Custom> customs;
    protected List<Material> materials;
    protected List<Contract> contracts;
    protected List<MaterialEst> matEsts;
    /**
     * Plate strings shown in the history dialog. queryLocalCarNo keeps them index for index with
     * carHistories, so a tap at position n reads carHistories.get(n).
     */
    protected ArrayList<String> datas;
    protected EditText et_carcode;
    protected EditText et_inputWeight;
    protected EditText etCustomer;
    private PrintPP_CPCL cpcl;
    /**
     * Local plate history, newest first. Entries older than seven days are pruned each time it is
     * reloaded.
     */
    protected List<CarHistory> carHistories;
    /**
     * ObjectBox box for CarHistory, opened from the shared BoxStore in setCarViewInfomation.
     */
    protected Box<CarHistory> box;
    protected TextView tvUnit;
    protected TextView tv_payment;
    protected LinearLayout ll_isnotNc;
    private LinearLayout llJcph;
    protected EditText et_DriverName, et_LinkTel;
    protected Button btn_operator;
    protected TextView tv_password;
    protected Proxy registerProxy;
    /**
     * Location codes handed to acsLocationNum when it is built. LocNumAsyncTask refills this same
     * list, so the list must exist before carOrTrainInit creates the auto-complete.
     */
    protected List<String> locNums;
    private InstantAutoComplete iacLocationNum;
    /**
     * Set by LocNumAsyncTask to whether the last location load returned any codes.
     */
    protected boolean blLocNum;
    private LiscenceKeyboardUtil keyboardUtil;
    private AutoCompleteSetting acsLocationNum;

    @Override
    public String getVehicle() {
        // The same value is sent as vType with registration and estimate requests, picks the
        // trans_type for contract requests, and gates the driver fields. Changing it changes what
        // the server receives.
        return "car";
    }

    @Override
    public int getView() {
        return R.layout.activity_register_car;
    }

    /**
     * Sets up the car-only parts: the driver section with a generated password, the location-code
     * auto-complete and the batch spinner. The driver section starts hidden, and the supplier
     * listener shows it later when the chosen supplier has isnotNC "1". Both network loads for
     * this part start here.
     */
    protected void carOrTrainInit() {
        ll_isnotNc = (LinearLayout) findViewById(R.id.ll_isnotNc);
        llJcph = (LinearLayout) findViewById(R.id.llJcph);
        spJcph = (Spinner) findViewById(R.id.sp_jcph);
        iacLocationNum = (InstantAutoComplete) findViewById(R.id.iac_locationNum);
        tv_password = (TextView) findViewById(R.id.tv_password);
        et_DriverName = (EditText) findViewById(R.id.et_DriverName);
        et_LinkTel = (EditText) findViewById(R.id.et_LinkTel);
        btn_operator = (Button) findViewById(R.id.btn_operator);
        // locNums was created in initComponent before this call. The auto-complete keeps that list
        // and is refreshed through its adapter when LocNumAsyncTask fills it.
        acsLocationNum = new AutoCompleteSetting(this, iacLocationNum, locNums, null, true);

        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press shows a new random password. The register button reads the shown
                // text, so the password sent is always the one on screen.
                tv_password.setText(Utils.getRondomPassword());
            }
        });
        // A password is set up front so the field is never empty when the driver section first
        // appears.
        tv_password.setText(Utils.getRondomPassword());
        ll_isnotNc.setVisibility(View.GONE);
        new LocNumAsyncTask().execute();

        jcphLists = new ArrayList<>();
        jcphAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, jcphLists);
        jcphAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spJcph.setAdapter(jcphAdapter);

        // The proxy is built before the task below runs, because doInBackground uses this field.
        getBatchNumbersProxy = Configuration.getConfiguration().getProxyFactory().build(
            new ProxyConfiguration().setAttr("method", "getBatchNumbers")
        );
        new GetBatchNumAsyncTask().execute();
    }

    /**
     * Loads the batch list for spJcph. On success the list is replaced in place so jcphAdapter
     * keeps the same backing list. On failure a toast shows the error text.
     */
    protected class GetBatchNumAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String errMsg;
        private List<RegisteredCar> temps;

        public GetBatchNumAsyncTask() {

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            HashMap<String, String> param = new HashMap<>();
            getBatchNumbersProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        // An empty errMsg is what marks success for the check at the end of
                        // doInBackground.
                        errMsg = "";
                        Gson gson = new Gson();
                        temps = gson.fromJson(response.getResponse(), new TypeToken<List<RegisteredCar>>() {
                        }.getType());
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            // True only when the success branch set errMsg to the empty string. An error message
            // or a null errMsg both give false.
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                jcphLists.clear();
                jcphLists.addAll(temps);
                jcphAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(CarRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Binds the common views and creates every shared list before any adapter or task uses it. It
     * then runs setup in a fixed order: adapters, listeners, the supplier load, plate entry and
     * history, the car-only parts, the register proxy, and last the printer connection.
     * setSpinnerAdapter wraps the lists and carOrTrainInit hands locNums to the auto-complete, so
     * both must come after the lists exist.
     */
    @Override
    public void initComponent() {
        sp_custmos = (Spinner) findViewById(R.id.sp_customs);
        sp_material = (Spinner) findViewById(R.id.sp_material);
        sp_contract = (Spinner) findViewById(R.id.sp_contract);
        sp_weight = (Spinner) findViewById(R.id.sp_weight);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_history = (Button) findViewById(R.id.btn_history);

        btnCustomer = (Button) findViewById(R.id.btnCustomer);
        tv_payment = (TextView) findViewById(R.id.tv_payment);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        et_carcode = (EditText) findViewById(R.id.et_carcode);

        et_inputWeight = (EditText) findViewById(R.id.et_weight);
        etCustomer = (EditText) findViewById(R.id.etCustomer);

        // All three flags start false, so registration is refused until the loads have returned
        // items.
        blContract = false;
        blMaterial = false;
        blCustom = false;

        datas = new ArrayList<>();
        customs = new ArrayList<>();
        materials = new ArrayList<>();
        contracts = new ArrayList<>();
        matEsts = new ArrayList<>();
        locNums = new ArrayList<>();
        setSpinnerAdapter();
        setListener();
        // Runs in the background. When it returns suppliers, the spinner selection runs the
        // supplier listener set above, and that listener starts the material load.
        new CustomAsyncTask().execute();
        setCarViewInfomation();
        carOrTrainInit();
        // Built once and shared by every RegisterAsyncTask. A registration can only be confirmed
        // after user input, by which time this field is set.
        registerProxy = Configuration.getConfiguration().getProxyFactory().build(
                new ProxyConfiguration().setAttr("method", "registerCar")
        );
        new initBlueTooth().execute();
    }

    /**
     * 在后台连接打印机
     */
    private class initBlueTooth extends AsyncTask {
        /**
         * Runs the printer connect off the main thread. The task returns null and has no
         * onPostExecute, so the screen gets no result from the connect.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            PrintUtils.getInstence().connect();
            return null;
        }
    }

    /**
     * Sets up plate entry and the plate history. The plate field is made unfocusable so a tap
     * opens the plate keyboard instead of the system one, and ticking cb_keyBox switches to
     * ordinary text input. The history is loaded and pruned here, and again each time the picker
     * opens.
     */
    protected void setCarViewInfomation() {
        btn_carcode = (Button) findViewById(R.id.btn_carcode);
        final CheckBox keyBox = (CheckBox) findViewById(R.id.cb_keyBox);
        et_carcode.setFocusable(false);
        et_carcode.setFocusableInTouchMode(false);
        keyboardUtil = new LiscenceKeyboardUtil(this, et_carcode);
        cpcl = new PrintPP_CPCL();
        carHistories = new ArrayList<>();
        keyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked: the field takes focus and plain text input. The plate keyboard is
                // hidden so two keyboards are not shown at once.
                if (b) {
                    et_carcode.setFocusableInTouchMode(true);
                    et_carcode.setFocusable(true);
                    et_carcode.requestFocus();
                    keyboardUtil.hideKeyboard();
                    et_carcode.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    // Unchecked: no focus and TYPE_NULL keep the system keyboard away, so taps
                    // reach the plate keyboard through the click listener below.
                    et_carcode.setFocusable(false);
                    et_carcode.setFocusableInTouchMode(false);
                    et_carcode.setInputType(InputType.TYPE_NULL);
                }

            }
        });
        et_carcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only while the box is unticked. When it is ticked, the system keyboard is used
                // instead.
                if (!keyBox.isChecked()) {
                    keyboardUtil.showKeyboard();
                }
            }
        });
        BoxStore boxStore = Configuration.getConfiguration().getBoxStore();
        box = boxStore.boxFor(CarHistory.class);
        queryLocalCarNo();
        btn_carcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading first prunes old entries and keeps datas and carHistories in step, so
                // a dialog position points at the same entry in carHistories.
                queryLocalCarNo();
                adapter = new ArrayAdapter<String>(CarRegisterActivity.this, android.R.layout.simple_list_item_1, datas);
                AlertDialog.Builder builder = new AlertDialog.Builder(CarRegisterActivity.this);
                builder.setTitle("历史车号");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a position in datas. It can index carHistories because
                        // queryLocalCarNo filled both lists in the same order.
                        et_carcode.setText(carHistories.get(which).getCarNo());
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Wraps each shared list in an adapter and attaches it. The lists are later changed in place
     * and the adapters notified, so these list objects must not be replaced. Suppliers use a
     * multi-line row layout for both the closed view and the dropdown.
     */
    private void setSpinnerAdapter() {
        //供应商
        supplierAdapter = new ArrayAdapter<Custom>(this, R.layout.spinner_drop_mulline, customs);
        supplierAdapter.setDropDownViewResource(R.layout.spinner_drop_mulline);
        sp_custmos.setAdapter(supplierAdapter);
        //物资
        materialAdapter = new ArrayAdapter<Material>(this, android.R.layout.simple_spinner_item, materials);
        materialAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_material.setAdapter(materialAdapter);
        //合同
        contractAdapter = new ArrayAdapter<Contract>(this, android.R.layout.simple_spinner_item, contracts);
        contractAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_contract.setAdapter(contractAdapter);
        //预估量
        materialEstAdapter = new ArrayAdapter<MaterialEst>(this, android.R.layout.simple_spinner_item, matEsts);
        materialEstAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_weight.setAdapter(materialEstAdapter);
    }

    /**
     * Reloads the plate history newest first and rebuilds datas from it. An entry whose age in
     * whole days is over seven is deleted from the store and from carHistories, so datas and
     * carHistories end with the same plates in the same order. For example, an entry 7.9 days old
     * gives day = 7 by integer division and is kept, while one 8 days old gives day = 8 and is
     * removed.
     */
    private void queryLocalCarNo() {
        carHistories.clear();
        datas.clear();
        carHistories.addAll(box.query().orderDesc(CarHistory_.createDate).build().find());
        Iterator<CarHistory> iterator = carHistories.iterator();
        while (iterator.hasNext()) {
            CarHistory c = iterator.next();
            // Milliseconds in a day: 1000 * 60 * 60 * 24 = 86,400,000. This fits in an int before
            // it is widened to long.
            long time = 1000 * 60 * 60 * 24;
            long day = (Calendar.getInstance().getTime().getTime() - c.getCreateDate().getTime()) / time;
            if (day > 7) {
                box.remove(c);
                // Removing through the iterator lets the entry leave the list during the walk
                // without a ConcurrentModificationException.
                iterator.remove();
            } else {
                datas.add(c.getCarNo());
            }
        }
    }

    /**
     * Fallback estimate list. It replaces matEsts with one entry per string in the selectWeight
     * array resource. MaterialEstAsyncTask uses it when the server returns no estimates.
     */
    protected void setZJLmatEsts() {
        matEsts.clear();
        String[] weights = getResources().getStringArray(R.array.selectWeight);
        for (int i = 0; i < weights.length; i++) {
            matEsts.add(new MaterialEst(weights[i]));
        }
        materialEstAdapter.notifyDataSetChanged();
    }

    /**
     * Called from RegisterAsyncTask.onPostExecute after the server accepts a registration. It
     * records the plate in the local history, then asks whether to print. If the operator
     * confirms, it prints a slip with the plate, the server's response as the bar code, the
     * material, the supplier and the time.
     */
    protected void RegisterSucceed(String carNo, String customer, String material, final String barCode) {
        // If the plate is already in the history, it refreshes that entry's date instead of adding
        // a duplicate. The history is read again first, so it holds the saves made since loading.
        queryLocalCarNo();
        // Only the first matching entry has its date refreshed; the break ends the loop there.
        if (datas.contains(carNo)) {
            for (CarHistory carHistory : carHistories) {
                if (carHistory.getCarNo().equals(carNo)) {
                    carHistory.setCreateDate(Calendar.getInstance().getTime());
                    box.put(carHistory);
                    break;
                }
            }
        } else {
            CarHistory carHistory = new CarHistory();
            carHistory.setCarNo(carNo);
            carHistory.setCreateDate(Calendar.getInstance().getTime());
            box.put(carHistory);
        }
        // The time is taken now, not when the print button is pressed, so the slip shows when the
        // registration succeeded.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final String printDate = format.format(c.getTime());

        new AlertDialog.Builder(this)
                .setTitle("是否打印？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This RegisteredCar only carries values to the print call. It is filled
                        // from the values captured when the registration finished.
                        RegisteredCar rc = new RegisteredCar();
                        rc.setCarNo(carNo);
                        rc.setBpOutId(barCode);
                        rc.setMaterial(material);
                        rc.setCustomer(customer);
                        rc.setRecordTime(printDate);
                        PrintUtils.getInstence().printInfomation(CarRegisterActivity.this, rc);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * Wires the register and history buttons, the three cascading spinners, and the supplier
     * filter button.
     */
    protected void setListener() {
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three flags are checked first and in this order, so the toast names the
                // first list that has nothing loaded.
                if (!blCustom) {
                    Toast.makeText(CarRegisterActivity.this, "请选择供应商名称", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!blMaterial) {
                    Toast.makeText(CarRegisterActivity.this, "请选择物资名称", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!blContract) {
                    Toast.makeText(CarRegisterActivity.this, "请选择合同号", Toast.LENGTH_LONG).show();
                    return;
                }

                final Custom custom1 = (Custom) sp_custmos.getSelectedItem();
                final String DRIVER_NAME;
                final String DRIVER_TEL;
                final String DRIVER_PASSWORD;
                final String locNum;
                // Driver name, phone, password and location code are read only for a car whose
                // supplier has isnotNC "1", the same case in which the driver section is shown.
                // Every other case sends them as empty strings, so the request always carries all
                // the keys.
                if (custom1.getIsnotNC().equals("1") && getVehicle().equals("car")) {
                    DRIVER_NAME = et_DriverName.getText().toString();
                    DRIVER_TEL = et_LinkTel.getText().toString();
                    DRIVER_PASSWORD = tv_password.getText().toString();
                    String temp;
                    // Any exception while reading the chosen location leaves the location code
                    // empty instead of stopping the registration.
                    try {
                        temp = acsLocationNum.getSelect().toString();
                    } catch (Exception e) {
                        temp = "";
                    }
                    locNum = temp;
                } else {
                    DRIVER_NAME = "";
                    DRIVER_TEL = "";
                    DRIVER_PASSWORD = "";
                    locNum = "";
                }
                final String customId = custom1.getCustomId();
                final Material mat = (Material) sp_material.getSelectedItem();
                final String materialId = mat.getMaterialId();
                final String contractId = ((Contract) sp_contract.getSelectedItem()).getContractId();
                final String custom = custom1.getCustomName();
                final String carCode = et_carcode.getText().toString().trim();
                final String materialName = mat.getMaterialName();
                String weight = "";
                // A material with isWeight "1" takes its load from the estimate spinner, and any
                // other material takes a typed number. This matches which of the two views the
                // material listener shows.
                if ("1".equals(mat.getIsWeight())) {
                    MaterialEst est = (MaterialEst) sp_weight.getSelectedItem();
                    // With an empty estimate list the selection is null, the load stays empty, and
                    // the check below asks for it.
                    weight = est == null ? "" : est.getMaterialAmount();
                } else {
                    String temp = et_inputWeight.getText().toString().trim();
                    if (TextUtils.isEmpty(temp)) {
                        weight = "";
                    } else {
                        // Round-tripping through Integer removes leading zeros, for example "007"
                        // becomes "7". Input that is not numeric or is too large for an int is
                        // left empty, so the check below asks for the load.
                        try {
                            weight = String.valueOf(Integer.parseInt(temp));
                        } catch (NumberFormatException e) {
                            weight = "";
                        }
                    }
                }
                String arriveStation = "";
                // Empty ids are checked after the flags, because a selected item can still carry
                // an empty id.
                if (TextUtils.isEmpty(customId) || TextUtils.isEmpty(materialId) || TextUtils.isEmpty(contractId)) {
                    Toast.makeText(CarRegisterActivity.this, "请选择客户，物资以及合同号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(weight)) {
                    Toast.makeText(CarRegisterActivity.this, "请选择装载量", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(carCode)) {
                    Toast.makeText(CarRegisterActivity.this, "请输入或选择车牌号", Toast.LENGTH_LONG).show();
                    return;
                }
                //判断车号中不能出现I或者O
                if (carCode.contains("I") || carCode.contains("O")) {
                    Toast.makeText(CarRegisterActivity.this, "车牌号中不允许出现I或O", Toast.LENGTH_LONG).show();
                    return;
                }
                // Copied into a final local so the dialog listener can read it.
                final String finalWeight = weight;
                new AlertDialog.Builder(CarRegisterActivity.this)
                        .setTitle("提示")
                        .setMessage("确认登记？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Supplier and material names go to the constructor so the print
                                // step can show names rather than ids.
                                RegisterAsyncTask rat = new RegisterAsyncTask(custom, materialName);
                                // RegisterAsyncTask reads these by index: 0 supplier id, 1
                                // material id, 2 plate, 3 operator user id, 4 load, 5 contract id,
                                // 6 to 8 driver name, phone and password, 9 location code, 10
                                // arrive station, 11 plan number. Keep this order in step with
                                // those indexes.
                                rat.execute(customId, materialId, carCode,
                                        StaticData.getInstance().getLoginEntity().getOperator().getUserId(),
                                        finalWeight, contractId,
                                        DRIVER_NAME, DRIVER_TEL, DRIVER_PASSWORD, locNum, arriveStation, "", "");
                            }
                        }).create().show();
            }
        });

        btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarRegisterActivity.this, RegisteredActivity.class);
                // The history screen learns which vehicle type to list from the "vehicle" extra.
                intent.putExtra("vehicle", getVehicle());
                startActivity(intent);
            }
        });
        // A new supplier empties the material, contract and estimate lists and clears their flags
        // before the material load starts. Nothing from the previous supplier stays selectable
        // while the load is running. The size check skips the callback while the supplier list is
        // empty.
        sp_custmos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (customs.size() != 0) {
                    Custom custom = customs.get(i);
                    materials.clear();
                    contracts.clear();
                    matEsts.clear();
                    blMaterial = false;
                    blContract = false;

                    materialAdapter.notifyDataSetChanged();
                    contractAdapter.notifyDataSetChanged();
                    materialEstAdapter.notifyDataSetChanged();
                    // The payment label is cleared together with the contracts it described.
                    tv_payment.setText("");

                    new MaterialAsyncTask().execute(custom.getCustomId());

                    // The driver fields are cleared each time a qualifying supplier is picked, so
                    // entries made for one supplier are not carried to the next.
                    if ("car".equals(getVehicle())) {
                        if (custom.getIsnotNC().equals("1")) {
                            et_DriverName.setText("");
                            et_LinkTel.setText("");
                            ll_isnotNc.setVisibility(View.VISIBLE);
                        } else {
                            ll_isnotNc.setVisibility(View.GONE);
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        sp_material.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs only once both suppliers and materials are loaded. It starts the contract
                // load and switches the load input between the estimate spinner and the typed
                // field according to isWeight.
                if (customs.size() != 0 && materials.size() != 0) {
                    Material material = (Material) sp_material.getSelectedItem();
                    String customId = ((Custom) sp_custmos.getSelectedItem()).getCustomId();
                    String materialId = material.getMaterialId();

                    // The unit label shows the material's unit name in parentheses.
                    tvUnit.setText("装载量(" + material.getUnitName() + ")");

                    new ContractAsyncTask().execute(customId, materialId);
                    if ("1".equals(material.getIsWeight())) {
                        // The old estimates are cleared before the load starts, so a stale
                        // estimate cannot be picked while the new list loads.
                        matEsts.clear();
                        materialEstAdapter.notifyDataSetChanged();
                        et_inputWeight.setVisibility(View.GONE);
                        sp_weight.setVisibility(View.VISIBLE);
                        new MaterialEstAsyncTask().execute(materialId);
                    } else {
                        et_inputWeight.setText("");
                        et_inputWeight.setVisibility(View.VISIBLE);
                        sp_weight.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        sp_contract.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is checked against INVALID_POSITION before it indexes contracts.
                // The chosen contract's payment code sets the tv_payment label, and
                // checkByMaterial runs afterwards.
                if (position != AdapterView.INVALID_POSITION) {
                    String date = contracts.get(position).getPayment();
                    getContractType(date);

                    checkByMaterial();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = etCustomer.getText().toString();
                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(CarRegisterActivity.this, "请输入过滤信息", Toast.LENGTH_LONG).show();
                } else {
                    new CustomQueryAsyncTask().execute(value);
                }
            }
        });
    }

    /**
     * Hook called after each contract selection. It does nothing in this class.
     */
    protected void checkByMaterial() {
    }

    /**
     * Maps a contract's payment code to a label. "1", "2" and "3" each pick one fixed label, and
     * any other code sets tv_payment to empty.
     */
    protected void getContractType(String date) {
        String content = "";
        switch (date) {
            case "1":
                content = "长期";
                break;
            case "2":
                content = "单次";
                break;
            case "3":
                content = "包干";
                break;
        }
        tv_payment.setText(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the printer link that initBlueTooth opened when the screen started.
        PrintUtils.getInstence().disConnect();
    }

    @Override
    public void setDisplayValue() {

    }

    /**
     * Loads the contracts for a supplier and material. strings[0] is the supplier id and
     * strings[1] the material id, in the order the material listener passes them. A non-empty
     * result replaces the contract list, sets blContract and shows the first contract's payment
     * label. An empty result only clears blContract, and the list stays as the supplier listener
     * left it.
     */
    protected class ContractAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String errMsg;
        private List<Contract> tempcontract;

        @Override
        protected Boolean doInBackground(String... strings) {
            Proxy proxy = Configuration.getConfiguration().getProxyFactory().build(
                    new ProxyConfiguration().setAttr("method", "getContractsByTranstype")
            );
            HashMap<String, String> param = new HashMap<>();
            param.put("customerId", strings[0]);
            param.put("materialId", strings[1]);
            // One trans_type code is sent for "car" and the other for every other vehicle value.
            param.put("trans_type", getVehicle().equals("car") ? "100601" : "100602");
            proxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        Gson gson = new Gson();
                        tempcontract = gson.fromJson(response.getResponse(), new TypeToken<List<Contract>>() {
                        }.getType());
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            // The same success test as the other loads: true only when the success branch left
            // errMsg empty.
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (tempcontract.size() > 0) {
                    blContract = true;
                    contracts.clear();
                    contracts.addAll(tempcontract);
                    contractAdapter.notifyDataSetChanged();
                    // The label follows the first contract, which is the item the spinner shows
                    // after the refresh.
                    getContractType(contracts.get(0).getPayment());
                } else {
                    blContract = false;
                }
            } else {
                Toast.makeText(CarRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Sends one registration and reports the result. Success is marked by flag instead of errMsg,
     * and the body of a successful response is kept as barCode for the print step. On success it
     * shows a toast and calls RegisterSucceed with the plate from strings[2] and the names given
     * to the constructor.
     */
    protected class RegisterAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String errMsg;
        private String carNo;
        private String material, customer;
        private String barCode;
        private boolean flag = false;

        public RegisterAsyncTask(String customer, String material) {
            this.customer = customer;
            this.material = material;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String customerId = strings[0];
            String materialId = strings[1];
            carNo = strings[2];
            String createOp = strings[3];
            String estimateWeight = strings[4];
            String contractId = strings[5];
            HashMap<String, String> param = new HashMap<>();
            param.put("customerId", customerId);
            param.put("materialId", materialId);
            param.put("contractId", contractId);
            param.put("carNo", carNo);
            param.put("createOp", createOp);
            param.put("estimateWeight", estimateWeight);
            param.put("vType", getVehicle());
            param.put("DRIVER_NAME", strings[6]);
            param.put("DRIVER_TEL", strings[7]);
            param.put("DRIVER_PASSWORD", strings[8]);
            param.put("LOCATER_CODE", strings[9]);
            param.put("arriveStation", strings[10]);
            param.put("planNum", strings[11]);
            // Uses the shared registerProxy built in initComponent, so that proxy must exist
            // before any registration runs.
            registerProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        flag = true;
                        barCode = response.getResponse();
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            // flag starts false and only the success branch sets it, so an error, a failed
            // response, or a callback that has not run by now all give false.
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                Toast.makeText(CarRegisterActivity.this, "登记成功", Toast.LENGTH_LONG).show();
                RegisterSucceed(carNo, customer, material, barCode);
            } else {
                Toast.makeText(CarRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the load estimates for a material, together with the vehicle type. A non-empty result
     * replaces matEsts. An empty one falls back to setZJLmatEsts, so the spinner still offers
     * choices.
     */
    protected class MaterialEstAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String errMsg;
        private List<MaterialEst> temps;

        @Override
        protected Boolean doInBackground(String... strings) {
            Proxy proxy = Configuration.getConfiguration().getProxyFactory().build(
                    new ProxyConfiguration().setAttr("method", "getMaterialEstInfo")
            );
            HashMap<String, String> param = new HashMap<>();
            param.put("materialId", strings[0]);
            param.put("vType", getVehicle());
            proxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        Gson gson = new Gson();
                        temps = gson.fromJson(response.getResponse(), new TypeToken<List<MaterialEst>>() {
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
                if (temps.size() > 0) {
                    matEsts.clear();
                    matEsts.addAll(temps);
                    materialEstAdapter.notifyDataSetChanged();
                } else {
                    setZJLmatEsts();
                }
            } else {
                Toast.makeText(CarRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the materials for the supplier id in strings[0]. blMaterial follows whether any came
     * back. On an empty result the list stays as the supplier listener left it, already cleared.
     */
    protected class MaterialAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String errMsg;
        private List<Material> tempmaterial;

        @Override
        protected Boolean doInBackground(String... strings) {
            Proxy proxy = Configuration.getConfiguration().getProxyFactory().build(
                    new ProxyConfiguration().setAttr("method", "getMaterialInfo")
            );
            HashMap<String, String> param = new HashMap<>();
            param.put("customerId", strings[0]);
            proxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        Gson gson = new Gson();
                        tempmaterial = gson.fromJson(response.getResponse(), new TypeToken<List<Material>>() {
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
                if (tempmaterial.size() > 0) {
                    blMaterial = true;
                    materials.clear();
                    materials.addAll(tempmaterial);
                    materialAdapter.notifyDataSetChanged();
                } else {
                    blMaterial = false;
                }
            } else {
                Toast.makeText(CarRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the full supplier list with no parameters. The list is replaced even when the result
     * is empty, and blCustom records whether the result has any entries.
     */
    protected class CustomAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private String errMsg;
        private List<Custom> tempCustoms;

        @Override
        protected Boolean doInBackground(Void... strings) {
            Proxy proxy = Configuration.getConfiguration().getProxyFactory().build(
                    new ProxyConfiguration().setAttr("method", "getCustomInfo")
            );
            HashMap<String, String> param = new HashMap<>();
            proxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        Gson gson = new Gson();
                        tempCustoms = gson.fromJson(response.getResponse(), new TypeToken<List<Custom>>() {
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
                customs.clear();
                customs.addAll(tempCustoms);
                supplierAdapter.notifyDataSetChanged();

                if (tempCustoms.size() > 0) {
                    blCustom = true;
                } else {
                    blCustom = false;
                }
            } else {
                Toast.makeText(CarRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads location codes into locNums, the list the auto-complete shares, and refreshes the
     * auto-complete through its adapter. blLocNum records whether any codes came back. An empty
     * result keeps the previous codes.
     */
    protected class LocNumAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String errMsg;
        private List<String> temps;

        @Override
        protected Boolean doInBackground(String... strings) {
            Proxy proxy = Configuration.getConfiguration().getProxyFactory().build(
                    new ProxyConfiguration().setAttr("method", "getLocaters")
            );
            HashMap<String, String> param = new HashMap<>();
            proxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        Gson gson = new Gson();
                        temps = gson.fromJson(response.getResponse(), new TypeToken<List<String>>() {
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
                if (temps.size() > 0) {
                    blLocNum = true;
                    locNums.clear();
                    locNums.addAll(temps);
                    acsLocationNum.getAdapter().notifyDataSetChanged();
                } else {
                    blLocNum = false;
                }
            } else {
                Toast.makeText(CarRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Filters suppliers by the text in strings[0]. A non-empty match replaces the supplier list.
     * An empty one clears blCustom and keeps the previous list in the spinner.
     */
    protected class CustomQueryAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String errMsg;
        private List<Custom> tempCustoms;

        @Override
        protected Boolean doInBackground(String... strings) {
            Proxy proxy = Configuration.getConfiguration().getProxyFactory().build(
                    new ProxyConfiguration().setAttr("method", "getCustomInfoByKeyValue")
            );
            HashMap<String, String> param = new HashMap<>();
            param.put("keyValue", strings[0]);
            proxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        Gson gson = new Gson();
                        tempCustoms = gson.fromJson(response.getResponse(), new TypeToken<List<Custom>>() {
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
                if (tempCustoms.size() > 0) {
                    blCustom = true;
                    customs.clear();
                    customs.addAll(tempCustoms);
                    // The same adapter is attached again instead of notified, so the spinner
                    // rebuilds from the updated customs list.
                    sp_custmos.setAdapter(supplierAdapter);
                } else {
                    Toast.makeText(CarRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    blCustom = false;
                }
            } else {
                Toast.makeText(CarRegisterActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Back closes the plate keyboard when it is showing and consumes the key. Otherwise back
     * behaves as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardUtil != null && keyboardUtil.isShown()) {
            keyboardUtil.hideKeyboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
