/*
 * Describes one downloadable font entry for a font list: the file url, a preview image, a size, a
 * sort order, a visibility flag and a usage count, all in plain fields. Unlike most DTOs here it
 * does not extend BaseDto. size and views are Strings, so a caller must parse them before using
 * them as numbers, while shows and sorts are ints.
 */
package com.calmenia.httplib.dto;

public class FindfontsItemDto {
    /**
     * excode, host and id have no description here; id is a String, not a number as in several
     * sibling DTOs.
     */
    String excode;
    String host;
    String id;
    //下载或加载单独字体图片
    String img;
    //描述
    String infos;
    //是否展示1是2否
    int shows;
    //文件大小
    String size;
    //字体排序
    int sorts;
    //中文字体名称
    String title;
    //字体文件地址
    String url;
    //点击或使用次数
    String views;

    public String getExcode() {
        return excode;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getInfos() {
        return infos;
    }

    public int getShows() {
        return shows;
    }

    public String getSize() {
        return size;
    }

    /**
     * Only a getter exists for the sort key, and the class does not implement Comparable, so
     * sorting by sorts needs an explicit comparator.
     */
    public int getSorts() {
        return sorts;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getViews() {
        return views;
    }

    public void setExcode(String excode) {
        this.excode = excode;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setInfos(String infos) {
        this.infos = infos;
    }


    public void setShows(int shows) {
        this.shows = shows;
    }



    public void setSize(String size) {
        this.size = size;
    }



    public void setSorts(int sorts) {
        this.sorts = sorts;
    }



    public void setTitle(String title) {
        this.title = title;
    }



    public void setUrl(String url) {
        this.url = url;
    }



    public void setViews(String views) {
        this.views = views;
    }
}
