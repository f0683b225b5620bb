/*
 * Wraps a native collection of query field definitions, looked up by name through ItemByName,
 * which returns a CQQueryFieldDef wrapper.
 */
package com.bravoria.clearquest.cqjni;

/**
 * ClearQuest CQQueryFieldDefs JNI class
 */
public class CQQueryFieldDefs extends CQBaseObject {
    
    private native synchronized void _jni_initialize();
    private native synchronized void _jni_clone(CQQueryFieldDefs a_source);
    
    public CQQueryFieldDefs(){
        super();
        _jni_initialize();
    }
    
    /**
     * Object.clone copies this object's fields, then the native side receives the copy.
     */
    public Object clone() throws CloneNotSupportedException {
        CQQueryFieldDefs copy = (CQQueryFieldDefs)super.clone();
        _jni_clone(copy);
        return copy;
    }
    
    native protected synchronized void realDetach() throws CQException;
    
    public native synchronized CQQueryFieldDef ItemByName(String a_fieldName) throws CQException;
}
