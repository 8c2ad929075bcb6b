package yk.ykandroid.autoUpdate;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.RequestCallback;

public interface UpdateChecker {

    /**
     * The check task calls request on it with null as the first argument.
     */
    Proxy updateProxy();

    RequestCallback requestCallback();

    void handleUpdate();
}
