/*
 * Realm-stored puzzle: an image URL, an upper-cased answer and the letter pool offered to the
 * player. fillFrom copies a QuestionFireBase and then rebuilds the pool from the answer.
 */
package com.zalledor.pixtotext.model;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Collections;
import java.util.Random;

import com.zalledor.pixtotext.helpers.GameConstants;

public class Question extends RealmObject {

    private int index;
    private String answer;
    private String imageUrl;
    private RealmList<String> characters;

    public Question() {
    }

    public String getAnswer() {
        return answer;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Order matters: the answer must be set before generateCharacters, which reads it. The empty
     * list set just before is replaced by generateCharacters.
     */
    public void fillFrom(QuestionFireBase questionFireBase) {
        setIndex(questionFireBase.getIndex());
        setCharacters(new RealmList<String>());
        setImageUrl(questionFireBase.getImageUrl());
        setAnswer(questionFireBase.getResult());
        generateCharacters();
    }

    public void setCharacters(RealmList<String> characters) {
        this.characters = characters;
    }

    public void setAnswer(String answer) {
        // Upper-casing here is what lets ResultLayout compare the joined slot texts directly. A
        // null answer throws NullPointerException.
        this.answer = answer.toUpperCase();
    }

    public RealmList<String> getCharacters() {
        return characters;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Builds the pool from the answer letters plus random alphabet letters up to 14, then shuffles
     * it. For example, "CAT" gives 3 answer letters plus 11 random letters. Answers of 14 or more
     * letters get no padding, and an empty answer gives an empty pool.
     */
    public void generateCharacters() {
        characters = new RealmList<>();
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        for (int i = 0; i < answer.length(); i++) {
            characters.add(String.valueOf(answer.toCharArray()[i]).toUpperCase());
        }
        if (answer.length() < 14) {
            for (int i = answer.length(); i < 14; i++) {
                int index = new Random().nextInt(GameConstants.alphabet.length);
                characters.add(GameConstants.alphabet[index].toUpperCase());
            }
        }
        Collections.shuffle(characters);
    }

    /**
     * Builds the same pool as generateCharacters but skips the shuffle, so the answer letters come
     * first, in order, followed by the padding.
     */
    public void fillCharactersUnshuffled() {
        characters = new RealmList<>();
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        for (int i = 0; i < answer.length(); i++) {
            characters.add(String.valueOf(answer.toCharArray()[i]).toUpperCase());
        }
        if (answer.length() < 14) {
            for (int i = answer.length(); i < 14; i++) {
                int index = new Random().nextInt(GameConstants.alphabet.length);
                characters.add(GameConstants.alphabet[index].toUpperCase());
            }
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
