/*
 * Builds the rows of a navigation drawer list from DrawerItem objects, inflating the given layout
 * only for new rows and caching its two text views in a holder stored as the view tag. The row
 * whose position equals selectedIndex, which starts at 0, gets the highlighted circular
 * background. setItemSelected changes that index and triggers a redraw, so every visible row
 * rebinds its background.
 */
package com.telratra.planalto_cesaredas.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;
import com.telratra.planalto_cesaredas.views.DrawerItem;

import java.util.ArrayList;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {
    private Activity activity;
    private ArrayList<DrawerItem> drawerItemList;
    private int layoutResID;
    private int selectedIndex = 0;

    public CustomDrawerAdapter(Activity act, int layoutResourceID, ArrayList<DrawerItem> listItems) {
        super(act, layoutResourceID, listItems);
        activity = act;
        drawerItemList = listItems;
        layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DrawerItemHolder drawerHolder;
        // Inflation, view lookups and the typeface setup run only for new rows; recycled views
        // reuse the holder from their tag.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.icon = (TextView) view.findViewById(R.id.tvWhiteStroke);
            drawerHolder.title = (TextView) view.findViewById(R.id.tvTitle);
            Typeface font = TOMIUtils.getPTSansRegularTypeface(view.getContext());
            drawerHolder.title.setTypeface(font);

            view.setTag(drawerHolder);
        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();
        }

        // Both branches set the background because a recycled row may still carry the selected
        // drawable from another position.
        if (position == selectedIndex) {
            drawerHolder.icon.setBackgroundResource(R.drawable.circular_white_stroke_back_selected);
        } else {
            drawerHolder.icon.setBackgroundResource(R.drawable.circular_white_stroke_background);
        }

        DrawerItem dItem = drawerItemList.get(position);

        drawerHolder.icon.setText(dItem.getIcon());
        drawerHolder.title.setText(dItem.getTitle());

        return view;
    }

    private static class DrawerItemHolder {
        TextView icon;
        TextView title;
    }

    /**
     * There is no range check, so an index outside the list leaves no row highlighted.
     */
    public void setItemSelected(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
}
