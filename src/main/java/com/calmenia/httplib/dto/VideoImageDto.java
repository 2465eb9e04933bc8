/*
 * Holds an int version and five strings: movies, moviesInfo, images, id and imagesInfo. The
 * strings are stored and returned as given, with no splitting or parsing. No ordering is defined.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VideoImageDto extends BaseDto {
    private int version;
    private String movies;
    private String moviesInfo;
    private String images;
    private String id;
    private String imagesInfo;

    @Override
    public String toString() {
        // Prints the fields in declaration order, with the version unquoted and every string in
        // single quotes, so a null field appears as 'null'.
        return "VideoImageDto{" +
                "version=" + version +
                ", movies='" + movies + '\'' +
                ", moviesInfo='" + moviesInfo + '\'' +
                ", images='" + images + '\'' +
                ", id='" + id + '\'' +
                ", imagesInfo='" + imagesInfo + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getImages() {
        return images;
    }

    public String getImagesInfo() {
        return imagesInfo;
    }

    public String getMovies() {
        return movies;
    }

    public String getMoviesInfo() {
        return moviesInfo;
    }

    public int getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setImagesInfo(String imagesInfo) {
        this.imagesInfo = imagesInfo;
    }

    public void setMovies(String movies) {
        this.movies = movies;
    }

    public void setMoviesInfo(String moviesInfo) {
        this.moviesInfo = moviesInfo;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
