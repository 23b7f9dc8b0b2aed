/*
 * Describes a grid item for the asymmetric grid library, which reads its spans through
 * getColumnSpan and getRowSpan. The item can also pass through a Parcel as four ints: column span,
 * row span, position and picture.
 */
package com.telratro.adapters;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;
import com.funxl.cattranslator.R;

/**
 * One cell of the commands grid: its spans, picture and the frame and lock drawables
 * CommandAdapter shows for an owned or a locked command.
 */
public class Commands implements AsymmetricItem {

    /**
     * Picture resource id. It is 0 until a caller sets it, and it is carried through the parcel.
     */
    public int img;
    public int backFrameNorm = R.drawable.frame_owned;
    public int backFrameId = R.drawable.frame_locked;
    public int lockId = R.drawable.lock_video;
    public int lockBuyId = R.drawable.lock_buy;

    private int columnSpan;
    private int rowSpan;
    private int position;

    public Commands(int columnSpan, int rowSpan, int position) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ints are written in the order CREATOR reads them back. The four drawable fields are
        // not written, so a rebuilt item gets their initial values.
        dest.writeInt(columnSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(position);
        dest.writeInt(img);
    }

    public static final Parcelable.Creator<Commands> CREATOR = new Parcelable.Creator<Commands>() {
        @Override
        public Commands createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads fill column span, row
            // span and position, matching the write order.
            Commands commands = new Commands(in.readInt(), in.readInt(), in.readInt());
            commands.img = in.readInt();
            return commands;
        }

        @Override
        public Commands[] newArray(int size) {
            return new Commands[size];
        }
    };
}
