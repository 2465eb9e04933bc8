/*
 * Stand-in for StarrySky's SongInfo (com.lzx.starrysky): one track of the play list, a plain bean
 * with the fields the app sets and reads.
 */
package com.lzx.starrysky;

public class SongInfo {
    private String songId = "";
    private String songUrl = "";
    private String songName = "";
    private String songCover = "";
    private String artist = "";
    private String artistId = "";
    private String artistKey = "";
    private String genre = "";
    private String albumId = "";
    private int trackNumber;
    private int favorites;
    private int playCount;

    public String getSongId() { return songId; }
    public void setSongId(String songId) { this.songId = songId; }
    public String getSongUrl() { return songUrl; }
    public void setSongUrl(String songUrl) { this.songUrl = songUrl; }
    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = songName; }
    /**
     * The cover is stored but cannot be read back in this stub, unlike StarrySky's SongInfo, which
     * has getSongCover.
     */
    public void setSongCover(String songCover) { this.songCover = songCover; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public void setArtistId(String artistId) { this.artistId = artistId; }
    public String getArtistKey() { return artistKey; }
    public void setArtistKey(String artistKey) { this.artistKey = artistKey; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getAlbumId() { return albumId; }
    public void setAlbumId(String albumId) { this.albumId = albumId; }
    public int getTrackNumber() { return trackNumber; }
    public void setTrackNumber(int trackNumber) { this.trackNumber = trackNumber; }
    public int getFavorites() { return favorites; }
    public void setFavorites(int favorites) { this.favorites = favorites; }
    public int getPlayCount() { return playCount; }
    public void setPlayCount(int playCount) { this.playCount = playCount; }
}
