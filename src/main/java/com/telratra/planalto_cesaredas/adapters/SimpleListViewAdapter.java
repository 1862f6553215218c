/*
 * Adapts a list of municipality entities to list rows, showing each name in a shared custom font
 * with a checkmark on at most one selected row. The list view calls getView per visible row,
 * reusing row views through a holder stored in the view tag. selectItem changes the single
 * selected position and triggers a redraw, so getView shows the checkmark only on that row.
 */
package com.telratra.planalto_cesaredas.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.database.entities.MunicipioDBEntity;

import java.util.ArrayList;

public class SimpleListViewAdapter extends BaseAdapter {
    //region Class variables
    private Activity activity;
    private int layoutResID;
    private ArrayList<MunicipioDBEntity> itemList;
    /**
     * A value of -1 means no row is checked.
     */
    private int selectedItem = -1;
    private Typeface ptSansRegular = null;
    //endregion

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entity, so callers must look the entity up in their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        StringItemHolder holder = null;

        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder saved in their tag.
        if (convertView == null) {
            view = activity.getLayoutInflater().inflate(layoutResID, parent, false);
            holder = new StringItemHolder();

            holder.rlSimple = view.findViewById(R.id.rlSimple);
            holder.rlSimple.setClickable(false);
            holder.tvTitle = view.findViewById(R.id.tvSimpleTitle);
            holder.tvTitle.setTypeface(ptSansRegular);
            holder.ivChecked = view.findViewById(R.id.ivChecked);
            view.setTag(holder);
        } else {
            holder = (StringItemHolder) view.getTag();
        }

        // Set on every bind because a recycled row may still carry the previous row's checkmark
        // state; INVISIBLE keeps its space so titles stay aligned.
        if (selectedItem == position)
            holder.ivChecked.setVisibility(View.VISIBLE);
        else
            holder.ivChecked.setVisibility(View.INVISIBLE);

        MunicipioDBEntity municipio = itemList.get(position);
        holder.tvTitle.setText(municipio.getName());

        return view;
    }

    public int selectItem(int position) {
        // Toggles the selection: with 2 selected, selectItem(2) gives -1 and selectItem(5) gives
        // 5.
        if (selectedItem != position)
            selectedItem = position;
        else
            selectedItem = -1;
        notifyDataSetChanged();
        return selectedItem;
    }

    /**
     * Leaves activity, layout and list unset.
     */
    public SimpleListViewAdapter() {
    }

    /**
     * Constructor
     */
    public SimpleListViewAdapter(Activity activity, int layoutResID, ArrayList<MunicipioDBEntity> itemList) {
        this.activity = activity;
        this.itemList = itemList;
        this.layoutResID = layoutResID;
        // The font is loaded once here and shared by all rows.
        ptSansRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/PT_Sans-Web-Regular.ttf");
    }

    private static class StringItemHolder {
        RelativeLayout rlSimple;
        TextView tvTitle;
        ImageView ivChecked;
    }
}
