/*
 * Plain mutable record for one folder-chooser row, filled through setters and read back by
 * FileListAdapter when a row is bound.
 */
package com.jalrito.videocutter.view;

public class FileItem {
    private String name;
    private String path;
    private int iconRes;
    /**
     * Read, write and execute flags such as "rw-"; left null on volume rows.
     */
    private String permissions;
    /**
     * "up" or "root" on the navigation row, null on folder and volume rows.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
