/* Stand-in for the date-picker dialog library's change callback, as this app calls it. */
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
