/*
 * Lets the user pick a day range, a car number and a material type, queries the server for
 * matching vehicle records and lists them. Three Proxy objects built in initComponent each target
 * one server method: one fills the material spinner at start-up, one runs the list query from the
 * query button, and one fetches a single record's details when a row is tapped. Each AsyncTask
 * sends a parameter map, keeps the parsed JSON or the error text from the callback in its own
 * fields, and applies the result on the UI thread in onPostExecute. The list query writes into
 * viewDatas, which LvBaseAdapter reads for row count and content, and the detail dialog can open a
 * photo screen or a web page showing the GPS track.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.R;
import beldato.com.szandroid.domain.GPSRecode;
import beldato.com.szandroid.domain.Material;
import beldato.com.szandroid.update.AutoUpdateActivity;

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

/**
 * Gps定位:查询指定时间段的车辆轨迹
 */
public class GpsLocationActivity extends AutoUpdateActivity {
    private EditText startDate;
    private EditText endDate;
    private Button btnQuery;
    private EditText etCarCode;
    private ListView lv;
    protected DatePickDialog startDialog;
    protected DatePickDialog endDialog;
    /**
     * Day-only pattern shared by the date fields, their pickers and the query; the list query
     * later appends times of day to these strings.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Backing list for the ListView, assigned once and then cleared and refilled in place, because
     * the adapter and the row-click handler both read this same instance.
     */
    private List<GPSRecode> viewDatas;
    private LvBaseAdapter lvBaseAdapter;       //查询结果显示
    private Proxy queryProxy;
    private Proxy queryGPSCarDetail;
    private Proxy allMaterialProxy;
    private Spinner spMaterial;                //物资类型
    /**
     * Spinner contents: after a successful load, a blank Material followed by the server's list.
     */
    protected List<Material> materials;

    @Override
    public int getView() {
        return R.layout.activity_gpslocation;
    }

