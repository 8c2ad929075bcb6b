/*
 * String settings read by proxies and factories. setAttr chains and overwrites. getAttr returns ""
 * for a missing key or a null value, so callers never see null.
 */
package yk.ykandroid.NetWork.base;

import java.util.HashMap;

public class ProxyConfiguration {
    protected HashMap<String, String> config = new HashMap<>();

    public ProxyConfiguration() {
    }

    public ProxyConfiguration setAttr(String attrName, String attrVal) {
        config.put(attrName, attrVal);
        return this;
    }

    public String getAttr(String attrName) {
        String attr = config.get(attrName);
        if (attr == null) {
            attr = "";
        }
        return attr;
    }
}
