/*
 * Holder of the user's sex, age, walking unit, height and weight; getWritePersonInfoBytes takes
 * five ints in this same order.
 */
package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SexMode;

/**
 * The user's body data sent to the band (0x00).
 */
public class Person {
    private SexMode sex;
    private int age;
    private int walkUnit;
    private int height;
    /**
     * The frame builder narrows each of its five ints to one byte, so e.g. 300 would arrive as 44.
     */
    private int weight;

    public SexMode getSex() {
        return sex;
    }

    public void setSex(SexMode sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getWalkUnit() {
        return walkUnit;
    }

    public void setWalkUnit(int walkUnit) {
        this.walkUnit = walkUnit;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
