/*
 * Turns ASM source text into an AsmNode tree in one pass. next() is a lexer that keeps exactly one
 * token of lookahead in the tok fields, and the recursive methods from program() down to primary()
 * read that token with is/isWord and consume it with accept, expect or ident. Each node records
 * the line of the token it started on, and each syntax error reports the line and column of the
 * token where parsing stopped.
 */
package org.renritia.hadas.asminterpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.renritia.hadas.asminterpreter.AsmNode.Kind;

/**
 * Hand-written recursive-descent parser of the ASM notation. "//" starts a comment to the end of
 * the line.
 *
 * <pre>
 * program    := { "state" IDENT [ "=" expr ] ";" } { statement }
 * statement  := "if" "(" expr ")" block [ "else" ( block | if-statement ) ]
 *             | "while" "(" expr ")" block
 *             | IDENT "=" expr ";"
 *             | expr ";"
 * block      := "{" { statement } "}"
 * expr       := sum [ ( "==" | "!=" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=" ) sum ]
 * sum        := unary { ( "+" | "-" ) unary }
 * unary      := "-" unary | primary { "." IDENT args }
 * primary    := INT | STRING | "null" | "true" | "false" | IDENT [ args ] | "(" expr ")"
 * args       := "(" [ expr { "," expr } ] ")"
 * </pre>
 *
 * A call without a target (IDENT args) is a call of the environment's method. Syntax errors
 * throw AsmException with the line and column.
 */
public class AsmParser {

	/**
	 * ident() rejects these words, so no variable or method can be named "if", "null" and so on.
	 */
	private static final List<String> KEYWORDS = Arrays.asList("state", "if", "else", "while", "null", "true",
			"false");
	/**
	 * The lexer tries these two-character operators before single characters, so "<=" is one token
	 * rather than "<" followed by "=".
	 */
	private static final List<String> COMPARISONS = Arrays.asList("==", "!=", "<", "<=", ">", ">=");

	private final String src;
	/**
	 * Scanner position; line and col follow pos as it moves, while tokLine and tokCol keep where
	 * the current token began.
	 */
	private int pos;
	private int line = 1;
	private int col = 1;

	// current token: type is 'i' (identifier or keyword), 'n' (integer), 's' (string),
	// 'p' (punctuation) or 'e' (end of program)
	private char type;
	private String tok;
	private Object tokValue;
	private int tokLine;
	private int tokCol;

	/**
	 * Every call makes a fresh parser, because the lexer position and current token are per-parse
	 * state.
	 */
	public static AsmNode parse(String source) {
		return new AsmParser(source).program();
	}

	private AsmParser(String source) {
		this.src = source;
		// Loads the first token, so program() can inspect type and tok at once.
		next();
	}

	private AsmNode program() {
		List<AsmNode> items = new ArrayList<AsmNode>();
		// State declarations are read only at the front; a later "state" reaches statement(),
		// which rejects it.
		while (isWord("state")) {
			int l = tokLine;
			next();
			String name = ident();
			List<AsmNode> init = new ArrayList<AsmNode>();
			if (accept("="))
				init.add(expr());
			expect(";");
			// A STATE node has no children without an initializer, one child with it.
			items.add(new AsmNode(Kind.STATE, name, null, null, l, init));
		}
		while (type != 'e')
			items.add(statement());
		return new AsmNode(Kind.PROGRAM, null, null, null, 1, items);
	}

