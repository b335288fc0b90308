/*
 * Serializable bean for one mission record with fifteen String fields: an id, four job fields,
 * four named award fields and seven numbered award slots, each with a getter and setter.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

/**
 * All values are strings, including those that may hold numbers, so callers parse them before
 * doing any arithmetic.
 */
public class MissionHandBean implements Serializable{
    private String id;
    private String jobnumber;
    private String jobname;
    private String jobdamage;
    private String awardpopulation;
    private String awardfood;
    private String awardammo;
    private String awardpart;
    /**
     * The seven numbered slots awardother1 to awardother7 are separate fields, not a list, so code
     * that walks them has to name each getter.
     */
    private String awardother1;
    private String awardother2;
    private String awardother3;
    private String awardother4;
    private String awardother5;
    private String awardother6;
    private String awardother7;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setJobnumber(String jobnumber) {
        this.jobnumber = jobnumber;
    }

    public String getJobnumber() {
        return jobnumber;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobdamage(String jobdamage) {
        this.jobdamage = jobdamage;
    }

    public String getJobdamage() {
        return jobdamage;
    }

    public void setAwardpopulation(String awardpopulation) {
        this.awardpopulation = awardpopulation;
    }

    public String getAwardpopulation() {
        return awardpopulation;
    }

    public void setAwardfood(String awardfood) {
        this.awardfood = awardfood;
    }

    public String getAwardfood() {
        return awardfood;
    }

    public void setAwardammo(String awardammo) {
        this.awardammo = awardammo;
    }

    public String getAwardammo() {
        return awardammo;
    }

    public void setAwardpart(String awardpart) {
        this.awardpart = awardpart;
    }

    public String getAwardpart() {
        return awardpart;
    }

    public void setAwardother1(String awardother1) {
        this.awardother1 = awardother1;
    }

    public String getAwardother1() {
        return awardother1;
    }

    public void setAwardother2(String awardother2) {
        this.awardother2 = awardother2;
    }

    public String getAwardother2() {
        return awardother2;
    }

    public void setAwardother3(String awardother3) {
        this.awardother3 = awardother3;
    }

    public String getAwardother3() {
        return awardother3;
    }

    public void setAwardother4(String awardother4) {
        this.awardother4 = awardother4;
    }

    public String getAwardother4() {
        return awardother4;
    }

    public void setAwardother5(String awardother5) {
        this.awardother5 = awardother5;
    }

    public String getAwardother5() {
        return awardother5;
    }

    public void setAwardother6(String awardother6) {
        this.awardother6 = awardother6;
    }

    public String getAwardother6() {
        return awardother6;
    }

    public void setAwardother7(String awardother7) {
        this.awardother7 = awardother7;
    }

    public String getAwardother7() {
        return awardother7;
    }

    /**
     * id and the four named award fields print without quotes while the others are wrapped in
     * single quotes, so a null shows as null in the first group and as 'null' in the second.
     */
    @Override
    public String toString() {
        return "MissionHandBean{" +
                "id=" + id +
                ", jobnumber='" + jobnumber + '\'' +
                ", jobname='" + jobname + '\'' +
                ", jobdamage='" + jobdamage + '\'' +
                ", awardpopulation=" + awardpopulation +
                ", awardfood=" + awardfood +
                ", awardammo=" + awardammo +
                ", awardpart=" + awardpart +
                ", awardother1='" + awardother1 + '\'' +
                ", awardother2='" + awardother2 + '\'' +
                ", awardother3='" + awardother3 + '\'' +
                ", awardother4='" + awardother4 + '\'' +
                ", awardother5='" + awardother5 + '\'' +
                ", awardother6='" + awardother6 + '\'' +
                ", awardother7='" + awardother7 + '\'' +
                '}';
    }
}
