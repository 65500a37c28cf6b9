package org.renritia.hadas.hsqlparser;

/**
 * The window of a stream in the FROM clause.
 */
public abstract class Window {
}
