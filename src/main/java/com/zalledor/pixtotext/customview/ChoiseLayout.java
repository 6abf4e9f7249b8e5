/*
 * Fills a FlexboxLayout with one tile per question character and keeps the same tiles in a list.
 * setQuestion empties both the child views and the list before adding, so after each call the list
 * matches the children one for one, in character order.
 */
package com.zalledor.pixtotext.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexboxLayout;
import com.zalledor.pixtotext.helpers.UiHelper;
import com.zalledor.pixtotext.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool of letter tiles, one CharactorChoise per letter of Question.getCharacters(), in that
 * order.
 */
public class ChoiseLayout extends FlexboxLayout {

    /**
     * Returned as is by getCharactorViews, so callers hold the live list that the next setQuestion
     * clears.
     */
    private List<CharactorChoise> charactorViews = new ArrayList<>();

    public ChoiseLayout(Context context) {
        super(context);
    }

    public ChoiseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoiseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setQuestion(Question question) {
        removeAllViews();
        charactorViews.clear();
        // 3 dp per side, so neighbouring tiles sit 6 dp apart; at density 2.0 that is 6 px per
        // side.
        int margin = (int) UiHelper.dpToPx(getContext(), 3.0F);
        for (int i = 0; i < question.getCharacters().size(); i++) {
            CharactorChoise tile = new CharactorChoise(getContext(), question.getCharacters().get(i));
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            tile.setLayoutParams(params);
            addView(tile);
            charactorViews.add(tile);
        }
    }

    public List<CharactorChoise> getCharactorViews() {
        return charactorViews;
    }
}
