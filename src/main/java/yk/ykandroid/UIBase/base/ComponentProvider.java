/*
 * Supplies the layout resource id a component inflates before setup.
 */
package yk.ykandroid.UIBase.base;

public interface ComponentProvider extends ViewProvider{
    int getView();
}
