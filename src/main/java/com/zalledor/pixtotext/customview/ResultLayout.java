/*
 * Holds one slot per answer letter in a wrapping flex row and tracks what the player has placed in
 * each slot. setQuestion must run first, because it builds the slot list that every other method
 * reads. Letters enter through addCharactor or the index setters. checkAnswer persists the current
 * slot texts to preferences; when every slot is filled and the joined texts equal the answer, it
 * starts the slide-up animations and notifies the listener. Locked slot positions are persisted
 * separately by saveCorrectIndexes.
 */
package com.zalledor.pixtotext.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dimostudio.catchwords.R;
import com.google.android.flexbox.FlexboxLayout;
import com.zalledor.pixtotext.helpers.GameConstants;
import com.zalledor.pixtotext.helpers.PrefsManager;
import com.zalledor.pixtotext.model.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ResultLayout extends FlexboxLayout {

    /**
     * Slot frames in answer order, one per answer character. This stays null until setQuestion
     * receives a non-null answer.
     */
    private ArrayList<BoundTextViewFrame> resultViews;
    private Question question;
    private OnResultRightListener resultListener;

    public ResultLayout(Context context) {
        super(context);
        // Children may draw outside this layout's bounds.
        setClipChildren(false);
    }

    public ResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public ResultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
    }

    /**
     * Keys are slot positions as strings, and empty slots are left out. For example, slots "A",
     * "", "C" are stored as {"0":"A","2":"C"}.
     */
    private void saveResultTexts() {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < resultViews.size(); i++) {
            if (!TextUtils.isEmpty(resultViews.get(i).getText()))
                map.put("" + i, resultViews.get(i).getText());
        }
        PrefsManager.getInstance(getContext().getApplicationContext()).setStringMap(GameConstants.currentUserChoiceKey, map);
    }

    /**
     * Stores the positions of locked slots, for example {"1","3"}, under the suggestion key.
     */
    private void saveCorrectIndexes() {
        Set<String> indexes = new HashSet<>();
        for (int i = 0; i < resultViews.size(); i++) {
            if (resultViews.get(i).isLocked()) {
                indexes.add("" + i);
            }
        }
        PrefsManager.getInstance(getContext().getApplicationContext()).setStringSet(GameConstants.currentSuggestionKey, indexes);
    }

    /**
     * Returns true for an empty slot list, since no slot is found empty.
     */
    private boolean isFull() {
        for (int i = 0; i < resultViews.size(); i++) {
            if (TextUtils.isEmpty(resultViews.get(i).getText()))
                return false;
        }
        return true;
    }

    /**
     * Texts are saved on every call, even when the answer is incomplete or wrong. The listener
     * fires only for a full, correct answer.
     */
    public void checkAnswer() {
        saveResultTexts();
        if (isFull() && isAnswerCorrect()) {
            setBackgroundColor(getContext().getResources().getColor(R.color.result_layout_bg_color));
            for (int i = 0; i < resultViews.size(); i++) {
                // Each slot gets a larger start argument than the one before it (0, 10, 20...), so
                // the slots animate one after another.
                resultViews.get(i).animateSlideUp(i * 10);
            }
            if (resultListener != null) resultListener.onResultRight();
        } else {
            setBackgroundColor(getContext().getResources().getColor(R.color.result_layout_bg_color));
        }
    }

    /**
     * Fills the first empty slot, or no slot if all are taken. checkAnswer then runs either way.
     */
    public void addCharactor(CharactorChoise charactor) {
        for (int i = 0; i < resultViews.size(); i++) {
            if (TextUtils.isEmpty(resultViews.get(i).getText())) {
                resultViews.get(i).setTextChoise(charactor);
                break;
            }
        }
        checkAnswer();
    }

    /**
     * Places a letter without saving or checking. An index past the end, or a slot that already
     * has text, leaves everything unchanged.
     */
    public void setCharactorAt(CharactorChoise charactor, int index) {
        if (index > resultViews.size() - 1) return;
        if (TextUtils.isEmpty(resultViews.get(index).getText())) {
            resultViews.get(index).setTextChoise(charactor);
        }
    }

    /**
     * Looks for the first unlocked slot whose text equals the given text. It returns true only if
     * that slot held a user choice and has now been cleared. It returns false if that slot has no
     * user choice, or if no unlocked slot matches.
     */
    public boolean selectCharactor(String text) {
        for (int i = 0; i < getCharactorResultViews().size(); i++) {
            BoundTextViewFrame frame = getCharactorResultViews().get(i);
            if (!frame.getText().equals(text) || frame.isLocked()) {
                continue;
            } else if (frame.getUserChoiseText() != null) {
                frame.clearChoice();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Puts a letter into an empty slot through setChoice with true, then re-persists the locked
     * positions. Out-of-range indexes and filled slots are ignored.
     */
    public void setUserCharactorAt(CharactorChoise charactor, int index) {
        if (index > resultViews.size() - 1) return;
        if (TextUtils.isEmpty(resultViews.get(index).getText())) {
            resultViews.get(index).setChoice(charactor, true);
            saveCorrectIndexes();
        }
    }

    /**
     * Joins the slot texts in order and compares the result with the answer, which Question stores
     * upper-cased. For example, slots C, A, T match the answer "CAT".
     */
    public boolean isAnswerCorrect() {
        if (isComplete()) {
            String r = "";
            for (int i = 0; i < resultViews.size(); i++) {
                r += resultViews.get(i).getText();
            }
            if (r.equals(question.getAnswer())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first empty slot. When all slots are filled, it returns the first unlocked slot
     * instead. It returns -1 when there are no slots, or when every slot is filled and locked.
     */
    public int getNextIndex() {
        int index = -1;
        for (int i = 0; i < resultViews.size(); i++) {
            if (TextUtils.isEmpty(resultViews.get(i).getText())) {
                index = i;
                break;
            }
        }
        if (isFull()) {
            for (int i = 0; i < resultViews.size(); i++) {
                if (!resultViews.get(i).isLocked()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public boolean isComplete() {
        boolean r = true;
        for (int i = 0; i < resultViews.size(); i++) {
            if (TextUtils.isEmpty(resultViews.get(i).getText())) {
                r = false;
                break;
            }
        }
        return r;
    }

    /**
     * Returns the internal list itself, so a caller's changes to it affect this layout.
     */
    public ArrayList<BoundTextViewFrame> getCharactorResultViews() {
        return resultViews;
    }

    public OnResultRightListener getOnResultRightListener() {
        return resultListener;
    }

    public void setOnResultRightListener(OnResultRightListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * The question is stored even when its answer is null, but in that case the existing slots are
     * left as they were.
     */
    public void setQuestion(Question question) {
        this.question = question;
        if (question.getAnswer() == null) {
            return;
        }
        removeAllViews();
        setBackgroundColor(getContext().getResources().getColor(R.color.result_layout_bg_color));
        // The same list object is reused, so references from earlier calls see the new slots.
        if (resultViews != null) resultViews.clear();
        else resultViews = new ArrayList<>();
        for (int i = 0; i < question.getAnswer().length(); i++) {
            BoundTextViewFrame tv = new BoundTextViewFrame(getContext());
            tv.setLayoutParams(new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(tv);
            resultViews.add(tv);
        }

    }

    public interface OnResultRightListener {
        void onResultRight();
    }
}
