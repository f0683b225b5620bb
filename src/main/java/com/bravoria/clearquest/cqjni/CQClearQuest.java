/*
 * Wraps a native ClearQuest handle: construction creates it, clone passes the copy to native code,
 * and SessionLogoff ends a given session.
 */
package com.bravoria.clearquest.cqjni;

/**
 * ClearQuest CQClearQuest JNI class.
 */
public class CQClearQuest extends CQBaseObject {
    
    private native synchronized void _jni_initialize();
    private native synchronized void _jni_clone(CQClearQuest a_source);
    
    public CQClearQuest(){
        super();
        _jni_initialize();
    }

    public Object clone() throws CloneNotSupportedException {
        CQClearQuest copy = (CQClearQuest)super.clone();
        _jni_clone(copy);
        return copy;
    }
    
    public native synchronized void SessionLogoff(CQSession a_session, long a_resources) throws CQException;
        
    /**
     * Invoked by the base class's detach path, which discards any exception this throws.
     */
    native protected synchronized void realDetach() throws CQException;
    
}
