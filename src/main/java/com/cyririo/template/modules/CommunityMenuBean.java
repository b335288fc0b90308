package com.cyririo.template.modules;

import java.io.Serializable;

public class CommunityMenuBean implements Serializable {
    private String link;
    private String image;

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "CommunityMenuBean{" +
                "link='" + link + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
