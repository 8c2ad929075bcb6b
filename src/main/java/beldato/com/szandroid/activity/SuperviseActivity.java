/*
 * Lists supervise records for an hour-based date range and vehicle number, and lets the operator
 * confirm one record with up to two supervisor names. initComponent binds the views, builds the
 * single reusable confirm dialog and creates three remote proxies before it wires the listeners. A
 * search runs QuerySuperviseAsyncTask, which refills the supervises list that SuperViseAdapter
 * reads. A row tap or a scanned code sets selectSupervise, resets jzNames and shows the same
 * dialog. Its confirm button sends ConfirmSuperviseAsyncTask with the current selection and names,
 * then repeats the search so the list reflects the change.
 */
package beldato.com.szandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.R;
import beldato.com.szandroid.base.JzOperatorTextView;
import beldato.com.szandroid.base.Utils;
import beldato.com.szandroid.domain.StaticData;
import beldato.com.szandroid.domain.Supervise;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

public class SuperviseActivity extends ScanHandlerActivity {


    /**
     * Request code for the camera scan activity; onActivityResult acts only on results carrying
     * this code.
     */
    protected final static int REQCODE = 0x203;

    /**
     * Hour-precision pattern shared by both date fields, both pickers and setDisplayValue; the
     * query task appends ":00:00" to text in this shape.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
    protected Button btnSearch;
    protected EditText carcode;
    protected EditText endDate;
    protected EditText startDate;
    /**
     * Copy of the all checkbox taken when a search is sent, so ticking the box later does not
     * change row taps until the next search.
     */
    private boolean isConfirm;
    private LinearLayout linearLayout;
    /**
     * Record the confirm dialog acts on; a row tap or a scan lookup sets it, and the dialog's
     * positive button reads it at click time.
     */
    private Supervise selectSupervise;
    private List<Supervise> supervises;
    /**
     * Supervisor names for the open dialog; the add button refuses new entries once this holds
     * two, and getJZOperator joins it for the confirm request.
     */
    private List<String> jzNames;
    private ListView superviseLv;
    private CheckBox cbAll;

    protected DatePickDialog startDialog;
    protected DatePickDialog endDialog;
    protected AlertDialog dialog;
    private View dialogView;

    private SuperViseAdapter adapter;
    private Proxy querySuperviseProxy;
    private Proxy confirmSuperviseProxy;
    private Proxy querySuperviseCarByOutIdProxy;

