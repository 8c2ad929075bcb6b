package yk.ykandroid.UIBase.base;

/**
 * 支持对Activity以及Fragment所需元素的初始化
 */
public interface ViewProvider {
    /**
     * 初始化视图
     */
    void initComponent();

    /**
     * 设置显示数据
     */
    void setDisplayValue();
}
