/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.zf;

abstract public class LoaderBase {
}
