package beldato.com.szandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beldato.com.szandroid.R;
import beldato.com.szandroid.domain.Surface;

import java.util.List;

/**
 * 菜单的格子：每个界面一格，显示图标和名称
 */
public class GridAdapter extends BaseAdapter {
    private Context context;
    private List<Surface> surfaces;

    public GridAdapter(Context context, List<Surface> surfaces) {
        this.context = context;
        this.surfaces = surfaces;
    }

    @Override
    public int getCount() {
        return surfaces.size();
    }

    @Override
    public Object getItem(int position) {
        return surfaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, parent, false);
        }
        Surface surface = surfaces.get(position);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_grid_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_grid_name);
        ivIcon.setImageResource(surface.getIcon());
        tvName.setText(surface.getName());
        return convertView;
    }
}
