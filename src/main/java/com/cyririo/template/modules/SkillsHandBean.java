/*
 * Serializable bean holding a skill's id, name, image and description, all as strings, with
 * getters, setters and a toString.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

public class SkillsHandBean implements Serializable{
    private String id;
    private String skillname;
    /**
     * Stored as given; the bean neither loads nor checks the value.
     */
    private String skillimage;
    private String skilldescription;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSkillname(String skillname) {
        this.skillname = skillname;
    }

    public String getSkillname() {
        return skillname;
    }

    public void setSkillimage(String skillimage) {
        this.skillimage = skillimage;
    }

    public String getSkillimage() {
        return skillimage;
    }

    public void setSkilldescription(String skilldescription) {
        this.skilldescription = skilldescription;
    }

    public String getSkilldescription() {
        return skilldescription;
    }

    /**
     * id prints without quotes and the other three fields inside single quotes, so a null id shows
     * as null and a null name as 'null'.
     */
    @Override
    public String toString() {
        return "SkillsHandBean{" +
                "id=" + id +
                ", skillname='" + skillname + '\'' +
                ", skillimage='" + skillimage + '\'' +
                ", skilldescription='" + skilldescription + '\'' +
                '}';
    }
}
