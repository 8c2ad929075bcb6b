/*
 * Contract for screens that report their business type through getVehicle.
 */
package beldato.com.szandroid.activity;

/**
 * 此类首先规范子类需要实现获取业务类型接口
 */

public interface Vehicle {

    String getVehicle();
}
