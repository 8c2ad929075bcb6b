/*
 * Base for custom LinearLayout widgets: each constructor inflates the layout from getView() into
 * this view, then calls initComponent() and setDisplayValue(), so subclasses supply only a layout
 * and those two steps.
 */
package yk.ykandroid.UIBase.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import yk.ykandroid.UIBase.base.ComponentProvider;

public abstract class AbstractLinearLayoutComponent extends LinearLayout implements ComponentProvider {


    public AbstractLinearLayoutComponent(Context context) {
        this(context, null);
    }

    public AbstractLinearLayoutComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractLinearLayoutComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs inside the constructor, before subclass field initializers, so these three
        // methods must not rely on subclass fields; inflating first lets initComponent find the
        // child views.
        LayoutInflater.from(context).inflate(getView(), this, true);
        initComponent();
        setDisplayValue();
    }

    public AbstractLinearLayoutComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(getView(), this, true);
        initComponent();
        setDisplayValue();
    }
}
