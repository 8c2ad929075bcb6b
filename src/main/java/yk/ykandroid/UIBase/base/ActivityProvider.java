/*
 * Adds layout and menu resource ids to the ViewProvider setup steps.
 */
package yk.ykandroid.UIBase.base;

/**
 * 构建Activity所需的相关元素
 */
public interface ActivityProvider extends ViewProvider {
    int getView();

    int getMenu();
}
