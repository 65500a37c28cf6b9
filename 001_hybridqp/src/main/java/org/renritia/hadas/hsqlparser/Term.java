package org.renritia.hadas.hsqlparser;

/**
 * A term of an HSQL query: an attribute, a function call or a primitive value.
 */
public interface Term {
}
