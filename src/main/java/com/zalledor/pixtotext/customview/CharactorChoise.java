package com.zalledor.pixtotext.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;

import com.dimostudio.catchwords.R;
import com.zalledor.pixtotext.helpers.FontCache;

/**
 * Letter tile of the pool. A chosen tile has given its letter to an answer slot and stays
 * invisible, so the pool keeps its shape, until the letter comes back.
 */
public class CharactorChoise extends ChoiseTextView {

    private String charactor;
    private boolean chosen = false;

    public CharactorChoise(Context context, String charactor) {
        super(context);
        this.charactor = charactor;
        setText(charactor);
        setGravity(Gravity.CENTER);
        setTextSize(20.0F);
        setTypeface(FontCache.getTypeface(context, Typeface.BOLD));
        setTextColor(ContextCompat.getColor(context, R.color.tile_text));
        setBackgroundColor(ContextCompat.getColor(context, R.color.tile_bg));
    }

    public String getCharactor() {
        return charactor;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        setChosenState(chosen, true);
    }

    /**
     * With animate, a tile that comes back fades in; a chosen tile always hides at once.
     */
    public void setChosenState(boolean chosen, boolean animate) {
        this.chosen = chosen;
        if (chosen) {
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        if (animate) {
            setAlpha(0.0F);
            ViewCompat.animate(this).alpha(1.0F).setDuration(150L).start();
        } else {
            setAlpha(1.0F);
        }
    }
}
