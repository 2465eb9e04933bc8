/*
 * Plain holder for a video entry's long id, int sorts value and title, with no logic beyond its
 * getters and setters.
 */
package com.calmenia.httplib.dto.video;

public class VideoItem {

    /**
     * Package-private, so classes in the same package can also reach these fields directly.
     */
    long id;
    int sorts;
    String title;

    public long getId() {
        return id;
    }

    public int getSorts() {
        return sorts;
    }

    public String getTitle() {
        return title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
