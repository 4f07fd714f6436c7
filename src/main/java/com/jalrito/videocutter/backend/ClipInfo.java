/*
 * Holds metadata about one video file (name, path, last-modified value, width, height, duration
 * and size) as a Serializable bean, so instances can go through Java serialization. Every field is
 * a boxed type that stays null until its setter is called, so readers must handle null for any
 * value that was never set.
 */
package com.jalrito.videocutter.backend;

import java.io.Serializable;

public class ClipInfo implements Serializable {
    private String fileName;
    private String filePath;
    private Long lastModified;
    private Integer width;
    private Integer height;
    private Long durationMs;
    private Long size;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(Long durationMs) {
        this.durationMs = durationMs;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }
}
