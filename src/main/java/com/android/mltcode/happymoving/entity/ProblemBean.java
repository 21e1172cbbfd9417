/*
 * Flat record of one help problem entry, with every field kept as a string.
 */
package com.android.mltcode.happymoving.entity;

public class ProblemBean {

    public String id , name ,devicetypeid,
            type_id, type_name ,code,title,contenturl,content,createtime;

}
