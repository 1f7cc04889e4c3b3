/*
 * Maps integer relation codes to a follow flag: codes 1 and 3 count as followed, and setFollow
 * produces only 1 or 0.
 */
package com.ixrorel.app.library.util;

public class FollowRelationUtil {


    /**
     * 是不是被我关注了
     */
    public static boolean isFollow(int relation) {
        return relation == 1 || relation == 3;
    }

    public static int setFollow(boolean isFollow) {
        return isFollow ? 1 : 0;
    }
}