    /**
     * Looks up the views, attaches the adapter and the two click handlers, and builds the three
     * proxies; setDisplayValue depends on the views found here.
     */
    @Override
    public void initComponent() {
        viewDatas = new ArrayList<>();
        materials = new ArrayList<>();
        lv = (ListView) findViewById(R.id.lv);
        startDate = (EditText) findViewById(R.id.et_startDate);
        endDate = (EditText) findViewById(R.id.et_endDate);
        btnQuery = (Button) findViewById(R.id.btnQuery);
        etCarCode = (EditText) findViewById(R.id.etCarCode);
        spMaterial = (Spinner) findViewById(R.id.spMaterial);
        lvBaseAdapter = new LvBaseAdapter();
        lv.setAdapter(lvBaseAdapter);
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = startDate.getText().toString().trim();
                String end = endDate.getText().toString().trim();
                // Both date fields must be non-empty; nothing else about them is checked, so an
                // end day before the start day is sent as it is.
                if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                    Toast.makeText(GpsLocationActivity.this, "请选择查询时间", Toast.LENGTH_LONG).show();
                    return;
                }
                String carcode = etCarCode.getText().toString().trim();
                // The selected item is cast to Material. The spinner is filled only by
                // MaterialAsyncTask; while it is empty, the query goes out with no material.
                Material selectedItem = (Material) spMaterial.getSelectedItem();
                String materialId = selectedItem == null ? null : selectedItem.getMaterialId();
                // Parameters are positional: start day, end day, car number (may be empty),
                // material id (may be null); GetGpsDataTask reads them by index in this order.
                new GetGpsDataTask().execute(start, end, carcode, materialId);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes viewDatas directly because LvBaseAdapter shows that list in
                // order; only the batch id is passed on to the detail task.
                GPSRecode gpsRecode = viewDatas.get(position);
                new GetGpsDetailDataTask().execute(gpsRecode.getBATCH_ID());
            }
        });
        // Each proxy is bound to one server method through the "method" attribute; the map given
        // to request supplies the remaining parameters.
        queryProxy = Configuration.getConfiguration().getProxyFactory().build(new ProxyConfiguration().setAttr("method", "queryGPSCar"));
        queryGPSCarDetail = Configuration.getConfiguration().getProxyFactory().build(new ProxyConfiguration().setAttr("method", "queryGPSCar_detail"));
        allMaterialProxy = Configuration.getConfiguration().getProxyFactory().build(new ProxyConfiguration().setAttr("method", "getAllMaterialInfo"));
    }

    /**
     * Fills in default dates, wires the two date pickers and starts loading materials; it reads
     * the fields set in initComponent, so it must run after that method.
     */
    @Override
    public void setDisplayValue() {
        // At 23:30, adding one hour gives 00:30 the next day, so the end field shows tomorrow and,
        // after subtracting two days, the start field shows the day before yesterday; at 10:00 it
        // shows today and two days ago.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 1);
        Date time = c.getTime();
        endDate.setText(format.format(time));
        c.add(Calendar.DATE, -2);
        startDate.setText(format.format(c.getTime()));
        //配置开始时间
        startDialog = new DatePickDialog(GpsLocationActivity.this);
        //配置结束时间
        endDialog = new DatePickDialog(GpsLocationActivity.this);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is reconfigured on every tap and a new OnSureLisener replaces the
                // previous one, so the chosen date always goes back into the start field.
                startDialog.setYearLimt(1);
                startDialog.setTitle("选择时间");
                startDialog.setType(DateType.TYPE_YMD);
                startDialog.setMessageFormat("yyyy-MM-dd");
                startDialog.setOnChangeLisener(null);
                //设置选择回调
                startDialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        startDate.setText(format.format(date));
                    }
                });
                //设置当前时间
                try {
                    // Opens the picker on the date already in the field; if that text does not
                    // parse, the exception is only logged and the dialog still opens.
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
                // Same setup as the start picker, but the chosen date goes into the end field.
                endDialog.setYearLimt(1);
                endDialog.setTitle("选择时间");
                endDialog.setType(DateType.TYPE_YMD);
                endDialog.setMessageFormat("yyyy-MM-dd");
                endDialog.setOnChangeLisener(null);
                //设置选择回调
                endDialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        endDate.setText(format.format(date));
                    }
                });
                //设置当前时间
                try {
                    endDialog.setStartDate(format.parse(endDate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                endDialog.show();
            }
        });
        // Until this task finishes the spinner has no items, so a query sent before then carries a
        // null material id.
        new MaterialAsyncTask().execute();
    }

    /**
     * 为Spinner控件绑定数据
     */
    protected <E> void setSpinner(Context context, List<E> lists, Spinner spinner) {
        // ArrayAdapter labels each item with its toString, so the element class decides what the
        // spinner shows.
        final ArrayAdapter<E> materialArradapter = new ArrayAdapter<E>(context, android.R.layout.simple_spinner_item, lists);
        // 将下拉选项样式改为单选
        materialArradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将适配器中的数据设置到下拉框中
        spinner.setAdapter(materialArradapter);
    }

    /**
     * 获取所有物资类型
     */
    protected class MaterialAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set only by the callback: empty string on success, server or exception text on failure,
         * and still null if no callback has run.
         */
        private String errMsg;
        private List<Material> tempmaterial;

        /**
         * Returns true only if errMsg equals the empty string when request returns, which only the
         * success branch of onResponse sets; a null or non-empty message counts as failure.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, String> param = new HashMap<>();
            allMaterialProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        tempmaterial = new Gson().fromJson(response.getResponse(), new TypeToken<List<Material>>() {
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
            // On success the list is rebuilt with a default-constructed Material at index 0 ahead
            // of the fetched ones, so the spinner opens on that entry; on failure the error text
            // is toasted and the spinner keeps its old items.
            if (aBoolean) {
                materials.clear();
                materials.add(new Material());
                materials.addAll(tempmaterial);
                setSpinner(GpsLocationActivity.this, materials, spMaterial);
            } else {
                Toast.makeText(GpsLocationActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs the list query with the range and filters taken from the form, then replaces the shown
     * rows with the result.
     */
    private class GetGpsDataTask extends AsyncTask<String, Void, Boolean> {
        private List<GPSRecode> temps;
        private String errMsg;

        @Override
        protected Boolean doInBackground(String... params) {
            HashMap<String, String> hashMap = new HashMap<>();
            // The day strings are widened to whole days: start day A and end day B ask for A
            // 00:00:00 through B 23:59:59, so equal days cover that one full day.
            hashMap.put("queryStartDate", params[0] + " 00:00:00");
            hashMap.put("queryEndDate", params[1] + " 23:59:59");
            hashMap.put("carNo", params[2]);
            hashMap.put("rawId", params[3]);
            // "all" and "opId" are always sent as empty strings.
            hashMap.put("all", "");
            hashMap.put("opId", "");
            queryProxy.request(hashMap, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        temps = new Gson().fromJson(response.getResponse(), new TypeToken<List<GPSRecode>>() {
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
            super.onPostExecute(aBoolean);
            // On failure nothing is shown and the previous rows stay; on success the list is
            // replaced in place and notifyDataSetChanged makes the ListView redraw from it.
            if (aBoolean) {
                viewDatas.clear();
                viewDatas.addAll(temps);
                lvBaseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 轨迹对象查询子task
     */
    private class GetGpsDetailDataTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Fetches details for one batch id and shows them in a dialog with photo and GPS-track
         * actions.
         */
        private List<GPSRecode> temp;
        private String errMsg;
        /**
         * First record of the reply, held in a field so the dialog's button handlers can still
         * read it after onPostExecute returns.
         */
        private GPSRecode gpsRecode;

        @Override
        protected Boolean doInBackground(String... params) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("BatchId", params[0]);
            queryGPSCarDetail.request(hashMap, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        temp = new Gson().fromJson(response.getResponse(), new TypeToken<List<GPSRecode>>() {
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
            super.onPostExecute(aBoolean);
            // The dialog appears only for a successful reply with at least one record; further
            // records are ignored, and an empty or failed reply shows nothing.
            if (aBoolean && temp != null && temp.size() > 0) {
                gpsRecode = temp.get(0);
                // Only the unload time is replaced by an empty string when null; the other values
                // are concatenated as they come.
                String s = gpsRecode.getUnload_Time() == null ? "" : gpsRecode.getUnload_Time();
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(GpsLocationActivity.this)
                        .setTitle("信息展示")
                        .setMessage("净重时间：" + gpsRecode.getSuttle_Time() + "\n出门确认时间：" + gpsRecode.getConfirmdate() + "\n卸货时间：" + s + "\n卸货密码：" + gpsRecode.getDRIVER_PASSWORD())
                        .setPositiveButton("图片", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(GpsLocationActivity.this, PhotoActivity.class);
                                // PhotoActivity receives the record's batch id under the key
                                // "BatchId".
                                intent.putExtra("BatchId", gpsRecode.getBATCH_ID());
                                startActivity(intent);
                            }
                        })
                        .setNeutralButton("GPS轨迹", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Date date = new Date();
                                long time = date.getTime();
                                String GPSCODE = gpsRecode.getGPSCODE();
                                String phoneGPS = gpsRecode.getPhoneGPS();
                                String udate = gpsRecode.getUnload_Time();
                                // With no unload time (null, empty, or the text "null"), the track
                                // ends now; this local format shadows the day-only field and adds
                                // hours and minutes.
                                if (udate == null || "".equals(udate) || "null".equals(udate)) {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    udate = format.format(new Date());
                                }
                                // The vehicle GPS code is preferred; when it is null or empty the
                                // phone GPS id is used instead.
                                String gpscode = (GPSCODE == null || "".equals(GPSCODE)) ? phoneGPS : GPSCODE;
                                // The track runs from the record's registration time to the unload
                                // time; tmptime is the current time in milliseconds, so every tap
                                // builds a different URL.
                                final String loadUrl = getString(R.string.gps_map_url) + "?carno=" + gpscode + "&sdate=" + gpsRecode.getCREATEDATE() + "&edate=" + udate + "&istrans=1&tmptime=" + time;
                                Intent intent = new Intent(GpsLocationActivity.this, WebViewActivity.class);
                                intent.putExtra("loadUrl", loadUrl);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                alertDialog.show();

            }
        }
    }


    /**
     * Row adapter over viewDatas; getItem returns the position rather than the record, so callers
     * index viewDatas themselves.
     */
    private class LvBaseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return viewDatas.size();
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
            ViewHolder viewHolder;
            // A row is inflated only when convertView is null; its looked-up views are cached in a
            // ViewHolder stored as the tag and reused when the row is recycled.
            if (convertView == null) {
                convertView = View.inflate(GpsLocationActivity.this, R.layout.item_gpslocation, null);
                viewHolder = new ViewHolder();
                viewHolder.tvSupplier = (TextView) convertView.findViewById(R.id.tvSupplier);
                viewHolder.tvCarCode = (TextView) convertView.findViewById(R.id.tv_carCode);
                viewHolder.tvMaterial = (TextView) convertView.findViewById(R.id.tv_material);
                viewHolder.tvRegisterDate = (TextView) convertView.findViewById(R.id.tvRegisterDate);
                viewHolder.tvPhotoNum = (TextView) convertView.findViewById(R.id.tvPhotoNum);
                viewHolder.llbg = (LinearLayout) convertView.findViewById(R.id.llbg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GPSRecode gpsRecode = viewDatas.get(position);
            viewHolder.tvSupplier.setText("客户：" + gpsRecode.getCUSTOMER_NAME());
            viewHolder.tvCarCode.setText("车牌号：" + gpsRecode.getCAR_CODE());
            viewHolder.tvMaterial.setText("物资：" + gpsRecode.getMATERAIL());
            viewHolder.tvRegisterDate.setText("登记时间：" + gpsRecode.getCREATEDATE());
            viewHolder.tvPhotoNum.setText("照片：" + gpsRecode.getPHOTO_NUM());
            String gpscode = gpsRecode.getGPSCODE();
            // Both branches set the background because a recycled row keeps the colour of the
            // record it showed before; rows without a GPS code get the highlight colour.
            if (gpscode == null || "".equals(gpscode)) {   //并非GPS车辆
                viewHolder.llbg.setBackgroundResource(R.color.listviewHead);
            } else {
                viewHolder.llbg.setBackgroundResource(R.color.transparent);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView tvSupplier;       //供应商:客户名称
            TextView tvCarCode;        //车牌号码
            TextView tvMaterial;      //物资类型
            TextView tvRegisterDate;   //登记时间
            TextView tvPhotoNum;       //照片张数
            LinearLayout llbg;       //listview的背景
        }
    }
}
