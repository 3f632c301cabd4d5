package com.qihoo.appstore.appgroup.common.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A group identified by id and name. Both fields take part in equality, hashing and the parcel
 * form.
 */
public class BaseGroupData implements Parcelable{
    public String groupId;
    public String groupName;

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof BaseGroupData) {
            BaseGroupData object = (BaseGroupData)obj;
            // A null groupId or groupName equals only a null field of the same name.
            return TextUtils.equals(this.groupId, object.groupId) && TextUtils.equals(this.groupName, object.groupName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the concatenated decimal field hashes, and null or empty fields add nothing. For
        // example, "a" (97) and "b" (98) hash the string "9798".
        StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(groupId)) {
            builder.append(groupId.hashCode());
        }
        if(!TextUtils.isEmpty(groupName)) {
            builder.append(groupName.hashCode());
        }
        return builder.toString().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in parseFromParcel.
        dest.writeString(groupId);
        dest.writeString(groupName);
    }

    public static final Parcelable.Creator<BaseGroupData> CREATOR = new Parcelable.Creator<BaseGroupData>() {

        @Override
        public BaseGroupData createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public BaseGroupData[] newArray(int size) {
            return createArray(size);
        }

        public BaseGroupData parseFromParcel(Parcel source) {
            BaseGroupData data = new BaseGroupData();
            data.groupId = source.readString();
            data.groupName = source.readString();
            return data;
        }

        public BaseGroupData[] createArray(int size) {
            return new BaseGroupData[size];
        }
    };
}
