/*
 * Carries a quiz's name, code and status between activities as a Parcelable. The Parcel
 * constructor reads the three strings in the same order that writeToParcel writes them, so the two
 * must change together.
 */
package com.prilara.hughjarrams.sssq;

import android.os.Parcel;
import android.os.Parcelable;

public class QzName implements Parcelable {
    String qName;
    String qCode;
    String qStatus;

    // Constructor
    public QzName() {}

    /**
     * Android uses CREATOR to rebuild instances, such as the qzList extra that QuizSelector reads.
     */
    public static final Parcelable.Creator<QzName> CREATOR
            = new Parcelable.Creator<QzName>() {
        public QzName createFromParcel(Parcel in) {
            return new QzName(in);
        }

        public QzName[] newArray(int size) {
            return new QzName[size];
        }
    };

    public QzName(Parcel in) {
        qName = in.readString();
        qCode = in.readString();
        qStatus = in.readString();
    }

    public QzName(String qName, String qCode, String qStatus) {
        this.qName = qName;
        this.qCode = qCode;
        this.qStatus = qStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(qName);
        parcel.writeString(qCode);
        parcel.writeString(qStatus);

    }
}
