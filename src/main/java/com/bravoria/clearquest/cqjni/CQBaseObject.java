package com.bravoria.clearquest.cqjni;

import java.util.HashMap;
import java.util.Iterator;

/**
 * ClearQuest Base CQBaseObject JNI class.
 */
public abstract class CQBaseObject {
    
    static {
        // If CPUCount.getCPUCount runs without UnsatisfiedLinkError, no library is loaded here.
        // Otherwise Windows tries cqjniwinproxy and falls back to cqjniproxy, and other systems
        // load cqjniproxy.
        boolean l_loaded = false;
        try {
            CPUCount.getCPUCount();
            l_loaded = true;
        }catch(UnsatisfiedLinkError l_le){
        }
        if( !l_loaded ){
            if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 )
            {
                try{
                    System.loadLibrary("cqjniwinproxy");  //$NON-NLS-1$
                }catch(UnsatisfiedLinkError l_le2){
                    System.loadLibrary("cqjniproxy"); //$NON-NLS-1$
                }
            }
            else{   
                // This load is not caught, so if it fails the class fails to initialize.
                System.loadLibrary("cqjniproxy"); //$NON-NLS-1$
            }
        }
    }   
    
    //this can be used as a lock for more than one sync method
    private static final Object classLock; 
    
    //this object's hash code, assigned from <code>nextHashCode()</code>
    private int cachedHash = -1; 
    
    //used to ensure unique hash values
    private static int hashCounter; 

    //BaseObject
    static private Class baseObjectClass; 
    
    //the base hash code implementation
    static public int nextHashCode() {
        
        synchronized (classLock) {
            
            // The counter starts at 0 and is incremented before it is returned, so the first code
            // is 1 and -1 cannot appear until the int wraps.
            hashCounter++;
            return hashCounter;
        }
    }
    
    /** the hashCode implementation. Maintains unique hash values for each object instance. 
     */
    public int hashCode() {
        
        // -1 marks a code that has not been assigned yet.
        if (cachedHash == -1) {
            cachedHash = nextHashCode();
        }
        return cachedHash;
        
    }
    
    private HashMap children;
    /**  Used to determine if the object is still valid or has already been released.*/
    private boolean detached;
    private CQBaseObject owner;
    
    /**
     * Detaches this object and its children from their native counterparts.
     * This method has no effect if the object is already in a detached state.
     */
    public synchronized void release() {
        
        if (!detached) {
            if (owner != null) {
                owner.removeChild(this);
            }
            doDetach();
        }
        
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }
    
    /**
     * Children are detached before this object's own native part. An exception from realDetach is
     * dropped and the object still counts as detached, so the detach is never retried.
     */
    private synchronized void doDetach() {
        if (!detached) {
            detachChildren();
            try {
                realDetach();
            }catch(Exception l_e ){
            }
            detached = true;
        }  
    }
    
    /**
     * Removes the specified child from this objects list of
     * children.
     */
    private synchronized void removeChild(CQBaseObject a_child) {
        if (children != null) {
            // Children are keyed by their hash code boxed as an Integer, and that code stays fixed
            // for an instance once it is assigned.
            children.remove(new Integer(a_child.hashCode()));
        }
    }
    
    /**
     * Detaches each object in this objects children list.
     * After all children are detached the children list
     * is cleared.
     */
    private void detachChildren() {
        if (children != null) {
            Iterator iter = children.values().iterator();
            CQBaseObject child = null;
            while (iter.hasNext()) {
                child = (CQBaseObject) iter.next();
                child.doDetach();
            }
            children.clear(); //clear out the list
        }
    }

    /** 
     * Loads a class by name, reporting a missing class as NoClassDefFoundError.
     */
    static Class loadClass(final String baseObjectClassName)
    {
        try {
            return Class.forName(baseObjectClassName);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());        
        }
    }    
    
    static {
        if (baseObjectClass == null) {
            baseObjectClass = loadClass("com.bravoria.clearquest.cqjni.CQJNIBaseObj");
       }
        // This block runs after the library-loading block and sets classLock before nextHashCode
        // can be used.
        classLock = baseObjectClass;
    }
    static {
        hashCounter = 0;
    }

    abstract protected void realDetach() throws Exception;
}