	private AsmNode statement() {
		int l = tokLine;
		if (isWord("if")) {
			next();
			AsmNode guard = guard();
			AsmNode then = block();
			if (!isWord("else"))
				return new AsmNode(Kind.IF, null, l, guard, then);
			next();
			// When "else" is followed by "if", the nested if becomes the else child in place of a
			// block, so "else if" chains need no braces.
			return new AsmNode(Kind.IF, null, l, guard, then, isWord("if") ? statement() : block());
		}
		if (isWord("while")) {
			next();
			AsmNode guard = guard();
			return new AsmNode(Kind.WHILE, null, l, guard, block());
		}
		if (isWord("state"))
			throw error("state declarations must come before the statements");
		// An assignment is only recognized after its left side has been parsed as an expression.
		// expr never consumes a lone "=", so "x = y + 1;" reads x as a VAR, sees "=", and builds
		// ASSIGN x with y + 1; "f() = 1;" throws.
		AsmNode e = expr();
		if (is("=")) {
			if (e.kind != Kind.VAR)
				throw error("only a variable can be assigned");
			next();
			e = new AsmNode(Kind.ASSIGN, e.name, l, expr());
		}
		expect(";");
		return e;
	}

	private AsmNode guard() {
		expect("(");
		AsmNode e = expr();
		expect(")");
		return e;
	}

	private AsmNode block() {
		int l = tokLine;
		expect("{");
		List<AsmNode> statements = new ArrayList<AsmNode>();
		while (!is("}")) {
			// Gives a message about the missing brace instead of the one ident() would give at end
			// of program.
			if (type == 'e')
				throw error("expected '}' but found end of program");
			statements.add(statement());
		}
		next();
		return new AsmNode(Kind.BLOCK, null, null, null, l, statements);
	}

	private AsmNode expr() {
		AsmNode left = sum();
		// At most one comparison: in "a < b < c", "a < b" is parsed, then expect(";") fails at the
		// second "<".
		if (type == 'p' && COMPARISONS.contains(tok)) {
			String op = tok;
			int l = tokLine;
			next();
			return new AsmNode(Kind.BINARY, op, l, left, sum());
		}
		return left;
	}

	private AsmNode sum() {
		AsmNode left = unary();
		// Left-associative: "a - b - c" builds ((a - b) - c).
		while (is("+") || is("-")) {
			String op = tok;
			int l = tokLine;
			next();
			left = new AsmNode(Kind.BINARY, op, l, left, unary());
		}
		return left;
	}

	private AsmNode unary() {
		int l = tokLine;
		// Recursion allows "--x"; the minus covers the whole call chain, so "-x.f()" is
		// NEG(x.f()).
		if (accept("-"))
			return new AsmNode(Kind.NEG, null, l, unary());
		AsmNode e = primary();
		// Each ".name(args)" wraps the expression so far as its target: "a.b().c()" is CALL c
		// whose target is CALL b on VAR a. The parentheses are required, so "a.b" fails in args().
		while (accept(".")) {
			l = tokLine;
			e = new AsmNode(Kind.CALL, ident(), null, e, l, args());
		}
		return e;
	}

	private AsmNode primary() {
		int l = tokLine;
		if (type == 'n' || type == 's') {
			Object v = tokValue;
			next();
			return new AsmNode(Kind.LITERAL, null, v, null, l, new ArrayList<AsmNode>());
		}
		if (isWord("null") || isWord("true") || isWord("false")) {
			Object v = tok.equals("null") ? null : Boolean.valueOf(tok);
			next();
			return new AsmNode(Kind.LITERAL, null, v, null, l, new ArrayList<AsmNode>());
		}
		// Parentheses produce no node of their own; AsmNode.toString adds them back where the tree
		// needs them.
		if (accept("(")) {
			AsmNode e = expr();
			expect(")");
			return e;
		}
		String name = ident();
		// A name followed by "(" is a call on the environment (target null); otherwise it is a
		// variable.
		if (is("("))
			return new AsmNode(Kind.CALL, name, null, null, l, args());
		return new AsmNode(Kind.VAR, name, l);
	}

	private List<AsmNode> args() {
		expect("(");
		List<AsmNode> args = new ArrayList<AsmNode>();
		// "f()" closes at once; otherwise comma-separated expressions follow, so "f(a,)" fails
		// when expr meets ")".
		if (!accept(")")) {
			do {
				args.add(expr());
			} while (accept(","));
			expect(")");
		}
		return args;
	}

