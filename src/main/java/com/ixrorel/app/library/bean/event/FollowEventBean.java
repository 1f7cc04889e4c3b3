/*
 * Immutable event holding a user id and an integer follow-relation value, set once in the
 * constructor and read through getters.
 */
package com.ixrorel.app.library.bean.event;

/**
 * 关注事件
 */
public class FollowEventBean {

    private String uid;
    private int followRelation;

    public FollowEventBean(String uid, int followRelation) {
        this.uid = uid;
        this.followRelation = followRelation;
    }

    public String getUid() {
        return uid;
    }

    public int getFollowRelation() {
        return followRelation;
    }
}
