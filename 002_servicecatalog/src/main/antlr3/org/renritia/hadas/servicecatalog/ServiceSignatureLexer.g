/*
 * Lexer for the service signature catalog read by ServiceSignatureParser.
 * ANTLR would number the rules alphabetically, so the token types are taken from
 * ServiceSignature.tokens (src/main/antlr3/imports), the vocabulary of ServiceSignatureParser
 * (RELATION=4 ... '!'=19).
 */
lexer grammar ServiceSignatureLexer;

options {
	tokenVocab = ServiceSignature;
}

@header {
package org.renritia.hadas.servicecatalog;
}

RELATION : 'relation' ;

FUNCTION : 'function' ;

STRING : 'STRING' ;

INT : 'INT' ;

REAL : 'REAL' ;

ID : ( LETTER | '_' ) ( LETTER | DIGIT | '_' )* ;

fragment LETTER : 'a'..'z' | 'A'..'Z' ;

fragment DIGIT : '0'..'9' ;

WS : ( ' ' | '\t' | '\r' | '\n' | '\f' )+ { $channel = HIDDEN; } ;

SL_COMMENT : '//' ~( '\r' | '\n' )* { $channel = HIDDEN; } ;

T__14 : ':' ;

T__15 : '(' ;

T__16 : ',' ;

T__17 : ')' ;

T__18 : '?' ;

T__19 : '!' ;
