/*
 * Theme entry that sorts by name and can be passed between Android components as a Parcelable.
 */
package com.android.mltcode.happymoving.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeBean implements Comparable, android.os.Parcelable {
    public int id;
    public String name;
    public String themeurl;
    public String timeurl;
    public String attrrule;
    public String remark;
    public String createtime;
    public boolean isChecked;

    @Override
    public int compareTo(Object o) {
        // Orders themes by name in String order. The argument must be a ThemeBean and both names
        // must be non-null, or the call throws.
        return name.compareTo(((ThemeBean) o).name);
    }

    public ThemeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, field for field. A
        // new field has to be added at the same position in both places.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.themeurl);
        dest.writeString(this.timeurl);
        dest.writeString(this.attrrule);
        dest.writeString(this.remark);
        dest.writeString(this.createtime);
        // The flag goes out as one byte, 1 for true and 0 for false, and is read back as true for
        // any nonzero byte.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    protected ThemeBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.themeurl = in.readString();
        this.timeurl = in.readString();
        this.attrrule = in.readString();
        this.remark = in.readString();
        this.createtime = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild ThemeBean instances and arrays from
     * a Parcel.
     */
    public static final Creator<ThemeBean> CREATOR = new Creator<ThemeBean>() {
        @Override
        public ThemeBean createFromParcel(Parcel source) {
            return new ThemeBean(source);
        }

        @Override
        public ThemeBean[] newArray(int size) {
            return new ThemeBean[size];
        }
    };
}
