/*
 * List adapter that shows registered cars from an in-memory list. It inflates registered_car_item
 * rows and reuses them through a ViewHolder stored as the view tag. getView binds five display
 * fields and then calls modifyColor, which subclasses override to pick each row's background from
 * its state. The ViewHolder's layered setters let other screens bind more fields when their rows
 * include those views.
 */
package beldato.com.szandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import beldato.com.szandroid.R;
import beldato.com.szandroid.base.Utils;
import beldato.com.szandroid.domain.RegisteredCar;

import java.util.ArrayList;
import java.util.List;

public class ConfirmActivityAdapter extends BaseAdapter {
    protected Context context;
    protected List<RegisteredCar> registeredCars;

    public ConfirmActivityAdapter(Context context) {
        this.context = context;
        registeredCars = new ArrayList<>();
    }

    /**
     * Returns the live list, so edits made through it show up once the adapter is notified.
     */
    public List<RegisteredCar> getRegisteredCars() {
        return registeredCars;
    }

    /**
     * Swaps the list reference without calling notifyDataSetChanged, so callers must refresh the
     * view themselves.
     */
    public void setRegisteredCars(List<RegisteredCar> registeredCars) {
        this.registeredCars = registeredCars;
    }

    @Override
    public int getCount() {
        return registeredCars.size();
    }

    @Override
    public Object getItem(int i) {
        return registeredCars.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row position doubles as the id, so ids do not stay stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row looks up its views once and caches them in the holder. A recycled row reuses
        // the holder from its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.registered_car_item, null);
            ViewHolder holder = new ViewHolder();

            holder.carNo = (TextView) view.findViewById(R.id.tv_carNo);
            holder.customer = (TextView) view.findViewById(R.id.tv_customer);
            holder.material = (TextView) view.findViewById(R.id.tv_material);
            holder.operator = (TextView) view.findViewById(R.id.tv_operator);
            holder.recordTime = (TextView) view.findViewById(R.id.tv_recordTime);

            holder.setDisplayValue(registeredCars.get(i));
            view.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.setDisplayValue(registeredCars.get(i));
        }

        modifyColor(i, view);
        return view;
    }

    /**
     * States 100 and 50 paint the row yellow, and any other value, for example 90, paints it
     * white. The background is set on every call because recycled rows keep their previous colour.
     */
    protected void modifyColor(int i, View view) {
        if (registeredCars.get(i).getState() == 100 || registeredCars.get(i).getState() == 50) {
            view.setBackgroundResource(R.color.colorYellow);
        } else {
            view.setBackgroundResource(R.color.white);
        }
    }

    /**
     * getView binds only carNo, customer, material, operator and recordTime. setValue also needs
     * payment and state assigned. setRegisteredValue further needs password, arrival-station,
     * plan-number and batch-number views.
     */
    public static class ViewHolder {
        public TextView carNo, customer, material, payment, operator, recordTime, state;
        public TextView  password, tvArriveStation, tvPlanNum,tvJcph;
        public CheckBox cbOneCarMoreGoods;

        public void setDisplayValue(RegisteredCar registeredCar) {
            carNo.setText(registeredCar.getCarNo());
            customer.setText(registeredCar.getCustomer());
            material.setText(registeredCar.getMaterial());
            operator.setText(registeredCar.getOperator());
            recordTime.setText(registeredCar.getRecordTime());
        }

        /**
         * Each setter calls the one below it, so setRegisteredValue fills every field.
         */
        public void setValue(RegisteredCar registeredCar) {
            setDisplayValue(registeredCar);
            payment.setText(registeredCar.getPayment());

            state.setText(Utils.getCurrentState(registeredCar.getState()));
        }

        public void setRegisteredValue(RegisteredCar registeredCar){
            setValue(registeredCar);

            password.setText(registeredCar.getDRIVER_PASSWORD());
            tvArriveStation.setText(registeredCar.getARRIVE_STATION());
            tvPlanNum.setText(registeredCar.getPLAN_NUM());
            tvJcph.setText(registeredCar.getBATCH_NUMBER());
        }
    }
}
