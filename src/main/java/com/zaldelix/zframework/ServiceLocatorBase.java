/*
 * Empty abstract base type that declares no members for subclasses.
 */
package com.zaldelix.zframework;

public abstract class ServiceLocatorBase
{
}
