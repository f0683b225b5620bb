/*
 * Wraps a native result set, exposing a row cap, execution, row stepping with MoveNext and
 * per-column reads of type, label and value by column number.
 */
package com.bravoria.clearquest.cqjni;

/**
 * ClearQuest CQResultSet JNI class
 */
public class CQResultSet extends CQBaseObject {

    private native synchronized void _jni_initialize();
    private native synchronized void _jni_clone(CQResultSet a_source);

    public CQResultSet(){
        super();
        _jni_initialize();
    }

    public Object clone() throws CloneNotSupportedException {
        CQResultSet copy = (CQResultSet)super.clone();
        _jni_clone(copy);
        return copy;
    }

    native protected synchronized void realDetach() throws CQException;

    /**
     * Column numbers and column types are long values passed straight to native code.
     */
    public native synchronized long GetColumnType(long a_columnNumber) throws CQException;
    public native synchronized String GetColumnLabel(long a_columnNumber) throws CQException;
    public native synchronized long GetNumberOfColumns() throws CQException;
    public native synchronized String GetColumnValue(long a_columnNumber) throws CQException;
    /**
     * Returns a long rather than a boolean; its meaning is set by the native side.
     */
    public native synchronized long MoveNext() throws CQException;
    public native synchronized void Execute() throws CQException;
    public native synchronized void SetMaxResultSetRows(long a_count) throws CQException;
}
