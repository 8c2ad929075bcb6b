/* Stand-in for the date-picker dialog library's picker types, as this app calls them. */
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMD,
    TYPE_YMDH
}
