/*
 * Holds a named, labelled text style and passes it between components as a Parcel. It carries the
 * type style, normal and selected colors, size, typeface and an extra Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so adding or moving a
 * field means changing both in step.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

public class FontStyleState
        implements Parcelable {
    public final String name;
    public final String label;
    public final int index;
    final Parcelable extra;
    public final short style;
    public final ColorStateList normalColor;
    public final ColorStateList selectedColor;
    public final int size;
    Typeface typeface;


    FontStyleState(Parcel parcel) {
        name = parcel.readString();
        label = parcel.readString();
        index = parcel.readInt();
        extra = parcel.readParcelable(parcel.getClass().getClassLoader());
        // style travels as an int in the parcel and is narrowed back to short here.
        style = (short) parcel.readInt();
        normalColor = parcel.readParcelable(parcel.getClass().getClassLoader());
        selectedColor = parcel.readParcelable(parcel.getClass().getClassLoader());
        size = parcel.readInt();
        typeface = (Typeface) parcel.readValue(parcel.getClass().getClassLoader());
    }

    /**
     * Android locates this field by name to rebuild instances from a Parcel, through the
     * package-private constructor above.
     */
    public static final Creator<FontStyleState> CREATOR = new Creator<FontStyleState>() {
        @Override
        public FontStyleState createFromParcel(Parcel source) {
            return new FontStyleState(source);
        }
        @Override
        public FontStyleState[] newArray(int size) {
            return new FontStyleState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
        dest.writeInt(index);
        dest.writeParcelable(extra, 0);
        dest.writeInt(style);
        dest.writeParcelable(normalColor, 0);
        dest.writeParcelable(selectedColor, 0);
        dest.writeInt(size);
        dest.writeValue(typeface);
    }

}
