/*
 * Holds one quiz question: its text, answer options, answer count, hint, correct answer, type,
 * number and popup text. It can be written to an Android Parcel and rebuilt from one.
 * writeToParcel and the Parcel constructor handle the eight fields in exactly the same order.
 * Adding or moving a field means changing both, or values will be read into the wrong fields.
 */
package com.prilara.hughjarrams.sssq;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class Question implements Parcelable {

    String questionText;
    ArrayList<String> answerList;
    long answerCount;
    String hint;
    String correctAnswer;
    String questionType;
    long questionNumber;
    String popup;

    public Question() {
    }

    public Question(String qt, ArrayList<String> al, long ac, String h, String ca, String qty, long qn, String pu) {
        this.questionText = qt;
        this.answerList = al;
        this.answerCount = ac;
        this.hint = h;
        this.correctAnswer = ca;
        this.questionType = qty;
        this.questionNumber = qn;
        this.popup = pu;
    }

    /**
     * Reads in the order writeToParcel writes; createStringArrayList rebuilds the list that
     * writeStringList wrote.
     */
    public Question(Parcel in) {
        this.questionText = in.readString();
        this.answerList = in.createStringArrayList();
        this.answerCount = in.readLong();
        this.hint = in.readString();
        this.correctAnswer = in.readString();
        this.questionType = in.readString();
        this.questionNumber = in.readLong();
        this.popup = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.questionText);
        dest.writeStringList(this.answerList);
        dest.writeLong(this.answerCount);
        dest.writeString(this.hint);
        dest.writeString(this.correctAnswer);
        dest.writeString(this.questionType);
        dest.writeLong(this.questionNumber);
        dest.writeString(this.popup);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android uses this to rebuild Question objects and arrays when reading a Parcel; Math.max
     * turns a negative size into an empty array.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[Math.max(size, 0)];
        }
    };
}
