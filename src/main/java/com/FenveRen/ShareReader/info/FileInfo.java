/*
 * A mutable name, path and directory flag that can cross Intents as a Parcelable. The parcel order
 * is name, then path, then the flag as an int. createFromParcel must read in that same order, and
 * any change to one side must be made on the other as well.
 */
package com.FenveRen.ShareReader.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file or folder found by the file browser or the smart scan.
 */
public class FileInfo implements Parcelable {
    private String name;
    private String path;
    private boolean isDirectory;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public boolean getIsDirectory() {
        return isDirectory;
    }

    public static final Parcelable.Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }

        @Override
        public FileInfo createFromParcel(Parcel source) {
            // The fields are assigned directly, which is possible because the creator is nested
            // inside the class.
            FileInfo fileInfo = new FileInfo();
            fileInfo.name = source.readString();
            fileInfo.path = source.readString();
            // The flag travels as 1 for a directory and 0 otherwise, and reading compares with 1.
            fileInfo.isDirectory = source.readInt() == 1;
            return fileInfo;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(isDirectory ? 1 : 0);
    }
}
