package com.xh.common.databaseapi.greendao;

import android.content.Context;

import com.xh.gqstu.greendao.AllRelationBeanDao;
import com.xh.gqstu.greendao.CollectQuestionDao;
import com.xh.gqstu.greendao.DaoMaster;
import com.xh.gqstu.greendao.DaoSession;
import com.xh.gqstu.greendao.DictionaryBeanDao;
import com.xh.gqstu.greendao.OffLineQuestionDao;
import com.xh.gqstu.greendao.QuestionContentDao;
import com.xh.gqstu.greendao.UserInfoBeanDao;
import com.xh.xhcore.common.base.XhBaseApplication;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Opens the app database with the platform's SQLite and hands out its DAOs.
 */
public class DBUtil {

    private static final String DB_NAME = "gqstu.db";

    private static Context sContext;
    private static DaoSession sDaoSession;

    /**
     * The session of the running Application's database. Queries return fresh entities (no identity
     * scope), so a caller changing a returned entity does not change what later queries return.
     */
    public static synchronized DaoSession getDaoSession() {
        Context context = XhBaseApplication.getXhBaseApplication();
        if (sDaoSession == null || sContext != context) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            sDaoSession = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
            sContext = context;
        }
        return sDaoSession;
    }

    public static CollectQuestionDao getCollectQuestionTable() {
        return getDaoSession().getCollectQuestionDao();
    }

    public static OffLineQuestionDao getOffLineQuestionTable() {
        return getDaoSession().getOffLineQuestionDao();
    }

    public static AllRelationBeanDao getAllRelationTable() {
        return getDaoSession().getAllRelationBeanDao();
    }

    public static DictionaryBeanDao getDictionaryTable() {
        return getDaoSession().getDictionaryBeanDao();
    }

    public static QuestionContentDao getQuestionContentTable() {
        return getDaoSession().getQuestionContentDao();
    }

    public static UserInfoBeanDao getUserInfoTable() {
        return getDaoSession().getUserInfoBeanDao();
    }
}
