/*
 * Photo entry whose path also decides the isGif flag: setPath and setRolePath both run the gif
 * check on the new path. rolenum and albumid start at -1.
 */
package com.dorlelin.model.model;

import java.io.Serializable;

public class UserPhotoBean implements Serializable {
    private static final long serialVersionUID = 103L;
    private String path;
    private String rolePath;

    public int rolenum = -1;
    public int albumid = -1;

    //true是gif
    public boolean isGif = false;
    public String picid;
    public int height;
    public int width;
    public String rectPath;
    public int id;

    // 路径含有该格式时标记为 gif，标记后不再复位
    private boolean isGif(String format) {
        if (format == null) {
            return false;
        }
        if (path.contains(format)) {
            isGif = true;
        }
        return isGif;
    }

    public void setRolePath(String rolePath) {
        this.rolePath = rolePath;
        this.setPath(rolePath);
    }

    public String getPath() {
        return path;
    }

    /**
     * path must be non-null, since the check calls contains on it. The match is case-sensitive, so
     * "a.GIF" leaves isGif unchanged.
     */
    public void setPath(String path) {
        this.path = path;
        isGif("gif");
    }
}
