/*
 * Holds a record's batch, car, customer, GPS, material, photo, time, password and image values,
 * each as a String with plain getters and setters and no parsing or checks.
 */
package beldato.com.szandroid.domain;

public class GPSRecode {

    private String BATCH_ID;
    private String CAR_CODE;
    private String CUSTOMER_NAME;//采购公司
    private String GPSCODE;
    private String CREATEDATE;
    private String MATERAIL;
    /**
     * A count kept as text, so callers must parse it themselves.
     */
    private String PHOTO_NUM;
    /**
     * These time values are kept as raw text in whatever format the source supplies.
     */
    private String Suttle_Time;
    private String Confirmdate;
    private String Unload_Time;
    private String PhoneGPS;
    private String DRIVER_PASSWORD;
    private String PHONE_IMG;

    public String getBATCH_ID() {
        return BATCH_ID;
    }

    public void setBATCH_ID(String BATCH_ID) {
        this.BATCH_ID = BATCH_ID;
    }

    public String getCAR_CODE() {
        return CAR_CODE;
    }

    public void setCAR_CODE(String CAR_CODE) {
        this.CAR_CODE = CAR_CODE;
    }

    public String getCUSTOMER_NAME() {
        return CUSTOMER_NAME;
    }

    public void setCUSTOMER_NAME(String CUSTOMER_NAME) {
        this.CUSTOMER_NAME = CUSTOMER_NAME;
    }

    public String getGPSCODE() {
        return GPSCODE;
    }

    public void setGPSCODE(String GPSCODE) {
        this.GPSCODE = GPSCODE;
    }

    public String getCREATEDATE() {
        return CREATEDATE;
    }

    public void setCREATEDATE(String CREATEDATE) {
        this.CREATEDATE = CREATEDATE;
    }

    public String getMATERAIL() {
        return MATERAIL;
    }

    public void setMATERAIL(String MATERAIL) {
        this.MATERAIL = MATERAIL;
    }

    public String getPHOTO_NUM() {
        return PHOTO_NUM;
    }

    public void setPHOTO_NUM(String PHOTO_NUM) {
        this.PHOTO_NUM = PHOTO_NUM;
    }

    public String getSuttle_Time() {
        return Suttle_Time;
    }

    public void setSuttle_Time(String suttle_Time) {
        Suttle_Time = suttle_Time;
    }

    public String getConfirmdate() {
        return Confirmdate;
    }

    public void setConfirmdate(String confirmdate) {
        Confirmdate = confirmdate;
    }

    public String getUnload_Time() {
        return Unload_Time;
    }

    public void setUnload_Time(String unload_Time) {
        Unload_Time = unload_Time;
    }

    public String getPhoneGPS() {
        return PhoneGPS;
    }

    public void setPhoneGPS(String phoneGPS) {
        PhoneGPS = phoneGPS;
    }

    public String getDRIVER_PASSWORD() {
        return DRIVER_PASSWORD;
    }

    public void setDRIVER_PASSWORD(String DRIVER_PASSWORD) {
        this.DRIVER_PASSWORD = DRIVER_PASSWORD;
    }

    public String getPHONE_IMG() {
        return PHONE_IMG;
    }

    public void setPHONE_IMG(String PHONE_IMG) {
        this.PHONE_IMG = PHONE_IMG;
    }
}
