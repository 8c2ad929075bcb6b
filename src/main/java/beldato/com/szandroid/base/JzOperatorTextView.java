/*
 * Creates a clickable label for a name, adds it to the layout and appends the name to the shared
 * list. A click removes both again, keeping the list in step with the visible labels.
 */
package beldato.com.szandroid.base;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class JzOperatorTextView extends AppCompatTextView {

    public JzOperatorTextView(Context context, final String name, final LinearLayout linearLayout, final List<String> allJZName) {
        super(context);
        setText(name);
        setPadding(0,0,10,0);
        linearLayout.addView(this);
        allJZName.add(name);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // List.remove(Object) drops only the first equal entry, so each click removes one
                // copy of a duplicated name.
                allJZName.remove(name);
                linearLayout.removeView(JzOperatorTextView.this);
            }
        });
    }

}
