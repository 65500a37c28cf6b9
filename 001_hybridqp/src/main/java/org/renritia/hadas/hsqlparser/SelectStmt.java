package org.renritia.hadas.hsqlparser;

/**
 * The kind of SELECT clause.
 */
public enum SelectStmt {
	/** SELECT term, ... */
	SELECT_SIMPLE,
	/** SELECT DISTINCT term, ... */
	SELECT_DISTINCT,
	/** SELECT * (also SELECT DISTINCT *) */
	SELECT_STAR
}
