package com.cyririo.template.modules;

import java.io.Serializable;

public class IndexHeaderBean implements Serializable {
    private String url;
    private String pic;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }

    @Override
    public String toString() {
        return "IndexHeaderBean{" +
                "url='" + url + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }
}