    @Override
    public void initComponent() {
        init();
        initDialog();
        initMethod();

        // The adapter reads the supervises field directly, so that list must stay the same object
        // and only its contents may change.
        adapter = new SuperViseAdapter();
        superviseLv.setAdapter(adapter);

        superviseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows from a search made with the all box ticked open no dialog.
                if (!isConfirm) {
                    // Clears the names left over from a previous dialog before the logged-in
                    // operator's name is passed in again, so each opening starts from the same
                    // state.
                    linearLayout.removeAllViews();
                    jzNames.clear();
                    String userName = StaticData.getInstance().getLoginEntity().getOperator().getUserName();
                    new JzOperatorTextView(SuperviseActivity.this, userName, linearLayout, jzNames);
                    selectSupervise = supervises.get(i);
                    // The holder was attached to dialogView in initDialog; only its car, material
                    // and customer fields are set there.
                    ViewHolder holder = (ViewHolder) dialogView.getTag();
                    holder.setDisplayValue(selectSupervise);
                    dialog.show();
                }
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDatas();
            }
        });
        // Both this button and doHandlerResult lead to the same out-id lookup task.
        Button btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SuperviseActivity.this, ActivityBarcodeScan.class);
                startActivityForResult(intent, REQCODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, or results for other request codes, are ignored here.
        if (requestCode == REQCODE && resultCode == Activity.RESULT_OK) {

            final String strBarcode = data.getStringExtra("barcode");
            // AsyncTask instances can run only once, so every scan builds a new lookup task.
            Utils.doQueryBarCode(this, strBarcode, new querySuperviseByBarCodeAsyncTask());
        }
    }

    /**
     * Each proxy is tied to one remote method name; all three must exist before any task runs,
     * which is why initComponent calls this before wiring the listeners.
     */
    private void initMethod() {

        querySuperviseProxy = Configuration.getConfiguration().getProxyFactory()
                .build(new ProxyConfiguration().setAttr("method", "querySuperviseCar"));

        confirmSuperviseProxy = Configuration.getConfiguration().getProxyFactory()
                .build(new ProxyConfiguration().setAttr("method", "confirmSupervise"));

        querySuperviseCarByOutIdProxy = Configuration.getConfiguration().getProxyFactory()
                .build(new ProxyConfiguration().setAttr("method", "querySuperviseCarByOutId"));

    }

    protected void initDialog() {
        // The dialog layout is inflated once and reused for every confirmation, so its name list
        // must be cleared each time it is shown.
        dialogView = LayoutInflater.from(SuperviseActivity.this).inflate(R.layout.supervise_car_item, null);

        ViewHolder holder = new ViewHolder();
        holder.carcode = (TextView) dialogView.findViewById(R.id.tv_carNo);
        holder.material = (TextView) dialogView.findViewById(R.id.tv_material);
        holder.customerName = (TextView) dialogView.findViewById(R.id.tv_customer);
        // Only carcode, material and customerName are bound here; the holder's other fields stay
        // null, which ViewHolder.setDisplayValue allows because it touches only these three.
        dialogView.setTag(holder);

        Button btnAdd = (Button) dialogView.findViewById(R.id.addJzOperator);
        linearLayout = (LinearLayout) dialogView.findViewById(R.id.LinearLayout_Follows);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allows a new name only while fewer than two are held; for example, with the
                // operator's name and one added name the list holds two and the limit message
                // appears instead.
                if (jzNames.size() < 2) {
                    final EditText editText = new EditText(SuperviseActivity.this);
                    new AlertDialog.Builder(SuperviseActivity.this).setTitle("请输入监装人姓名").setView(editText)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The entered text is passed as typed; an empty entry
                                            // is still handed to JzOperatorTextView.
                                            new JzOperatorTextView(SuperviseActivity.this, editText.getText().toString(),
                                                    linearLayout, jzNames);
                                        }
                                    }).setNegativeButton("取消", null).create().show();
                } else {
                    new AlertDialog.Builder(SuperviseActivity.this).setTitle("提示").setMessage("当前监装人员最多为两人\n如需删除可点击对应名字删除").setNegativeButton("确定", null).create().show();
                }
            }
        });

        // Built once and reused; the confirm button sends the logged-in user id, the comma-joined
        // names and the id of whichever record was selected last.
        dialog = new AlertDialog.Builder(this).setView(dialogView).setTitle("监装确认？")
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new ConfirmSuperviseAsyncTask().execute(StaticData.getInstance().getLoginEntity().getOperator().getUserId(),
                                        getJZOperator(), selectSupervise.getSuperviseId());
                            }
                        }).create();
    }

    /**
     * Joins the names with commas and no spaces: two names "A" and "B" give "A,B", one name gives
     * just that name, and an empty list gives "".
     */
    private String getJZOperator() {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < jzNames.size(); i++) {
            if (i == 0) {
                names.append(jzNames.get(i));
            } else {
                names.append("," + jzNames.get(i));
            }
        }

        return names.toString();
    }

    private void initDatas() {
        // Snapshots the checkbox here so that row-tap behaviour matches the list that this search
        // returns.
        isConfirm = cbAll.isChecked();
        // Passes start, end, vehicle number and "true" or "false" for the checkbox, in the order
        // QuerySuperviseAsyncTask reads them by index.
        new QuerySuperviseAsyncTask().execute(startDate.getText().toString().trim(),
                endDate.getText().toString().trim(),
                carcode.getText().toString().trim(),
                String.valueOf(cbAll.isChecked()));
    }

    /**
     * Creates both lists before anything reads them and binds the view fields that setDisplayValue
     * and the date listeners use.
     */
    private void init() {
        supervises = new ArrayList<>();
        jzNames = new ArrayList<>();

        startDialog = new DatePickDialog(this);
        endDialog = new DatePickDialog(this);
        startDate = (EditText) findViewById(R.id.et_startDate);
        endDate = (EditText) findViewById(R.id.et_endDate);
        carcode = (EditText) findViewById(R.id.et_carcode);
        btnSearch = (Button) findViewById(R.id.btn_search);
        superviseLv = (ListView) findViewById(R.id.lv_supervise);


        cbAll = (CheckBox) findViewById(R.id.cb_all);

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDialog.setYearLimt(1);
                startDialog.setTitle("选择时间");
                startDialog.setType(DateType.TYPE_YMDH);
                startDialog.setMessageFormat("yyyy-MM-dd HH");
                startDialog.setOnChangeLisener(null);
                // The picker's chosen date is written back in the shared hour format, so the later
                // parse and the ":00:00" suffix still line up.
                startDialog.setOnSureLisener(new OnSureLisener() {

                    @Override
                    public void onSure(Date date) {
                        startDate.setText(format.format(date));
                    }
                });
                // Seeds the picker with the date already in the field; if the text does not match
                // the pattern, the trace is printed and the picker opens unseeded.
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
            public void onClick(View view) {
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
                    // Same seeding as for the start field, based on the end field's current text.
                    endDialog.setStartDate(format.parse(endDate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                endDialog.show();
            }
        });



    }

    /**
     * Reads startDate and endDate, so init must already have bound them.
     */
    @Override
    public void setDisplayValue() {
        Calendar c = Calendar.getInstance();
        // The end is the current hour plus one and the start is 48 hours before that end; if it is
        // now hour 14, the end shows hour 15 today and the start shows hour 15 two days earlier.
        c.add(Calendar.HOUR_OF_DAY, 1);
        endDate.setText(format.format(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, -2);
        startDate.setText(format.format(c.getTime()));
        // The first query needs the dates above.
        initDatas();
    }

    @Override
    public int getView() {
        return R.layout.supervise_activity;
    }

    @Override
    public int getMenu() {
        return NO_MENU;
    }

    //Item的ViewHold
    private class ViewHolder {
        public TextView order;
        public TextView carcode;
        public TextView material;
        public TextView JzOperator;
        public TextView regTime;
        public TextView customerName;

        /**
         * Used only for the dialog's holder, so it sets only the three fields bound there.
         */
        public void setDisplayValue(Supervise entity) {
            this.carcode.setText(entity.getCarNo());
            this.material.setText(entity.getRawName());
            this.customerName.setText(entity.getCUSTOMER_NAME());
        }
    }

    /**
     * 监装Item的Adapter
     */
    private class SuperViseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return supervises.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views and their tagged holder; a newly inflated view gets all six
         * fields bound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = View.inflate(SuperviseActivity.this, R.layout.supervise_item, null);
                holder = new ViewHolder();

                holder.order = (TextView) view.findViewById(R.id.tv_order);
                holder.carcode = (TextView) view.findViewById(R.id.tv_carCode);
                holder.material = (TextView) view.findViewById(R.id.tv_material);
                holder.JzOperator = (TextView) view.findViewById(R.id.tv_jzOperator);
                holder.regTime = (TextView) view.findViewById(R.id.tv_regTime);
                holder.customerName = (TextView) view.findViewById(R.id.tv_customer);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Supervise entity = supervises.get(position);

            // The order column is 1-based: position 0 shows "1".
            holder.order.setText(String.valueOf(position + 1));
            holder.carcode.setText(entity.getCarNo());
            holder.material.setText(entity.getRawName());
            holder.JzOperator.setText(entity.getOpName());
            holder.regTime.setText(entity.getRegTime());
            holder.customerName.setText(entity.getCUSTOMER_NAME());

            // Both branches set a colour because a recycled view keeps its previous background:
            // "0" gives white, and any other value, such as "1", gives red.
            if (entity.getIsWeight().equals("0")) {
                view.setBackgroundResource(R.color.white);
            } else {
                view.setBackgroundResource(R.color.red);
            }

            return view;
        }
    }

    /**
     * 监装查询的异步任务
     */
    private class QuerySuperviseAsyncTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Empty after a successful response, or otherwise the error text; doInBackground reads it
         * to decide success.
         */
        private String errMsg;
        /**
         * Filled from the response JSON and copied into supervises only on the main thread in
         * onPostExecute.
         */
        private List<Supervise> tempSup;

        @Override
        protected Boolean doInBackground(String... strings) {

            HashMap<String, String> param = new HashMap<>();
            // The fields hold hour-only text such as "… 15", and the suffix turns it into a full
            // time such as "… 15:00:00".
            param.put("queryStartDate", strings[0] + ":00:00");
            param.put("queryEndDate", strings[1] + ":00:00");
            param.put("carNo", strings[2]);
            param.put("confirmed", strings[3]);

            // The result is read right after request returns, so the search counts as successful
            // only if the callback has set errMsg to "" by then.
            querySuperviseProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        tempSup = new Gson().fromJson(response.getResponse(),
                                new TypeToken<List<Supervise>>() {
                                }.getType());
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            if (succeed) {
                // Updates the shared list in place and then notifies the adapter, so getCount and
                // getView see the new rows.
                supervises.clear();
                supervises.addAll(tempSup);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(SuperviseActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 监装确认异步任务
     */
    private class ConfirmSuperviseAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The server's reply text on success, shown to the operator as a toast.
         */
        private String showMsg;
        private String errMsg;

        @Override
        protected Boolean doInBackground(String... strings) {
            HashMap<String, String> param = new HashMap<>();
            // Keys match the order set by the dialog's confirm button: user id, joined names,
            // supervise id.
            param.put("operId", strings[0]);
            param.put("Superviser", strings[1]);
            param.put("superviseId", strings[2]);

            confirmSuperviseProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        showMsg = response.getResponse();
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });

            // Success only when the callback has marked errMsg empty; any error text or exception
            // message is shown instead.
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            // The refresh uses the field values and checkbox as they are now, not as they were for
            // the earlier search.
            if (succeed) {
                Toast.makeText(SuperviseActivity.this, showMsg, Toast.LENGTH_LONG).show();
                //监装确认后重新刷新监装列表
                initDatas();
            } else {
                Toast.makeText(SuperviseActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class querySuperviseByBarCodeAsyncTask extends AsyncTask<String, Void, Boolean> {
        private Supervise resultSupervise;
        private String errMsg;

        @Override
        protected Boolean doInBackground(String... strings) {


            HashMap<String, String> param = new HashMap<>();
            // The scanned code is sent as the out id, and a single record is expected back.
            param.put("OutId", strings[0]);

            querySuperviseCarByOutIdProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        // Parsed as one Supervise object, not a list as in the date-range search.
                        resultSupervise = new Gson().fromJson(response.getResponse(), Supervise.class);
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });

            // Same success rule as the other tasks: errMsg must have been set to "" by the
            // callback.
            return "".equals(errMsg);

        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            if (succeed) {
                // This replaces any row selected earlier, so the confirm button acts on the
                // scanned record. The names start again from the logged-in operator, as for a row.
                linearLayout.removeAllViews();
                jzNames.clear();
                String userName = StaticData.getInstance().getLoginEntity().getOperator().getUserName();
                new JzOperatorTextView(SuperviseActivity.this, userName, linearLayout, jzNames);
                selectSupervise = resultSupervise;
                ViewHolder holder = (ViewHolder) dialogView.getTag();
                holder.setDisplayValue(selectSupervise);
                dialog.show();
            } else {
                Toast.makeText(SuperviseActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the scanned code through the same lookup as the camera scan path, with a new task each
     * time.
     */
    @Override
    protected void doHandlerResult(String barcode) {
        Utils.doQueryBarCode(this, barcode, new querySuperviseByBarCodeAsyncTask());
    }
}
