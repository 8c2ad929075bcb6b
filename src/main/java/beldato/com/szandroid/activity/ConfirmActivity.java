/*
 * A screen for confirming registered cars. An hour-precision date range, a material spinner, an
 * "all" checkbox and a car-number field feed a search that fills a list. Tapping a listed car, or
 * scanning its barcode, opens a detail dialog whose confirm button sends the car's id and the
 * logged-in operator's user id to the server. initComponent must run first: it builds the views,
 * request proxies and Gson that every listener and task uses. Each AsyncTask calls a proxy in
 * doInBackground, keeps the outcome in its own fields, and applies it on the UI thread in
 * onPostExecute.
 */
package beldato.com.szandroid.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import beldato.com.szandroid.base.Utils;
import beldato.com.szandroid.domain.Material;
import beldato.com.szandroid.domain.RegisteredCar;
import beldato.com.szandroid.domain.StaticData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

/**
 * Being a Vehicle, it reports "car", and that value is sent as vType with every search. The
 * protected hooks (initAdapter, initDialog, setListener, confirmSetting, doSetCarNum, getVehicle)
 * let a subclass replace single steps of the setup and refresh flow.
 */
public class ConfirmActivity extends ScanHandlerActivity implements Vehicle {
    protected RegisteredCar selectedCar;
    protected CheckBox cbAll;
    protected Spinner spMaterial;
    protected ConfirmActivityAdapter adapter;
    protected ListView registeredCarView;
    protected EditText startDate;
    protected EditText endDate;
    protected DatePickDialog startDialog;
    protected DatePickDialog endDialog;
    protected Button btnSearch;

    /**
     * Shared by both date fields, the date dialogs and setDisplayValue, so text written into a
     * field can always be parsed back by the same pattern. It is used only from UI callbacks here,
     * because SimpleDateFormat instances are not thread-safe.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");

    protected AlertDialog dialog;
    @Override
    public void initComponent() {
        // Each date field gets its own picker, so the two fields keep separate picker state.
        startDialog=new DatePickDialog(this);
        endDialog=new DatePickDialog(this);

        registeredCarView = this.findViewById(R.id.lv_registeredcar);
        startDate=this.findViewById(R.id.et_startDate);
        endDate=this.findViewById(R.id.et_endDate);
        btnSearch=this.findViewById(R.id.btn_search);
        spMaterial=this.findViewById(R.id.sp_material);
        cbAll=this.findViewById(R.id.cb_all);
        initAdapter();
        // Each proxy is bound to one server method through the "method" attribute; the tasks below
        // pick the proxy that matches their request.
        getRegisteredCarProxy=Configuration.getConfiguration().getProxyFactory().build(new ProxyConfiguration().setAttr("method","queryRegisteredCarForOut"));
        carConfirmProxy=Configuration.getConfiguration().getProxyFactory().build(new ProxyConfiguration().setAttr("method","confirmCar"));
        allMaterialProxy=Configuration.getConfiguration().getProxyFactory().build(new ProxyConfiguration().setAttr("method","getAllMaterialInfo"));
        queryRegisteredCarByOutIdProxy=Configuration.getConfiguration().getProxyFactory().build(
                new ProxyConfiguration().setAttr("method", "queryRegisteredCarByOutId"));
        materials=new ArrayList<>();
        // The spinner stays empty until this load succeeds; a failed load shows a toast and leaves
        // it empty.
        new MaterialAsyncTask().execute();
        gson=new GsonBuilder().create();
        initDialog();
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDialog.setYearLimt(1);
                startDialog.setTitle("选择时间");
                startDialog.setType(DateType.TYPE_YMDH);
                startDialog.setMessageFormat("yyyy-MM-dd HH");

                // The change listener is cleared, and the sure-listener writes the picked hour
                // back into this field in the shared pattern.
                startDialog.setOnChangeLisener(null);
                startDialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        startDate.setText(format.format(date));
                    }
                });


                // The picker opens at the field's current value; text that does not parse only
                // prints the stack trace, and the picker opens without a preset start date.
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
                    endDialog.setStartDate(format.parse(endDate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                endDialog.show();
            }
        });
        setListener();
        confirmSetting();
    }

    /**
     * The scan button starts ActivityBarcodeScan with REQCODE, and its result comes back through
     * onActivityResult below.
     */
    protected void confirmSetting(){
        Button btnScan=findViewById(R.id.btn_scan);
        btnScan.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(ConfirmActivity.this, ActivityBarcodeScan.class);
                startActivityForResult(intent, REQCODE);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this screen's own request code is used; its "barcode" extra
        // goes to Utils.doQueryBarCode together with a fresh lookup task.
        if(requestCode==REQCODE&&resultCode==RESULT_OK){
            String barcode=data.getStringExtra("barcode");
            Utils.doQueryBarCode(this,barcode,new QueryRegisterCarByBarCode());
        }
    }

