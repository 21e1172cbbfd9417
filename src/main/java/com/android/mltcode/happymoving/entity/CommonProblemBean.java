/*
 * One problem type, given by id and name, with its titled entries, each pointing to a content URL.
 * Both classes are Serializable, so a whole group can be serialized with its entries.
 */
package com.android.mltcode.happymoving.entity;

import java.io.Serializable;
import java.util.List;

public class CommonProblemBean implements Serializable {

    public int problemtypeid;
    public String problemtypename;

    public List<CommonProbleDetail> list;

    public static class CommonProbleDetail implements Serializable {
        public String title;
        public String contenturl;
    }

}
