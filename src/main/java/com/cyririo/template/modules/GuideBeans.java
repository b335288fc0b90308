package com.cyririo.template.modules;

import java.io.Serializable;
import java.util.List;

public class GuideBeans implements Serializable {
    private String title;
    private String url;
    private String date;
    private Author author;
    private List<Attachments> attachments;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    @Override
    public String toString() {
        return "GuideBeans{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", date='" + date + '\'' +
                ", author=" + author +
                ", attachments=" + attachments +
                '}';
    }

    public static class Author implements Serializable {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "Author{" +
                    "name='" + name + '\'' +
                    '}';
        }
    }

    public static class Attachments implements Serializable {
        private Images images;

        public void setImages(Images images) {
            this.images = images;
        }

        public Images getImages() {
            return images;
        }

        @Override
        public String toString() {
            return "Attachments{" +
                    "images=" + images +
                    '}';
        }
    }

    public static class Images implements Serializable {
        private Full full;

        public void setFull(Full full) {
            this.full = full;
        }

        public Full getFull() {
            return full;
        }

        @Override
        public String toString() {
            return "Images{" +
                    "full=" + full +
                    '}';
        }
    }

    public static class Full implements Serializable {
        private String url;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Full{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }
}
