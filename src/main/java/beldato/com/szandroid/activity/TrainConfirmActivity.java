/*
 * Runs a confirmation screen for train vehicles: it loads materials into a spinner, lets the user
 * set an hour range, car number, material and an "all" flag, then queries registered cars and
 * lists them through ConfirmActivityAdapter. Tapping a listed car fills a shared detail dialog,
 * and its confirm button sends that car's id with the logged-in operator's id, removing the car
 * from the list on success. Each AsyncTask stores its callback's outcome in its own fields during
 * doInBackground and applies it on the UI thread in onPostExecute. The adapter's list is shared by
 * the search and confirm tasks, and selectedCar links the item click to the confirm request.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.R;
import beldato.com.szandroid.adapter.ConfirmActivityAdapter;
import beldato.com.szandroid.domain.Material;
import beldato.com.szandroid.domain.RegisteredCar;
import beldato.com.szandroid.domain.StaticData;
import beldato.com.szandroid.update.AutoUpdateActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

/**
 * getVehicle is sent as vType on every search, so a subclass shares the query and lists only its
 * own vehicle type.
 */
public class TrainConfirmActivity extends AutoUpdateActivity implements Vehicle {

    protected CheckBox cbAll;
    protected Spinner spMaterial;
    protected EditText startDate;
    protected EditText endDate;
    protected Button btnSearch;
    protected ListView registeredCarView;
    protected EditText etCarNo;
    protected Proxy EntruckConfirmTrain;
    /**
     * Not built in this class; TrainOutConfirmActivity builds it in its own initComponent after
     * calling this one.
     */
    protected Proxy OutConfirmTrain;

    protected Proxy queryRegisteredVehicle;
    protected Proxy allMaterialProxy;
    protected Gson gson;
    protected DatePickDialog startDialog;
    protected DatePickDialog endDialog;
    protected List<Material> materials;
    protected ConfirmActivityAdapter adapter;
    /**
     * Hour precision is shared by both date fields, both pickers' onSure handlers and
     * setDisplayValue, so text written by one always parses back with this pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
    protected View dialogView;
    protected AlertDialog dialog;
    /**
     * Set by every item click, read by btnConfirmClick, and captured by a confirm task when that
     * task is constructed.
     */
    protected RegisteredCar selectedCar;

