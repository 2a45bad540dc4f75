package com.draratia.comic.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Horizontal row of a fixed number of single-line buttons. It is created hidden (GONE) and shown
 * or hidden with a 300 ms alpha animation, and the per-button setters ignore out-of-range indexes.
 */
public class ButtonsMenu extends LinearLayout {

    private Button[] buttons;
    private int buttonCount;

    public ButtonsMenu(Context context, int count) {
        super(context);
        buttonCount = count;
        buttons = new Button[buttonCount];

        // A weight of 1.0 on every button splits the row's width evenly among them.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

        for (int i = 0; i < buttonCount; i++) {
            buttons[i] = new Button(context);
            buttons[i].setSingleLine();
            addView(buttons[i], params);
        }

        setVisibility(GONE);
    }

    public void setOnClickListener(int buttonNumber, OnClickListener listener) {
        if (buttonNumber >= buttonCount || buttonNumber < 0) {
           return;
       }

       buttons[buttonNumber].setOnClickListener(listener);
    }

    public void setText(int buttonNumber, int resId) {
        if (buttonNumber >= buttonCount || buttonNumber < 0) {
            return;
        }

        buttons[buttonNumber].setText(resId);
    }

    public void hide() {
        fade(View.INVISIBLE, 3.0f, 0.0f);
    }

    public void show() {
        // Skips the fade when the row is already visible, so repeated calls do not restart the
        // animation.
        if (getVisibility() != View.VISIBLE) {
            fade(View.VISIBLE, 0.0f, 3.0f);
        }
    }

    private void fade(int visibility, float startAlpha, float endAlpha) {
        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(300);
        // The animation starts before the visibility change. hide ends INVISIBLE, which keeps the
        // row's space, unlike the initial GONE.
        startAnimation(anim);
        setVisibility(visibility);
    }
}
