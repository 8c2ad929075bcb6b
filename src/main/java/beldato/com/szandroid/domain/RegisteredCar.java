package beldato.com.szandroid.domain;

/**
 * 已登记车辆
 */
public class RegisteredCar {
    private String id;
    private String carNo;
    private String customer;
    private String material;
    private String operator;
    private String recordTime;
    private String payment;
    private int state;//见Utils.getCurrentState
    private String DRIVER_PASSWORD;
    private String ARRIVE_STATION;
    private String PLAN_NUM;
    private String BATCH_NUMBER;//粗苯批次号
    private String bpOutId;//条码
    private boolean onCarMoreCargo;//一车多货
    private String suttle;//净重
    private String suttleTime;//净重时间

    public String getId() {
        return id;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getOperator() {
        return operator;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getPayment() {
        return payment;
    }

    public int getState() {
        return state;
    }

    public String getDRIVER_PASSWORD() {
        return DRIVER_PASSWORD;
    }

    public String getARRIVE_STATION() {
        return ARRIVE_STATION;
    }

    public String getPLAN_NUM() {
        return PLAN_NUM;
    }

    public String getBATCH_NUMBER() {
        return BATCH_NUMBER;
    }

    public String getBpOutId() {
        return bpOutId;
    }

    public void setBpOutId(String bpOutId) {
        this.bpOutId = bpOutId;
    }

    public boolean isOnCarMoreCargo() {
        return onCarMoreCargo;
    }

    public void setOnCarMoreCargo(boolean onCarMoreCargo) {
        this.onCarMoreCargo = onCarMoreCargo;
    }

    public String getSuttle() {
        return suttle;
    }

    public String getSuttleTime() {
        return suttleTime;
    }

    /**
     * 批次号下拉框显示批次号
     */
    @Override
    public String toString() {
        return BATCH_NUMBER;
    }
}
