/*
 * Carries a file type and a link between components through Intents. writeToParcel writes the two
 * strings, and CREATOR reads them back in the same order.
 */
package com.FenveRen.ShareReader.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download link of an OPDS entry; fileType is "epub" or "pdf", without a dot.
 */
public class DownloadInfo implements Parcelable {
    public String fileType;
    public String downloadLink;

    public DownloadInfo(String fileType, String downloadLink) {
        this.fileType = fileType;
        this.downloadLink = downloadLink;
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }

        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first read is the type and the second
            // the link, matching writeToParcel.
            return new DownloadInfo(source.readString(), source.readString());
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileType);
        dest.writeString(downloadLink);
    }
}
