// Stand-in for the kbeanie image chooser library's ChosenImage: the copied image and its thumbnail.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String fileThumbnail;

    ChosenImage(String fileThumbnail) {
        this.fileThumbnail = fileThumbnail;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }
}
