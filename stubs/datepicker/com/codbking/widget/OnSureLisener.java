/* Stand-in for the date-picker dialog library's confirm callback, as this app calls it. */
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
