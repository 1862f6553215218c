/*
 * A compound view for a directory entry header with two toggles, wish and visited, plus
 * municipality, distance and a rating label built from a repeated character. Each toggle follows
 * the same path: flip its flag, force it to false when the user singleton reports no login, mirror
 * it onto its button's selected state, then call the matching listener method. A wish tap is
 * dropped only when it would clear an existing wish while isAnimatingActionInfo is true; a visited
 * tap is dropped whenever that flag is true.
 */
package com.telratra.planalto_cesaredas.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

public class DirectoryDetailClippedView extends LinearLayout implements View.OnClickListener {

    private TextView tvActionInfo;
    private TextView tvMunicipio;
    private TextView tvDistance;
    private TextView tvStars;

    private ImageButton wishlistButton;
    private ImageButton visitedButton;

    private boolean isWish = false;
    private boolean isVisited = false;

    private DirectoryDetailClippedViewListener listener;

    private Handler handler;

    private RelativeLayout mainLL;
    private LinearLayout llMultiButtons;

    private boolean isAnimatingActionInfo = false;

    /**
     * Each method fires once per accepted tap with the flag's final value, which is false whenever
     * the user is logged out.
     */
    public interface DirectoryDetailClippedViewListener {
        void onClickWishlistButton(boolean isSelected);
        void onClickVisitedButton(boolean isSelected);
    }

    public DirectoryDetailClippedView(Context context) {
        super(context);
        init(context);
    }

    public DirectoryDetailClippedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setClipViewListener(DirectoryDetailClippedViewListener listener) {
        this.listener = listener;
    }

    /**
     * Both constructors call this. It inflates with attachToRoot true, sets the bold font on the
     * municipality, distance and action-info labels, and registers this view as the click listener
     * of both buttons.
     */
    private void init(Context context) {

        handler = new Handler();

        // set the layout and attach it to the view
        LayoutInflater.from(getContext()).inflate(R.layout.custom_directory_detail_clip_view, this, true);

        // set fonts
        Typeface ptSansBold = TOMIUtils.getPTSansBoldTypeface(context);

        mainLL = (RelativeLayout) findViewById(R.id.mainLL);
        llMultiButtons = (LinearLayout) findViewById(R.id.llMultiButtons);

        tvMunicipio = (TextView) findViewById(R.id.tvMunicipio);
        tvMunicipio.setTypeface(ptSansBold);

        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvDistance.setTypeface(ptSansBold);

        tvStars = (TextView) findViewById(R.id.tvStars);

        wishlistButton = (ImageButton) findViewById(R.id.circularButtonWishlist);
        visitedButton = (ImageButton) findViewById(R.id.circularButtonVisited);

        // set action info textview
        tvActionInfo = (TextView) findViewById(R.id.tvActionInfo);
        tvActionInfo.setVisibility(View.GONE);
        tvActionInfo.setTypeface(ptSansBold);

        // set button
        wishlistButton.setImageResource(R.drawable.ic_heart_white);
        wishlistButton.setOnClickListener(this);

        visitedButton.setImageResource(R.drawable.ic_visited_white);
        visitedButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are dispatched by view id, and taps on any other view are ignored.
        switch (v.getId()) {

            case R.id.circularButtonVisited:
                handleVisitedButtonClick();
                break;

            case R.id.circularButtonWishlist:
                handleWishlistButtonClick();
                break;
        }
    }

    private void handleWishlistButtonClick() {

        // if currently animating lets ignore the click
        if (isWish && isAnimatingActionInfo) {
            return;
        }

        setIsWish(!isWish);

        if(!TOMIUserEntity.getInstance().isLoggedIn()) {
            setIsWish(false);
        }

        // There is no null check here, so setClipViewListener must be called before any tap.
        listener.onClickWishlistButton(isWish);
    }

    private void handleVisitedButtonClick() {

        // if currently animating lets ignore the click
        if (isAnimatingActionInfo) {
            return;
        }

        setIsVisited(!isVisited);

        // After the toggle, a logged-out tap is forced back to false before the listener hears it.
        if(!TOMIUserEntity.getInstance().isLoggedIn()) {
            setIsVisited(false);
        }

        listener.onClickVisitedButton(isVisited);
    }

    public void setMunicipioText(String text) {
        if (tvMunicipio != null) {
            tvMunicipio.setText(text);
        }
    }

    public void setDistanceText(String text) {
        if (tvDistance != null) {
            tvDistance.setText(text);
        }
    }

    /**
     * This builds one copy of the character per star; for example, 3 gives a three-character
     * string. A zero or negative count hides the label with GONE instead of showing empty text.
     */
    public void setStarsText(int stars) {
        if (tvStars != null) {

            if (stars > 0) {
                tvStars.setVisibility(View.VISIBLE);
                String starsText = "";

                for (int i = 0; i < stars; i++) {
                    starsText = starsText + "\ue801";
                }

                tvStars.setText(starsText);
            } else {
                tvStars.setVisibility(View.GONE);
            }
        }
    }

    public boolean isWish() {
        return isWish;
    }

    public boolean isVisited() {
        return isVisited;
    }

    /**
     * These setters do not notify the listener, so they can restore saved state without firing any
     * callback.
     */
    public void setIsWish(boolean isWish) {
        this.isWish = isWish;
        wishlistButton.setSelected(isWish);
    }

    public void setIsVisited(boolean isVisited) {
        this.isVisited = isVisited;
        visitedButton.setSelected(isVisited);
    }

}
