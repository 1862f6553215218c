/*
 * Keeps all of the parent's fragment, title and icon handling and its page behavior, and changes
 * only the custom tab view, which is inflated from a different layout. Because the tab view reads
 * the same tabTitle and tabIcon ids, that layout must define both.
 */
package com.telratra.planalto_cesaredas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

public class TabItemViewPagerAdapter extends TabDirectoryItemViewPagerAdapter {

    @Override
    public View getTabView(int position)
    {
        // Inflate the custom tab layout with a title and an icon text
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item,null);
        TextView tvName = (TextView) v.findViewById(R.id.tabTitle);
        TextView tvIcon = (TextView) v.findViewById(R.id.tabIcon);
        tvIcon.setText(TOMIUtils.getTomiIcon(mFragmentIcons.get(position)));
        tvName.setText(mFragmentTitles.get(position).toUpperCase());
        return v;
    }

    /**
     * Constructor
     */
    public TabItemViewPagerAdapter(FragmentManager fragmentManager, Context context) {
        // The context passed here is the one the inherited field keeps and getTabView inflates
        // with.
        super(fragmentManager, context);
    }
}
