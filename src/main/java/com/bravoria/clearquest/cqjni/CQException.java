/*
 * Checked exception with no members of its own, declared by the native wrapper methods.
 */
package com.bravoria.clearquest.cqjni;

public class CQException extends java.lang.Exception {
}
