/*
 * HSQL: single-block conjunctive queries over data streams and on-demand services.
 *
 *   SELECT [DISTINCT] ( * | term, ... )
 *   FROM relation [ '[' range N ']' | '[' rows N ']' ] [AS alias], ...
 *   [WHERE term op term AND ...]
 *   [GROUP BY attribute, ...]
 *   [;]
 *
 * query() returns null when the text does not parse; the first syntax error, and any lexical
 * error, is reported on stderr.
 */
grammar HSQL;

@header {
package org.renritia.hadas.hsqlparser;
}

@lexer::header {
package org.renritia.hadas.hsqlparser;
}

// No error recovery: the first syntax error ends the parse, so actions never see missing tokens.
@rulecatch {
catch (RecognitionException re) {
	throw re;
}
}

@members {
private boolean errorSeen = false;

@Override
public void reportError(RecognitionException e) {
	errorSeen = true;
	super.reportError(e);
}

@Override
protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow)
		throws RecognitionException {
	throw new MismatchedTokenException(ttype, input);
}
}

@lexer::members {
boolean errorSeen = false;

@Override
public void reportError(RecognitionException e) {
	errorSeen = true;
	super.reportError(e);
}
}

query returns [Query q]
@init {
	$q = new Query();
}
	:	selectClause[$q]
		FROM fromRel[$q] (',' fromRel[$q])*
		(WHERE condition[$q] (AND condition[$q])*)?
		(GROUP BY a=attribute {$q.getGroupByList().add($a.att);} (',' a=attribute {$q.getGroupByList().add($a.att);})*)?
		';'? EOF
	;
catch [RecognitionException re] {
	reportError(re);
}
finally {
	if (errorSeen || ((HSQLLexer) input.getTokenSource()).errorSeen) {
		$q = null;
	}
}

selectClause[Query q]
	:	SELECT DISTINCT? '*' {$q.setSelectStmt(SelectStmt.SELECT_STAR);}
	|	SELECT DISTINCT {$q.setSelectStmt(SelectStmt.SELECT_DISTINCT);} projList[$q]
	|	SELECT {$q.setSelectStmt(SelectStmt.SELECT_SIMPLE);} projList[$q]
	;

projList[Query q]
	:	t=term {$q.getProjList().add($t.t);} (',' t=term {$q.getProjList().add($t.t);})*
	;

fromRel[Query q]
@init {
	Window w = null;
	String alias = null;
}
	:	rel=ID
		(	'[' RANGE n=INT ']' {w = new TimeWindow(Integer.parseInt($n.text));}
		|	'[' ROWS n=INT ']' {w = new TupleWindow(Integer.parseInt($n.text));}
		)?
		(AS var=ID {alias = $var.text;})?
		{$q.addFromRel($rel.text, w, alias);}
	;

condition[Query q]
	:	l=term op=compOp r=term {$q.addCondition(new Condition($l.t, $op.text, $r.t));}
	;

compOp
	:	'=' | '!=' | '<>' | '<' | '<=' | '>' | '>='
	;

term returns [Term t]
	:	a=attribute {$t = $a.att;}
	|	f=functionCall {$t = $f.call;}
	|	v=primitiveValue {$t = $v.val;}
	;

attribute returns [Attribute att]
	:	first=ID '.' second=ID {$att = new CompoundAttribute($first.text, $second.text);}
	|	ID {$att = new SimpleAttribute($ID.text);}
	;

functionCall returns [FunctionCall call]
@init {
	ArrayList<Term> params = new ArrayList<Term>();
}
	:	ID '(' (p=term {params.add($p.t);} (',' p=term {params.add($p.t);})*)? ')'
		{$call = new FunctionCall(new SimpleAttribute($ID.text), params);}
	;

primitiveValue returns [PrimitiveValue val]
	:	INT {$val = new IntegerNumber(Integer.parseInt($INT.text));}
	|	REAL {$val = new RealNumber(Double.parseDouble($REAL.text));}
	|	STRING {$val = new TextString($STRING.text.substring(1, $STRING.text.length() - 1));}
	;

SELECT		: 'SELECT' | 'select';
DISTINCT	: 'DISTINCT' | 'distinct';
FROM		: 'FROM' | 'from';
WHERE		: 'WHERE' | 'where';
AND			: 'AND' | 'and';
AS			: 'AS' | 'as';
GROUP		: 'GROUP' | 'group';
BY			: 'BY' | 'by';
RANGE		: 'range' | 'RANGE';
ROWS		: 'rows' | 'ROWS';

ID		: ('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '_' | '0'..'9')*;
INT		: '-'? ('0'..'9')+;
REAL	: '-'? ('0'..'9')+ '.' ('0'..'9')+;
STRING	: '\'' (~'\'')* '\'';
WS		: (' ' | '\t' | '\r' | '\n')+ {$channel = HIDDEN;};
