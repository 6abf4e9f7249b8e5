package com.zalledor.pixtotext.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A question as the server holds it. Database mapping uses the public fields, and unknown keys are
 * ignored.
 */
@IgnoreExtraProperties
public class QuestionFireBase {

    public int index;
    public String imageUrl;
    public String result;

    public QuestionFireBase() {
    }

    public int getIndex() {
        return index;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getResult() {
        return result;
    }
}
