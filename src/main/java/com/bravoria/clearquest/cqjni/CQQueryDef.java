/*
 * Wraps a native query definition, exposing its SQL text, primary entity name and field list, and
 * building filter nodes and field definitions that come back as further wrapper objects.
 */
package com.bravoria.clearquest.cqjni;

/**
 * ClearQuest CQQueryDef JNI class
 */
public class CQQueryDef extends CQBaseObject {
    
    private native synchronized void _jni_initialize();
    private native synchronized void _jni_clone(CQQueryDef a_source);
    
    public CQQueryDef(){
        super();
        // The native handle is created only after the base class has loaded the native library
        // during class initialization.
        _jni_initialize();
    }

    public Object clone() throws CloneNotSupportedException {
        CQQueryDef copy = (CQQueryDef)super.clone();
        _jni_clone(copy);
        return copy;
    }
        
    /**
     * Called at most once per instance, from the base detach path.
     */
    native protected synchronized void realDetach() throws CQException;

    public native synchronized String   GetSQL() throws CQException;
    public native synchronized CQQueryFilterNode BuildFilterOperator(long a_operatorType) throws CQException;
    public native synchronized CQQueryFieldDefs GetQueryFieldDefs() throws CQException;
    public native synchronized String       GetPrimaryEntityDefName() throws CQException;
    public native synchronized CQQueryFieldDef BuildQueryFieldDef(String a_fieldName) throws CQException;
    public native synchronized CQQueryFilterNode CreateTopNode(long a_entityDefBehavior)throws CQException;

}
