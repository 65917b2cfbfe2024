/*
 * Holds one instance of each of the six DAOs for a single session. Each DAO is built on its own
 * copy of the master's DaoConfig, so identity caches are not shared between sessions. The
 * constructor clones and scopes every config, builds the DAOs against this session, then registers
 * each DAO under its entity class so the base session's entity-level calls reach the right DAO.
 * clear empties all six identity caches, and the getters hand out the same DAO objects for the
 * whole life of the session.
 */
package com.xh.gqstu.greendao;

import java.util.Map;

import com.xh.common.databaseapi.table.AllRelationBean;
import com.xh.common.databaseapi.table.CollectQuestion;
import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.databaseapi.table.OffLineQuestion;
import com.xh.common.databaseapi.table.QuestionContent;
import com.xh.common.databaseapi.table.UserInfoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are session-owned clones, and clear works on them, so emptying this session's caches
     * leaves other sessions untouched.
     */
    private final DaoConfig allRelationBeanDaoConfig;
    private final DaoConfig collectQuestionDaoConfig;
    private final DaoConfig dictionaryBeanDaoConfig;
    private final DaoConfig offLineQuestionDaoConfig;
    private final DaoConfig questionContentDaoConfig;
    private final DaoConfig userInfoBeanDaoConfig;

    private final AllRelationBeanDao allRelationBeanDao;
    private final CollectQuestionDao collectQuestionDao;
    private final DictionaryBeanDao dictionaryBeanDao;
    private final OffLineQuestionDao offLineQuestionDao;
    private final QuestionContentDao questionContentDao;
    private final UserInfoBeanDao userInfoBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the master's shared config free of this session's identity scope. get
        // returns null, and so this line throws, for any DAO class that DaoMaster did not
        // register.
        allRelationBeanDaoConfig = daoConfigMap.get(AllRelationBeanDao.class).clone();
        // Must come before the DAO is constructed, because the DAO constructor takes its identity
        // scope from the config at that moment. With IdentityScopeType.None no cache is created.
        allRelationBeanDaoConfig.initIdentityScope(type);

        collectQuestionDaoConfig = daoConfigMap.get(CollectQuestionDao.class).clone();
        collectQuestionDaoConfig.initIdentityScope(type);

        dictionaryBeanDaoConfig = daoConfigMap.get(DictionaryBeanDao.class).clone();
        dictionaryBeanDaoConfig.initIdentityScope(type);

        offLineQuestionDaoConfig = daoConfigMap.get(OffLineQuestionDao.class).clone();
        offLineQuestionDaoConfig.initIdentityScope(type);

        questionContentDaoConfig = daoConfigMap.get(QuestionContentDao.class).clone();
        questionContentDaoConfig.initIdentityScope(type);

        userInfoBeanDaoConfig = daoConfigMap.get(UserInfoBeanDao.class).clone();
        userInfoBeanDaoConfig.initIdentityScope(type);

        // Passing this session lets each DAO reach the session it belongs to.
        allRelationBeanDao = new AllRelationBeanDao(allRelationBeanDaoConfig, this);
        collectQuestionDao = new CollectQuestionDao(collectQuestionDaoConfig, this);
        dictionaryBeanDao = new DictionaryBeanDao(dictionaryBeanDaoConfig, this);
        offLineQuestionDao = new OffLineQuestionDao(offLineQuestionDaoConfig, this);
        questionContentDao = new QuestionContentDao(questionContentDaoConfig, this);
        userInfoBeanDao = new UserInfoBeanDao(userInfoBeanDaoConfig, this);

        // Keys the lookup by entity class, so a session-level call such as insert with a
        // DictionaryBean is routed to dictionaryBeanDao.
        registerDao(AllRelationBean.class, allRelationBeanDao);
        registerDao(CollectQuestion.class, collectQuestionDao);
        registerDao(DictionaryBean.class, dictionaryBeanDao);
        registerDao(OffLineQuestion.class, offLineQuestionDao);
        registerDao(QuestionContent.class, questionContentDao);
        registerDao(UserInfoBean.class, userInfoBeanDao);
    }

    /**
     * Drops cached entities so later loads build objects from fresh rows. Objects already handed
     * out keep their fields but are no longer the ones returned for their keys.
     */
    public void clear() {
        allRelationBeanDaoConfig.clearIdentityScope();
        collectQuestionDaoConfig.clearIdentityScope();
        dictionaryBeanDaoConfig.clearIdentityScope();
        offLineQuestionDaoConfig.clearIdentityScope();
        questionContentDaoConfig.clearIdentityScope();
        userInfoBeanDaoConfig.clearIdentityScope();
    }

    public AllRelationBeanDao getAllRelationBeanDao() {
        return allRelationBeanDao;
    }

    public CollectQuestionDao getCollectQuestionDao() {
        return collectQuestionDao;
    }

    public DictionaryBeanDao getDictionaryBeanDao() {
        return dictionaryBeanDao;
    }

    public OffLineQuestionDao getOffLineQuestionDao() {
        return offLineQuestionDao;
    }

    public QuestionContentDao getQuestionContentDao() {
        return questionContentDao;
    }

    public UserInfoBeanDao getUserInfoBeanDao() {
        return userInfoBeanDao;
    }

}
