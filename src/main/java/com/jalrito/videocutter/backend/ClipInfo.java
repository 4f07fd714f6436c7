package com.jalrito.videocutter.backend;

import java.io.Serializable;

/**
 * Serializable bean for one clip. Every field is a boxed type, so each value reads as null until
 * its setter is called; callers must not unbox without a null check.
 */
public class ClipInfo implements Serializable {
    private String path;
    private String title;
    private Long durationMs;
    private Integer width;
    private Integer height;
    private Long startMs;
    private Long endMs;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(Long durationMs) {
        this.durationMs = durationMs;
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

    public Long getStartMs() {
        return startMs;
    }

    public void setStartMs(Long startMs) {
        this.startMs = startMs;
    }

    public Long getEndMs() {
        return endMs;
    }

    public void setEndMs(Long endMs) {
        this.endMs = endMs;
    }
}
