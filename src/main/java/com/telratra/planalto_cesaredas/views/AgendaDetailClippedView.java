/*
 * A compound view for an agenda event detail header. It inflates its own layout, sets a bold font
 * on the municipality, distance and action-info labels, and exposes setters that fill the date,
 * hour, municipality and distance labels. One heart button toggles a wish flag. Each tap flips the
 * flag, forces it back to false when the user singleton reports no login, mirrors it onto the
 * button's selected state, and reports the result through the registered listener. Two private
 * routines switch the header between its normal and clipped look: one animates the background
 * colour, label colour and button-row alpha over 500 ms, and the other sets the end state at once.
 */
package com.telratra.planalto_cesaredas.views;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

public class AgendaDetailClippedView extends LinearLayout implements View.OnClickListener {

    private final static int ACTION_INFO_ANIMATION_DURATION = 1100;

    private TextView tvActionInfo;
    private TextView tvDateEvent;
    private TextView tvHourEvent;
    private TextView tvMunicipio;
    private TextView tvDistance;

    private ImageButton wishlistButton;

    /**
     * Only setIsWish writes this flag, so it stays in step with the button's selected state.
     */
    private boolean isWish = false;

    /**
     * This receives each wish toggle. It must be set through setClipViewListener before the button
     * can be tapped, because the click path calls it without a null check.
     */
    private AgendaDetailClippedViewListener listener;

    private Handler handler;

    private RelativeLayout mainLL;
    private LinearLayout llMultiButtons;

    /**
     * While this is true, the click handler returns at once.
     */
    private boolean isAnimatingActionInfo = false;

    /**
     * This is called once per accepted tap, with the wish value as it stands after the login
     * check, so a logged-out tap always reports false.
     */
    public interface AgendaDetailClippedViewListener {
        void onClickWishlistButton(boolean isSelected);
    }

    public AgendaDetailClippedView(Context context) {
        super(context);
        init(context);
    }

    public AgendaDetailClippedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setClipViewListener(AgendaDetailClippedViewListener listener) {
        this.listener = listener;
    }

