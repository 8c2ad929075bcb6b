/*
 * Holds a plan's id, number and arrival station as strings, set and read through plain accessors
 * with no checks.
 */
package beldato.com.szandroid.domain;

public class PlanEntity {
    private String ARRIVE_STATION;
    private String PLAN_NO;//计划单号
    private String PLAN_ID;//计划id

    public String getPLAN_ID() {
        return PLAN_ID;
    }

    public void setPLAN_ID(String PLAN_ID) {
        this.PLAN_ID = PLAN_ID;
    }

    public String getPLAN_NO() {
        return PLAN_NO;
    }

    public void setPLAN_NO(String PLAN_NO) {
        this.PLAN_NO = PLAN_NO;
    }

    public String getARRIVE_STATION() {
        return ARRIVE_STATION;
    }

    public void setARRIVE_STATION(String ARRIVE_STATION) {
        this.ARRIVE_STATION = ARRIVE_STATION;
    }

    /**
     * Any text display that uses toString shows only the plan number, and null when it was never
     * set.
     */
    @Override
    public String toString() {
        return PLAN_NO;
    }
}
