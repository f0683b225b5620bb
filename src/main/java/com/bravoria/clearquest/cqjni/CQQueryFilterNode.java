/*
 * Wraps a native filter node that can spawn a child operator node through BuildFilterOperator and
 * add a field condition through BuildFilter, so nodes can be nested.
 */
package com.bravoria.clearquest.cqjni;

/**
 * ClearQuest CQQueryFilterNode JNI class
 */
public class CQQueryFilterNode extends CQBaseObject {
    
    private native synchronized void _jni_initialize();
    private native synchronized void _jni_clone(CQQueryFilterNode a_source);
    
    public CQQueryFilterNode(){
        super();
        _jni_initialize();
    }

    public Object clone() throws CloneNotSupportedException {
        CQQueryFilterNode copy = (CQQueryFilterNode)super.clone();
        _jni_clone(copy);
        return copy;
    }
        
    native protected synchronized void realDetach() throws CQException;
    
    public native synchronized CQQueryFilterNode BuildFilterOperator(long a_operatorType) throws CQException;
    /**
     * The field name, operator code and value array are handed to the native side as given.
     */
    public native synchronized void BuildFilter(String a_fieldName,long a_operatorType, String[] a_values) throws CQException;
}
