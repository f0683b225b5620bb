/*
 * Wraps a native field definition of a query, setting whether the field is shown and its sort type
 * and sort order.
 */
package com.bravoria.clearquest.cqjni;

/**
 * ClearQuest CQQueryFieldDef JNI class
 */
public class CQQueryFieldDef extends CQBaseObject {
    
    private native synchronized void _jni_initialize();
    private native synchronized void _jni_clone(CQQueryFieldDef a_source);
    
    public CQQueryFieldDef(){
        super();
        _jni_initialize();
    }
    
    public Object clone() throws CloneNotSupportedException {
        CQQueryFieldDef copy = (CQQueryFieldDef)super.clone();
        _jni_clone(copy);
        return copy;
    }
    
    /**
     * The base class's doDetach calls this while detaching and discards any exception it throws.
     */
    native protected synchronized void realDetach() throws CQException;
    
    public native synchronized void SetIsShown(boolean a_shown) throws CQException;
    public native synchronized void SetSortType(long a_sortType) throws CQException;
    public native synchronized void SetSortOrder(long a_sortOrder) throws CQException;
}
