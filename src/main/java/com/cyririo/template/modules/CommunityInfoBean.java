/*
 * Serializable bean for one community post record; every one of its fields is a String, with a
 * plain getter and setter and a toString that prints all fields.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

/**
 * Because no field is typed, any JSON number or text lands here as text, and callers must parse
 * values themselves.
 */
public class CommunityInfoBean implements Serializable {
    private String tid;
    private String fid;
    private String subject;
    private String message;
    private String timage;
    private String author;
    private String authorid;
    private String authoravatar;
    /**
     * Kept as a string like the other fields; the bean applies no date format, so any display or
     * comparison must parse it first.
     */
    private String dateline;
    private String lastpost;
    private String lastposter;
    /**
     * Counts such as this one and replies are strings, so sorting them as text puts "9" after
     * "10"; compare them as parsed numbers instead.
     */
    private String views;
    private String replies;
    /**
     * The getter and setter keep the underscore, so a property name derived from them matches the
     * field name exactly.
     */
    private String recommend_add;
    private String recommend_sub;
    private String forumname;
    private String displayorder;
    private String typeid;
    private String digest;
    /**
     * Stored as one string; the bean does not split or check it.
     */
    private String urls;
    private String attachment;
    private String device;

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return tid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return fid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setTimage(String timage) {
        this.timage = timage;
    }

    public String getTimage() {
        return timage;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthoravatar(String authoravatar) {
        this.authoravatar = authoravatar;
    }

    public String getAuthoravatar() {
        return authoravatar;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getDateline() {
        return dateline;
    }

    public void setLastpost(String lastpost) {
        this.lastpost = lastpost;
    }

    public String getLastpost() {
        return lastpost;
    }

    public void setLastposter(String lastposter) {
        this.lastposter = lastposter;
    }

    public String getLastposter() {
        return lastposter;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getViews() {
        return views;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getReplies() {
        return replies;
    }

    public void setRecommend_add(String recommend_add) {
        this.recommend_add = recommend_add;
    }

    public String getRecommend_add() {
        return recommend_add;
    }

    public void setRecommend_sub(String recommend_sub) {
        this.recommend_sub = recommend_sub;
    }

    public String getRecommend_sub() {
        return recommend_sub;
    }

    public void setForumname(String forumname) {
        this.forumname = forumname;
    }

    public String getForumname() {
        return forumname;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }

    public String getDisplayorder() {
        return displayorder;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getDigest() {
        return digest;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public String getUrls() {
        return urls;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDevice() {
        return device;
    }

    /**
     * Prints every field wrapped in single quotes, so a null field shows as 'null' and cannot be
     * told apart from the text null.
     */
    @Override
    public String toString() {
        return "CommunityInfoBean{" +
                "tid='" + tid + '\'' +
                ", fid='" + fid + '\'' +
                ", subject='" + subject + '\'' +
                ", message='" + message + '\'' +
                ", timage='" + timage + '\'' +
                ", author='" + author + '\'' +
                ", authorid='" + authorid + '\'' +
                ", authoravatar='" + authoravatar + '\'' +
                ", dateline='" + dateline + '\'' +
                ", lastpost='" + lastpost + '\'' +
                ", lastposter='" + lastposter + '\'' +
                ", views='" + views + '\'' +
                ", replies='" + replies + '\'' +
                ", recommend_add='" + recommend_add + '\'' +
                ", recommend_sub='" + recommend_sub + '\'' +
                ", forumname='" + forumname + '\'' +
                ", displayorder='" + displayorder + '\'' +
                ", typeid='" + typeid + '\'' +
                ", digest='" + digest + '\'' +
                ", urls='" + urls + '\'' +
                ", attachment='" + attachment + '\'' +
                ", device='" + device + '\'' +
                '}';
    }
}
