/*
 * Holds one PDF chapter's book id, level, name and page, and lets it be passed between Android
 * components as a Parcelable. writeToParcel writes the four fields in the order int, int, string,
 * int, and CREATOR.createFromParcel reads them back in that same order, so adding or reordering a
 * field means changing both places together.
 */
package com.FenveRen.ShareReader.info;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * pdf书籍的章节信息类
 */

public class PdfChapter implements Parcelable {
    private int bookId;
    private int chapterLevel;
    private String chapterName;
    private int chapterPage;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setChapterLevel(int chapterLevel) {
        this.chapterLevel = chapterLevel;
    }

    public int getChapterLevel() {
        return chapterLevel;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterPage(int chapterPage) {
        this.chapterPage = chapterPage;
    }

    public int getChapterPage() {
        return chapterPage;
    }

    public static final Parcelable.Creator<PdfChapter> CREATOR = new Creator<PdfChapter>() {

        @Override
        public PdfChapter[] newArray(int size) {
            return new PdfChapter[size];
        }

        @Override
        public PdfChapter createFromParcel(Parcel in) {
            PdfChapter pdf = new PdfChapter();
            // Reads must follow writeToParcel's order exactly; a mismatch would shift values into
            // the wrong fields or misread the string.
            pdf.bookId = in.readInt();
            pdf.chapterLevel = in.readInt();
            pdf.chapterName = in.readString();
            pdf.chapterPage = in.readInt();
            return pdf;
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookId);		//书籍Id
        dest.writeInt(chapterLevel);//章节分级
        dest.writeString(chapterName);	//章节名称
        dest.writeInt(chapterPage);		//章节页码

    }
}
