/*
 * Dictionary entry of an id and a display value. toString returns the value, so an ArrayAdapter
 * shows it and AutoCompleteSetting compares field text against it.
 */
package beldato.com.szandroid.domain;

/**
 * 字典实体类
 */
public class Dictionary {


    private String KEY_ID;//ID
    private String KEY_VALUE;//字典名字

    public String getKEY_ID() {
        return KEY_ID;
    }

    public void setKEY_ID(String KEY_ID) {
        this.KEY_ID = KEY_ID;
    }

    public String getKEY_VALUE() {
        return KEY_VALUE;
    }

    public void setKEY_VALUE(String KEY_VALUE) {
        this.KEY_VALUE = KEY_VALUE;
    }

    /**
     * Returns null while KEY_VALUE is unset.
     */
    @Override
    public String toString() {
         return KEY_VALUE;
    }
}
