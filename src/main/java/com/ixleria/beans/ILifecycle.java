/*
 * Combines the startup, shutdown and init contracts into one type.
 */
package com.ixleria.beans;

public interface ILifecycle extends IStartupable, IShutdownable, IInitializable
{
}
