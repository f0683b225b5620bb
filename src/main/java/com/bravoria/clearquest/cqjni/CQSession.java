/*
 * Wraps a native session: UserLogon takes user, password, database name and database set, and the
 * other methods build query definitions, build result sets from a definition or from raw SQL, and
 * return the workspace manager.
 */
package com.bravoria.clearquest.cqjni;

/**
 * ClearQuest CQSession JNI class
 */
public class CQSession extends CQBaseObject {

    private native synchronized void _jni_initialize();
    private native synchronized void _jni_clone(CQSession a_source);

    public CQSession(){
        super();
        _jni_initialize();
    }

    public Object clone() throws CloneNotSupportedException {
        CQSession copy = (CQSession)super.clone();
        _jni_clone(copy);
        return copy;
    }

    native protected synchronized void realDetach() throws CQException;

    public native synchronized void UserLogon(String a_username , String a_password , String a_dbname, String a_databaseSet) throws CQException;
    public native synchronized CQResultSet BuildResultSet(CQQueryDef a_queryDef)throws CQException;
    /**
     * Takes raw SQL text instead of a CQQueryDef.
     */
    public native synchronized CQResultSet BuildSQLQuery(String a_sql)throws CQException;
    public native synchronized CQQueryDef BuildQuery(String a_name)throws CQException;
    public native synchronized CQWorkSpaceMgr GetWorkSpace()throws CQException;

}