    /**
     * Both constructors run this. It inflates the layout with attachToRoot true, so its views
     * become children of this LinearLayout, and then looks them up; every later method relies on
     * these lookups.
     */
    private void init(Context context) {

        handler = new Handler();

        // set the layout and attach it to the view
        LayoutInflater.from(getContext()).inflate(R.layout.custom_agenda_detail_clip_view, this, true);

        // set fonts
        Typeface ptSansBold = TOMIUtils.getPTSansBoldTypeface(context);

        mainLL = (RelativeLayout) findViewById(R.id.mainLL);
        llMultiButtons = (LinearLayout) findViewById(R.id.llMultiButtons);

        tvDateEvent = (TextView) findViewById(R.id.tvDateEvent);
        tvHourEvent = (TextView) findViewById(R.id.tvHourEvent);

        tvMunicipio = (TextView) findViewById(R.id.tvMunicipio);
        tvMunicipio.setTypeface(ptSansBold);

        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvDistance.setTypeface(ptSansBold);

        wishlistButton = (ImageButton) findViewById(R.id.circularButtonWishlist);

        // set action info textview
        tvActionInfo = (TextView) findViewById(R.id.tvActionInfo);
        // The action-info label starts hidden as GONE, so it takes no layout space.
        tvActionInfo.setVisibility(View.GONE);
        tvActionInfo.setTypeface(ptSansBold);

        // set button
        wishlistButton.setImageResource(R.drawable.ic_heart_white);
        // This view is the click handler, and onClick routes the tap by view id.
        wishlistButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circularButtonWishlist:
                handleWishlistButtonClick();
                break;
        }
    }

    /**
     * With show true, this animates the background from tomi_color to dark gray, the municipality
     * text from dark blue to extra-light gray, and the button row alpha from 0 to 1. With show
     * false, every start and end value is swapped. All three animators run for 500 ms with
     * accelerate-decelerate easing and start together.
     */
    private void runClipAnimation(boolean show) {

        // Any view Animation on the three targets is cleared before the new animators start.
        tvMunicipio.clearAnimation();
        mainLL.clearAnimation();
        llMultiButtons.clearAnimation();

        int initialBGColor = getResources().getColor(R.color.tomi_color);
        int finalBGColor = getResources().getColor(R.color.tomi_dark_gray);
        int initialMunicipioColor = getResources().getColor(R.color.tomi_dark_blue);
        int finalMunicipioColor = getResources().getColor(R.color.tomi_extra_light_gray);

        // animate multi buttons
        ObjectAnimator animatorMultiButtons = ObjectAnimator.ofObject(llMultiButtons, "alpha", new FloatEvaluator(), 0.0, 1.0);

        if (!show) {
            initialBGColor = getResources().getColor(R.color.tomi_dark_gray);
            finalBGColor = getResources().getColor(R.color.tomi_color);
            initialMunicipioColor = getResources().getColor(R.color.tomi_extra_light_gray);
            finalMunicipioColor = getResources().getColor(R.color.tomi_dark_blue);

            // animate multi buttons
            animatorMultiButtons = ObjectAnimator.ofObject(llMultiButtons, "alpha", new FloatEvaluator(), 1.0, 0.0);
        }

        // ArgbEvaluator blends each colour channel, so midway through, the background shows a
        // mixed colour rather than jumping; the animator applies it through the view's
        // setBackgroundColor.
        ObjectAnimator colorAnimatorBG = ObjectAnimator.ofObject(mainLL, "backgroundColor", new ArgbEvaluator(), initialBGColor, finalBGColor);
        colorAnimatorBG.setDuration(500);
        colorAnimatorBG.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator colorAnimatorMunicipio = ObjectAnimator.ofObject(tvMunicipio, "textColor", new ArgbEvaluator(), initialMunicipioColor, finalMunicipioColor);
        colorAnimatorMunicipio.setDuration(500);
        colorAnimatorMunicipio.setInterpolator(new AccelerateDecelerateInterpolator());

        // animate multi buttons
        animatorMultiButtons.setDuration(500);
        animatorMultiButtons.setInterpolator(new AccelerateDecelerateInterpolator());

        // animate multi buttons
        animatorMultiButtons.start();

        colorAnimatorMunicipio.start();
        colorAnimatorBG.start();

    }

    /**
     * This sets the same end colours as runClipAnimation at once. Instead of alpha, it switches
     * the button row between VISIBLE and GONE, so a hidden row takes no layout space.
     */
    private void setClippedWithoutAnimation(boolean clipped) {

        tvMunicipio.clearAnimation();
        mainLL.clearAnimation();
        llMultiButtons.clearAnimation();

        if (clipped) {
            // set background color
            int newBGColor = getResources().getColor(R.color.tomi_dark_gray);
            int newMunicipioColor = getResources().getColor(R.color.tomi_extra_light_gray);
            tvMunicipio.setTextColor(newMunicipioColor);
            mainLL.setBackgroundColor(newBGColor);

            // show multi buttons
            llMultiButtons.setVisibility(View.VISIBLE);
        }
        else {
            // set background color
            int newBGColor = getResources().getColor(R.color.tomi_color);
            int newMunicipioColor = getResources().getColor(R.color.tomi_dark_blue);
            tvMunicipio.setTextColor(newMunicipioColor);
            mainLL.setBackgroundColor(newBGColor);

            // hide multi buttons
            llMultiButtons.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: toggle first, then force false when logged out, then notify. For example,
     * with isWish false and the user logged in, the listener gets true; the same tap while logged
     * out sets true, resets it to false and reports false.
     */
    private void handleWishlistButtonClick() {

        // if currently animating lets ignore the click
        if (isAnimatingActionInfo) {
            // An ignored tap leaves both the flag and the listener untouched.
            return;
        }

        setIsWish(!isWish);

        if(!TOMIUserEntity.getInstance().isLoggedIn()) {
            setIsWish(false);
        }

        listener.onClickWishlistButton(isWish);
    }

    public void setDateText(String text) {
        // The guard skips the update if the inflated layout had no view with this id.
        if (tvDateEvent != null) {
            tvDateEvent.setText(text);
        }
    }

    public void setHourText(String text) {
        if (tvHourEvent != null) {
            tvHourEvent.setText(text);
        }
    }

    /**
     * This hides the view as GONE, without a null check; setHourText does not make it visible
     * again.
     */
    public void hideHour() {
        tvHourEvent.setVisibility(GONE);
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

    public boolean isWish() {
        return isWish;
    }

    /**
     * This method is public and does not call the listener, so callers can restore a saved state
     * without firing onClickWishlistButton. setSelected lets the button's drawable state follow
     * the flag.
     */
    public void setIsWish(boolean isWish) {
        this.isWish = isWish;
        wishlistButton.setSelected(isWish);
    }

}
