/*
 * Data holder for a supervised car entry: car id and number, station name, operator, weighing
 * flag, customer name, supervise id and registration time. All accessors pass values through
 * unchanged except getRegTime, which reformats the stored time on each read.
 */
package beldato.com.szandroid.domain;

public class Supervise {
    private String carId;
    private String carNo;
    private String rawName;
    private String opName;
    private String isWeight;
    private String CUSTOMER_NAME;
    private String superviseId;

    public String getCUSTOMER_NAME() {
        return CUSTOMER_NAME;
    }

    public void setCUSTOMER_NAME(String CUSTOMER_NAME) {
        this.CUSTOMER_NAME = CUSTOMER_NAME;
    }
    /**
     * Still a private field of the class despite sitting among the accessors; setRegTime stores
     * the raw value.
     */
    private String regTime;

    public String getSuperviseId() {
        return superviseId;
    }

    public void setSuperviseId(String superviseId) {
        this.superviseId = superviseId;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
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

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getIsWeight() {
        return isWeight;
    }

    public void setIsWeight(String isWeight) {
        this.isWeight = isWeight;
    }

    public String getRegTime() {
        // replace changes every "T", not just the first, so "aTb" comes back as "a b"; a null time
        // is returned as null rather than throwing.
        return regTime == null ? null : regTime.replace("T", " ");
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }
}
