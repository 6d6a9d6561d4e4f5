// Stand-in for xUtils3's DbManager: a small working replacement written for this app's calls.
package org.xutils;

import org.xutils.ex.DbException;

import java.util.List;

/**
 * Declares four data calls; xUtils3's interface has many more, such as selector() and save().
 */
public interface DbManager {

    <T> T findById(Class<T> entityType, Object idValue) throws DbException;

    <T> List<T> findAll(Class<T> entityType) throws DbException;

    void deleteById(Class<?> entityType, Object idValue) throws DbException;

    void saveOrUpdate(Object entity) throws DbException;

    class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public int getDbVersion() {
            return dbVersion;
        }
    }
}