	private String ident() {
		if (type != 'i' || KEYWORDS.contains(tok))
			throw error("expected a name but found " + found());
		String name = tok;
		next();
		return name;
	}

	private boolean isWord(String word) {
		return type == 'i' && tok.equals(word);
	}

	private boolean is(String punct) {
		return type == 'p' && tok.equals(punct);
	}

	private boolean accept(String punct) {
		if (!is(punct))
			return false;
		next();
		return true;
	}

	private void expect(String punct) {
		if (!accept(punct))
			throw error("expected '" + punct + "' but found " + found());
	}

	private String found() {
		return type == 'e' ? "end of program" : "'" + tok + "'";
	}

	private AsmException error(String message) {
		return new AsmException("line " + tokLine + ", column " + tokCol + ": " + message);
	}

	/** Reads the next token into type, tok, tokValue, tokLine and tokCol. */
	private void next() {
		while (pos < src.length()) {
			char c = src.charAt(pos);
			if (c == '\n') {
				line++;
				col = 1;
				pos++;
			} else if (Character.isWhitespace(c)) {
				col++;
				pos++;
			} else if (src.startsWith("//", pos)) {
				while (pos < src.length() && src.charAt(pos) != '\n')
					pos++;
			} else {
				break;
			}
		}
		// Recorded before the token is scanned, so errors raised inside next() point to the
		// token's first character.
		tokLine = line;
		tokCol = col;
		tokValue = null;
		int start = pos;
		if (pos >= src.length()) {
			type = 'e';
			// The end token has an empty text, which found() reports as "end of program".
			tok = "";
			return;
		}
		char c = src.charAt(pos);
		if (Character.isLetter(c) || c == '_') {
			while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_'))
				pos++;
			type = 'i';
		} else if (Character.isDigit(c)) {
			while (pos < src.length() && Character.isDigit(src.charAt(pos)))
				pos++;
			type = 'n';
			try {
				long v = Long.parseLong(src.substring(start, pos));
				// Digits only, since a leading minus is a separate NEG token. A value that fits in
				// an int becomes an Integer, otherwise a Long: "2147483648" becomes a Long. Values
				// beyond the long range make parseLong throw, which is reported as too large.
				tokValue = v == (int) v ? (Object) Integer.valueOf((int) v) : (Object) Long.valueOf(v);
			} catch (NumberFormatException e) {
				throw error("integer too large: " + src.substring(start, pos));
			}
		} else if (c == '"') {
			// Escapes: \" \\ \n \t
			StringBuilder sb = new StringBuilder();
			pos++;
			while (true) {
				// A string may not contain a raw line break.
				if (pos >= src.length() || src.charAt(pos) == '\n')
					throw error("unterminated string");
				char d = src.charAt(pos++);
				if (d == '"')
					break;
				// After a backslash, n gives a newline, t a tab, and any other character stands
				// for itself, so \" and \\ give a quote and a backslash.
				if (d == '\\' && pos < src.length()) {
					d = src.charAt(pos++);
					d = d == 'n' ? '\n' : d == 't' ? '\t' : d;
				}
				sb.append(d);
			}
			type = 's';
			tokValue = sb.toString();
		} else {
			// A lone "!" is in neither set, so it throws; "!=" is accepted only as a two-character
			// token.
			String two = src.substring(pos, Math.min(pos + 2, src.length()));
			if (COMPARISONS.contains(two))
				pos += 2;
			else if ("(){},;.=<>+-".indexOf(c) >= 0)
				pos++;
			else
				throw error("unexpected character '" + c + "'");
			type = 'p';
		}
		// tok is the raw source text, which for a string includes its quotes and escapes.
		tok = src.substring(start, pos);
		// Strings cannot contain a line break, so advancing col by the raw token length keeps the
		// column correct.
		col += pos - start;
	}
}
