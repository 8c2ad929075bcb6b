/*
 * Stand-in for the date-picker dialog library's DatePickDialog, as this app calls it: the user
 * picks a date (and for TYPE_YMDH the hour) within yearLimit years of the start date; the choice
 * is shown above the pickers in the message format, and 确定 hands it to the sure listener.
 */
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends Dialog {

    private int yearLimit = 10;
    private DateType type = DateType.TYPE_YMD;
    private String messageFormat = "yyyy-MM-dd";
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;
    private Date startDate;

    private DatePicker datePicker;
    private NumberPicker hourPicker;
    private TextView messageView;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public void show() {
        // Built on every show, since type, limit and start date may have changed since the last one.
        setContentView(createView());
        super.show();
    }

    private View createView() {
        Context context = getContext();
        Calendar start = Calendar.getInstance();
        if (startDate != null) {
            start.setTime(startDate);
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        // Without a datePickerMode in the style the picker is in spinner mode.
        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        Calendar limit = (Calendar) start.clone();
        limit.add(Calendar.YEAR, -yearLimit);
        datePicker.setMinDate(limit.getTimeInMillis());
        limit.add(Calendar.YEAR, 2 * yearLimit);
        datePicker.setMaxDate(limit.getTimeInMillis());
        datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        changed();
                    }
                });
        pickers.addView(datePicker);
        hourPicker = null;
        if (type == DateType.TYPE_YMDH) {
            hourPicker = new NumberPicker(context);
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setValue(start.get(Calendar.HOUR_OF_DAY));
            hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    changed();
                }
            });
            pickers.addView(hourPicker);
        }
        root.addView(pickers);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSureLisener != null) {
                    onSureLisener.onSure(getSelectDate());
                }
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(sure);
        root.addView(buttons);

        messageView.setText(new SimpleDateFormat(messageFormat).format(getSelectDate()));
        return root;
    }

    private void changed() {
        Date date = getSelectDate();
        messageView.setText(new SimpleDateFormat(messageFormat).format(date));
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(date);
        }
    }

    private Date getSelectDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                hourPicker == null ? 0 : hourPicker.getValue(), 0, 0);
        return c.getTime();
    }
}