    @Override
    public void initComponent() {
        startDialog = new DatePickDialog(this);
        endDialog = new DatePickDialog(this);
        registeredCarView = (ListView) findViewById(R.id.lv_registeredcar);
        startDate = (EditText) findViewById(R.id.et_startDate);
        endDate = (EditText) findViewById(R.id.et_endDate);
        btnSearch = (Button) findViewById(R.id.btn_search);
        spMaterial = (Spinner) findViewById(R.id.sp_material);
        cbAll = (CheckBox) findViewById(R.id.cb_all);
        // Must follow the lookup of registeredCarView, because initAdapter attaches the adapter to
        // that view.
        initAdapter();

        queryRegisteredVehicle = Configuration.getConfiguration()
                .getProxyFactory()
                .build(new ProxyConfiguration().setAttr("method", "queryRegisteredCar"));
        EntruckConfirmTrain = Configuration.getConfiguration()
                .getProxyFactory()
                .build(new ProxyConfiguration().setAttr("method", "EntruckConfirmTrain"));
        allMaterialProxy = Configuration.getConfiguration()
                .getProxyFactory()
                .build(new ProxyConfiguration().setAttr("method", "getAllMaterialInfo"));
        materials = new ArrayList<>();
        // The spinner stays empty until this task finishes; a search in the meantime sends a null
        // rawId.
        new MaterialAsyncTask().execute();
        gson = new GsonBuilder().create();

        // Must run before any item click, since the click listener reads the holder stored as
        // dialogView's tag.
        initDialog();
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is reconfigured on each click, and a new onSure listener replaces the
                // previous one.
                startDialog.setYearLimt(1);
                startDialog.setTitle("选择时间");
                startDialog.setType(DateType.TYPE_YMDH);
                startDialog.setMessageFormat("yyyy-MM-dd HH");
                startDialog.setOnChangeLisener(null);
                startDialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        startDate.setText(format.format(date));
                    }
                });
                // The picker opens at the time in the field; if the text does not parse, the trace
                // is printed and the picker keeps its previous start date.
                try {
                    startDialog.setStartDate(format.parse(startDate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                startDialog.show();
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog.setYearLimt(1);
                endDialog.setTitle("选择时间");
                endDialog.setType(DateType.TYPE_YMDH);
                endDialog.setMessageFormat("yyyy-MM-dd HH");
                endDialog.setOnChangeLisener(null);
                endDialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        endDate.setText(format.format(date));
                    }
                });
                try {
                    // Same as the start field: unparseable text leaves the end picker at its
                    // previous start date.
                    endDialog.setStartDate(format.parse(endDate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                endDialog.show();
            }
        });
        // setListener also looks up etCarNo, so that field exists only after this call.
        setListener();
        findViewById(R.id.btn_scan).setVisibility(View.GONE);
    }

    @Override
    public void setDisplayValue() {
        // Example: at hour 10 the end field shows hour 11 today, and after subtracting two days
        // the start field shows hour 11 two days earlier.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 1);
        endDate.setText(format.format(c.getTime()));
        c.add(Calendar.DATE, -2);
        startDate.setText(format.format(c.getTime()));
    }

    protected void initAdapter() {
        adapter = new ConfirmActivityAdapter(this);
        registeredCarView.setAdapter(adapter);
    }

    protected void initDialog() {
        // Inflated once and reused for every car; item clicks only refresh its text views.
        dialogView = LayoutInflater.from(this).inflate(R.layout.registered_car_detail, null);
        ConfirmActivityAdapter.ViewHolder holder = new ConfirmActivityAdapter.ViewHolder();
        holder.carNo = (TextView) dialogView.findViewById(R.id.tv_carNo);
        holder.customer = (TextView) dialogView.findViewById(R.id.tv_customer);
        holder.material = (TextView) dialogView.findViewById(R.id.tv_material);
        holder.payment = (TextView) dialogView.findViewById(R.id.tv_payment);
        holder.operator = (TextView) dialogView.findViewById(R.id.tv_operator);
        holder.recordTime = (TextView) dialogView.findViewById(R.id.tv_recordTime);
        holder.state = (TextView) dialogView.findViewById(R.id.tv_state);
        dialogView.setTag(holder);
        dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btnConfirmClick();
                    }
                })
                .create();
    }

    protected void btnConfirmClick() {
        // Uses the car from the most recent item click; a click on a state 100 or 50 car still
        // sets selectedCar even though no dialog opens.
        new EntruckConfirmTrainAsyncTask().execute(selectedCar.getId(), StaticData.getInstance().getLoginEntity().getOperator().getUserId());
    }

    protected void setListener() {
        etCarNo = (EditText) findViewById(R.id.et_carcode);
        // Gives the car number field a numeric keyboard.
        etCarNo.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = startDate.getText().toString();
                String end = endDate.getText().toString();
                // Index 0 is the blank Material added after loading. It is sent as rawId just like
                // a real material, and an empty spinner searches like it.
                Material material = (Material) spMaterial.getSelectedItem();
                String materialId = material == null ? null : material.getMaterialId();
                // Sent as the text "true" or "false".
                String all = String.valueOf(cbAll.isChecked());
                String carNo = etCarNo.getText().toString();
                // Argument order must match the params indices read in GetRegisteredCars; the last
                // value, "", becomes opId.
                new GetRegisteredCars().execute(start, end, carNo, materialId, all, "");
            }
        });

        registeredCarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCar = (RegisteredCar) adapter.getItem(position);
                // Cars in state 100 or 50 open no dialog, so they cannot be confirmed from this
                // screen.
                if (selectedCar.getState() == 100 || selectedCar.getState() == 50) {
                    return;
                }
                ConfirmActivityAdapter.ViewHolder holder = (ConfirmActivityAdapter.ViewHolder) dialogView.getTag();
                // Copies the car's fields into the shared dialog's views before showing it.
                holder.setValue(selectedCar);
                dialog.show();
            }
        });
    }

    @Override
    public String getVehicle() {
        return "train";
    }

    /**
     * Each element appears in the spinner as its toString text.
     */
    protected <E> void setSpinner(Context context, List<E> lists, Spinner spinner) {
        ArrayAdapter<E> materialArradapter = new ArrayAdapter<E>(context, android.R.layout.simple_spinner_item, lists);
        materialArradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(materialArradapter);
    }

    @Override
    public int getView() {
        return R.layout.confirm_activity;
    }

    protected class MaterialAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Stays null until a callback sets it; only an empty string counts as success.
         */
        private String errMsg;
        private List<Material> tempmaterial;

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, String> param = new HashMap<>();
            allMaterialProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception error) {
                    errMsg = error.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        // The empty string marks success for the check in doInBackground's return.
                        errMsg = "";
                        tempmaterial = gson.fromJson(response.getResponse(), new TypeToken<List<Material>>() {
                        }.getType());
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            // Returns true only if errMsg is exactly "" when request returns; a null or non-empty
            // errMsg yields false.
            return ("".equals(errMsg)) ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Cleared first so that a repeated load does not duplicate entries.
                materials.clear();
                materials.add(new Material());
                materials.addAll(tempmaterial);
                setSpinner(TrainConfirmActivity.this, materials, spMaterial);
            } else
                Toast.makeText(TrainConfirmActivity.this, errMsg, Toast.LENGTH_LONG).show();
        }
    }

    protected class GetRegisteredCars extends AsyncTask<String, Void, Void> {

        private boolean result;
        private String errMsg;
        private List<RegisteredCar> cars;

        @Override
        protected Void doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            // The fields hold only up to the hour, so seconds and minutes are appended: a field
            // ending in hour 08 is sent ending in 08:00:00.
            param.put("queryStartDate", params[0] + ":00:00");
            param.put("queryEndDate", params[1] + ":00:00");
            param.put("carNo", params[2]);
            param.put("rawId", params[3]);
            param.put("all", params[4]);
            param.put("opId", params[5]);
            // The vehicle type comes from getVehicle, so subclasses can change it without touching
            // this task.
            param.put("vType", getVehicle());
            queryRegisteredVehicle.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception error) {
                    result = false;
                    errMsg = error.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        cars = gson.fromJson(response.getResponse(), new TypeToken<List<RegisteredCar>>() {
                        }.getType());
                        result = true;
                    } else {
                        result = false;
                        errMsg = response.getResponse();
                    }
                }
            });
            // The outcome travels to onPostExecute through the result, errMsg and cars fields, not
            // through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (this.result) {
                // The adapter's list is replaced in place on the UI thread, then the view is told.
                adapter.getRegisteredCars().clear();
                adapter.getRegisteredCars().addAll(cars);
                adapter.notifyDataSetChanged();
            } else {
                // Only a failure reported by the callback puts text in errMsg; if neither callback
                // ran, result stays false and the toast shows a null message.
                Toast.makeText(TrainConfirmActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class EntruckConfirmTrainAsyncTask extends AsyncTask<String, Void, Void> {

        private boolean result;
        private String errMsg;
        /**
         * Captured when the task is created, so a later item click that changes selectedCar does
         * not change which car is removed.
         */
        private RegisteredCar car = selectedCar;

        @Override
        protected Void doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("carId", params[0]);
            param.put("confirmOp", params[1]);
            EntruckConfirmTrain.request(param, new RequestCallback() {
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
                // Removes the car whose id was sent, then redraws the list.
                adapter.getRegisteredCars().remove(car);
                adapter.notifyDataSetChanged();
                Toast.makeText(TrainConfirmActivity.this, "操作成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(TrainConfirmActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
