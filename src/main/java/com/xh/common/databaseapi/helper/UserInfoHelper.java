package com.xh.common.databaseapi.helper;

import com.xh.common.databaseapi.greendao.DBUtil;
import com.xh.common.databaseapi.table.UserInfoBean;

import java.util.List;

/**
 * The stored current student (table UserInfoBean holds one row).
 */
public class UserInfoHelper {

    public static UserInfoBean getUserInfo() {
        List<UserInfoBean> list = DBUtil.getUserInfoTable().queryBuilder().limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Replaces the stored student with this one. */
    public static void insertOrUpdate(UserInfoBean userInfo) {
        if (userInfo == null) {
            return;
        }
        DBUtil.getDaoSession().runInTx(() -> {
            DBUtil.getUserInfoTable().deleteAll();
            DBUtil.getUserInfoTable().insertOrReplace(userInfo);
        });
    }
}
