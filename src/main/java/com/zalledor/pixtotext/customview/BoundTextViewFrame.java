package com.zalledor.pixtotext.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dimostudio.catchwords.R;
import com.zalledor.pixtotext.helpers.FontCache;
import com.zalledor.pixtotext.helpers.UiHelper;

/**
 * Answer slot: shows the letter of the tile it holds. A user's letter can be handed back; a hint's
 * letter is locked and shown on another background.
 */
public class BoundTextViewFrame extends FrameLayout {

    private ChoiseTextView textView;
    private CharactorChoise choice;
    private String userChoiseText;
    private boolean locked = false;

    public BoundTextViewFrame(Context context) {
        super(context);
        int padding = (int) UiHelper.dpToPx(context, 2.0F);
        setPadding(padding, padding, padding, padding);
        textView = new ChoiseTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20.0F);
        textView.setTypeface(FontCache.getTypeface(context, Typeface.BOLD));
        textView.setTextColor(ContextCompat.getColor(context, R.color.slot_text));
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.slot_bg));
        addView(textView);
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * A letter the user chose; tapping the slot gives it back.
     */
    public void setTextChoise(CharactorChoise charactor) {
        setChoice(charactor, false);
        userChoiseText = charactor.getCharactor();
    }

    public void setChoice(CharactorChoise charactor, boolean locked) {
        choice = charactor;
        userChoiseText = null;
        this.locked = locked;
        textView.setText(charactor.getCharactor());
        textView.setBackgroundColor(ContextCompat.getColor(getContext(), locked ? R.color.slot_locked_bg : R.color.slot_bg));
    }

    public String getUserChoiseText() {
        return userChoiseText;
    }

    /**
     * Empties and unlocks the slot, and returns its tile to the pool.
     */
    public void clearChoice() {
        if (choice != null) {
            choice.setChosen(false);
        }
        choice = null;
        userChoiseText = null;
        locked = false;
        textView.setText("");
        textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.slot_bg));
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Lifts the slot a little and drops it back, starting after delay milliseconds.
     */
    public void animateSlideUp(int delay) {
        float lift = -UiHelper.dpToPx(getContext(), 12.0F);
        ViewCompat.animate(this).translationY(lift).setStartDelay(delay).setDuration(150L).withEndAction(new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(BoundTextViewFrame.this).translationY(0.0F).setStartDelay(0L).setDuration(150L).start();
            }
        }).start();
    }
}
