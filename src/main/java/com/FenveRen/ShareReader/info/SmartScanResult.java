/*
 * Pairs a directory path with the FileInfo entries found under it, carried between Android
 * components as a Parcelable. writeToParcel writes the path, then the list as a typed list.
 * createFromParcel reads them in the same order and rebuilds each entry with FileInfo.CREATOR.
 */
package com.FenveRen.ShareReader.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*
 * 扫描子目录后的实体类
 */

public class SmartScanResult implements Parcelable {
    private String dir;
    private ArrayList<FileInfo> children;

    public SmartScanResult() {
        // Starts with an empty list so a default-built result has children to add to.
        children = new ArrayList<FileInfo>();
    }

    public SmartScanResult(String dir, ArrayList<FileInfo> children) {
        this.dir = dir;
        // Stores the caller's list itself, not a copy, so later changes by the caller show up
        // here.
        this.children = children;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getDir() {
        return dir;
    }

    public void setChildren(ArrayList<FileInfo> children) {
        this.children = children;
    }

    public ArrayList<FileInfo> getChildren() {
        return children;
    }

    public static final Parcelable.Creator<SmartScanResult> CREATOR = new Creator<SmartScanResult>() {
        @Override
        public SmartScanResult[] newArray(int size) {
            return new SmartScanResult[size];
        }

        @Override
        public SmartScanResult createFromParcel(Parcel source) {
            SmartScanResult ssResult = new SmartScanResult();
            ssResult.dir = source.readString();
            // A fresh list is needed because readTypedList fills an existing list rather than
            // returning one.
            ssResult.children = new ArrayList<FileInfo>();
            source.readTypedList(ssResult.children, FileInfo.CREATOR);
            return ssResult;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dir);
        dest.writeTypedList(this.children);
    }
}
