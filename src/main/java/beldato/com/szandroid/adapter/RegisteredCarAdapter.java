/*
 * Registered-car adapter that keeps the parent's rows but colours them by state: 100 yellow, 90 or
 * 50 green, anything else white.
 */
package beldato.com.szandroid.adapter;

import android.content.Context;
import android.view.View;

import beldato.com.szandroid.R;

public class RegisteredCarAdapter extends ConfirmActivityAdapter {
    public RegisteredCarAdapter(Context context) {
        super(context);
    }

    /**
     * Unlike the parent, state 50 is green here and 90 is highlighted too.
     */
    @Override
    protected void modifyColor(int i, View view) {
        if (registeredCars.get(i).getState() == 100) {
            view.setBackgroundResource(R.color.colorYellow);
        } else if (registeredCars.get(i).getState() == 90 || registeredCars.get(i).getState() == 50) {
            view.setBackgroundResource(R.color.colorGreen);
        } else {
            view.setBackgroundResource(R.color.white);
        }
    }
}
