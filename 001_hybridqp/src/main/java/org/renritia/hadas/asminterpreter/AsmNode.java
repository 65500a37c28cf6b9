package org.renritia.hadas.asminterpreter;

import java.util.Arrays;
import java.util.List;

/**
 * Node of a parsed ASM program, shared by the Interpreter and the workflow walker.
 * <ul>
 * <li>PROGRAM: the STATE declarations, then the statements of the step rule</li>
 * <li>STATE: name, children [initial value] or none</li>
 * <li>BLOCK: the statements between braces</li>
 * <li>IF: children [guard, then BLOCK] or [guard, then BLOCK, else BLOCK or IF]</li>
 * <li>WHILE: children [guard, body BLOCK]</li>
 * <li>ASSIGN: name, children [value]</li>
 * <li>CALL: name of the method, target (null for the environment), children are the arguments</li>
 * <li>VAR: name; LITERAL: value; BINARY: name is the operator, children [left, right];
 * NEG: children [operand]</li>
 * </ul>
 * Any expression may also stand as a statement.
 */
public class AsmNode {

	public enum Kind { PROGRAM, STATE, BLOCK, IF, WHILE, ASSIGN, CALL, VAR, LITERAL, BINARY, NEG }

	public final Kind kind;
	public final String name;
	public final Object value;
	public final AsmNode target;
	public final List<AsmNode> children;
	public final int line;

	public AsmNode(Kind kind, String name, Object value, AsmNode target, int line, List<AsmNode> children) {
		this.kind = kind;
		this.name = name;
		this.value = value;
		this.target = target;
		this.line = line;
		this.children = children;
	}

	public AsmNode(Kind kind, String name, int line, AsmNode... children) {
		this(kind, name, null, null, line, Arrays.asList(children));
	}

	public AsmNode child(int i) {
		return children.get(i);
	}

	/**
	 * Source-like text: the whole expression or assignment, or the head of a declaration, if or
	 * while ("if (x != null)"). Used for error messages and as vertex labels.
	 */
	public String toString() {
		switch (kind) {
		case STATE:
			return "state " + name + (children.isEmpty() ? "" : " = " + child(0));
		case IF:
			return "if (" + child(0) + ")";
		case WHILE:
			return "while (" + child(0) + ")";
		case ASSIGN:
			return name + " = " + child(0);
		case CALL:
			StringBuilder sb = new StringBuilder();
			if (target != null)
				sb.append(target).append('.');
			sb.append(name).append('(');
			for (int i = 0; i < children.size(); i++)
				sb.append(i == 0 ? "" : ", ").append(child(i));
			return sb.append(')').toString();
		case VAR:
			return name;
		case LITERAL:
			if (value instanceof String)
				return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			return String.valueOf(value);
		case BINARY:
			// Parentheses only where the grammar needs them: a comparison inside a sum, or a
			// bracketed right operand.
			String left = child(0).kind == Kind.BINARY && !isSum(child(0)) ? "(" + child(0) + ")" : child(0).toString();
			String right = child(1).kind == Kind.BINARY ? "(" + child(1) + ")" : child(1).toString();
			return left + " " + name + " " + right;
		case NEG:
			return "-" + child(0);
		default:
			return kind.toString();
		}
	}

	private static boolean isSum(AsmNode node) {
		return node.name.equals("+") || node.name.equals("-");
	}
}