    @Override
    public void setDisplayValue() {
        // The end field gets the next hour and the start field the same hour two days earlier. For
        // example, at 09:40 the end field shows hour 10 of today and the start field shows hour 10
        // of the day before yesterday.
        Calendar c=Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY,1);
        endDate.setText(format.format(c.getTime()));
        c.add(Calendar.DATE,-2);
        startDate.setText(format.format(c.getTime()));
    }

    protected void initAdapter(){
        adapter=new ConfirmActivityAdapter(this);
        registeredCarView.setAdapter(adapter);
    }
    protected View dialogView;
    /**
     * One detail view is inflated and reused. Its ViewHolder is stored as the tag, so the list
     * click and the barcode lookup both fill the same views through setValue before showing the
     * dialog.
     */
    protected void initDialog(){
        dialogView= LayoutInflater.from(this).inflate(R.layout.registered_car_detail,null);

        ConfirmActivityAdapter.ViewHolder holder =new ConfirmActivityAdapter.ViewHolder();
        holder.carNo=dialogView.findViewById(R.id.tv_carNo);
        holder.customer=dialogView.findViewById(R.id.tv_customer);
        holder.material=dialogView.findViewById(R.id.tv_material);
        holder.payment=dialogView.findViewById(R.id.tv_payment);
        holder.operator=dialogView.findViewById(R.id.tv_operator);
        holder.recordTime=dialogView.findViewById(R.id.tv_recordTime);
        holder.state=dialogView.findViewById(R.id.tv_state);
        dialogView.setTag(holder);

        dialog=new AlertDialog.Builder(this).setView(dialogView).setNegativeButton(R.string.cancel,null).setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The car id and operator id are passed in this order because CarConfirm
                        // reads them as strs[0] and strs[1].
                        new CarConfirm()
                                .execute(selectedCar.getId(),StaticData.getInstance().getLoginEntity().getOperator().getUserId());
                    }
                }
        ).create();
    }

    protected EditText etCarNo;
    protected void setListener(){
        etCarNo=findViewById(R.id.et_carcode);
        // setRawInputType brings up a numeric keyboard without changing how the entered text is
        // stored.
        etCarNo.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String start=startDate.getText().toString();
                String end=endDate.getText().toString();
                // The first spinner entry is an empty Material added by MaterialAsyncTask. An
                // empty spinner searches like that entry, with no material.
                Material material=(Material)spMaterial.getSelectedItem();
                String materialId=material==null?null:material.getMaterialId();
                // The checkbox travels as the string "true" or "false", and the final empty
                // argument becomes the opId parameter.
                String all=String.valueOf(cbAll.isChecked());
                String carNo=etCarNo.getText().toString();
                new GetRegisteredCars().execute(start,end,carNo,materialId,all,"");
            }
        });
        registeredCarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCar = (RegisteredCar) adapter.getItem(i);
                // Cars whose state is 100 open no dialog, so they cannot be confirmed from the
                // list.
                if(selectedCar.getState()!=100) {
                    ConfirmActivityAdapter.ViewHolder holder =(ConfirmActivityAdapter.ViewHolder) dialogView.getTag();
                    holder.setValue(selectedCar);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public String getVehicle() {
        return "car";
    }

    /**
     * Looks up one registered car by the scanned code, sent as "OutId". On success, it makes that
     * car the selected one and opens the confirm dialog.
     */
    protected class QueryRegisterCarByBarCode extends AsyncTask<String,Void,Boolean> {
        private String errMsg;
        private RegisteredCar registeredCar;
        @Override
        protected Boolean doInBackground(final String... args) {
            Map<String,String> param=new HashMap<>();
            param.put("OutId",args[0]);
            // errMsg is read right after request returns, so the result depends on a callback
            // having run by then. If neither callback ran, errMsg stays null and the task reports
            // failure.
            queryRegisteredCarByOutIdProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg=e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if(response.isSuccessful()){
                        errMsg="";
                        registeredCar=gson.fromJson(response.getResponse(),RegisteredCar.class);
                    }else {
                        errMsg=response.getResponse();
                    }
                }
            });
            // Only the exact empty string set by a successful response counts as success; an error
            // message, even an empty-looking server reply other than "", does not.
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                selectedCar=registeredCar;
                ConfirmActivityAdapter.ViewHolder holder =(ConfirmActivityAdapter.ViewHolder) dialogView.getTag();
                holder.setValue(selectedCar);
                dialog.show();
            }else {
                Toast.makeText(ConfirmActivity.this,errMsg,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the confirmation for one car. On success, it removes that car from the list shown by
     * the adapter.
     */
    private class CarConfirm extends AsyncTask<String, Void, Void> {
        private boolean result;
        private String errMsg;
        /**
         * The car is captured when the task is created, so a later change to selectedCar does not
         * change which row is removed.
         */
        private RegisteredCar car=selectedCar;

        @Override
        protected Void doInBackground(String... strs) {
            Map<String,String> params=new HashMap<>();
            params.put("carId",strs[0]);
            params.put("confirmOp",strs[1]);
            carConfirmProxy.request(params, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    result=false;
                    errMsg=e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if(response.isSuccessful()){
                        result=true;
                    }else {
                        result=false;
                        errMsg=response.getResponse();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            if (result) {
                // With an empty list nothing is removed, but the adapter is still refreshed and
                // the success toast still shows.
                if(adapter.getRegisteredCars().size()!=0){
                    // fall back to matching by id when the list holds a different instance
                    if(!adapter.getRegisteredCars().contains(car)){
                        for(RegisteredCar listed:adapter.getRegisteredCars()){
                            if(listed.getId().equals(car.getId())){
                                adapter.getRegisteredCars().remove(listed);
                                break;
                            }
                        }
                    }else
                    adapter.getRegisteredCars().remove(car);
                }
                adapter.notifyDataSetChanged();
                Toast.makeText(ConfirmActivity.this, "操作成功", Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(ConfirmActivity.this, errMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the search. Its arguments are positional: start, end, carNo, materialId, all, opId.
     */
    protected class GetRegisteredCars extends AsyncTask<String,Void,Void>{
        private boolean result;
        private String errMsg;
        private List<RegisteredCar> cars;
        @Override
        protected Void doInBackground(String... strs) {
            Map<String,String> params=new HashMap<>();

            // The fields hold hours only, so ":00:00" completes each value; "yyyy-MM-dd 10"
            // becomes "yyyy-MM-dd 10:00:00".
            params.put("queryStartDate",strs[0]+":00:00");
            params.put("queryEndDate",strs[1]+":00:00");
            params.put("carNo",strs[2]);
            params.put("rawId",strs[3]);
            params.put("all",strs[4]);
            params.put("opId",strs[5]);
            params.put("vType",getVehicle());

            getRegisteredCarProxy.request(params, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    result=false;
                    errMsg=e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if(response.isSuccessful()){
                        // A TypeToken is needed because a generic List type cannot be passed to
                        // Gson as a plain class.
                        cars=gson.fromJson(response.getResponse(),new TypeToken<List<RegisteredCar>>(){}.getType());
                        result=true;
                    }else{
                        result=false;
                        errMsg=response.getResponse();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            if(result){
                // The list is cleared and refilled on the UI thread, just before the adapter is
                // told about the change.
                adapter.getRegisteredCars().clear();
                adapter.getRegisteredCars().addAll(cars);
                adapter.notifyDataSetChanged();
                // doSetCarNum is called only after a successful refill, so an override sees the
                // new list.
                doSetCarNum();
            }else
                Toast.makeText(ConfirmActivity.this,errMsg, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Empty here; this is the hook for reacting to a refreshed list.
     */
    protected void doSetCarNum(){

    }
    protected Proxy getRegisteredCarProxy;
    protected Proxy carConfirmProxy;
    protected Proxy allMaterialProxy;
    protected List<Material> materials;
    /**
     * Shows any list in a spinner. ArrayAdapter labels each item with its toString, so the element
     * type decides what the user sees.
     */
    protected <E> void setSpinner(Context context,List<E> lists, Spinner spinner){
        ArrayAdapter<E> materialArradapter=new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,lists);
        materialArradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(materialArradapter);
    }
    @Override
    public int getView() {
        return R.layout.confirm_activity;
    }
    /**
     * Loads every material for the spinner. Its success check follows the same empty-errMsg rule
     * as the barcode lookup.
     */
    protected class MaterialAsyncTask extends AsyncTask<Void,Void,Boolean> {
        private String errMsg;
        private List<Material> tempmaterial;
        @Override
        protected Boolean doInBackground(Void... voids) {
            Map<String,String>param=new HashMap<>();
            allMaterialProxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg=e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if(response.isSuccessful()){
                        errMsg="";
                        tempmaterial=gson.fromJson(response.getResponse(),new TypeToken<List<Material>>(){
                        }.getType());
                    }else
                        errMsg=response.getResponse();
                }
            });
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean res) {
            if (res){
                materials.clear();
                // An empty Material goes first, so the spinner opens on a blank choice. The list
                // is cleared before refilling, so a repeated load does not add duplicates.
                materials.add(new Material());
                materials.addAll(tempmaterial);
                setSpinner(ConfirmActivity.this,materials,spMaterial);
            }else
                Toast.makeText(ConfirmActivity.this,errMsg, Toast.LENGTH_LONG).show();
        }
    }
    protected Gson gson;
    protected Proxy queryRegisteredCarByOutIdProxy;
    /**
     * The request code that ties the scan activity's result to this screen in onActivityResult.
     */
    protected static final int REQCODE = 215;

    /**
     * Barcodes delivered by ScanHandlerActivity take the same lookup path as the scan button's
     * result.
     */
    @Override
    protected void doHandlerResult(String strBarcode) {
        Utils.doQueryBarCode(ConfirmActivity.this,strBarcode,new QueryRegisterCarByBarCode());
    }
}
