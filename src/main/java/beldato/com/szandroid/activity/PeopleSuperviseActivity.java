/*
 * Lists trucks awaiting or past on-site confirmation and lets the user confirm one. A search sends
 * the date range, plate filter and "confirmed" checkbox to querySceneConfirmCar, and the result
 * refills the list. A row tap or a barcode lookup by outId (querySceneConfirmCarByOutId) fills one
 * shared detail dialog. Its OK button calls sceneConfirm for the truck in selectSupervise and then
 * reruns the search. Each network call runs in its own AsyncTask, which stores the reply in task
 * fields and updates the UI in onPostExecute.
 */
package beldato.com.szandroid.activity;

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
import beldato.com.szandroid.base.Utils;
import beldato.com.szandroid.domain.SceneConfirmCar;
import beldato.com.szandroid.domain.StaticData;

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

public class PeopleSuperviseActivity extends ScanHandlerActivity {
    protected EditText startDate;
    protected EditText endDate;
    protected EditText carcode;
    protected Button btnSearch;
    protected DatePickDialog startDialog;
    protected DatePickDialog endDialog;
    /**
     * Used both to write picked dates into the fields and to parse them back, so the fields hold
     * hour precision only; the query adds ":00:00" to make full timestamps.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
    private SuperViseAdapter adapter;
    /**
     * Backs the list adapter and is refilled in place by the search task, so a row position is
     * also an index into this list.
     */
    private List<SceneConfirmCar> supervises;
    private ListView superviseLv;
    private Proxy querySuperviseProxy;
    private Proxy confirmSuperviseProxy;
    private Proxy querySuperviseCarByOutIdProxy;
    /**
     * Inflated once and reused by every detail display; its tag holds the ViewHolder whose fields
     * are filled in initDialog.
     */
    private View dialogView;
    protected AlertDialog dialog;
    /**
     * Set by a row tap or a barcode lookup just before the dialog opens, and read by the dialog's
     * OK button to get the outId to confirm.
     */
    private SceneConfirmCar selectSupervise;
    protected static final int REQCODE = 515;
    private CheckBox cbAll;
    /**
     * Copy of the checkbox taken when a search starts, so ticking the box without searching does
     * not change which rows may be confirmed.
     */
    private boolean isConfirm;
    @Override
    public void initComponent() {

        // init must run first because the listeners below and setDisplayValue use the views it
        // looks up, and initMethod builds the proxies that every task calls.
        init();
        initDialog();
        initMethod();
        adapter = new SuperViseAdapter();
        superviseLv.setAdapter(adapter);
        superviseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows index straight into supervises, because getItem returns only the position.
                selectSupervise = supervises.get(position);
                ViewHolder holder = (ViewHolder) dialogView.getTag();
                holder.setDisplayValue(selectSupervise);
                dialog.show();
                // The button is looked up after show(), when the dialog has created its buttons.
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Rows from a search for confirmed trucks cannot be confirmed again, so OK is
                // hidden; rows from an unconfirmed search show it.
                if (!isConfirm) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }

            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDatas();
            }
        });
        // The camera scan returns through onActivityResult under REQCODE, and that path ends in
        // the same lookup task as doHandlerResult.
        Button btn_scan = findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PeopleSuperviseActivity.this, ActivityBarcodeScan.class);
                startActivityForResult(intent, REQCODE);

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans or other request codes are ignored; only a successful result carries the
        // "barcode" extra.
        if (requestCode == REQCODE && resultCode == RESULT_OK) {
            String strBarcode = data.getStringExtra("barcode");
            Utils.doQueryBarCode(this, strBarcode, new querySuperviseByBarCodeAsyncTask());
        }
    }

    private void initMethod() {
        // One proxy per server method, built once and shared by every run of the matching task.
        querySuperviseProxy = Configuration.getConfiguration().getProxyFactory().build(
                new ProxyConfiguration().setAttr("method", "querySceneConfirmCar")
        );

        confirmSuperviseProxy = Configuration.getConfiguration().getProxyFactory().build(
                new ProxyConfiguration().setAttr("method", "sceneConfirm")
        );

        querySuperviseCarByOutIdProxy = Configuration.getConfiguration().getProxyFactory().build(
                new ProxyConfiguration().setAttr("method", "querySceneConfirmCarByOutId")
        );
    }

    protected void initDialog() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.scene_car_item, null);
        ViewHolder holder = new ViewHolder();
        holder.carcode = (TextView) dialogView.findViewById(R.id.tv_carNo);
        holder.material = (TextView) dialogView.findViewById(R.id.tv_material);
        holder.customerName = (TextView) dialogView.findViewById(R.id.tv_customer);
        holder.carStatus = (TextView) dialogView.findViewById(R.id.tv_carStatus);
        holder.suttle = (TextView) dialogView.findViewById(R.id.tv_suttle);
        holder.suttleTime = (TextView) dialogView.findViewById(R.id.tv_suttleTime);
        dialogView.setTag(holder);
        // A single dialog serves both row taps and scans; the cancel button has no listener, so it
        // only closes the dialog.
        dialog = new AlertDialog.Builder(this).setView(dialogView)
                .setTitle("提示")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the logged-in operator's user id and the selected truck's outId,
                        // in the order ConfirmSuperviseAsyncTask reads them (operId, then outId).
                        new ConfirmSuperviseAsyncTask()
                                .execute(
                                        StaticData.getInstance().getLoginEntity().getOperator().getUserId(),
                                        selectSupervise.getOutId());

                    }
                }).create();
    }

    private void initDatas() {
        isConfirm = cbAll.isChecked();
        // The parameter order (start, end, plate, confirmed flag as "true" or "false") must match
        // the indexes read in QuerySuperviseAsyncTask.
        new QuerySuperviseAsyncTask()
                .execute(startDate.getText().toString().trim(),
                        endDate.getText().toString().trim(),
                        carcode.getText().toString().trim(),
                        String.valueOf(cbAll.isChecked())
                );
    }

    private void init() {
        supervises = new ArrayList<>();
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
            public void onClick(View v) {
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
                // Opens the picker at the field's current value; if the text does not parse as
                // "yyyy-MM-dd HH", the error is only printed and the picker opens without a start
                // date.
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
                    endDialog.setStartDate(format.parse(endDate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                endDialog.show();
            }
        });
    }

    @Override
    public void setDisplayValue() {
        // End is set one hour ahead and start two days before that; for example, at hour 14 the
        // end field shows hour 15 today and the start field shows hour 15 two days earlier.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 1);
        endDate.setText(format.format(c.getTime()));
        c.add(Calendar.DATE, -2);
        startDate.setText(format.format(c.getTime()));
        // The first query needs the dates above.
        initDatas();
    }

    @Override
    public int getView() {
        return R.layout.scene_activity;
    }

    @Override
    public int getMenu() {
        return NO_MENU;
    }

    private class QuerySuperviseAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String errMsg;
        private List<SceneConfirmCar> tempSup;

        @Override
        protected Boolean doInBackground(String... params) {
            HashMap<String, String> param = new HashMap<>();
            // A field holding "yyyy-MM-dd 15" is sent as "yyyy-MM-dd 15:00:00"; an empty field
            // would be sent as just ":00:00".
            param.put("queryStartDate", params[0] + ":00:00");
            param.put("queryEndDate", params[1] + ":00:00");
            param.put("carNo", params[2]);
            param.put("confirmed", params[3]);

            querySuperviseProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        tempSup = new Gson().fromJson(response.getResponse(), new TypeToken<List<SceneConfirmCar>>() {
                        }.getType());
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            // Success only if a successful response set errMsg to ""; an error, a failed response,
            // or no callback at all leaves it non-empty or null, which counts as failure.
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // The old rows are replaced only on success, so a failed search keeps the previous
                // list on screen.
                supervises.clear();
                supervises.addAll(tempSup);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(PeopleSuperviseActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Looks up a single truck by the scanned outId and opens the detail dialog for it, without
     * touching the list.
     */
    private class querySuperviseByBarCodeAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String errMsg;
        private SceneConfirmCar resultSupervise;

        @Override
        protected Boolean doInBackground(String... params) {
            HashMap<String, String> param = new HashMap<>();
            param.put("outId", params[0]);

            querySuperviseCarByOutIdProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        resultSupervise = new Gson().fromJson(response.getResponse(), SceneConfirmCar.class);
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
                // A scanned truck bypasses the list, so the confirm button follows the truck's own
                // isConfirm: shown only while it is unconfirmed.
                selectSupervise = resultSupervise;
                ViewHolder holder = (ViewHolder) dialogView.getTag();
                holder.setDisplayValue(selectSupervise);
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setVisibility(selectSupervise.getIsConfirm() == 0 ? View.VISIBLE : View.GONE);
            } else {
                Toast.makeText(PeopleSuperviseActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On success the server's reply text is shown as-is, and the list is searched again so the
     * confirmed truck's status updates.
     */
    private class ConfirmSuperviseAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String errMsg;
        private String showMsg;

        @Override
        protected Boolean doInBackground(String... params) {
            HashMap<String, String> param = new HashMap<>();
            param.put("operId", params[0]);
            param.put("outId", params[1]);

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
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                Toast.makeText(PeopleSuperviseActivity.this, showMsg, Toast.LENGTH_LONG).show();
                // Reruns the search with the current field values and checkbox, which also takes a
                // new isConfirm snapshot.
                initDatas();
            } else {
                Toast.makeText(PeopleSuperviseActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Reads supervises each time it is called, so refilling that list and calling
     * notifyDataSetChanged is enough to redraw.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their holder in the tag, so the view lookups run only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = View.inflate(PeopleSuperviseActivity.this, R.layout.scene_item, null);
                holder = new ViewHolder();
                holder.order = (TextView) convertView.findViewById(R.id.tv_order);
                holder.carcode = (TextView) convertView.findViewById(R.id.tv_carCode);
                holder.material = (TextView) convertView.findViewById(R.id.tv_material);
                holder.regTime = (TextView) convertView.findViewById(R.id.tv_regTime);
                holder.customerName = (TextView) convertView.findViewById(R.id.tv_customer);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SceneConfirmCar supervise = supervises.get(position);
            // Numbers the rows from 1; position 0 shows "1".
            holder.order.setText(String.valueOf(position + 1));
            holder.carcode.setText(supervise.getCarNo());
            holder.material.setText(supervise.getRawName());
            holder.regTime.setText(supervise.getRegTime());
            holder.customerName.setText(supervise.getCustomerName());
            return convertView;
        }
    }

    /**
     * Shared by list rows and the dialog, but each fills only its own fields: rows set order,
     * carcode, material, regTime and customerName, while the dialog sets everything except order
     * and regTime.
     */
    private class ViewHolder {
        public TextView order;
        public TextView carcode;
        public TextView material;
        public TextView regTime;
        public TextView customerName;
        public TextView carStatus;
        public TextView suttle;
        public TextView suttleTime;

        /**
         * Meant only for the dialog's holder, because list-row holders leave carStatus, suttle and
         * suttleTime null.
         */
        public void setDisplayValue(SceneConfirmCar supervise) {
            carcode.setText(supervise.getCarNo());
            material.setText(supervise.getRawName());
            customerName.setText(supervise.getCustomerName());
            // The numeric car status is turned into display text by Utils.getCurrentState.
            carStatus.setText(Utils.getCurrentState(supervise.getCarStatus()));
            suttle.setText(supervise.getSuttle());
            suttleTime.setText(supervise.getSuttleTime());
        }
    }

    @Override
    protected void doHandlerResult(String strBarcode) {

        // Handles codes delivered through ScanHandlerActivity the same way as camera scans,
        // opening the by-outId detail dialog.
        Utils.doQueryBarCode(this, strBarcode, new querySuperviseByBarCodeAsyncTask());

    }
}
