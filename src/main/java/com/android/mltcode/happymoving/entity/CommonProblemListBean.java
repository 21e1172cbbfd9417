/*
 * Pairs a base response header with the list of problem groups it carries.
 */
package com.android.mltcode.happymoving.entity;

import java.util.List;

public class CommonProblemListBean {

    public BaseBean mBaseBean;
    public List<CommonProblemBean> list;

}
