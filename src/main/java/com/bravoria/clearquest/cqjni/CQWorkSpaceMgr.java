/*
 * Wraps a native workspace manager that fetches query and chart definitions by path string,
 * returning both kinds as CQQueryDef wrappers.
 */
package com.bravoria.clearquest.cqjni;

/**
 * ClearQuest CQWorkSpaceMgr JNI class.
 */
public class CQWorkSpaceMgr extends CQBaseObject {
    
    private native synchronized void _jni_initialize();
    private native synchronized void _jni_clone(CQWorkSpaceMgr a_source);
    
    public CQWorkSpaceMgr(){
        super();
        _jni_initialize();
    }

    /**
     * The copy from Object.clone is handed to native code as its argument.
     */
    public Object clone() throws CloneNotSupportedException {
        CQWorkSpaceMgr copy = (CQWorkSpaceMgr)super.clone();
        _jni_clone(copy);
        return copy;
    }
    
    native protected synchronized void realDetach() throws CQException;

    public native synchronized CQQueryDef GetQueryDef(String a_pathToQuery) throws CQException;
    public native synchronized CQQueryDef GetChartDef(String a_pathToChart) throws CQException;
}
