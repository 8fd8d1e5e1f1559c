/*
 * Holds a quiz's code, name, tech number and question list, and can be sent through an Android
 * Parcel. Every constructor runs this(), so questionArrayList starts as a new empty list. Only
 * quizCode and quizName go through the parcel, so a Quiz rebuilt from a Parcel has no questions
 * and a null techNumber.
 */
package com.prilara.hughjarrams.sssq;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class Quiz implements Parcelable {

    ArrayList<Question> questionArrayList;
    String quizCode;
    String quizName;
    String techNumber;

    public Quiz() {
        questionArrayList = new ArrayList<>();
    }

    public Quiz(String qc, String name) {
        this();

        quizCode = qc;
        quizName = name;
    }

    public Quiz(Parcel in) {
        this();

        this.quizCode = in.readString();
        this.quizName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.quizCode);
        dest.writeString(this.quizName);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<Quiz> CREATOR = new Creator<Quiz>() {
        @Override
        public Quiz createFromParcel(Parcel in) {
            return new Quiz(in);
        }

        @Override
        public Quiz[] newArray(int size) {
            return new Quiz[Math.max(size, 0)];
        }
    };
}
