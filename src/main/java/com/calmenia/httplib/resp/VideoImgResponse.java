/*
 * Wraps a reply whose data has an int version and four strings, movies, images, moviesInfo and
 * imagesInfo, each read by its own getter.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

public class VideoImgResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * version is a primitive int and reads 0 when the reply leaves it unset, while each of the
         * four strings reads null.
         */
        private int version;
        private String movies;
        private String images;
        private String moviesInfo;
        private String imagesInfo;

        public int getVersion() {
            return version;
        }

        public String getMovies() {
            return movies;
        }

        public String getImages() {
            return images;
        }

        public String getMoviesInfo() {
            return moviesInfo;
        }

        public String getImagesInfo() {
            return imagesInfo;
        }
    }
}
