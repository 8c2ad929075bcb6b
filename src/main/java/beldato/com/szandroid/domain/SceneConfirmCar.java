/*
 * Plain data holder for one car confirmation record: out id, plate number, station name, operator,
 * several time strings, customer name, suttle value and time, status and a confirm flag, each read
 * and written through one getter and setter pair with no checks or conversion.
 */
package beldato.com.szandroid.domain;

public class SceneConfirmCar {

    //outid
    private String outId;
    //车牌号
    private String carNo;
    //栈台名称
    private String rawName;
    //操作时间
    private String opDate;
    //操作人
    private String opName;
    /**
     * Times and suttle are kept as plain strings; nothing here parses them or checks their format.
     */
    private String regTime;
    private String customerName;
    private String suttle;
    private String suttleTime;
    /**
     * Integer rather than int, so an unset status is null and getCarStatus returns null; unboxing
     * that into an int throws NullPointerException.
     */
    private Integer carStatus;
    /**
     * A plain int, so an unset flag reads as 0 rather than null.
     */
    private int isConfirm;


    public Integer getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(Integer carStatus) {
        this.carStatus = carStatus;
    }

    public String getSuttle() {
        return suttle;
    }

    public void setSuttle(String suttle) {
        this.suttle = suttle;
    }

    public String getSuttleTime() {
        return suttleTime;
    }

    public void setSuttleTime(String suttleTime) {
        this.suttleTime = suttleTime;
    }



    public String getOutId() {
        return outId;
    }

    public void setOutId(String outId) {
        this.outId = outId;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getRawName() {
        return rawName;
    }

    public void setRawName(String rawName) {
        this.rawName = rawName;
    }

    public String getOpDate() {
        return opDate;
    }

    public void setOpDate(String opDate) {
        this.opDate = opDate;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(int isConfirm) {
        this.isConfirm = isConfirm;
    }
}
