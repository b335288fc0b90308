package com.cyririo.template.modules;

import java.io.Serializable;
import java.util.List;

public class CommunityHeaderBean implements Serializable {
    private String fid;
    private String icon;
    private String title;
    private String todayposts;
    private String threads;
    private String yesterdayposts;
    private List<CommunityMenuBean> menu;

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return fid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTodayposts(String todayposts) {
        this.todayposts = todayposts;
    }

    public String getTodayposts() {
        return todayposts;
    }

    public void setThreads(String threads) {
        this.threads = threads;
    }

    public String getThreads() {
        return threads;
    }

    public void setYesterdayposts(String yesterdayposts) {
        this.yesterdayposts = yesterdayposts;
    }

    public String getYesterdayposts() {
        return yesterdayposts;
    }

    public void setMenu(List<CommunityMenuBean> menu) {
        this.menu = menu;
    }

    public List<CommunityMenuBean> getMenu() {
        return menu;
    }

    @Override
    public String toString() {
        return "CommunityHeaderBean{" +
                "fid='" + fid + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", todayposts='" + todayposts + '\'' +
                ", threads='" + threads + '\'' +
                ", yesterdayposts='" + yesterdayposts + '\'' +
                ", menu=" + menu +
                '}';
    }
}
