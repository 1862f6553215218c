/*
 * A small counter badge that inflates an icon label and a counter label, sets its own background
 * transparent before inflating, and gives the counter a regular-weight font. setCircularViewType
 * records one of three type constants; for the wishlist and visited types it also writes a fixed
 * icon-font character into the icon label. setCounterText stores the text and shows it.
 */
package com.telratra.planalto_cesaredas.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

public class CircularCounterItem extends LinearLayout {

    public static final int CLIPPED_CIRCULAR_VIEW = 0;
    public static final int WISHLIST_CIRCULAR_VIEW = 1;
    public static final int VISITED_CIRCULAR_VIEW = 2;

    private static final int RESOURCE_ID_CLIPPED = R.drawable.ic_clipped_white;
    private static final int RESOURCE_ID_WISHLIST = R.drawable.ic_heart_white;
    private static final int RESOURCE_ID_VISITED = R.drawable.ic_visited_white;

    private static String ICON_WISHLIST = "\ue851";
    private static String ICON_VISITED = "\ue819";

    private TextView tvCounterIcon;
    private TextView tvCounter;

    /**
     * A value of -1 means no type has been set yet. setCircularViewType stores any int, but only 1
     * and 2 change the icon.
     */
    private int circularViewType = -1;
    /**
     * This cached copy lets getCounterText return the last text set without reading the view.
     */
    private String counterText = "";

    public CircularCounterItem(Context context) {
        super(context);
        init();
    }

    public CircularCounterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // prevent default layout behaviour
        setBackgroundColor(Color.TRANSPARENT);

        // set the layout and attach it to the view
        LayoutInflater.from(getContext()).inflate(R.layout.custom_circular_counter_item, this, true);

        // set fonts
        Typeface ptSansRegular = TOMIUtils.getPTSansRegularTypeface(getContext());

        tvCounterIcon = (TextView) findViewById(R.id.ivCounter);

        tvCounter = (TextView) findViewById(R.id.tvCounter);
        tvCounter.setTypeface(ptSansRegular);
    }

    public int getCircularViewType() {
        return circularViewType;
    }

    public void setCircularViewType(int circularViewType) {
        this.circularViewType = circularViewType;

        switch (circularViewType) {
            // The clipped type leaves the icon label as it was inflated.
            case CLIPPED_CIRCULAR_VIEW:
                break;
            case WISHLIST_CIRCULAR_VIEW:
                tvCounterIcon.setText(ICON_WISHLIST);
                break;
            case VISITED_CIRCULAR_VIEW:
                tvCounterIcon.setText(ICON_VISITED);
                break;
        }

    }

    public String getCounterText() {
        return counterText;
    }

    public void setCounterText(String counterText) {
        this.counterText = counterText;
        // The field and the label are updated together, so the getter and the screen agree.
        tvCounter.setText(counterText);
    }
}
