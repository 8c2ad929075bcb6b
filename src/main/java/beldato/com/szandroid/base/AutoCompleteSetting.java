/*
 * Binds an InstantAutoComplete field to a list of items. The constructor installs a one-line
 * dropdown adapter over the list and a click handler that records the chosen item in select. It
 * can also add a focus-loss check, and it adds a touch handler that reopens the full list whenever
 * the field is empty. The click handler, the focus check and getSelect all share select, so
 * getSelect returns the last item picked through the default handler, or null after the check has
 * cleared it. When a custom listener is passed, select changes only through setSelect or the focus
 * check.
 */
package beldato.com.szandroid.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

public class AutoCompleteSetting {

    /**
     * Item last chosen from the dropdown; null until a pick is made or after the focus check
     * rejects the text.
     */
    private  Object select;


    public Object getSelect() {
        return select;
    }

    /**
     * The touch handler replaces this field, so getAdapter returns whichever adapter is currently
     * installed.
     */
    private ArrayAdapter adapter;

    public ArrayAdapter getAdapter() {
        return adapter;
    }

    public void setSelect(Object  select) {
        this.select  =select;
    }

    public <T> AutoCompleteSetting(final Context context, final InstantAutoComplete instantAutoComplete,
                                   final List<T> datas, AdapterView.OnItemClickListener listener, boolean isCheck){

        adapter=new ArrayAdapter<T>(context, android.R.layout.simple_dropdown_item_1line,datas);
        instantAutoComplete.setAdapter(adapter);


        // A null listener selects the default handler, which copies the item's toString into the
        // field and stores the item itself.
        if (listener==null)
            instantAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selection= adapter.getItem(position).toString();
                    instantAutoComplete.setText(selection);
                    select  =adapter.getItem(position);
                }
            });
        else
            instantAutoComplete.setOnItemClickListener(listener);



        // With isCheck, leaving the field keeps only text that equals the stored item's toString
        // after trimming. For example, with select "A1" the text "A1 " stays, while "A2" is
        // cleared and select is reset; with no selection, any text is cleared.
        if(isCheck){
            instantAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        String  content =  instantAutoComplete.getText().toString().trim();
                        if(select==null)
                            instantAutoComplete.setText("");
                        else{
                            if(!content.equals(select.toString())){
                                instantAutoComplete.setText("");
                                select=null;
                            }
                        }
                    }
                }
            });
        }

        //输入为空时弹框显示全部数据
        instantAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String content = instantAutoComplete.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    // A new adapter over the whole list, so showDropDown lists every item of datas
                    // rather than a subset left by earlier ArrayAdapter filtering.
                    adapter = new ArrayAdapter<T>(context,android.R.layout.simple_spinner_dropdown_item,datas);
                    instantAutoComplete.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    instantAutoComplete.showDropDown();
                }
                // Returning false lets the field still process the touch itself (focus, cursor).
                return false;
            }
        });
    }
}
