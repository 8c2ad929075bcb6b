/*
 * Lists registered cars for a chosen hour-precision time window and lets the operator assign a
 * batch number to one of them. initComponent binds the views, builds three proxies keyed by remote
 * method name and wires the date pickers, the search button and the row taps; setDisplayValue,
 * which needs those views, fills a default window and loads batch numbers into the dialog spinner.
 * Search runs GetRegisteredCars, whose result replaces the list adapter's contents. Tapping a row
 * fills the one shared dialog, and its confirm button starts SaveDataTask, which on success closes
 * the dialog and repeats the search with the current field values.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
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
import beldato.com.szandroid.adapter.SelectCbActivityAdapter;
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

public class SelectCbActivity extends AutoUpdateActivity {
    protected static final int REQCODE = 215;

    protected ListView registeredCarView;
    protected EditText startDate;
    protected EditText endDate;
    protected EditText etCarNo;
    protected Button btnSearch;

    /**
     * Each proxy is bound to one remote method through its "method" attribute, and is reused for
     * every request of that kind.
     */
    protected Proxy getRegisteredCarProxy;
    protected Proxy saveBatchNumberByCarIdProxy;
    protected Proxy getBatchNumbersProxy;
    protected Gson gson;
    protected SelectCbActivityAdapter adapter;

    protected DatePickDialog startDialog;
    protected DatePickDialog endDialog;

    /**
     * Hour precision is shared by the picker results, the default window and the parsing that
     * seeds each picker; GetRegisteredCars adds the minutes and seconds before sending.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");

    protected AlertDialog dialog;
    protected View dialogView;

    /**
     * Set on each row tap and read later by the dialog's confirm handler, so it always holds the
     * row shown in the dialog.
     */
    protected RegisteredCar selectedCar;

    protected ArrayAdapter<RegisteredCar> jcphAdapter;

    /**
     * Backing list for the batch spinner; once GetBatchNumAsyncTask succeeds, index 0 holds a
     * blank RegisteredCar ahead of the server's entries.
     */
    protected List<RegisteredCar> jcphLists;
    private Spinner spBatchNum;
    protected CheckBox cbAll;

    @Override
    public int getView() {
        return R.layout.activity_cboper;
    }

    @Override
    public void initComponent() {
        startDialog = new DatePickDialog(this);
        endDialog = new DatePickDialog(this);
        registeredCarView = (ListView) findViewById(R.id.lv_registeredcar);
        startDate = (EditText) findViewById(R.id.et_startDate);
        endDate = (EditText) findViewById(R.id.et_endDate);
        btnSearch = (Button) findViewById(R.id.btn_search);
        cbAll = (CheckBox) findViewById(R.id.cb_all);
        // registeredCarView must already be found here, because initAdapter calls setAdapter on
        // it, and setListener below reads the adapter.
        initAdapter();
        getRegisteredCarProxy = Configuration.getConfiguration().getProxyFactory().build(
                new ProxyConfiguration().setAttr("method", "queryCBRegisteredCar"));
        saveBatchNumberByCarIdProxy = Configuration.getConfiguration().getProxyFactory().build(
                new ProxyConfiguration().setAttr("method", "saveBatchNumberByCarId"));
        getBatchNumbersProxy = Configuration.getConfiguration().getProxyFactory().build(
                new ProxyConfiguration().setAttr("method", "getBatchNumbers"));
        gson = new GsonBuilder().create();
        initDialog();
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is reconfigured on every open, so the same dialog always has the same
                // limits, title and format no matter what ran before.
                startDialog.setYearLimt(1);
                startDialog.setTitle("选择开始时间");
                startDialog.setType(DateType.TYPE_YMDH);
                startDialog.setMessageFormat("yyyy-MM-dd HH");
                startDialog.setOnChangeLisener(null);
                startDialog.setOnSureLisener(new OnSureLisener() {

                    @Override
                    public void onSure(Date date) {
                        startDate.setText(format.format(date));
                    }
                });
                // Seeds the picker with the field's current value; if that text does not parse,
                // the trace is printed and the picker opens without a new start date.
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
                endDialog.setTitle("选择结束时间");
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
                    endDialog.setStartDate(format.parse(endDate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                endDialog.show();
            }
        });

        // setListener also binds etCarNo, so initData cannot run before initComponent has
        // finished.
        setListener();
    }

    @Override
    public void setDisplayValue() {
        Calendar c = Calendar.getInstance();
        // The window ends one hour ahead of now and starts two days before that end. For example,
        // at 14:30 the end shows hour 15 today and the start shows hour 15 two days earlier; at
        // 23:30 the end rolls over to hour 00 of the next day.
        c.add(Calendar.HOUR_OF_DAY, 1);
        endDate.setText(format.format(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, -2);
        startDate.setText(format.format(c.getTime()));
        // Batch numbers are fetched here, so the spinner stays empty, and any save is refused,
        // until this task succeeds.
        new GetBatchNumAsyncTask().execute();
    }

    protected void initAdapter() {
        adapter = new SelectCbActivityAdapter(this);
        registeredCarView.setAdapter(adapter);
    }

    protected void initDialog() {
        // Inflated once and reused for every row; the holder stored as its tag lets each tap
        // refill the same views.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cbselect, null);
        SelectCbActivityAdapter.ViewHolder holder = new SelectCbActivityAdapter.ViewHolder();
        holder.carNo = (TextView) dialogView.findViewById(R.id.tv_carNo);
        holder.customer = (TextView) dialogView.findViewById(R.id.tv_customer);
        holder.material = (TextView) dialogView.findViewById(R.id.tv_material);
        holder.payment = (TextView) dialogView.findViewById(R.id.tv_payment);
        holder.operator = (TextView) dialogView.findViewById(R.id.tv_operator);
        holder.recordTime = (TextView) dialogView.findViewById(R.id.tv_recordTime);
        holder.state = (TextView) dialogView.findViewById(R.id.tv_state);
        holder.tvJcph = (TextView) dialogView.findViewById(R.id.tv_jcph);
        spBatchNum = (Spinner) dialogView.findViewById(R.id.sp_batchNum);
        jcphLists = new ArrayList<>();
        // The spinner shows each RegisteredCar's toString, and the save handler sends the selected
        // item's toString as the batch number.
        jcphAdapter = new ArrayAdapter<RegisteredCar>(this, android.R.layout.simple_spinner_item, jcphLists);
        jcphAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBatchNum.setAdapter(jcphAdapter);
        dialogView.setTag(holder);

        // The confirm button gets no listener here. Its real handler is attached after show,
        // through getButton, which gives the button only once the dialog is shown, so the dialog
        // stays open until a save succeeds.
        dialog = new AlertDialog.Builder(this).setView(dialogView).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, null).create();
    }

    private void initData() {
        String start = startDate.getText().toString();
        String end = endDate.getText().toString();
        // Sent as isAll: "1" when the all box is checked, otherwise "0".
        String s = cbAll.isChecked() ? "1" : "0";
        String carNo = etCarNo.getText().toString();
        // Argument order (start, end, car number, isAll) must match the indexes GetRegisteredCars
        // reads.
        new GetRegisteredCars().execute(start, end, carNo, s);
    }

    protected void setListener() {
        etCarNo = (EditText) findViewById(R.id.et_carcode);
        // Asks for a numeric keyboard for the car number field.
        etCarNo.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        registeredCarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCar = (RegisteredCar) adapter.getItem(position);
                SelectCbActivityAdapter.ViewHolder holder =
                        (SelectCbActivityAdapter.ViewHolder) dialogView.getTag();
                holder.setValue(selectedCar);
                dialog.show();
                // Must come after dialog.show(), since the button is looked up through the shown
                // dialog; each tap sets a fresh handler, which reads the current selectedCar.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击了保存
                        Object batch = spBatchNum.getSelectedItem();
                        // With nothing selected, for example before batch numbers load, the value
                        // is empty and the user gets a toast instead of a save.
                        String batchNum = batch == null ? "" : batch.toString();
                        String id = selectedCar.getId();
                        if (TextUtils.isEmpty(batchNum)) {
                            Toast.makeText(SelectCbActivity.this, "请选择批次号", Toast.LENGTH_LONG).show();
                        } else {
                            // The logged-in operator's user name is sent as opId.
                            String userName = StaticData.getInstance().getLoginEntity().getOperator().getUserName();
                            new SaveDataTask().execute(id, batchNum, userName);
                        }
                    }
                });

            }
        });
    }


    //获取批次号
    protected class GetBatchNumAsyncTask extends AsyncTask<String, Void, Boolean> {

        private String errMsg;
        private List<RegisteredCar> temps;

        public GetBatchNumAsyncTask() {
        }

        @Override
        protected Boolean doInBackground(final String... args) {
            // The batch list request carries no parameters.
            HashMap<String, String> param = new HashMap<>();
            getBatchNumbersProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        Gson gson = new Gson();
                        temps = gson.fromJson(response.getResponse(), new TypeToken<List<RegisteredCar>>() {
                        }.getType());
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            // errMsg starts as null and only a successful response sets it to "", so an error, a
            // failed response or a callback that has not run by this point all give false.
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // Clearing first keeps repeated loads from piling up duplicates; the blank entry
                // is re-added at index 0 each time.
                jcphLists.clear();
                jcphLists.add(new RegisteredCar());
                jcphLists.addAll(temps);
                jcphAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(SelectCbActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class SaveDataTask extends AsyncTask<String, Void, Void> {
        private String errMsg;
        private boolean result;

        @Override
        protected Void doInBackground(String... strs) {
            Map<String, String> params = new HashMap<>();
            // Argument order from the confirm handler: car id, batch number, operator user name.
            params.put("carId", strs[0]);
            params.put("batchNumber", strs[1]);
            params.put("opId", strs[2]);
            saveBatchNumberByCarIdProxy.request(params, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    result = false;
                    errMsg = e.getMessage();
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
            // The outcome goes through the result and errMsg fields; result stays false and errMsg
            // null if neither callback has run when onPostExecute reads them.
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            if (result) {
                dialog.dismiss();
                // Re-runs the search with the values now in the fields, so the list shows the
                // saved row's new state.
                initData();
                Toast.makeText(SelectCbActivity.this, "操作成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SelectCbActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    protected class GetRegisteredCars extends AsyncTask<String, Void, Void> {
        private String errMsg;
        private boolean result;
        private List<RegisteredCar> cars;

        @Override
        protected Void doInBackground(String... strs) {
            Map<String, String> params = new HashMap<>();
            // Completes the hour-precision field text into a full timestamp, e.g. "yyyy-MM-dd 15"
            // becomes "yyyy-MM-dd 15:00:00".
            params.put("queryStartDate", strs[0] + ":00:00");
            params.put("queryEndDate", strs[1] + ":00:00");
            params.put("carNo", strs[2]);
            params.put("isAll",strs[3]);
            getRegisteredCarProxy.request(params, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    result = false;
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        // Parses with the activity's shared gson into a list of RegisteredCar.
                        cars = gson.fromJson(response.getResponse(),
                                new TypeToken<List<RegisteredCar>>() {
                                }.getType());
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
        protected void onPostExecute(Void ret) {
            // result defaults to false, so if no callback has run the old list is kept and a toast
            // shows errMsg, which may be null.
            if (result) {
                // The adapter's list is replaced on the UI thread, just before it is told.
                adapter.getRegisteredCars().clear();
                adapter.getRegisteredCars().addAll(cars);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(SelectCbActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
